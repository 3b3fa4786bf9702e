/*
 * Base fragment that keeps the host activity in mActivity once its view exists and offers a
 * MIUI-only helper that switches the status bar between dark and light icons.
 */
package com.jalrimex.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrimex.base.push.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseFragment extends Fragment {
    AppCompatActivity mAppCompatActivity;
    protected Activity mActivity;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mActivity stays null until onViewCreated, so subclasses cannot use it earlier.
        mActivity=getActivity();
    }


    /**
     *
     * @param mode 为了深色模式启用
     * @param activity
     */
    protected void setStatusBarDarkMode(boolean mode, Activity activity) {

        //只针对小米手机有效
        if (!RomUtils.isMiuiRom()) {
            return;
        }
        Class clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; passing darkModeFlag as mask and either the
            // flag or 0 as value sets or clears only that bit. Any reflection failure is printed
            // and ignored.
            extraFlagField.invoke(activity.getWindow(), mode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
