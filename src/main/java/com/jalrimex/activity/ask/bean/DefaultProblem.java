/*
 * List payload: questions, top authors, and a canloadmore int, shared by two response wrappers.
 */
package com.jalrimex.activity.ask.bean;

import java.util.ArrayList;

/**
 * 问答列表数据实体类
 */
public class DefaultProblem {

    /**
     * 问题列表
     */
    public ArrayList<Problem> problem;
    /**
     * 热门作者列表
     */
    public ArrayList<Author> top_author;

    public int canloadmore;
}
