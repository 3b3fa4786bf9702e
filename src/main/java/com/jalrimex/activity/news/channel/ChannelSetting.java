/*
 * Reads and writes the channel table through an xUtils DbManager. local_cart loads all rows, or
 * only those with a given isshow flag. save_local_cart replaces the whole table with two lists,
 * numbering each from 0 and marking the first shown and the second hidden.
 */
package com.jalrimex.activity.news.channel;

import android.app.Activity;

import com.jalrimex.base.DBDaoConfig;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ChannelSetting  {

    private DbManager db;

    public static final String[] DEFAULT_ID = new String[]{"674"};

    public ChannelSetting(Activity context) {
        super();
        init(context);
    }

    /**
     * If getDb throws, the exception is printed and db stays null.
     */
    private void init(Activity context) {
        try {
            db = x.getDb(DBDaoConfig.GetDaoConfig(context));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<NewsCartCls> local_cart() {
        List<NewsCartCls> result = new ArrayList<>();
        try {
            // On a DbException the empty list created above is returned.
            result = db.findAll(NewsCartCls.class);
            if (result==null){
                result = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<NewsCartCls> local_cart(boolean paramBoolean) {
        List<NewsCartCls> result = new ArrayList<>();
        try {
            // Selects only rows whose isshow equals the flag, in ascending sort order.
            result = db.selector(NewsCartCls.class).where("isshow","=",paramBoolean).orderBy("sort").findAll();
            if (result==null){
                result = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void save_local_cart(List<NewsCartCls> paramList1, List<NewsCartCls> paramList2) {
        try {
            // All rows are deleted first, so channels in neither list are dropped; a failed delete
            // is printed and saving still runs.
            db.delete(NewsCartCls.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        save_local_cart(setsort(paramList1,true), true);
        save_local_cart(setsort(paramList2,false), false);
    }

    private void save_local_cart(List<NewsCartCls> paramList, boolean paramBoolean) {
        try {
            db.save(paramList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list order and overwrites sort with the index and isshow with the flag on the
     * shared objects.
     */
    private List<NewsCartCls> setsort(List<NewsCartCls> resultlist,boolean result) {
        int size = resultlist.size();
        for (int i = 0;i < size;i++){
            resultlist.get(i).sort = i;
            resultlist.get(i).isshow = result;
        }
        return resultlist;
    }
}
