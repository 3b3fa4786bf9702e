/*
 * Response wrapper on the base API bean whose data holds one ProblemDetail.
 */
package com.jalrimex.activity.ask.bean;

import com.jalrimex.activity.bean.NewApiBaseBean;

/**
 * 问答详情 bean
 */
public class AskProblemDetailBean extends NewApiBaseBean {

    private ProblemDetail data;


    public ProblemDetail getData() {
        return data;
    }



}
