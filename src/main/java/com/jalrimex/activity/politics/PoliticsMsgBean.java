/*
 * Holds a status code and an info text.
 */
package com.jalrimex.activity.politics;

public class PoliticsMsgBean{
    public int status;
    public String info;
}
