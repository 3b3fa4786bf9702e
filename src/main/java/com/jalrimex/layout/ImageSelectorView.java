/*
 * A single-image picker widget driven by uploadImages. When no image is held, it offers a choice
 * between the camera and the gallery; when one is held, it asks whether to delete it. Both
 * activities are started from the host Activity with the RESULT_LOAD_* request codes, so their
 * results arrive in that Activity rather than here. SetImageFile stores a path, reports it through
 * the callback and marks the view edited, and clearImg reports the removal and empties the path.
 * setCallback must be called before either of them, since both invoke the callback without a
 * check.
 */
package com.jalrimex.layout;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrimex.activity.R;
import com.jalrimex.activity.libs.actionsheet.ActionSheet;
import com.jalrimex.activity.libs.actionsheet.Method;
import com.jalrimex.activity.libs.customdialog.CustomDialog;

public class ImageSelectorView extends LinearLayout {
    /**
     * An empty string means no image is held; uploadImages branches on this.
     */
    public String imageFile = "";
    /**
     * Request codes for the gallery pick (1) and the camera capture (2), so the two results can be
     * told apart by requestCode.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int RESULT_LOAD_CAMERA = 2;
    ImageView mUploadImg;
    Activity mContext;
    ImageSelectorInterface callback;
    /**
     * Content URI that the camera writes the photo into; getPhotoUri hands it out so the captured
     * picture can be read back after the result arrives.
     */
    private Uri photoUri;
    /**
     * Only SetImageFile changes this, setting it to true.
     */
    private boolean isEdit = false;

    ///////////////////////////////////////////////////////////////////////////
    ///// 添加对图片选择结果的回调
    ///////////////////////////////////////////////////////////////////////////
    public interface ImageSelectorInterface {
        public void onSetImageFile(String imageFile);
        public void onClearImage();
    }

    /**
     * The callback receives the new path before isEdit is set.
     */
    public void SetImageFile(String imageFile){
        this.imageFile = imageFile;
        callback.onSetImageFile(imageFile);

        this.isEdit = true;
    }

    public String getImageFile(){
        return this.imageFile;
    }

    public Uri getPhotoUri(){
        return this.photoUri;
    }

    public boolean GetIsEdit(){
        return isEdit;
    }

    public ImageSelectorView(Context context) {
        super(context);
        initView(context);
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageSelectorView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.upload_image_layout, this);

        // In the layout editor the context is not an Activity, so returning here avoids the cast
        // below; mContext and mUploadImg stay null in that case.
        if (isInEditMode()) {
            return;
        }

        // Outside edit mode the view must be created with an Activity context, because
        // startActivityForResult is called on it.
        mContext = (Activity) context;
        mUploadImg = (ImageView) findViewById(R.id.upload_img);
    }

    public void uploadImages() {
        // When an image is held, a tap becomes a delete prompt; only an empty path opens the
        // source chooser.
        if (!imageFile.equals("")) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("确定要删除照片吗？");
            builder.setPositiveButton("确定", dialogButtonClickListener);
            builder.setNegativeButton("取消", dialogButtonClickListener);
            builder.create().show();
        } else {
            final ActionSheet actionSheet = new ActionSheet(mContext);
            actionSheet.show("选择图片来源", new String[] { "拍照", "从相册选择" },
                    new Method.Action1<Integer>() {
                        @Override
                        public void invoke(Integer i) {
                            actionSheet.hide();
                            // Index 0 is the first option, the camera; index 1 is the gallery.
                            if (i == 0) {// 拍照
                                // The capture targets shared external storage, so when that
                                // storage is not mounted the camera is skipped with a toast.
                                if (!Environment.getExternalStorageState()
                                        .equals(Environment.MEDIA_MOUNTED)) {
                                    Toast.makeText(mContext, "没有存储卡",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues values = new ContentValues();
                                // Inserts an empty image row and gets back its URI. EXTRA_OUTPUT
                                // tells the camera app to save the full picture there instead of
                                // returning only a thumbnail.
                                photoUri = mContext.getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        photoUri);
                                mContext.startActivityForResult(intent,
                                        RESULT_LOAD_CAMERA);
                            } else if (i == 1) {// 从相册选择
                                // Gallery pick over external images; the chosen item's URI comes
                                // back in the result Intent's data.
                                Intent i2 = new Intent(
                                        Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                mContext.startActivityForResult(i2,
                                        RESULT_LOAD_IMAGE);
                            }
                        }
                    });
        }
    }

    /**
     * One listener serves both dialog buttons. Only the positive button clears the image; any
     * other value, such as a neutral button, does nothing.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    clearImg();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public void clearImg(){
        // The callback runs while imageFile still holds the old path.
        callback.onClearImage();
        imageFile = "";
    }

    public void setCallback(ImageSelectorInterface callback) {
        this.callback = callback;
    }
}
