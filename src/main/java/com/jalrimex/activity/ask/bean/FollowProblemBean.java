/*
 * Followed-list response wrapper whose data uses the same DefaultProblem shape.
 */
package com.jalrimex.activity.ask.bean;

import com.jalrimex.activity.bean.NewApiBaseBean;

/**
 * 关注问答列表 bean
 */
public class FollowProblemBean extends NewApiBaseBean {

	private DefaultProblem data;

	public DefaultProblem getData() {
		return data;
	}

}
