/*
 * Hosts one news list screen described by an OpenAcitivtyEntity from the Intent. It places an
 * OtherListView for the entity's url, may open a news item on top of it, and sets up a toolbar
 * with share and reply actions. A separate post to the same url reads the reply's setting object,
 * which feeds BaseNewsControlGroup and decides whether reply is offered. A list of type reco waits
 * for login, and any login success event loads the list.
 */
package com.jalrimex.activity.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.bean.SubjectOpenNewsEntity;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseNewsControlGroup;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OtherNewsListActivity extends BaseActivityWithToolBar implements Toolbar.OnMenuItemClickListener {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String TYPE_SUBJECT = "subject";
    public static final String TYPE_RECO = "reco";

    /**
     * Key for the OpenAcitivtyEntity parcel that onCreate needs.
     */
    public static final String EXTRA_DATA = "extra_data";

    public static final String EXTRA_URL = "extra_url";

    private String baseUrl = "";
    private String mTitle = "";
    private MenuItem mReplyMenuItem;
    private MenuItem mShareMenuItem;

    private NewsWebViewSettingBean mSettingBean;
    private BaseNewsControlGroup controlGroup;

    public static final String EXTRA_TITLE = "news_list_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_news_list);
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        // The entity must be present; its url, type, page_title and subject_auto_open_news drive
        // the whole screen.
        OpenAcitivtyEntity entity = getIntent().getParcelableExtra(EXTRA_DATA);
        baseUrl = entity.url;
        String type = entity.type;
        controlGroup = new BaseNewsControlGroup(this);
        mTitle = entity.page_title;
        // An empty title falls back to a fixed default.
        if (TextUtils.isEmpty(mTitle)) mTitle = "专题";
        // Without a URL nothing can be loaded, so the screen shows error code 2 and closes.
        if (this.baseUrl == null) {
            Toast.makeText(this, "新闻数据错误，错误代码 ：2", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        boolean waitForLogin = false;
        if (!TextUtils.isEmpty(type)) {
            // "reco" lists need a login. Without one, login opens and the list loads once the
            // login success event arrives.
            if (type.equals(TYPE_RECO)) {
                UserInfo userinfo = new UserInfo(this);
                boolean user_isLogin = userinfo.isLogin();
                if (!user_isLogin) {
                    CommonUtils.OpenUserLoginActivityForResult(this);
                    waitForLogin = true;
                }
            }
        }

        // The list is added in every case, so the screen has content behind the login screen; only
        // the first load is held back.
        OtherListView listView = new OtherListView(this, baseUrl);
        content.addView(listView.view);
        if (!waitForLogin) listView.AutoInit();

        initToolBar();
        initBaseSetting();

        // Tied to this activity's lifecycle. Any success event loads the list again, even when no
        // login was awaited.
        LiveEventBus.get("key_login", String.class).observe(this, s -> {
            if (!TextUtils.isEmpty(s) && s.equals("success")) {
                Log.i("xwx_othernewslist", s);
                listView.AutoInit();
            }
        });

        // When the entity names a news item with both a url and a type, that item opens right
        // after the list, on top of it.
        SubjectOpenNewsEntity mSubjectOpenNewsEntity = entity.subject_auto_open_news;
        if (mSubjectOpenNewsEntity != null) {
            if (mSubjectOpenNewsEntity != null && !TextUtils.isEmpty(mSubjectOpenNewsEntity.url) && !TextUtils.isEmpty(mSubjectOpenNewsEntity.type)) {
                OpenAcitivtyEntity openAcitivtyEntity = new OpenAcitivtyEntity();
                openAcitivtyEntity.type = mSubjectOpenNewsEntity.type;
                openAcitivtyEntity.url = mSubjectOpenNewsEntity.url;
                CommonUtils.openActivity(openAcitivtyEntity, this);
            }
        }
    }

    /**
     * Posts to the list URL a second time, only to read its setting object; status 0 leaves the
     * menu unchanged. The menu items come from onCreateOptionsMenu, so they must exist before the
     * reply arrives.
     */
    private void initBaseSetting() {
        RequestParams requestParams = CommonUtils.initRequestParam(baseUrl);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                JsonObject resultJsonObject = gson.fromJson(s, JsonObject.class);
                if (resultJsonObject.has("status") && resultJsonObject.get("status").getAsInt() == 0) {
                    return;
                }
                // The setting object is turned back into text and parsed into
                // NewsWebViewSettingBean, which also supplies the share info.
                String setting = resultJsonObject.get("setting").toString();
                mSettingBean = gson.fromJson(setting, NewsWebViewSettingBean.class);
                controlGroup.setSharedInfo(mSettingBean);
                //分享至少显示
                mShareMenuItem.setVisible(true);
                // An allow_comment of 1 shows both the reply item and the control group; any other
                // value hides both.
                if (mSettingBean.allow_comment == 1) {
                    mReplyMenuItem.setVisible(true);
                    controlGroup.setVisibility(View.VISIBLE);
                } else {
                    mReplyMenuItem.setVisible(false);
                    controlGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    void initToolBar() {
        getSupportActionBar().setTitle(mTitle);
        toolbar.setOnMenuItemClickListener(this);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Reply only shows the control group, and share hands off to it; every item is reported as
        // handled.
        switch (item.getItemId()) {
            case R.id.action_reply:
                controlGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.action_share:
                controlGroup.doShare();
                break;
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subject_activity, menu);
        // The items are kept so that initBaseSetting can show or hide them once the settings
        // arrive.
        mShareMenuItem = menu.findItem(R.id.action_share);
        mReplyMenuItem = menu.findItem(R.id.action_reply);
        return super.onCreateOptionsMenu(menu);
    }

}
