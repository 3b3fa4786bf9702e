/*
 * Lets the user write a question of at least ten characters, attach up to nine images and post
 * them as a request to the question-submit endpoint. The selected images live in the static
 * Bimp.tempSelectBitmap list. The photo picker appends to it, the preview replaces it, a camera
 * result adds one, the grid adapter renders it and a successful submit clears it. The form views
 * are bound only once camera and storage-read permissions are granted, either at start or after
 * the permission dialog, so submitProblem guards against views that are not yet bound. Radio
 * buttons choose the question type sent with the post.
 */
package com.jalrimex.activity.ask;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.MultiImgSelectGridAdapter;
import com.jalrimex.activity.bean.NewApiBaseBean;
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
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskNewAct extends BaseActivityWithToolBar implements Toolbar.OnMenuItemClickListener {


    TextInputEditText mEtContent;
    AutoGridView mGvImg;
    TextView mExtTitle;
    TextInputLayout mContentLayout;
    Button mbtnSubmit;

    /**
     * Question type posted as "type": 0 after the normal radio button is checked, 1 after the
     * expert one, and 0 until either is clicked.
     */
    private int mType;
    private PopupTip popupTip;

    private MultiImgSelectGridAdapter adapter;

    public void submitProblem() {

        // mEtContent is bound only in initView, which waits for permissions, while the toolbar
        // submit action is wired regardless. This branch is the path taken when the user submits
        // before permission is granted.
        if (mEtContent == null) {
            Toast.makeText(AskNewAct.this, "请先授予相机和存储权限", Toast.LENGTH_LONG).show();
            return;
        }

        String content = String.valueOf(mEtContent.getText());

        // Repeats the ten-character rule from the text watcher, because the toolbar action reaches
        // this method even while the button is not clickable.
        if (content.length() < 10) {
            Toast.makeText(AskNewAct.this, "提问内容不得少于10个字", Toast.LENGTH_LONG).show();
            return;
        }

        RequestParams params = CommonUtils.initRequestParam(BaseUrl.ASK_PROBLEM_SUBMIT);
        params.addBodyParameter("content", content);
        params.addBodyParameter("topic_id", "0");
        params.addBodyParameter("type", "" + mType);

        String name = "img";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");

        String cacheDirPath = CommonUtils.getDiskCacheDir(AskNewAct.this);
        int index = 0;

        // Multipart encoding is switched on only when images are attached, so a text-only question
        // is posted without it.
        if (Bimp.tempSelectBitmap.size() > 0)
            params.setMultipart(true);

        for (ImageItem img : Bimp.tempSelectBitmap) {

            // Each image is compressed to a JPEG in the cache subfolder and sent under an indexed
            // field. Two images become files img[0].jpg and img[1].jpg, sent as fields img[0] and
            // img[1].
            String savepath = String.format("%s/" + name + "[%d].jpg", FileUtils.getFilePath(cacheDirPath + "/zzjj/" + "/baoliao_upload"), index);
            String compresspath = CompressUtils.Compress(img.getBitmap(), Bitmap.CompressFormat.JPEG, 800, savepath);

            Log.i("xwx_food_img_url", index + "|" + compresspath);
            File file = new File(compresspath);
            params.addBodyParameter(name + "[" + index + "]", file, type);
            index++;
        }

        // The progress popup is dismissed both in onSuccess and in onFinished, so it closes on
        // every outcome.
        popupTip.showProgress("正在提交，请稍候...");

        x.http().post(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                popupTip.dismiss();
                // If parsing fails or yields nothing, an error toast is shown and nothing else runs.
                NewApiBaseBean bean = new NewApiBaseBean();

                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<NewApiBaseBean>() {}.getType();
                    bean = g.fromJson(result, type);
                } catch (Exception e) {
                    Log.e("xwx_ask_submit", e + "");
                    bean = null;
                }

                if (bean == null) {
                    Toast.makeText(AskNewAct.this, "数据解析错误", Toast.LENGTH_LONG).show();
                    return;
                }

                // The server's message is shown for any parsed response. Only status 1 clears the
                // shared selection, refreshes the grid and closes the screen; otherwise the form
                // stays open for another try.
                Toast.makeText(AskNewAct.this,bean.info,Toast.LENGTH_LONG).show();

                if(bean.status==1){
                    Bimp.tempSelectBitmap.clear();
                    adapter.update();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("xwx_ask_submit", ex + "");
                Toast.makeText(AskNewAct.this,"网络错误" + ex,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                popupTip.dismiss();
            }
        });


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_new);
        popupTip = new PopupTip(this);
        initToolBar();
    }

    protected void initToolBar() {
        getSupportActionBar().setTitle("浔问");

        // Before Android M, permissions are granted at install time, so the views are bound
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE");

            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    "android.permission.CAMERA");

            if ((hasCameraPermission == PackageManager.PERMISSION_GRANTED) &&
                    (hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED)) {
                //have camera permission!
                initView();
            } else {
                //do not have permission, starting request it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("掌中九江需要获取相机和存储权限以方便您爆料是提交相应的照片");
                builder.setTitle("权限申请");
                builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(AskNewAct.this,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 9001);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog cannot be dismissed, so the only way on is the permission request.
                // Its code 9001 is matched in onRequestPermissionsResult.
                dialog.setCancelable(false);

            }
        } else {
            initView();
        }
        // Registered whether or not initView has run, which is why submitProblem checks for views
        // that are not yet bound.
        toolbar.setOnMenuItemClickListener(this);

    }

    private void initView() {
        mEtContent = (TextInputEditText) findViewById(R.id.ask_content);
        mGvImg = (AutoGridView) findViewById(R.id.noScrollgridview);
        mContentLayout = (TextInputLayout) findViewById(R.id.textInput_content);
        mExtTitle = (TextView) findViewById(R.id.ext_title);
        mbtnSubmit = (Button) findViewById(R.id.ask_submit_btn);
        mbtnSubmit.setOnClickListener((view)->{
            submitProblem();
        });


        mExtTitle.setText("在这里了解九江");

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same threshold as submitProblem. With 7 characters the button is
                // disabled and shows 10 - 7 = 3 remaining; at 10 or more it is enabled and the
                // layout error is cleared.
                int len = s.length();
                if (len >= 10) {
                    mContentLayout.setError(null);
                    mbtnSubmit.setText("三思之后，确认提交");
                    mbtnSubmit.setClickable(true);
                } else {

                    mbtnSubmit.setClickable(false);
                    mbtnSubmit.setText("还需" + (10 - len) + "个字才能提交");
                }
                Log.i("xwx_ask_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new MultiImgSelectGridAdapter(this);
        adapter.update();
        mGvImg.setAdapter(adapter);
        mGvImg.setOnItemClickListener((parent, view, position, id) -> {

            // The cell whose index equals the selection size, just past the last image, opens the
            // picker for the remaining slots. With 4 selected, up to 5 more can be chosen.
            if (position == Bimp.tempSelectBitmap.size()) {

                PhotoPicker.builder()
                        .setPhotoCount(9 - Bimp.tempSelectBitmap.size())
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(false)
                        .start(AskNewAct.this, PhotoPicker.REQUEST_CODE);

            } else {

                // Any other cell previews all selected paths, starting from the tapped one, with
                // deletion enabled. The result comes back to the preview case in onActivityResult.
                ArrayList<String> photos = new ArrayList<>();

                for (ImageItem img : Bimp.tempSelectBitmap) {
                    photos.add(img.getImagePath());
                }


                PhotoPreview.builder()
                        .setPhotos(photos)
                        .setCurrentItem(position)
                        .setShowDeleteButton(true)
                        .start(AskNewAct.this, PhotoPreview.REQUEST_CODE);
            }

        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case PhotoPreview.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> photos =
                                data.getStringArrayListExtra(PhotoPreview.KEY_SELECTED_PHOTOS);

                        // The preview returns the images still kept, so the shared list is rebuilt
                        // from them rather than edited. The extra update covers an empty result,
                        // where the loop never refreshes the grid.
                        Bimp.tempSelectBitmap.clear();
                        for (String p : photos) {
                            ImageItem its = new ImageItem();
                            its.setImagePath(p);
                            Bimp.tempSelectBitmap.add(its);
                            adapter.update();
                        }
                        if (photos.size() == 0) {
                            adapter.update();
                        }

                    } else {

                        // An OK result without data clears the whole selection.
                        Bimp.tempSelectBitmap.clear();

                        adapter.update();
                    }
                }
                break;

            case PhotoPicker.REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

                    // Picker results are appended to the existing selection rather than replacing
                    // it.
                    for (String p : photos) {
                        ImageItem its = new ImageItem();
                        its.setImagePath(p);
                        Bimp.tempSelectBitmap.add(its);
                        adapter.update();
                    }
                }
                break;

            case 1:
                // A camera result carries its image as a bitmap in the "data" extra. It is saved
                // to a file named after the current time in milliseconds and added only while
                // fewer than nine images are held. A failed save adds nothing.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    String filePath = com.jalrimex.activity.libs.photoupload.util.FileUtils.saveBitmap(bitmap, fileName);
                    if (filePath == null) break;

                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(filePath);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9001) {
            boolean allPermissionGranted = grantResults.length > 0;

            // An empty grantResults array leaves allPermissionGranted false, and initView does not run.
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }

            if (allPermissionGranted) {
                // With both permissions granted, the form is bound now. On refusal it stays
                // unbound, and submitProblem shows its permission toast instead.
                initView();

            } else {
                Toast.makeText(this,"没有该权限无法添加图片！",Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Called with the clicked RadioButton. The type changes only when that button is now checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_normal:
                if (checked)

                    mType = 0;
                break;

            case R.id.radio_expert:
                if (checked)
                    mType = 1;
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies action_submit, which onMenuItemClick routes to submitProblem.
        getMenuInflater().inflate(R.menu.menu_politics_question, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.action_submit:
                submitProblem();
                return true;
            default:return false;
        }
    }
}
