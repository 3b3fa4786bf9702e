package com.jalrimex.activity.libs.actionsheet;

/**
 * Callback types used by ActionSheet.
 */
public class Method {

    public interface Action1<T> {
        void invoke(T t);
    }
}
