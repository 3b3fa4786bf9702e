/*
 * Collects a question (title, category, content, name, phone and an optional photo) and posts it
 * to the politics submit endpoint, adding the photo as a multipart file when there is one. On
 * creation it counts the locally stored category rows and downloads seed data only when that table
 * is empty. It then binds the views and asks for camera and storage permission before the photo
 * view is made clickable. The category choice and the camera or gallery result both come back
 * through onActivityResult, which fills the hidden category id view and image_file for
 * politicsSubmit to read. image_file is the shared state: an empty string means no photo, and a
 * tap on the photo view either offers a source or asks to delete, depending on it.
 */
package com.jalrimex.activity.politics;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PoliticsSeedBean;
import com.jalrimex.activity.bean.PoliticsType;
import com.jalrimex.activity.libs.actionsheet.ActionSheet;
import com.jalrimex.activity.libs.customdialog.CustomDialog;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.CompressUtils;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.PopupTip;
import com.jalrimex.base.push.PushTokenManager;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The view clicks (category row, photo) and the toolbar submit item arrive through the two
 * listener interfaces. The toolbar item and the bottom button both end in politicsSubmit.
 */
public class PoliticsQuestionAct extends BaseActivityWithToolBar implements View.OnClickListener,Toolbar.OnMenuItemClickListener {

    TextView mType;
    LinearLayout mTypeLayout;
    EditText mTitle,mContent,mName,mPhone;
    /**
     * Holds the category id returned by the sort screen. Its text, not mType's display name, is
     * checked for emptiness and sent as the type parameter.
     */
    private TextView mType_Value;
    Button mSubmitBtn;

    ImageView mUploadImg;
    public static final String PARM_TYPE    = "types";
    public static final String PARM_DOMAIN  = "domains";

    public static final int RESULT_RULE   = 4000;
    public static final int RESULT_TO   = 4001;
    public static final int RESULT_DOMAIN   = 4002;
    /**
     * Used both as the request code when opening the category screen and as the result code that
     * screen must return for the choice to be applied.
     */
    public static final int RESULT_TYPE     = 4003;

    /**
     * Camera and gallery request codes are handled in one branch of onActivityResult, which tells
     * them apart only to find the image uri.
     */
    public static final int RESULT_LOAD_CAMERA = 2;
    public static final int RESULT_LOAD_IMAGE = 1;

    /**
     * One request code covers the combined storage and camera permission request.
     */
    private static final int	REQUEST_CODE_READ_EXTERNAL_STORAGE	= 9001;

    /**
     * MediaStore row created before the camera is launched. It is deleted again if the capture
     * does not return OK, so no empty entry is left behind.
     */
    private Uri photoUri;

