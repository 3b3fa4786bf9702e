/*
 * Copies legacy rows from the old SQLite file into the new database. importIfNeeded gates the work
 * on a SharedPreferences flag, opens the old file read-only, and runs the user, channel, apply and
 * politics steps in one transaction on the target before setting the flag. Each step returns
 * without copying when its source table is missing or its target table already has rows. Otherwise
 * it reads columns by name through stringOr and intOr, so an absent or NULL column becomes null or
 * a per-column default, and it inserts with CONFLICT_REPLACE. The helpers hasTable and count
 * supply those skip checks.
 */
package com.jalrimex.newarch.data.local.migration;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 把 xUtils.db（旧数据库，用 Android 原生 SQLiteDatabase 只读打开）的关键表
 * 一次性导入到 Room 数据库。
 *
 * <p>一次性、幂等：
 * - 用 {@code base64.room_import_done} 标志位保证只跑一次；
 * - 任意异常（表结构对不上 / IO 错）都吞掉，下次启动再试；
 * - 旧 xUtils.db 不删除。
 *
 * <p>导入范围：UserInfoData、NewsCartCls、applyData、PoliticsArea/Agencies/Type。
 */
public final class XUtilsDbImporter {

    /**
     * importIfNeeded is static and reaches the instance helpers through this single instance; the
     * private constructor prevents any other.
     */
    public static final XUtilsDbImporter INSTANCE = new XUtilsDbImporter();

    /**
     * The done flag is a boolean stored under key FLAG in the preferences file named PREF.
     */
    private static final String PREF = "base64";
    private static final String FLAG = "room_import_done";
    private static final String XDB = "xUtils.db";
    private static final String TAG = "xwx_db_import";

    private XUtilsDbImporter() {
    }

