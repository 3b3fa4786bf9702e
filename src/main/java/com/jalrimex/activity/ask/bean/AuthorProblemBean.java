/*
 * Response wrapper on the base API bean whose data holds one AuthorProblem.
 */
package com.jalrimex.activity.ask.bean;

import com.jalrimex.activity.bean.NewApiBaseBean;

/**
 * 作者问题列表 实体类
 */
public class AuthorProblemBean extends NewApiBaseBean {

    private AuthorProblem data;

    public AuthorProblem getData() {
        return data;
    }
}
