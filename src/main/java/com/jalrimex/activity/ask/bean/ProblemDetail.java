/*
 * Question page payload: the question itself, its replies, and a canloadmore int.
 */
package com.jalrimex.activity.ask.bean;

import java.util.ArrayList;

public class ProblemDetail {
    /**
     * 问题详情
     */
    public Problem problem;
    /**
     * 回复列表
     */
    public ArrayList<Problem> reply;

    public int canloadmore;
}
