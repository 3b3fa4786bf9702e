/*
 * One row in a detail view, holding a log, a reply, or neither, with flag naming which.
 */
package com.jalrimex.activity.bean;

public class PoliticsDetail {
    public PoliticsLog log;
    public PoliticsReply reply;

    public type flag;

    public enum type{
        REPLY,
        LOG,
        BANNER,
    }
}
