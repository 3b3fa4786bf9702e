/*
 * Holds a banner string and the list of problem entries.
 */
package com.jalrimex.activity.bean;

import java.util.List;

public class PoliticsEntityBean {

    /**
     * Defaults to the empty string so a missing banner is not null.
     */
    public String banner="";
    public List<PoliticsEntity> problem;
}
