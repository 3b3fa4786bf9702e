/*
 * Wraps ShortcutManager to publish and withdraw dynamic launcher shortcuts, recording each
 * shortcut's presence in a private preferences file keyed by its ID. addDynamicShortcut checks
 * that record and removes any shortcut already recorded under the ID. It then builds a launch
 * intent carrying the URL and publishes it, while removeDynamicShortcut and setShortcutAdded keep
 * the record in step. The record reflects only what these methods did. Both system calls need API
 * level 25 or later.
 */
package com.jalrimex.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;

/**
 * 管理App的动态快捷方式
 * <p>
 * 该类提供了便捷的API，用于检查快捷方式是否已添加过、
 * 添加新快捷方式、以及移除现有快捷方式。它还通过SharedPreferences
 * 跟踪哪些快捷方式已被添加。
 */
public abstract class ShortcutHelper {

    private static final String PREFS_NAME = "AppShortcutsPrefs";
    /**
     * Each shortcut's flag is stored under this prefix plus its ID, so ID "home" uses the key
     * shortcut_created_home.
     */
    private static final String KEY_SHORTCUT_ADDED_PREFIX = "shortcut_created_";

    /**
     * 检查具有给定ID的快捷方式是否已添加过。
     *
     * @param context The application context.
     * @param shortcutId 要检查的快捷方式的唯一ID。
     * @return 如果快捷方式已添加，则为true；否则为false。
     */
    public static boolean hasShortcutBeenAdded(Context context, String shortcutId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An ID that was never recorded reads as false.
        return prefs.getBoolean(KEY_SHORTCUT_ADDED_PREFIX + shortcutId, false);
    }

    /**
     * 将快捷方式的状态设置为已添加或已删除。
     *
     * @param context The application context.
     * @param shortcutId 快捷方式的唯一ID。
     * @param isAdded 如果快捷方式已添加，则为true；如果已移除，则为false。
     */
    public static void setShortcutAdded(Context context, String shortcutId, boolean isAdded) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SHORTCUT_ADDED_PREFIX + shortcutId, isAdded);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads see the new value immediately.
        editor.apply();
    }


    /**
     * 移除快捷方式
     * 此方法可用于清理或在创建快捷方式之前重置。
     *
     * @param context The application context.
     * @param shortcutId 要移除的快捷方式的唯一ID。
     */
    public static void removeDynamicShortcut(Context context, String shortcutId) {
        // Shortcut APIs exist from API level 25 (N_MR1); on older versions nothing is removed and
        // the flag is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeDynamicShortcuts(Arrays.asList(shortcutId));
                // The flag is cleared only after the system call, so a missing ShortcutManager
                // leaves it set.
                setShortcutAdded(context, shortcutId, false);
            }
        }
    }

    /**
     * 创建并添加一个指向应用程序中特定URL的动态快捷方式
     *
     * @param context 应用上下文
     * @param shortcutId 快捷方式的唯一标识符。
     * @param shortLabel 快速查看快捷方式标签。
     * @param longLabel 长按快捷方式的标签。
     * @param postDataUrl 快捷方式应打开的URL。
     * @param activity 快捷方式启动的 Activity。
     * @param iconResId 快捷方式图标的资源ID。
     */
    public static void addDynamicShortcut(Context context, String shortcutId, String shortLabel, String longLabel, String postDataUrl, Class activity, int iconResId) {
        // 快捷方式是否已经添加过
        if (hasShortcutBeenAdded(context, shortcutId)) {
            Log.d("xwxShortcutHelper", "快捷方式" + shortcutId + " 已存在。");
            // Removing first makes a repeat call replace the old shortcut; the flag is cleared
            // here and set again only if the new add succeeds.
            removeDynamicShortcut(context, shortcutId);
        }

        // 创建快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                Log.d("xwxShortcutHelper", "无法获取 ShortcutManager 服务。");
                Toast.makeText(context, "无法创建快捷方式 (系统服务错误)", Toast.LENGTH_SHORT).show();
                return;
            }

            // 确保我们不会违反速率限制。
            if (shortcutManager.isRateLimitingActive()) {
                Log.d("xwxShortcutHelper", "快捷方式创建受到速率限制。");
                Toast.makeText(context, "快捷方式创建操作过于频繁，请稍后再试", Toast.LENGTH_LONG).show();
                return;
            }

            // 为快捷方式创建 Intent。
            Intent launchIntent = new Intent(context, activity);
            launchIntent.setAction(Intent.ACTION_VIEW);
            // The extras carry the URL and a marker that the launch came from a shortcut; these
            // keys must match what the target activity reads.
            launchIntent.putExtra("post_data_url", postDataUrl);
            launchIntent.putExtra("fromShortcut", true);

            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcutId)
                    .setShortLabel(shortLabel)
                    .setIcon(Icon.createWithResource(context, iconResId))
                    .setIntent(launchIntent);

            // 如果没有提供长标签，则使用短标签。
            if (longLabel != null && !longLabel.isEmpty()) {
                builder.setLongLabel(longLabel);
            } else {
                builder.setLongLabel(shortLabel);
            }
            ShortcutInfo shortcut = builder.build();

            try {
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
                // The shortcut is marked as added only after addDynamicShortcuts returns without
                // throwing.
                setShortcutAdded(context, shortcutId, true);
                Log.d("xwxShortcutHelper", "快捷方式 " + shortcutId + " 添加成功。");
                Toast.makeText(context, "'" + shortLabel + "' 快捷方式已添加到桌面长按菜单", Toast.LENGTH_LONG).show();
            } catch (IllegalArgumentException e) {
                Log.e("xwxShortcutHelper", "添加快捷方式失败 (参数错误): " + e.getMessage());
                Toast.makeText(context, "快捷方式创建失败 (参数错误)", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("xwxShortcutHelper", "添加快捷方式失败: " + e.getMessage());
                Toast.makeText(context, "快捷方式创建失败，请检查应用权限或稍后再试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Log.d("xwxShortcutHelper", "当前安卓版本不支持动态快捷方式。");
            Toast.makeText(context, "当前安卓版本不支持此功能", Toast.LENGTH_SHORT).show();
        }
    }

}
