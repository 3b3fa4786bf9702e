/*
 * Plain holder for one reply: its id, author name, text and time.
 */
package com.jalrimex.activity.bean;

public class PoliticsReply {
    public String id;
    public String username ;
    public String content;
    public String time;
}
