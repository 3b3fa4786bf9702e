/*
 * Maps one service group to a row of the applyData table, keyed by a server-supplied id rather
 * than a generated one. The fields type, waptype and sort carry no @Column annotation and hold the
 * raw strings from JSON. init copies their integer values into the stored app_type, web_type and
 * orders columns.
 */
package com.jalrimex.activity.apply.bean;

import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "applyData")
public class applyData {

    @Column(autoGen = false, isId = true, name = "id")
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "icon")
    public String icon;
    public String type = "";
    public String waptype = "";
    public String sort = "";
    @Column(name = "orders")
    public int orders = 99;
    @Column(name = "app_type")
    public int app_type = 0;
    @Column(name = "webtype")
    public int web_type = 0;
    @Column(name = "reurl")
    public String reurl;

    // 将字符串字段转换为整数字段用于存储
    public void init() {
        // An empty string keeps the default: sort "3" gives orders 3, while sort "" leaves orders
        // at 99.
        if (!sort.equals("")) {
            int getorder = Integer.parseInt(sort);
            if (orders != getorder) {
                orders = getorder;
            }
        }

        if (!type.equals("")) {
            int gettype = Integer.parseInt(type);
            if (app_type != gettype) {
                app_type = gettype;
            }
        }
        // TextUtils.isEmpty also treats null as empty, unlike the equals checks above.
        if (!TextUtils.isEmpty(waptype)) {
            int getwebtype = Integer.parseInt(waptype);
            if (web_type != getwebtype) {
                web_type = getwebtype;
            }
        }
    }
}
