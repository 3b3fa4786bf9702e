/*
 * Downloads the app's remote configuration from BaseUrl.NEW_API_URL with an xUtils GET and copies
 * selected parts of the JSON reply into the private SharedPreferences file "BaseDataConfig", where
 * getInfo and getTemplate read them back. Every new instance starts a new request, so loading is
 * asynchronous and readers see what the last committed load stored until the new reply arrives.
 * Within onSuccess one editor is opened, filled through setInfo and setTemplate, and committed
 * once at the end, so those helpers only work between edit() and commit().
 */
package com.jalrimex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.jalrimex.activity.bean.NewsTemplate;
import com.jalrimex.base.utils.SpHelpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 数据基类
 */
public class BaseDataConfig {
    private static final java.lang.String TAG = "BaseDataConfig";
    private static BaseDataConfig instance;
    /**
     * Property names that updatePrivacy adds to each agreement object before it is stored.
     */
    private static final String LEGACY = "legacy";
    private static final String MODIFY = "modify";
    /**
     * False for each new instance and set true in onFinished, which runs after success, error or
     * cancellation, so true means the request ended, not that it succeeded.
     */
    private boolean isLoaded = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Null until the first reply arrives; setInfo writes through it, so it only has an editor to
     * use inside onSuccess.
     */
    private SharedPreferences.Editor mEditor;

    private BaseDataConfig(Context context)
    {
        mSharedPreferences = context.getSharedPreferences(
                "BaseDataConfig", Context.MODE_PRIVATE);
        loadBaseData();
    }

    /**
     * Passing isWithoutCache true builds a new instance on every call, which issues a fresh
     * request and replaces the shared one; false reuses it. The second null check inside the lock
     * stops two threads that both saw null from building two instances.
     */
    public static BaseDataConfig getInstance(Context context, boolean isWithoutCache)
    {
        if(instance == null || isWithoutCache)
        {
            synchronized (BaseDataConfig.class)
            {
                if(instance == null || isWithoutCache)
                    instance = new BaseDataConfig(context);
            }
        }
        return instance;
    }

    public static BaseDataConfig getInstance(Context context)
    {
        return getInstance(context, false);
    }



