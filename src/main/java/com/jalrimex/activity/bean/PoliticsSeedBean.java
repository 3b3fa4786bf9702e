/*
 * Seed response carrying the lists of agencies, types and areas.
 */
package com.jalrimex.activity.bean;

import java.util.List;

public class PoliticsSeedBean {

    public List<PoliticsAgencies> agencies;
    public List<PoliticsType> type;
    public List<PoliticsArea> area;
}
