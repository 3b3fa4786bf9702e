/*
 * Table-mapped row for one type, keyed by the id the server sends.
 */
package com.jalrimex.activity.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PoliticsType")
public class PoliticsType {
    /**
     * The id is not generated here; each row keeps its server id.
     */
    @Column(name = "id", isId = true, autoGen = false)
    public String id;
    @Column(name = "name")
    public String name;
}