    private void loadBaseData()
    {
        Log.i("xwx_start", new Date().toString());
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.NEW_API_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                JsonObject resultObject;
                try {
                    // An unparseable body falls back to an empty object, so every has() check
                    // below fails and only an empty commit happens.
                    resultObject = gson.fromJson(result, JsonObject.class);
                }catch (JsonSyntaxException e)
                {
                    resultObject = new JsonObject();
                }
                mEditor = mSharedPreferences.edit();
                if(resultObject.has("host"))
                    setInfo("key_host", resultObject.get("host").toString());
                if(resultObject.has("ad")) {
                    MyApplication.AdStr = resultObject.get("ad").toString();
                    setInfo("key_ad", resultObject.get("ad").toString());
                }
                if(resultObject.has("channel"))
                    setInfo("key_channel", resultObject.get("channel").toString());
                if(resultObject.has("userinfo"))
                    setInfo("key_userInfo", resultObject.get("userinfo").toString());
                if(resultObject.has("service"))
                    setInfo("key_service", resultObject.get("service").toString());
                if(resultObject.has("template"))
                    setInfo("key_template", resultObject.get("template").toString());
                if(resultObject.has("update"))
                    setInfo("key_update", resultObject.get("update").toString());
                if(resultObject.has("agreement"))
                {
                    // Each agreement passes through updatePrivacy first, so the stored JSON
                    // carries modify and legacy flags showing whether its version changed since
                    // the last load.
                    JsonObject agreementObject = resultObject.get("agreement").getAsJsonObject();
                    if (agreementObject.has("privacy"))
                    {
                        JsonObject privacyObject = updatePrivacy("key_privacy", agreementObject.get("privacy").getAsJsonObject());
                        setInfo("key_privacy", privacyObject.toString());
                    }
                    if(agreementObject.has("user"))
                    {
                        JsonObject userObject = updatePrivacy("key_user_agreement", agreementObject.get("user").getAsJsonObject());
                        setInfo("key_user_agreement", userObject.toString());
                    }
                }

                // Two reply layouts are accepted, a nested setting.main object or tabs, ads and
                // main_logo at the top level; both write the same preference keys, whose exact
                // spelling and case readers must match.
                if(resultObject.has("setting"))
                {
                    JsonObject setting  = resultObject.get("setting").getAsJsonObject();
                    if(setting.has("main"))
                    {
                        JsonObject mainObject = setting.get("main").getAsJsonObject();
                        if (mainObject.has("tabs"))
                            setInfo("key_tabs", mainObject.get("tabs").toString());
                        if(mainObject.has("rightbuttons"))
                            setInfo("Key_main_rightbutton", mainObject.get("rightbuttons").toString());
                        if(mainObject.has("logo"))
                            setInfo("Key_main_logo", mainObject.get("logo").getAsString());
                        if(mainObject.has("float_item"))
                            setInfo("key_float_item", mainObject.get("float_item").toString());
                        if(mainObject.has("nav"))
                            setInfo("key_nav", mainObject.get("nav").toString());
                    }
                    if(setting.has("ads"))
                        setInfo("key_adhub", setting.get("ads").toString());
                }else {
                    if (resultObject.has("tabs"))
                        setInfo("key_tabs", resultObject.get("tabs").toString());
                    if (resultObject.has("ads"))
                        setInfo("key_adhub", resultObject.get("ads").toString());
                    if (resultObject.has("main_logo"))
                        setInfo("Key_main_logo", resultObject.get("main_logo").getAsString());
                }

                // Templates sit in an array nested as template.template; each is serialized under
                // its own name as key, apart from the raw key_template JSON saved above.
                JsonObject tempObjects = resultObject.getAsJsonObject("template");
                JsonArray tempateArray = tempObjects == null ? null : tempObjects.getAsJsonArray("template");
                if (tempateArray != null)
                    setTemplateView(tempateArray);

                // Writes every staged value synchronously in one batch; nothing set above is
                // visible to getInfo until this runs.
                mEditor.commit();
                Log.i("xwxBaseDataConfig", "load complated");
                Log.i("xwx_end", new Date().toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isLoaded = true;
            }
        });
    }

    /**
     * Returns an empty string for keys never stored, so a missing key and one saved as empty look
     * the same.
     */
    public String getInfo(String key)
    {
        return mSharedPreferences.contains(key)? mSharedPreferences.getString(key, "") : "";
    }

    /**
     * Reverses setTemplate: the stored hex text becomes bytes again and is read with Java
     * deserialization. Returns null when the key is absent or empty, or when reading fails or the
     * class is not found.
     */
    public NewsTemplate getTemplate(String key)
    {
        String byteString = getInfo(key);
        try {
            if(TextUtils.isEmpty(byteString))
                return null;
            byte[] bytes = CommonUtils.StringToBytes(byteString);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return (NewsTemplate) objectInputStream.readObject();
        }catch (ClassNotFoundException c){
            c.printStackTrace();
            return null;
        }catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes the template with Java object streams and stores the bytes as a hex string, since
     * SharedPreferences only holds text; like setInfo, it is only staged until commit.
     */
    private void setTemplate(String key, NewsTemplate template)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);
            outputStream.writeObject(template);
            setInfo(key, CommonUtils.bytesToHexString(byteArrayOutputStream.toByteArray()));
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void setInfo(String key, String value)
    {
        mEditor.putString(key, value);
    }

    /**
     * Keys are template names, so two entries with the same name leave only the later one stored.
     */
    private void setTemplateView(JsonArray jsonArray)
    {
        for(JsonElement element: jsonArray)
        {
            JsonObject jsonObject = element.getAsJsonObject();
            NewsTemplate template = getNewsTemplate(jsonObject);
            setTemplate(jsonObject.get("name").getAsString(), template);
        }
    }

    /**
     * name, time and type must be present. Type "view" keeps the raw view JSON; any other type
     * keeps the setting object with name and type added, e.g.
     * {"name":"a","time":5,"type":"list","setting":{"n":3}} gives view
     * {"n":3,"name":"a","type":"list"}.
     */
    private NewsTemplate getNewsTemplate(JsonObject obj)
    {
        NewsTemplate result = new NewsTemplate();
        result.name = obj.get("name").getAsString();
        result.time = obj.get("time").getAsLong();
        result.type = obj.get("type").getAsString();
        if(result.type.equals("view"))
            result.view = obj.get("view").toString();
        else {
            JsonObject view = obj.get("setting").getAsJsonObject();
            view.addProperty("name", result.name);
            view.addProperty("type", result.type);
            result.view = view.toString();
        }
        return result;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Compares the incoming version with the one saved under "SP_USER_VERSION" plus mainTag, sets
     * modify to whether they differ and legacy to the old value, then saves the new version.
     * Example: saved 1.0, incoming 1.1 gives modify true and legacy 1.0; the next load with 1.1
     * gives modify false.
     */
    private JsonObject updatePrivacy(String mainTag, JsonObject jsonObject)
    {
        String legacyVersion = SpHelpUtils.getString("SP_USER_VERSION" + mainTag,"");
        jsonObject.addProperty(MODIFY, !legacyVersion.equals(jsonObject.get("version").getAsString()));
        jsonObject.addProperty(LEGACY, legacyVersion);
        SpHelpUtils.put("SP_USER_VERSION" + mainTag,jsonObject.get("version").getAsString());
        return jsonObject;
    }
}
