/*
 * Holds an integer error code and a data string as public fields.
 */
package com.jalrimex.base;

public class BaseMsgBean  {
    public int error;
    public String data;
}
