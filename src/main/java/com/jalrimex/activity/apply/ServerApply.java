/*
 * Reads the cached JSON array of service groups stored under "key_service", keeps only the
 * top-level entries and rewrites the whole applyData table with them. The work runs on the calling
 * thread, straight from the constructor. getcart parses the entries into applyData objects. save
 * converts their string fields to integers and then replaces every stored row. The activity is
 * kept only to reach the config store and the database.
 */
package com.jalrimex.activity.apply;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrimex.activity.apply.bean.applyData;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.DBDaoConfig;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ServerApply {
    private Activity activity;

    public ServerApply(Activity activity) {
        this.activity = activity;
        // Building the object is what triggers the refresh; there is no separate call to make.
        getcart();
    }

    //  获取分组列表
    private void getcart() {
        BaseDataConfig mBaseDataConfig = BaseDataConfig.getInstance(activity);
        String jsondata = mBaseDataConfig.getInfo("key_service");

        Gson gson = new Gson();
        // Gson returns null for a null stored value, so the loop is skipped and save receives an
        // empty list.
        JsonArray data = gson.fromJson(jsondata, JsonArray.class);

        List<applyData> applyList = new ArrayList<applyData>();
        if (data != null) {
            for (JsonElement entry : data) {

                JsonObject entryjo = entry.getAsJsonObject();
                // 只保留顶级分组
                if (entryjo.has("pid") && !entryjo.get("pid").getAsString().equals("0")) {
                    continue;
                }

                applyData an = new applyData();
                // Each of these keys must be present and hold a string-convertible value, or the
                // call throws and the whole refresh stops.
                an.id = entryjo.get("id").getAsString();
                an.name = entryjo.get("name").getAsString();
                an.icon = entryjo.get("icon").getAsString();
                an.sort = entryjo.get("sort").getAsString(); // order
                an.type = entryjo.get("type").getAsString();
                an.waptype = entryjo.get("waptype").getAsString();
                an.reurl = entryjo.get("reurl").getAsString();
                applyList.add(an);
            }
        }

        save(applyList);
    }

    private void save(List<applyData> applylist) { //  更新缓存中的分组到数据库

        // An empty list returns here, so the rows already stored are kept rather than wiped.
        if (applylist != null && applylist.size() == 0) {
            return; //  返回空数据
        }
        for (applyData an : applylist) {
            // init turns sort, type and waptype into integer columns; a non-numeric value throws
            // NumberFormatException before the database is touched.
            an.init();
        }
        DbManager db;
        try {
            db = x.getDb(DBDaoConfig.GetDaoConfig(this.activity));

            // Deleting every row before saving leaves the table holding exactly this list; a
            // DbException from either call is only logged.
            db.delete(applyData.class); //  删除所有栏目
            db.save(applylist);
        } catch (DbException e) {
            e.printStackTrace();
            Log.e("fff", "error delete");
        }
    }
}
