/*
 * Declares operations on a typed, index-addressable item list: whole-list and bulk add, remove and
 * replace, single-item and positional edits, lookup and size.
 */
package com.jalrimex.base.utils.recyclerview;

import java.util.List;

public interface DataIO<T> {

    List<T> getAll();

    void replaceAll(List<T> collection);

    void addAll(List<T> collection);

    void addAllAt(int index, List<T> collection);

    void removeAll(List<T> collection);

    void add(T item);

    void addAt(int index, T item);

    void remove(T item);

    void removeAt(int index);

    boolean contains(T item);

    void replace(T oldItem, T newItem);

    void replaceAt(int index, T newItem);

    void clear();

    T get(int index);

    int getSize();
}
