/*
 * Table-mapped row for one agency, holding its id, name and the id of its area.
 */
package com.jalrimex.activity.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PoliticsAgencies")
public class PoliticsAgencies {
    /**
     * The id is the server's value and is not generated, so saving a row with an existing id
     * targets that row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "area_id")
    public String area_id;
}
