/*
 * Full-screen pager for one image or a whole album, with a position counter, a caption, a
 * save-to-storage button and share support. An intent with no album id shows album_url as a single
 * page. An intent with an album id fetches JSON from album_url, and each returned item becomes a
 * page. AlbumPagers holds the pages. Both the pager adapter and setImageInfo read it, and
 * setImageInfo also records which image URL the download button will save.
 */
package com.jalrimex.activity.news.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.libs.progressbar.IndeterminateProgressBar;
import com.jalrimex.activity.news.PostData;
import com.jalrimex.base.BaseActivity;
import com.jalrimex.base.BaseNewsControlGroup;
import com.jalrimex.base.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ImagePagerActivity extends BaseActivity {
    private PostData postData;

    /**
     * One album item: an image URL and a caption. Both start as empty strings, so a page without a
     * caption hides the caption area.
     */
    public class Album{
        public String img;
        public String desc;
        Album(){
            img = "";
            desc = "";
        }
    }
    /**
     * Shape of the album response parsed by Gson: the status and info fields from the base bean,
     * the list of items, and the sharing settings.
     */
    private class AlbumData extends NewApiBaseBean
    {
        public List<Album> data;
        public NewsWebViewSettingBean setting;
    }

    private int album_id;
    private String album_url;
    /**
     * URL of the page on screen, set by setImageInfo. An empty value makes imageDown refuse to
     * download.
     */
    private String nowimgurl;
    /**
     * True while a download is running. It is set before the request and cleared in onFinished, so
     * only one download runs at a time.
     */
    private boolean ondownimg;
    private BaseNewsControlGroup controlGroup;
    private NewsWebViewSettingBean mSettingBean;
    /**
     * Holds an album item and creates its fragment lazily. The fragment is cached, so getItem
     * returns the same instance for a position each time.
     */
    private class AlbumPager{
        public Album album;
        public ImageDetailFragment view;
        AlbumPager(){
            view = null;
        }
        public ImageDetailFragment getView() {
            if(view != null)
                return view;
            ImageDetailFragment fragment = new ImageDetailFragment();
            fragment.mImageUrl = album.img;
            view = fragment;
            return fragment;
        }
    }
    private List<AlbumPager> AlbumPagers;

    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_ALBUM_URL = "album_url";

    private ViewPager mPager;
    private IndeterminateProgressBar progressbar;
    private LinearLayout desclayout;
    private LinearLayout desclayout_desc;
    private TextView album_postion;
    private ScrollView album_desc_scroll;
    private TextView desc;
    private ImageView downimg;
    private IndeterminateProgressBar downimg_progress;
    public ImagePagerActivity() {
        album_id = -1;
        album_url = "";
        nowimgurl = "";
        ondownimg = false;
        mSettingBean = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The list is created before super.onCreate, so it already exists for any code that might
        // reach it during base setup.
        AlbumPagers = new ArrayList<>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail_pager);

        Intent intent = getIntent();
        // -1 means no album id was passed, which selects single-image mode; imageClick checks the
        // same value.
        album_id = intent.getIntExtra(EXTRA_ALBUM_ID, -1);
        album_url = intent.getStringExtra(EXTRA_ALBUM_URL);

        findView();
        downimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDown();
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setImageInfo(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        controlGroup = new BaseNewsControlGroup(this);

        if(album_id == -1) {
            // Single image: the url itself is the only page
            if(TextUtils.isEmpty(album_url)) {
                Toast.makeText(this, "打开图片错误，错误代码：1", Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                Album album = new Album();
                album.img = album_url;
                AlbumPager pager = new AlbumPager();
                pager.album = album;
                AlbumPagers.add(pager);
                // There is no network fetch in this mode, so the progress bar is stopped at once
                // and the caption area is hidden.
                progressbar.stop2();
                desclayout_desc.setVisibility(View.GONE);
                ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(0);
                setImageInfo(0);
            }
        }
        else {
            // Album mode needs album_url as the request address; without it the activity closes
            // with an error toast.
            if (TextUtils.isEmpty(album_url)){
            Toast.makeText(this, "图集数据错误，错误代码：1", Toast.LENGTH_LONG).show();
            finish();
            return;
            }
            getalbum();
        }
    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_w);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
    }

    private void findView(){
        mPager = (ViewPager) findViewById(R.id.pager);
        progressbar = (IndeterminateProgressBar) findViewById(R.id.progressbar);
        desclayout = (LinearLayout) findViewById(R.id.desclayout);
        desclayout_desc = (LinearLayout) findViewById(R.id.desclayout_desc);
        album_postion = (TextView) findViewById(R.id.album_pager);
        album_desc_scroll = (ScrollView)findViewById(R.id.album_desc_scroll);
        desc = (TextView) findViewById(R.id.album_desc);
        downimg = (ImageView) findViewById(R.id.album_down_img);
	  ImageView back = (ImageView) findViewById(R.id.btn_back);
      back.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  finish();
		  }
	  });
      downimg_progress = (IndeterminateProgressBar) findViewById(R.id.downimg_progress);
    }
    /**
     * Updates the counter, caption and current download URL for page num. An index past the end,
     * as with an empty list, returns without changing anything.
     */
    private void setImageInfo(int num){
        if(AlbumPagers.size() <= num)
            return;
        nowimgurl = AlbumPagers.get(num).album.img;
        //提交1/2格式的数字
        String postion = (num+1) + "/" + AlbumPagers.size();
        album_postion.setText(postion);
        //提交图片描述
        String descstr = AlbumPagers.get(num).album.desc;
        if(descstr.equals("")) {
            album_desc_scroll.setVisibility(View.GONE);
        }
        else {
            album_desc_scroll.setVisibility(View.VISIBLE);
            desc.setText(descstr);
        }
    }
    /**
     * Fetches the album JSON from album_url. If parsing throws, data stays a new empty AlbumData.
     * Items are added to AlbumPagers before the adapter is set, so the first page can show right
     * away.
     */
    private void getalbum(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("category",album_id + "");
        RequestParams param = CommonUtils.initRequestParam(album_url);
        x.http().get(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                AlbumData data = new AlbumData();
                try {
                    data = gson.fromJson(s, AlbumData.class);
                } catch (Exception ex) {
                }
                progressbar.stop2();
                // A status of 0 with a message means a server-side error: the message is shown and
                // no pages are built.
                if(data.status == 0 && !TextUtils.isEmpty(data.info))
                {

                    Toast.makeText(ImagePagerActivity.this, "出现问题：" + data.info, Toast.LENGTH_LONG).show();
                    return;
                }
                mSettingBean = data.setting;
                for(Album album : data.data){
                    AlbumPager pager = new AlbumPager();
                    pager.album = album;
                    AlbumPagers.add(pager);
                }

                FragmentManager fragmentManager =getSupportFragmentManager();
                ImagePagerAdapter mAdapter = new ImagePagerAdapter(fragmentManager);
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(0);
                setImageInfo(0);
                // Passes the setting block from the response to the control group for sharing.
                controlGroup.setSharedInfo(mSettingBean);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Saves the current image to a zzjj folder on external storage. It stops with a toast if
     * storage is not mounted, if no image is selected yet, if a download is already running, or if
     * no extension can be found.
     */
    private void imageDown(){
        if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(ImagePagerActivity.this, "没有找到存储卡，无法下载。",  Toast.LENGTH_LONG).show();
            return;
        }
        String path = Environment.getExternalStorageDirectory()+"/zzjj/";
        if(nowimgurl.equals("")) {
            Toast.makeText(ImagePagerActivity.this, "请稍等片刻...",  Toast.LENGTH_LONG).show();
            return;
        }
        if(ondownimg)
        {
            Toast.makeText(ImagePagerActivity.this, "正在下载，请稍等片刻...",  Toast.LENGTH_LONG).show();
            return;
        }
        Pattern pattern = Pattern.compile("\\/");
        String[] split = pattern.split(nowimgurl);
        String extname = "";
        // The extension is the lower-cased text after the last dot, e.g. ".../photo.JPG" gives
        // "jpg". A URL ending in a dot gives no extension.
        if (!nowimgurl.equals("") && !nowimgurl.endsWith(".")) {
            int dotIndex = nowimgurl.lastIndexOf(".");
            if (dotIndex != -1) {
                extname = nowimgurl.substring(dotIndex + 1).toLowerCase();
            }
        }
        if(extname.equals("")){
            Toast.makeText(ImagePagerActivity.this, "出现错误，无法下载",  Toast.LENGTH_LONG).show();
            return;
        }

        // The file name is the current time to the second plus the extension, so saves made in
        // different seconds do not overwrite each other.
        final String file = path + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "." + extname;
        final PriorityExecutor executor = new PriorityExecutor(2, true);
        RequestParams params = new RequestParams(nowimgurl);
        params.setAutoResume(true);
        // Auto-rename is off so the file is written at exactly the path built above, which is the
        // path the success toast reports.
        params.setAutoRename(false);
        params.setSaveFilePath(file);
        params.setExecutor(executor);
        params.setCancelFast(true);
        ondownimg = true;
        downimg_progress.start();
        x.http().get(params,new Callback.CommonCallback<File>(){
            public void onSuccess(File file2) {
                Toast.makeText(ImagePagerActivity.this, "图片已经保存到"+file, Toast.LENGTH_LONG).show();
                Uri uri = Uri.fromFile(file2);
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            public void onError(Throwable throwable, boolean b) {
                Log.e("xwx_image_download", "" + throwable);
                Toast.makeText(ImagePagerActivity.this, "图片下载失败",  Toast.LENGTH_LONG).show();
            }
            public void onCancelled(Callback.CancelledException cancelledException) {
            }
            // Runs after both success and failure, so the busy flag and spinner are always reset
            // for the next download.
            public void onFinished(){
                ondownimg = false;
                downimg_progress.stop2();
            }
        });
    }
    /**
     * Called by ImageDetailFragment when an image is tapped. In single-image mode a tap closes the
     * viewer; in album mode it shows or hides the description area.
     */
    public void imageClick(){
        if(album_id == -1) {
            finish();
            return;
        }
        if(desclayout.getVisibility() == View.GONE)
            desclayout.setVisibility(View.VISIBLE);
        else
            desclayout.setVisibility(View.GONE);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return AlbumPagers.get(position).getView();
        }
        @Override
        public int getCount() {
            return AlbumPagers.size();
        }
    }
    /**
     * Passes activity results on to the share SDK so it can finish share flows started from this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }
}
