/*
 * Author page payload: the author, their questions, and a canloadmore int.
 */
package com.jalrimex.activity.ask.bean;

import java.util.ArrayList;

public class AuthorProblem {
    /**
     * 作者信息
     */
    public Author author;
    /**
     * 问题列表
     */
    public ArrayList<Problem> problem;

    public int canloadmore;
}
