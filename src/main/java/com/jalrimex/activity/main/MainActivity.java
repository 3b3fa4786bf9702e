/*
 * Hosts the app's main screen: a ViewPager2 whose pages come from a tab list read as JSON from
 * BaseDataConfig (or a built-in three-tab default), tied to a TabLayout of custom icon-and-title
 * tabs. onCreate builds the tab data first, then the toolbar (logo, colors, search and right-hand
 * buttons), then the pager, so later steps can read tabList, colorStateList and the
 * problem/politics tab indexes. Pages change only through code: tab clicks, right-hand toolbar
 * buttons and LiveEventBus messages all call setCurrentItem. The same startup also asks once for
 * storage permission, starts an update check and handles a deep-link bundle passed in the launch
 * intent.
 */
package com.jalrimex.activity.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jalrimex.activity.R;
import com.jalrimex.activity.apply.ServerApply;
import com.jalrimex.activity.bean.NavEntity;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.bean.TabEntity;
import com.jalrimex.activity.bean.TabsInfo;
import com.jalrimex.activity.bean.rtBtn.RtBtnEntity;
import com.jalrimex.activity.news.NewsFragmentPage;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.StatusBarCompat;
import com.jalrimex.base.Update;
import com.jalrimex.base.utils.BaseActivityToolBar;
import com.jalrimex.base.utils.SpHelpUtils;
import com.jalrimex.layout.ImageViewWithTitle;
import com.jalrimex.newarch.ui.push.ParseDeepLinkActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Hilt_MainActivity {
    /**
     * LiveEventBus key observed in onCreate; POLITICS and PROBLEMS are the string payloads it
     * compares against to pick a page.
     */
    public static final String VIEWPAGER_CHANGE = "553";
    public static final String POLITICS = "269";
    public static final String PROBLEMS = "730";
    ViewPager2 viewpager;
    TabLayout tablayout;
    private TabLayoutMediator mediator;
    private ArrayList<Fragment> group_fragment;
    private UpdateReceiver updateReceiver;
    private String mUpdateContent;
    Update mUpdateUtil;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;
    private MyApplication app;
    private BaseDataConfig baseDataConfig;
    Gson gson;
    /**
     * Starts as an empty list so the default tabs can be appended when the config yields nothing.
     */
    List<TabEntity> tabList= new ArrayList<TabEntity>();
    private NavEntity navEntity;
    private ColorStateList colorStateList;
    /**
     * Page indexes of the politics and problem tabs, or -1 when absent, set only by
     * initToolbarRtBtns; if that method returns early on an empty button config they keep their
     * default of 0.
     */
    private int finalPolitics;
    private int finalProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        app =(MyApplication)getApplication();
        // Paired with setAppRun(false) in onDestroy, so the flag is true only while this activity
        // is alive.
        app.setAppRun(true);
        baseDataConfig = BaseDataConfig.getInstance(this);

        viewpager = (ViewPager2) findViewById(R.id.mainviewpager);
        tablayout = (TabLayout) findViewById(R.id.maintablayout);
        gson = new Gson();
        // Order matters: initToolBar's right-button setup scans tabList, and initFragmentTabHost
        // needs group_fragment and colorStateList, both filled by initTabData.
        initTabData();
        initToolBar();
        initFragmentTabHost();
        goAhead();
        Bundle open = getIntent().getBundleExtra("open");
        // A launch intent may carry an "open" bundle whose type and referer are turned into a
        // screen to open once the main screen is built.
        if (open != null) CommonUtils.openActivity(open.getString("type"), ParseDeepLinkActivity.inferUrl(open.getString("referer", "")), this);

        // Observer is bound to this activity's lifecycle, so it stops receiving when the activity
        // is destroyed; empty or unknown payloads are ignored.
        LiveEventBus.get(VIEWPAGER_CHANGE, String.class).observe(this, s -> {
            if(!TextUtils.isEmpty(s)) {
                switch (s) {
                    case POLITICS:
                        if(finalPolitics>=0) {
                            viewpager.setCurrentItem(finalPolitics);
                            break;
                        }
                        // no politics tab: fall back to the problem tab
                    case PROBLEMS:
                        if(finalProblem>=0) {
                            viewpager.setCurrentItem(finalProblem);
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /** The bottom bar's tab click (MainTabHost) selects that tab's page. */
    public void onTabBarClicked(int index) {
        // Works only once initFragmentTabHost has set the adapter; the index is a position in
        // tabList.
        viewpager.setCurrentItem(index);
    }

    /**
     * Reads the tab config, keeps the configured colors and tab list when present, and otherwise
     * falls back to red/black and three default tabs of types news, problem and politics.
     */
    private void initTabData(){
        group_fragment = new ArrayList<>();
        String jstr = baseDataConfig.getInfo("key_tabs");
        int colorSelected = Color.RED;
        int colorNormal = Color.BLACK;
        // Gson returns null for a null or empty string, which the null check below turns into the
        // default path.
        TabsInfo tabsinfo = gson.fromJson(jstr,TabsInfo.class);
        if(tabsinfo!=null){
            if(tabsinfo.universal!=null){
                colorNormal= tabsinfo.universal.getColorNormal();
               colorSelected = tabsinfo.universal.getColorSelected();
            }
            if(tabsinfo.list!=null&&tabsinfo.list.size()>0){
               tabList = tabsinfo.list;
            }
        }
        if(tabList==null||tabList.size()==0){
            TabEntity tab1 = new TabEntity();
            TabEntity tab2 = new TabEntity();
            TabEntity tab3 = new TabEntity();
            tab1.type = "news";
            tab1.title = "新闻";
            tab2.type = "problem";
            tab2.title = "浔问";
            tab3.type = "politics";
            tab3.title = "民声";
            tabList.add(tab1);
            tabList.add(tab2);
            tabList.add(tab3);
        }
        // One fragment per tab, in the same order, so a pager position is also an index into
        // tabList.
        for(TabEntity te :tabList){
            group_fragment.add(te.getFragment());
        }
        // ColorStateList takes the first matching state set; the empty set matches everything, so
        // it must come last or selected tabs would get the normal color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, new int[]{}};
        int[] colors = new int[]{
                colorSelected,
                colorNormal};

        colorStateList = new ColorStateList(states, colors);
    }
    private void initFragmentTabHost() {
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(getSupportFragmentManager(), group_fragment,getLifecycle());
        viewpager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so with the three default
        // tabs no page is ever dropped.
        viewpager.setOffscreenPageLimit(4);
        adapter.notifyDataSetChanged();
        viewpager.setCurrentItem(0);
        // Swiping is off; pages change only through setCurrentItem calls from tabs, toolbar
        // buttons and events.
        viewpager.setUserInputEnabled(false);
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The inherited toolbar is shown only on pages whose tab type is "news" and hidden
                // on all others.
                if(tabList.get(position).type.equals("news")){
                    toolbar.setVisibility(View.VISIBLE);
                }else{
                    toolbar.setVisibility(View.GONE);
                }
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        tablayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The mediator calls this once per pager position to give each tab its custom
        // icon-and-title view built by getView.
        mediator = new TabLayoutMediator(tablayout, viewpager,(tab,position)-> {
            tab.setCustomView(getView(tabList.get(position)));
        });

        mediator.attach();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the request made in goAhead; the flag is stored whatever the
        // grant result, so the explanation dialog is not shown again after any answer.
        if(requestCode==0){
            SpHelpUtils.put("PERSSION_APPLY",true);
        }
    }

    private void goAhead(){
       boolean have_applyed = SpHelpUtils.getBoolean("PERSSION_APPLY",false);
        Log.i("xwxlogoUrl",have_applyed+"|"+ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The dialog appears only on API 23 and above, when it has not been answered before and
        // the storage permission is not yet held.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M &&(!have_applyed) &&ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            AlertDialog.Builder builder =new AlertDialog.Builder(this);
            builder.setMessage("掌中九江需要获取存储空间权限以保证更好的缓存新闻图片以节约您的流量。").setTitle("权限申请");
            builder.setPositiveButton("去授权", (dialogInterface, i) -> {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 0);
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Not cancelable, so the dialog can be closed only through the grant button, which
            // fires the system permission request.
            dialog.setCancelable(false);
        }
        new ServerApply(this);
        setSwipeEnabled(false);
        checkUpdate();

        StatusBarCompat.translucentStatusBar(this,true);
        setMIUIStatusBarDarkMode(true,this);
    }
    /**
     * Loads the logo from config (falling back to the bundled logo), applies the nav bar
     * background and tint colors, wires the search button and then adds the right-hand buttons.
     */
    protected void initToolBar(){
            String logoUrl = baseDataConfig.getInfo("Key_main_logo");
            String navStr = baseDataConfig.getInfo("key_nav");
            Log.i("xwxlogoUrl",navStr);
            ImageView logoview =(ImageView)toolbar.findViewById(R.id.toolbar_logo);

            if(!TextUtils.isEmpty(logoUrl)){
                Glide.with(toolbar).load(logoUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_logo_main)).into(logoview);
            }else{
                Glide.with(toolbar).load(R.drawable.ic_logo_main).into(logoview);
            }
            Type desType = new TypeToken<NavEntity>() {}.getType();
            navEntity = gson.fromJson(navStr,desType);
            if(navEntity!=null){
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // these config values must be valid color strings.
                if(!TextUtils.isEmpty(navEntity.getBg_color())) {
                    toolbar.setBackgroundColor(Color.parseColor(navEntity.getBg_color()));
                }
                if(!TextUtils.isEmpty(navEntity.getTint_color())){
                    logoview.setColorFilter(Color.parseColor(navEntity.getTint_color()));
                }

            }
        ImageView ic_search = (ImageView)toolbar.findViewById(R.id.toolbar_ic_search);
        Glide.with(toolbar).load(R.drawable.search_banner).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CenterCrop(), new RoundedCorners(10)).error(R.drawable.default_loading_pt)).into(ic_search);

        // Same search entity is reused by every click on the search image.
        OpenAcitivtyEntity e = new OpenAcitivtyEntity();
        e.type = "search";
        e.url = " ";
        ic_search.setOnClickListener((v)->{
            CommonUtils.openActivity(e,this);
        });
        initToolbarRtBtns();
    }
    /**
     * Finds the problem and politics tab positions and builds one ImageViewWithTitle per
     * configured right-hand button; nothing happens when the config string is empty.
     */
    private void initToolbarRtBtns(){
        String jStr = baseDataConfig.getInfo("Key_main_rightbutton");
        if(TextUtils.isEmpty(jStr)) return;
        int i_problem=-1;
        int i_politics = -1;
        // With duplicate types the last match wins; for the default list news, problem, politics
        // this gives finalProblem = 1 and finalPolitics = 2.
        for(int i =0; i<tabList.size();i++){
            TabEntity tb  =tabList.get(i);
            if(tb.type.equals("politics")){
                i_politics = i;
            }else if(tb.type.equals("problem")){
                i_problem=i;
            }
        }
        // Copied into fields so both the button callback and the LiveEventBus observer in onCreate
        // can read them.
        finalProblem = i_problem;
        finalPolitics = i_politics;
        ImageViewWithTitle.RtBtnClickInterface rtBtnClickInterface = new ImageViewWithTitle.RtBtnClickInterface(){

            @Override
            public void onProblemClick() {
                // A -1 index means no such tab exists, and the click is ignored.
                if(finalProblem >=0) {

                    viewpager.setCurrentItem(finalProblem);

                }
            }

            @Override
            public void onPoliticsClick() {
                if(finalPolitics >=0) {
                    viewpager.setCurrentItem(finalPolitics);
                }
            }
        };
        Type rbtn = new TypeToken<ArrayList<RtBtnEntity>>() {}.getType();
        ArrayList<RtBtnEntity> rblist = gson.fromJson(jStr,rbtn);
        if(rblist.size()>0){
            LinearLayout linearLayout =(LinearLayout) findViewById(R.id.group_rbtns);
            // Each button is 20dp wide by 30dp tall; every button but the last gets an 8dp right
            // margin, so spacing sits only between buttons.
            int imgSize = CommonUtils.convertDpToPixel(20,this);
            int vSize = CommonUtils.convertDpToPixel(30,this);
            int margin = CommonUtils.convertDpToPixel(8,this);
            // navEntity can be null when the nav config is missing, in which case the buttons get
            // no tint color.
            String tintColor = navEntity != null ? navEntity.getTint_color() : null;
            for(int i =0; i<rblist.size(); i++){
                 LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(imgSize,vSize);
                 if(i!=rblist.size()-1) {
                     layoutParams.setMargins(0, 0, margin, 0);
                 }
                ImageViewWithTitle rbtn_i = new ImageViewWithTitle(this);
                rbtn_i.setLayoutParams(layoutParams);
                rbtn_i.setCallBack(rtBtnClickInterface);

                rbtn_i.setEntitys(rblist.get(i),tintColor);
                linearLayout.addView(rbtn_i);
            }

        }
    }
    public void changeNewsChannel(String nid){
        // Finds the fragment by the tag that equals the default news title and casts it, so that
        // tag must belong to a NewsFragmentPage.
        NewsFragmentPage pageNews = (NewsFragmentPage)(getSupportFragmentManager().findFragmentByTag("新闻"));
        pageNews.select_page(nid);
    }
    @Override
    public void onBackPressed() {
        /*
		 * 双击退出
		 */
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    private void checkUpdate() {
        mUpdateContent = "新版本已经在Wifi环境中替您下载好了，立即更新吗？";
        // The Update helper gets a Wi-Fi flag, and the prompt text differs between Wi-Fi and other
        // connections.
        if (CommonUtils.isWifi(this)) {
            mUpdateUtil = new Update(this, true);
        } else {
            mUpdateUtil = new Update(this, false);
            mUpdateContent = "新版本已经替您下载好了，立即更新吗？";
        }
        mUpdateUtil.startUpdate(false, mUpdateContent);
    }

    /**
     * Builds one tab view; when either icon URL is empty the entity's bundled drawable is used,
     * otherwise both remote icons feed a StateListDrawable.
     */
    private View getView(TabEntity entity){
        View view =View.inflate(this,R.layout.main_buttom_tab_btn,null);
        ImageView image_item = (ImageView)view.findViewById(R.id.image);
        TextView text_item = (TextView)view.findViewById(R.id.title);

        if(TextUtils.isEmpty(entity.icon_normal)||TextUtils.isEmpty(entity.icon_light)){
            image_item.setImageResource(entity.getDefaulDrawable());
        }else {
            StateListDrawable drawable = new StateListDrawable();
            // The two loads run one after the other: icon_light is added for the not-selected
            // state, then icon_normal for the selected state, and the image is set only after the
            // second load, so if either load never completes this code never sets the image.
            Glide.with(this).asBitmap().load(entity.icon_light).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable drawablenoSelected = new BitmapDrawable(resource);
                    drawable.addState(new int[]{-android.R.attr.state_selected}, drawablenoSelected);
                    Glide.with(MainActivity.this).asBitmap().load(entity.icon_normal).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapDrawable drawableselected = new BitmapDrawable(resource);
                            drawable.addState(new int[]{android.R.attr.state_selected}, drawableselected);
                            image_item.setImageDrawable(drawable);
                        }
                    });
                }
            });
        }

        text_item.setText(entity.title);
        // Title color follows the tab's selected state through the list built in initTabData.
        text_item.setTextColor(colorStateList);

        return view;

    }
    @Override
    protected void onDestroy() {
        // Detaching stops the mediator from syncing the TabLayout with the pager once the activity
        // goes away.
        mediator.detach();
        if (mUpdateUtil != null) mUpdateUtil.release();
        super.onDestroy();
        app.setAppRun(false);
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        Log.i("xwx__result_main",arg0+"|"+arg1);
        super.onActivityResult(arg0,arg1,arg2);
    }
    /*
        updatereceive
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("xwx_ur","ttttttest");
            mUpdateUtil.startUpdate(false, mUpdateContent);

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume and unregistered in onPause, so broadcasts
        // of this action reach it only while the activity is in the foreground.
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrimex.base.update");
        registerReceiver(updateReceiver, intentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(updateReceiver);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

}
