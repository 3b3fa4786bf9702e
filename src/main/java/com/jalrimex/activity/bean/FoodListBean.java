/*
 * Response bean for one list screen: an error code, the main item list, and four lists of
 * slide-style entries.
 */
package com.jalrimex.activity.bean;

import java.util.ArrayList;
import java.util.List;

public class FoodListBean {
    /**
     * Starts at 1, so a response that omits this field leaves it at 1.
     */
    public int error = 1;
    /**
     * Each list starts empty rather than null, so a reader can iterate it even when the payload
     * has no such key.
     */
    public List<FoodEntity> data = new ArrayList<>();
    public List<FoodSlideEntity> hd = new ArrayList<>();
    public List<FoodSlideEntity> ad = new ArrayList<>();
    public List<FoodSlideEntity> meals = new ArrayList<>();
    public List<FoodSlideEntity> district = new ArrayList<>();
}
