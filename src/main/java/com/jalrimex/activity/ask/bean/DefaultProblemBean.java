/*
 * Response wrapper on the base API bean whose data holds a DefaultProblem.
 */
package com.jalrimex.activity.ask.bean;

import com.jalrimex.activity.bean.NewApiBaseBean;

/**
 * 默认问答列表 bean 实体类
 */
public class DefaultProblemBean extends NewApiBaseBean {

	private DefaultProblem data;
	
	public DefaultProblem getData() {
		return data;
	}

}