    private PopupTip popupTip;
    /**
     * Path of the compressed photo to upload. The empty string means no photo is attached, and
     * both upload_images and politicsSubmit test for it.
     */
    private String image_file = "";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politics_question_layout);
        popupTip = new PopupTip(this);
        // The seed check runs before the views are bound. Its download is asynchronous, so it does
        // not hold up the form.
        CheckSeedData();

        initview();
        initToolbar();
    }
    private void initToolbar()
    {
        // toolbar comes from the base activity, so this must run after super.onCreate has set it
        // up.
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_politics_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any other menu item returns false so it falls through to default handling.
        if (item.getItemId() == R.id.action_submit) {
            politicsSubmit();
            return true;
        }
        return false;
    }

    private void CheckSeedData()
    {
        try {
            // Counts the stored category rows. Only a count of zero triggers a download, so once
            // rows exist later visits reuse them.
            long count = x.getDb(DBDaoConfig.GetDaoConfig(this)).selector(PoliticsType.class).count();
            if (count == 0)
                GetSeed();

            Log.i("xwx_count",""+count);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void GetSeed()
    {
        // Keeps the activity as a Context, because inside the anonymous callback this refers to
        // the callback.
        Context c = this;
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.POLITICS_SEED_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                Log.e("xwx_politics_seed_error",""+ex);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String Json) {
                try {
                    PoliticsSeedBean list = new Gson().fromJson(Json, new TypeToken<PoliticsSeedBean>(){}.getType());
                    // Only the type list from the seed response is stored; a parse or storage
                    // failure is caught and logged, and nothing is stored.
                    new PoliticsSeedUtil(c).SetSeed(PoliticsSeedUtil.SEED_TYPE.type,list.type);

                }catch (Exception e)
                {
                    Log.e("xwx_GetSeed",e.toString());
                }
            }
        });
    }


    private void initview()
    {

        mTitle =(EditText) findViewById(R.id.title_et);
        mType = (TextView) findViewById(R.id.types_tv);
        mType_Value = (TextView) findViewById(R.id.types_value);
        mTypeLayout = (LinearLayout) findViewById(R.id.types_layout);
        mContent = (EditText) findViewById(R.id.content_et);
        mName = (EditText) findViewById(R.id.name_et);
        mPhone = (EditText) findViewById(R.id.phone_et);
        mUploadImg = (ImageView) findViewById(R.id.upload_img);
        mSubmitBtn = (Button) findViewById(R.id.buttom_submit_btn);
        // The bottom button and the toolbar item share the same validation and post.
        mSubmitBtn.setOnClickListener((l)-> {politicsSubmit();});

        mTypeLayout.setOnClickListener(this);

        // Below Android 6.0, permissions are granted at install, so the photo view is enabled
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0申请权限
            int i = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int i1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // If either permission is missing, a dialog explains the need and its only button
            // starts the runtime request. The photo view's click listener is then attached in
            // onRequestPermissionsResult instead of here.
            if (i1 != PackageManager.PERMISSION_GRANTED || i != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("掌中九江需要获取相机和存储权限以方便您爆料是提交相应的照片").setTitle("权限申请");
                dialog.setPositiveButton("去授权", (dialog1, which) -> {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_READ_EXTERNAL_STORAGE);
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                // Non-cancelable, and it has no negative button, so the only way out is to go
                // through the permission request.
                alertDialog.setCancelable(false);
            } else {
                mUploadImg.setOnClickListener(this);
            }
        } else {
            mUploadImg.setOnClickListener(this);
        }
    }

    /**
     * A single denied permission hides the photo view for this screen. An empty grantResults array
     * (a cancelled request) counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            boolean b = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    b = false;
            }

            if (b) {
                mUploadImg.setOnClickListener(this);
            } else {
                mUploadImg.setVisibility(View.GONE);
                Toast.makeText(this, "没有该权限无法添加图片！", Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onClick(View v) {
        Intent intent;

        // Opens the category list with intent_name set to types and waits for RESULT_TYPE.
        if (v.getId() == mTypeLayout.getId()) {
            intent = new Intent(v.getContext(), PoliticsSortAct.class);
            intent.putExtra("intent_name", PARM_TYPE);
            startActivityForResult(intent, RESULT_TYPE);
        } else if (v.getId() == mUploadImg.getId()) {
            upload_images();
        }
        // The slide transition is applied after either branch.
        overridePendingTransition(R.anim.common_in_from_right,
                R.anim.common_out_to_left);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE || requestCode == RESULT_LOAD_CAMERA){
			Uri uri = null;
			// A gallery result is used only when it is OK and carries an intent. A cancelled pick
			// leaves uri null and returns below.
			if (requestCode == RESULT_LOAD_IMAGE
					&& resultCode == Activity.RESULT_OK && null != data) {
				uri = data.getData();
			} else if (requestCode == RESULT_LOAD_CAMERA) {
				// A failed or cancelled capture removes the pre-inserted MediaStore row and
				// forgets the uri, so a later capture starts fresh.
				if (resultCode != Activity.RESULT_OK) {
					if (photoUri != null) getContentResolver().delete(photoUri, null, null);
					photoUri = null;
					return;
				}
				// The camera writes to photoUri through EXTRA_OUTPUT, so the uri is taken from the
				// field, not from the returned intent.
				uri = photoUri;
			}

			if (uri == null) return;
			String picturePath = "";
			if (uri.getScheme().equals("file")) {
				picturePath = uri.toString().replace("file://", "");
			} else if (uri.getScheme().equals("content")){
				// A content: uri is resolved to a filesystem path through the MediaStore DATA
				// column. An empty cursor, or any other scheme, leaves picturePath empty and
				// nothing changes.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(uri,
						filePathColumn, null, null, null);
				if (cursor == null) return;
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}

			if (!picturePath.equals("")) {
				File file = new File(picturePath);
				// A path that does not exist on disk is ignored, and any current photo stays in
				// place.
				if (!file.exists()) return;
				if(file.length() > 0) Log.i("xwx_size", ""+file.length());
				// The old preview bitmap is released before the new one is decoded.
				clearImg();
				image_file = picturePath;
                // The path returned by the compressor replaces the picked path, so the upload uses
                // the compressed copy.
                image_file = CompressUtils.Compress(this,image_file, Bitmap.CompressFormat.JPEG,800);
				// The preview is decoded from the compressed file, so what is shown matches what
				// will be sent.
				mUploadImg.setImageBitmap(BitmapFactory.decodeFile(image_file));
			}
		} else if (requestCode == RESULT_TYPE && resultCode == RESULT_TYPE) {
			// The display name goes to the visible label and the id goes to the hidden value view
			// that politicsSubmit reads.
			mType.setText(data.getStringExtra("result_name"));
			mType_Value.setText(data.getStringExtra("result_id"));
		}
	}

	private void upload_images() {
		// With a photo attached, a tap asks whether to delete it. Without one, it offers a choice
		// between the camera and the gallery.
		if (!image_file.equals("")) {
			CustomDialog.Builder dialog = new CustomDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定要删除照片吗？");
			dialog.setPositiveButton("确定", dialogButtonClickListener);
			dialog.setNegativeButton("取消", dialogButtonClickListener);
			dialog.create().show();
		} else {
			final ActionSheet mAs = new ActionSheet(this);
			mAs.show("选择图片来源", new String[]{"拍照", "从相册选择"},
					(Integer index) -> {
						mAs.hide();
						if (index == 0) {
							String status = Environment.getExternalStorageState();
							// Capture needs mounted external storage, because the photo is written
							// to a new row in the external MediaStore collection.
							if (!status.equals(Environment.MEDIA_MOUNTED)){// 判断是否有SD卡
								Toast.makeText(this, "没有存储卡", Toast.LENGTH_LONG).show();
								return ;
							}else {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定照片保存路径（SD卡）
								ContentValues values = new ContentValues();
								// An empty MediaStore entry is inserted first and passed as
								// EXTRA_OUTPUT, so the camera writes the full-size image there.
								photoUri = getContentResolver().insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
								startActivityForResult(intent, RESULT_LOAD_CAMERA);
							}
						} else if (index == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, RESULT_LOAD_IMAGE);
						}
					});
		}
	}
    /**
     * Shared by both buttons of the delete dialog: the positive button removes the photo through
     * clearImg, and the negative button only closes the dialog.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                clearImg();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }
    };

    /**
     * Recycles the preview bitmap, restores the placeholder and empties image_file, so the next
     * tap offers a new source again.
     */
    private void clearImg() {
        if (mUploadImg.getDrawable()!=null){
            Bitmap d = ((BitmapDrawable)mUploadImg.getDrawable()).getBitmap();
            if (d!=null&&!d.isRecycled()) {
                d.recycle();
                System.gc();
            }
            // The placeholder is set with setImageBitmap, which keeps the drawable a
            // BitmapDrawable for the cast on the next call.
            mUploadImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.upload_img));
        }
        // Reset even when no drawable is present, so the empty-string meaning of "no photo" always
        // holds afterwards.
        image_file = "";
    }

    private void politicsSubmit()
    {
        String title = String.valueOf(mTitle.getText());
        String type = String.valueOf(mType_Value.getText());
        String content = String.valueOf(mContent.getText());
        String name = String.valueOf(mName.getText());
        String tel = String.valueOf(mPhone.getText());

        // Checks run in form order and stop at the first failure with a single toast: title of 1
        // to 22 chars, category, name, phone, then content. For example, a 23-char title is
        // rejected before the category is looked at.
        if (title.length() < 1)
        {
            Toast.makeText(PoliticsQuestionAct.this,"请填写标题",Toast.LENGTH_LONG).show();
            return;
        }

        // length counts Java chars, so each Chinese character counts as one toward the 22.
        if (title.length() > 22)
        {
            Toast.makeText(PoliticsQuestionAct.this,"标题不能超过22个字",Toast.LENGTH_LONG).show();
            return;
        }

        if (type.length() < 1)
        {
            Toast.makeText(PoliticsQuestionAct.this,"请选择类别",Toast.LENGTH_LONG).show();
            return;
        }

        if (name.length() < 1)
        {
            Toast.makeText(PoliticsQuestionAct.this,"请填写真实姓名",Toast.LENGTH_LONG).show();
            return;
        }

        if (tel.length() < 1)
        {
            Toast.makeText(PoliticsQuestionAct.this,"请填写联系电话",Toast.LENGTH_LONG).show();
            return;
        }

        if (content.length() < 1)
        {
            Toast.makeText(PoliticsQuestionAct.this,"请填写内容",Toast.LENGTH_LONG).show();
            return;
        }

        // The logged-in user's id is read from local storage and sent as uid.
        UserInfoDataBean user = new UserInfo(this).getInfo();

        RequestParams params = CommonUtils.initRequestParam(BaseUrl.POLITICS_SUBMIT_URL);
        params.addBodyParameter("title",title);
        params.addBodyParameter("type",type);
        params.addBodyParameter("content",content);
        params.addBodyParameter("name",name);
        params.addBodyParameter("tel",tel);
        // The push token is sent so the server can address this device.
        params.addBodyParameter("push_id", PushTokenManager.getInstance().getDeviceToken(this));
        params.addBodyParameter("uid",""+user.id);
        params.addBodyParameter("device_type", "1");


        // The photo is attached only when its file name has an extension. photo.JPG gives ext jpg,
        // while photo or photo. give none, and the request is then sent without an image.
        if (!image_file.equals("")) {
            String ext = "";
            File f = new File(image_file);
            String filename = f.getName();
            if (!filename.equals("") && !filename.endsWith("."))
            {
                int i = filename.lastIndexOf(".");
                if (i != -1)
                    ext = filename.substring(i + 1).toLowerCase();
            }

            if (!ext.equals("")) {
                // Multipart mode is switched on only when a file is added.
                params.setMultipart(true);
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                // The MIME type is looked up for jpg, matching the JPEG format the photo was
                // compressed to.
                String mt = mtm.getMimeTypeFromExtension("jpg");
                params.addBodyParameter("img", new File(image_file), mt);
            }
        }

        // The progress popup is dismissed again in onFinished, which runs after both success and
        // error.
        popupTip.showProgress("正在提交，请稍候...");

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String Json) {
                popupTip.dismiss();
                // If parsing fails or yields no bean, an error toast is shown and the form stays.
                // Only status 1 closes the screen, and any other status keeps the form for another
                // try.
                PoliticsMsgBean msg = new PoliticsMsgBean();
                try{
                    msg = new Gson().fromJson(Json,new TypeToken<PoliticsMsgBean>(){}.getType());
                }catch (Exception e)
                {
                    Log.e("xwx_submit_parse",e.toString());
                    msg = null;
                }
                if (msg == null) {
                    Toast.makeText(PoliticsQuestionAct.this,"网络错误",Toast.LENGTH_LONG).show();
                    return;
                }

                // The server's info text is shown for every parsed reply, whatever its status.
                Toast.makeText(PoliticsQuestionAct.this,msg.info,Toast.LENGTH_LONG).show();

                if (msg.status == 1) {
                    Log.i("xwx_","finish");
                    finish();
                }
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.i("xwx_error",""+arg0);
                // A transport error keeps the form filled in, so the user can submit again.
                Toast.makeText(PoliticsQuestionAct.this,"网络错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                popupTip.dismiss();
            }
            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }
        });
        // Logged as soon as the request is queued, before any reply arrives.
        Log.i("xwx","submit_question");
    }
}
