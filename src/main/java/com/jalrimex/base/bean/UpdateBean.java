/*
 * Update details; error starts at -1, and every string except md5 starts empty.
 */
package com.jalrimex.base.bean;

/**
 * 升级的实体类
 * <p>
 */
public class UpdateBean {
	public int error = -1;
	public String appname = "";
	public String apkname = "";
	public String verName = "";
	public int verCode = 0;
	public int limitCode = 0;
	public String md5;
	public String content = "";
}
