/*
 * Parses a link, records whether its host contains ccb.com and whether its scheme begins with
 * http, and for the zzjj scheme opens an in-app screen at once and marks the link handled. Callers
 * build a Scheme and then read isZZJJ, isOver, isCCB and isHttp to decide what to do with the
 * link. The open methods each take a map of string values and launch an image pager or a news
 * screen on the current activity, reading different entries for each content kind.
 */
package com.jalrimex.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalrimex.activity.news.OpenNewsList;
import com.jalrimex.activity.news.PostData;
import com.jalrimex.activity.news.album.ImagePagerActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class Scheme {

    private boolean iszzjj=false;
    private boolean over = false;
    private boolean isCCB;
    private boolean isHttp;
    private String Host;
    private Activity activity;
    private HashMap<String, String> hashMap;


    /**
     * Spaces become %20 first because java.net.URI rejects a raw space; any other malformed input
     * is only logged, init never runs, and every flag stays false.
     */
    public Scheme(String surl, Activity activity) {
        this.activity = activity;
        surl = surl.replaceAll(" ", "%20");
        try {
            init(new URI(surl));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public Scheme(URI uri, Activity activity) {
        this.activity = activity;
        init(uri);
    }

    private void init(URI uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String query = uri.getRawQuery();
        String path = uri.getRawPath();
        Log.i("xwx_schema", scheme + "|" + host + "|" + path + "|" + query);

        if(!TextUtils.isEmpty(host)) {
            if(host.contains("ccb.com")) {
                isCCB=true;
            }
        }
        // Only the prefix is checked, so both http and https match.
        if(scheme != null && scheme.startsWith("http")){
            isHttp=true;
        }
       if("zzjj".equals(scheme)){
            Host = host;
            iszzjj=true;
            Log.i("xwx_schema", scheme + "|" + host + "|" + path + "|" + query);
            // With an empty path nothing is opened, yet the link still counts as zzjj and handled.
            if(!TextUtils.isEmpty(path)) {
                String q="";
                if(!TextUtils.isEmpty(query)) {

                 q = "?" + query;
                }
                CommonUtils.openActivity(host, path.substring(1)+q, activity);
            }
            over=true;
       }

    }

    public boolean isZZJJ(){
        return iszzjj;
    }

    public boolean isCCB() {
        return isCCB;
    }

    public boolean isOver() {
        return over;
    }

    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public String getHost() {
        return Host;
    }
    public void openImg(HashMap<String, String> hashMap) {
        Intent intent = new Intent();
        intent.setClass(activity, ImagePagerActivity.class);
        intent.putExtra("album_url", hashMap.get("src"));
        activity.startActivity(intent);
    }

    /**
     * The id entry must hold a decimal integer, otherwise parseInt throws NumberFormatException
     * before any screen opens; the same holds for openAlbum, openZhibo and openZhuanti.
     */
    public void openNews(HashMap<String, String> hashMap) {
        PostData postData = new PostData();
        postData.ID = Integer.parseInt(hashMap.get("id"));
        postData.post_title = hashMap.get("title");
        postData.item_small_pic = hashMap.get("img");
        postData.post_link = hashMap.get("url");
        new OpenNewsList(activity, postData);
    }
    public void openAlbum(HashMap<String, String> hashMap) {
        PostData postData = new PostData();
        postData.ID = Integer.parseInt(hashMap.get("id"));
        postData.post_title = hashMap.get("title");
        postData.item_small_pic = hashMap.get("img");
        postData.post_link = hashMap.get("url");
        // post_cart tags the content kind for OpenNewsList: openAlbum sets 1, openZhuanti 2 and
        // openZhibo 3, while openNews leaves it unset.
        postData.post_cart = "1";
        new OpenNewsList(activity, postData);
    }
    /**
     * Unlike openNews it reads zb_id instead of url, so no link is passed.
     */
    public void openZhibo(HashMap<String, String> hashMap) {
        PostData postData = new PostData();
        postData.ID = Integer.parseInt(hashMap.get("id"));
        postData.post_zhibo = hashMap.get("zb_id");
        postData.post_title = hashMap.get("title");
        postData.item_small_pic = hashMap.get("img");
        postData.post_cart = "3";
        new OpenNewsList(activity, postData);
    }

    public void openZhuanti(HashMap<String, String> hashMap) {
        PostData postData = new PostData();
        postData.ID = Integer.parseInt(hashMap.get("id"));
        postData.post_cart = "2";
        new OpenNewsList(activity, postData);
    }
  public boolean isHttp(){
        return isHttp;
    }
}
