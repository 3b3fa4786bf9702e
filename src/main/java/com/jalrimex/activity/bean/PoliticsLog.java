/*
 * Plain holder for one progress step: agency names and areas, times, info text, status and state.
 */
package com.jalrimex.activity.bean;

public class PoliticsLog {

    public String a_name;
    public String a_area;
    public String timeming;
    public String info;
    public String next_a_name;
    public String next_a_area;
    public String time;
    public String status;
    public String state;
}
