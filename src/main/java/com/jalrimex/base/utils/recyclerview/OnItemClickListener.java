/*
 * Callback for taps and long presses on a list item, given its parent, view, item and position.
 */
package com.jalrimex.base.utils.recyclerview;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {

    void onItemClick(ViewGroup parent, View view, T item, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
}
