/*
 * Serializable holder for a template's name, view, type and time value.
 */
package com.jalrimex.activity.bean;

import java.io.Serializable;

public class NewsTemplate implements Serializable {
    /**
     * Kept fixed so saved or passed instances still read back after later field changes.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    public String view;
    public Long time;
    public String type;
}