    public static void importIfNeeded(@NonNull Context ctx, @NonNull SupportSQLiteDatabase to) {
        final SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Once set, the flag stops all later runs, whether the earlier run copied data or found no
        // old file.
        if (sp.getBoolean(FLAG, false)) return;
        final File oldDb = ctx.getDatabasePath(XDB);
        if (!oldDb.exists()) {
            // A missing old file marks the import done for good, so a legacy file that appears
            // later is never read; commit writes the flag synchronously before returning.
            sp.edit().putBoolean(FLAG, true).commit();
            return;
        }
        SQLiteDatabase from = null;
        try {
            // Opened read-only, so the legacy file is never modified by the import.
            from = SQLiteDatabase.openDatabase(oldDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            final XUtilsDbImporter importer = INSTANCE;
            // These steps share one transaction. A failure rolls back every row copied so far, so
            // the retry starts from empty tables.
            to.beginTransaction();
            try {
                importer.importUsers(from, to);
                importer.importChannels(from, to);
                importer.importApply(from, to);
                importer.importPolitics(from, to);
                to.setTransactionSuccessful();
            } finally {
                to.endTransaction();
            }
            // Reached only after endTransaction returns normally, so a failed commit leaves the
            // flag unset and the next launch retries.
            sp.edit().putBoolean(FLAG, true).commit();
            Log.i(TAG, "xUtils 数据搬迁完成");
        } catch (Exception e) {
            // 搬迁失败不阻断启动（可能表结构对不上）；不写标志位，下次启动再试一次。
            Log.w(TAG, "xUtils 数据搬迁失败，下次启动重试", e);
        } finally {
            // from is still null when openDatabase itself threw, hence the check before closing.
            if (from != null) from.close();
        }
    }

    /** UserInfoData 是单行（id>0）。 */
    public final void importUsers(SQLiteDatabase from, SupportSQLiteDatabase to) {
        if (!hasTable(from, "UserInfoData")) return;
        if (count(to, "UserInfoData") > 0) return;     // 已有用户数据，不覆盖
        // Rows with id 0 or below are ignored, and without ORDER BY the row chosen among several
        // positive ids is whichever SQLite returns first.
        try (Cursor c = from.rawQuery(
                "SELECT * FROM UserInfoData WHERE id > 0 LIMIT 1",
                null)) {
            if (c.moveToFirst()) {
                ContentValues v = new ContentValues();
                // id is looked up by name, since the select list is not fixed.
                v.put("id", c.getInt(c.getColumnIndexOrThrow("id")));
                v.put("jf", intOr(c, "jf", 0));
                // 空值回退为空串
                final String name = stringOr(c, "name");
                v.put("name", name == null ? "" : name);
                final String email = stringOr(c, "email");
                v.put("email", email == null ? "" : email);
                final String headImg = stringOr(c, "head_img");
                v.put("head_img", headImg == null ? "" : headImg);
                final String token = stringOr(c, "token");
                v.put("token", token == null ? "" : token);
                final String level = stringOr(c, "level");
                v.put("level", level == null ? "" : level);
                // CONFLICT_REPLACE makes this row overwrite any row it conflicts with instead of
                // failing the transaction.
                to.insert("UserInfoData", android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, v);
            }
        }
    }

    /** NewsCartCls 栏目表。 */
    public final void importChannels(SQLiteDatabase from, SupportSQLiteDatabase to) {
        if (!hasTable(from, "NewsCartCls")) return;
        if (count(to, "NewsCartCls") > 0) return;
        try (Cursor c = from.rawQuery("SELECT * FROM NewsCartCls", null)) {
            while (c.moveToNext()) {
                final String id = stringOr(c, "id");
                // Rows whose id is NULL or whose table has no id column are skipped, and the id is
                // copied as text.
                if (id == null) continue;
                ContentValues v = new ContentValues();
                v.put("id", id);
                v.put("name", stringOr(c, "name"));
                v.put("tag", stringOr(c, "tag"));
                // Defaults apply when the old column is absent or NULL; for example, an old table
                // with no fixed column yields fixed 0 and isshow 1 for every row.
                v.put("isshow", intOr(c, "isshow", 1));
                v.put("sort", intOr(c, "sort", -1));
                v.put("link", stringOr(c, "link"));
                v.put("fixed", intOr(c, "fixed", 0));
                v.put("pid", stringOr(c, "pid"));
                v.put("isparent", intOr(c, "isparent", 0));
                to.insert("NewsCartCls", SQLiteDatabase.CONFLICT_REPLACE, v);
            }
        }
    }

    /** 办事栏目表（旧 {@code applyData}）。 */
    public final void importApply(SQLiteDatabase from, SupportSQLiteDatabase to) {
        if (!hasTable(from, "applyData")) return;
        if (count(to, "applyData") > 0) return;       // 已有数据，不覆盖
        try (Cursor c = from.rawQuery("SELECT * FROM applyData", null)) {
            while (c.moveToNext()) {
                final String id = stringOr(c, "id");
                if (id == null) continue;
                ContentValues v = new ContentValues();
                v.put("id", id);
                // type / waptype / sort 空值回退为空串
                final String type = stringOr(c, "type");
                v.put("type", type == null ? "" : type);
                v.put("name", stringOr(c, "name"));
                v.put("icon", stringOr(c, "icon"));
                final String waptype = stringOr(c, "waptype");
                v.put("waptype", waptype == null ? "" : waptype);
                final String sort = stringOr(c, "sort");
                v.put("sort", sort == null ? "" : sort);
                v.put("reurl", stringOr(c, "reurl"));
                // orders falls back to 99, while app_type and webtype fall back to 0.
                v.put("orders", intOr(c, "orders", 99));
                v.put("app_type", intOr(c, "app_type", 0));
                v.put("webtype", intOr(c, "webtype", 0));
                to.insert("applyData", SQLiteDatabase.CONFLICT_REPLACE, v);
            }
        }
    }

    /** PoliticsArea / PoliticsAgencies / PoliticsType 搬迁。 */
    public final void importPolitics(SQLiteDatabase from, SupportSQLiteDatabase to) {
        // Each of the three tables is checked and skipped on its own, so one already-filled table
        // does not block the others.
        importSimple(from, to, "PoliticsArea", Collections.singletonList("name"));
        importSimple(from, to, "PoliticsAgencies", Arrays.asList("area_id", "name"));
        importSimple(from, to, "PoliticsType", Collections.singletonList("name"));
    }

    public final void importSimple(SQLiteDatabase from, SupportSQLiteDatabase to,
                                   String table, List<String> cols) {
        if (!hasTable(from, table)) return;
        if (count(to, table) > 0) return;
        // Only id and the listed columns are written; any other columns that SELECT * returns are
        // ignored.
        try (Cursor c = from.rawQuery("SELECT * FROM `" + table + "`", null)) {
            while (c.moveToNext()) {
                final String id = stringOr(c, "id");
                if (id == null) continue;
                ContentValues v = new ContentValues();
                v.put("id", id);
                // An absent or NULL source column is stored as NULL, since stringOr yields null
                // and ContentValues keeps it.
                for (String col : cols) v.put(col, stringOr(c, col));
                to.insert(table, SQLiteDatabase.CONFLICT_REPLACE, v);
            }
        }
    }

    // ---- 工具 ----

    public final boolean hasTable(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            // True when sqlite_master has at least one table row with this exact name.
            return c.moveToFirst();
        }
    }

    public final long count(SupportSQLiteDatabase db, String table) {
        try (Cursor c = db.query("SELECT COUNT(*) FROM `" + table + "`")) {
            // COUNT(*) returns one row even for an empty table; the 0 fallback covers a cursor
            // with no row.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    @Nullable
    public final String stringOr(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        // getColumnIndex returns -1 for an unknown column, so an absent column and a NULL value
        // both give null and callers cannot tell them apart.
        return (i < 0 || c.isNull(i)) ? null : c.getString(i);
    }

    public final int intOr(Cursor c, String col, int def) {
        int i = c.getColumnIndex(col);
        // As with stringOr, an absent column and a NULL value both yield def; for example,
        // intOr(c, "sort", -1) gives -1 for either.
        return (i < 0 || c.isNull(i)) ? def : c.getInt(i);
    }
}
