/*
 * Builds one xUtils DaoConfig on the first call and hands back that same instance on every later
 * call; synchronized keeps two threads from each building one.
 */
package com.jalrimex.base;

import android.content.Context;

import org.xutils.DbManager;

/**
 * The legacy xUtils database: "xUtils.db" in the app's database folder.
 */
public class DBDaoConfig {
    private static DbManager.DaoConfig daoConfig;

    public static synchronized DbManager.DaoConfig GetDaoConfig(Context context) {
        // Only the first caller's context decides the database folder; later callers' contexts are
        // ignored.
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("xUtils.db")
                    .setDbDir(context.getApplicationContext().getDatabasePath("xUtils.db").getParentFile())
                    .setDbVersion(1)
                    .setAllowTransaction(true);
        }
        return daoConfig;
    }
}
