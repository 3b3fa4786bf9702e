/*
 * Converts a PostData to and from JSON with Gson, so the entry can travel as a string. Gson writes
 * every non-transient field, including derived ones such as viewtype and imgs.
 */
package com.jalrimex.activity.news;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.base.MyApplication;

import java.lang.reflect.Type;

public class PostDataApplication extends MyApplication {


    public static PostData getPostData(String postDataJson) {

        Type type = new TypeToken<PostData>() {
        }.getType();

        Gson gson = new Gson();

        return gson.fromJson(postDataJson, type);

    }

    public static String getPostData(PostData postData) {
        Gson gson = new Gson();
        return gson.toJson(postData);
    }

}
