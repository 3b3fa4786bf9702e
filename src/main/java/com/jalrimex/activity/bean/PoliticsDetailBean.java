/*
 * Detail response: a status, the problem itself, and its lists of logs and replies.
 */
package com.jalrimex.activity.bean;

import java.util.ArrayList;

public class PoliticsDetailBean {

    public int status;
    public ArrayList<PoliticsLog> logs;
    public ArrayList<PoliticsReply> reply;
    public PoliticsEntity problem;
}
