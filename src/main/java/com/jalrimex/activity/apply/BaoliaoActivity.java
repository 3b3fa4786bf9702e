/*
 * Collects a report with name, contact number, text and up to nine photos, and posts it as a form
 * to BaseUrl.BAOLIAO_URL_NEW, sent as multipart when photos are attached. The chosen photos live
 * in the static list Bimp.tempSelectBitmap, which the picker, preview and camera results in
 * onActivityResult change, and the grid adapter is refreshed with update(). On Android 6.0 and
 * later, the photo grid and the toolbar menu listener are wired only after camera and storage-read
 * permission are granted. The form button works in every case because findView runs first. The
 * server's JSON reply is shown as a toast, and its status decides whether the screen closes.
 */
package com.jalrimex.activity.apply;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.MultiImgSelectGridAdapter;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.libs.photoupload.util.Bimp;
import com.jalrimex.activity.libs.photoupload.util.ImageItem;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.CompressUtils;
import com.jalrimex.base.PopupTip;
import com.jalrimex.base.audiorecoder.FileUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.layout.AutoGridView;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 爆料带有图片
 */
public class BaoliaoActivity extends BaseActivityWithToolBar implements Toolbar.OnMenuItemClickListener {
    /**
     * Request code handled in onActivityResult for a camera result that carries a bitmap in its
     * "data" extra.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int TAKE_GALLERY = 2;
    private String image_file = "";

    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int RESULT_LOAD_CAMERA = 2;
    private static final int PREVIEW_GALLERY = 3;
    private Button submit_btn;
    private EditText name,tel,content;

    private Uri photoUri;

    private AutoGridView noScrollgridview;
    private MultiImgSelectGridAdapter adapter;
    private PopupTip popupTip;
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_baoliao_activity);
        popupTip = new PopupTip(this);
        findView();
        // Before Android 6.0, permissions are granted at install time, so initView runs straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int read_external_storage_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // If either permission is missing, the explanation dialog is shown before any request.
            if (camera_permission != PackageManager.PERMISSION_GRANTED || read_external_storage_permission != PackageManager.PERMISSION_GRANTED) {
                //没有授权，编写申请权限代码
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
                alertDialog.setMessage("掌中九江需要获取相机和存储权限以方便您爆料是提交相应的照片").setTitle("权限申请");
                alertDialog.setPositiveButton("去授权",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 9001 is the value onRequestPermissionsResult checks for.
                        ActivityCompat.requestPermissions(BaoliaoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 9001);
                    }
                });
                AlertDialog aD = alertDialog.create();
                aD.show();
                // The dialog cannot be dismissed, so the only way out is its button, which starts
                // the permission request.
                aD.setCancelable(false);
            }else initView();
        }else initView();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9001) {
            // An empty result array, as when the request is cancelled, counts as a denial. Any
            // non-zero value, meaning not PERMISSION_GRANTED, also fails.
            boolean isAllSuccess = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != 0) {
                    isAllSuccess = false;
                    break;
                }
            }
            if (isAllSuccess) {
                initView();
            } else {
                // On a denial, initView never runs, so the photo grid and the toolbar submit item
                // stay unwired.
                Toast.makeText(this,"没有该权限无法添加图片！", Toast.LENGTH_SHORT).show();
            }
        }else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * 初始化View
     */
    private void initView() {
        noScrollgridview = (AutoGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new MultiImgSelectGridAdapter(this);
        // update() runs before setAdapter, so the grid first shows whatever Bimp already holds.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid shows the selected images plus one trailing add cell, at index size().
                // Tapping it opens the picker, for at most 9 photos in all.
                if (position == Bimp.tempSelectBitmap.size()) {
                    // For example, with 3 photos already chosen the picker allows 6 more.
                    PhotoPicker.builder().setPhotoCount(9 - Bimp.tempSelectBitmap.size()).setShowCamera(true).setShowGif(true).setPreviewEnabled(false).start(BaoliaoActivity.this, PhotoPicker.REQUEST_CODE);
                } else {
                    ArrayList<String> photos = new ArrayList<>();
                    for (ImageItem localSelectedImg : Bimp.tempSelectBitmap) {
                        photos.add(localSelectedImg.getImagePath());
                    }
                    // The preview opens at the tapped photo and can delete photos; its result
                    // replaces the whole selection in onActivityResult.
                    PhotoPreview.builder().setPhotos(photos).setCurrentItem(position).setShowDeleteButton(true).start(BaoliaoActivity.this,PhotoPreview.REQUEST_CODE);
                }
            }
        });
        // The toolbar submit item is wired only here, so it stays inactive until initView has run.
        toolbar.setOnMenuItemClickListener(this);
    }

    private void findView(){
        name = (EditText) findViewById(R.id.baoliao_name);
        tel = (EditText) findViewById(R.id.baoliao_tel);
        content = (EditText) findViewById(R.id.baoliao_content);
        submit_btn = (Button) findViewById(R.id.baoliao_submit_btn);
        noScrollgridview = (AutoGridView) findViewById(R.id.noScrollgridview);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    /**
     * Checks in order that the name is non-empty, the contact is non-empty and the content has at
     * least 15 chars (a 14-char text is rejected); the first failed check shows a toast and stops.
     */
    public void submit(){
        String _name = String.valueOf(name.getText());
        String _tel = String.valueOf(tel.getText());
        String _content = String.valueOf(content.getText());
        if(_name.length() < 1){
            Toast.makeText(BaoliaoActivity.this,"姓名不能为空",Toast.LENGTH_LONG).show();
            return;
        }else if(_tel.length() < 1){
            Toast.makeText(BaoliaoActivity.this,"请填写联系方式",Toast.LENGTH_LONG).show();
            return;
        }else if(_content.length() < 15){
            Toast.makeText(BaoliaoActivity.this,"爆料内容不得少于15字",Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.BAOLIAO_URL_NEW);
        params.addBodyParameter("phone", _tel);
        params.addBodyParameter("name", _name);
        params.addBodyParameter("content", _content);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimetype = mime.getMimeTypeFromExtension("jpg");
        String upload_dir = CommonUtils.getDiskCacheDir(this);
        // Multipart is switched on only when photos are attached; otherwise the three text fields
        // go as a plain form.
        if(Bimp.tempSelectBitmap.size()>0) params.setMultipart(true);
        int i=0;
        for(ImageItem ii : Bimp.tempSelectBitmap){
            String _cacheDir = FileUtils.getFilePath(upload_dir+"/zzjj//baoliao_upload");
            // Files are named by index, e.g. img[0].jpg, img[1].jpg, so each submission overwrites
            // the files of the one before.
            String new_cache_file = String.format("%s/img[%d].jpg",_cacheDir,i);
            // The path that CompressUtils.Compress returns replaces the planned name and is the
            // file that gets uploaded.
            new_cache_file = CompressUtils.Compress(ii.getBitmap(), Bitmap.CompressFormat.JPEG,800,new_cache_file);
            Log.i("xwx_food_img_url", i + "|" + new_cache_file);
            File file = new File(new_cache_file);
            // The part name carries the same index as the file, e.g. img[0] for the first photo.
            params.addBodyParameter("img["+i+"]", file, mimetype);
            i++;
        }
        // The progress popup is dismissed in onSuccess and again in onFinished, which runs after
        // success or error.
        popupTip.showProgress("正在提交，请稍候...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                popupTip.dismiss();
                Gson gson = new Gson();
                NewsWebViewSettingBean ob = new NewsWebViewSettingBean();
                try {
                    // A parse exception is swallowed and leaves the default bean; a null result is
                    // replaced on the next line.
                    ob = gson.fromJson(s, new TypeToken<NewsWebViewSettingBean>() {}.getType());
                } catch(Exception e) {}
                if (ob == null) ob = new NewsWebViewSettingBean();
                Toast.makeText(BaoliaoActivity.this, ob.info, Toast.LENGTH_LONG).show();
                // Only status 1 closes the screen; any other status leaves the form open for
                // another try.
                if (ob.status == 1) finish();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("xwx_baoliao",""+ex);
                // The toast appends the exception text after the network-error message.
                Toast.makeText(BaoliaoActivity.this, "网络错误" + ex, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                // onFinished runs after onSuccess or onError, so the popup is dismissed on both
                // paths.
                popupTip.dismiss();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {}
        });

    }
    /**
     * Reuses one centered Toast, so a new message replaces the text on screen instead of queueing.
     */
    private void showToast(CharSequence text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else mToast.setText(text);
        mToast.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A camera photo is added only while fewer than 9 are chosen. It is saved under a
                // millisecond-timestamp name, and a null save path adds nothing.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String filename = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    String path = com.jalrimex.activity.libs.photoupload.util.FileUtils.saveBitmap(bm, filename);
                    if (path == null) break;
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
            case PhotoPicker.REQUEST_CODE:
                if (resultCode == RESULT_OK && data!=null) {
                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // Each returned path becomes an ImageItem appended to the selection, and the
                    // grid is refreshed after each one.
                    for (String localSelectedImg : photos) {
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setImagePath(localSelectedImg);
                        Bimp.tempSelectBitmap.add(takePhoto);
                        adapter.update();
                    }
                }
                break;
            case PhotoPreview.REQUEST_CODE:
                if(resultCode==RESULT_OK) {
                    if(data != null) {
                        ArrayList<String> photos =
                                data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                        // The preview returns the photos that remain, so the selection is cleared
                        // and rebuilt in that order. A RESULT_OK with no data clears every photo.
                        Bimp.tempSelectBitmap.clear();
                        for (String localSelectedImg : photos) {
                            ImageItem takePhoto = new ImageItem();
                            takePhoto.setImagePath(localSelectedImg);
                            Bimp.tempSelectBitmap.add(takePhoto);
                        }
                        adapter.update();
                    }else{
                        Bimp.tempSelectBitmap.clear();
                        adapter.update();
                    }
                }
                break;
            default:
                break;
        }
        // super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bimp's state is static and outlives this activity, so it is cleared when the screen is
        // destroyed.
        Bimp.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu's action_submit item reaches onMenuItemClick only after initView has set the
        // listener.
        getMenuInflater().inflate(R.menu.menu_politics_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.action_submit) {
            // Returning false for other items leaves them to default handling.
            return false;
        }
        submit();
        return true;
    }
}
