/*
 * xUtils table row for the user. The field integral maps to column jf, and id is the primary key
 * stored as given, not generated.
 */
package com.jalrimex.activity.user.base;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户基本信息
 */
@Table(name = "UserInfoData")
public class UserInfoDataBean {
    @Column(name = "id", isId = true, autoGen = false)
    public int id = 0;

    @Column(name = "jf")
    public int integral = 0;

    @Column(name = "name")
    public String nickname = "";

    @Column(name = "email")
    public String user_email = "";

    @Column(name = "head_img")
    public String head_img = "";

    @Column(name = "token")
    public String user_token = "";

    @Column(name = "level")
    public String user_level_name = "";
}
