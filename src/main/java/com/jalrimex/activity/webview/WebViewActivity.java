/*
 * Shows one URL from the start intent in a WebView, picking the layout by web_type and wiring
 * back, forward and reload buttons where the layout has them. A BaseWebView is built over the
 * layout with jsCallback; of that callback only switchChannel acts, closing with result 9002.
 * onActivityResult sends a successful login back to BaseWebView and hands file-chooser picks to
 * whichever upload callback BaseWebView holds, then clears it. The back key walks page history
 * before closing.
 */
package com.jalrimex.activity.webview;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

public class WebViewActivity extends BaseActivityWithToolBar{
	private WebView webView;
	
	private ViewGroup rootlayout;  
	
	private BaseWebView baseWebView;
	
	private int web_type = 0;//==0 webview_all_activity 
							 //==2 webview_all_activity without title
							 //==3 webview_nothing_activity
							 //other webview_nofoot_activity
	public static final String EXTRA_WEB_TYPE = "web_type";
	private String web_url = "";
	public static final String EXTRA_URL = "web_url";
	private String web_title = "";
	public static final String EXTRA_TITLE = "web_title";
	
	private ImageView back;
	private ImageView right;
	private ImageView refresh;
	private ImageView back_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it_params = getIntent();
		web_type = it_params.getIntExtra(EXTRA_WEB_TYPE, 0);
		
		// getStringExtra gives null when the sender left an extra out; both values are used as
		// read.
		web_url = it_params.getStringExtra(EXTRA_URL);
		web_title = it_params.getStringExtra(EXTRA_TITLE);
		
		initToolBar();
		
		if(web_type == 0)
			setContentView(R.layout.webview_all_activity);
		else if(web_type == 3)
			setContentView(R.layout.webview_nothing_activity);
		else if(web_type == 2)
		{
			// Type 2 reuses the full layout but clears the title, so the toolbar shows no text.
			web_title = "";
			setContentView(R.layout.webview_all_activity);
		}else
			setContentView(R.layout.webview_nofoot_activity);
		
		
		// Must come after setContentView, since the views are looked up in the chosen layout.
		findView();

		if(web_type != 3)
			getSupportActionBar().setTitle(web_title);
		
		
		Log.i("xwx", "loadurl:" + web_url);
		CommonUtils.flushCookie(web_url, "zzjj-header", CommonUtils.GetExtraHttpRequestHeaderStr(""), this); //这里不设置， 第一加载url的时候，没有cookie
		// The extra headers are sent with the first request as well as set in the cookie.
		webView.loadUrl(web_url, CommonUtils.GetExtraHttpRequestHeader(web_url));
		
	}
	
	private void initToolBar() {

	}

	private void findView() {
		
		webView = (WebView) findViewById(R.id.webView);  	
		
		rootlayout = (ViewGroup) findViewById(R.id.webview_layout);	

		// jsCallback is a field initializer, so it already exists when BaseWebView receives it
		// here.
		baseWebView = new BaseWebView(this, rootlayout, jsCallback);
		
		// Only types 0 and 2 use webview_all_activity, the one layout these buttons are looked up
		// in.
		if(web_type == 0 || web_type == 2)
		{
			back = (ImageView) findViewById(R.id.webview_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(webView.canGoBack())
						webView.goBack();
				}
			});
			
			right = (ImageView) findViewById(R.id.webview_right);
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(webView.canGoForward())
						webView.goForward();
				}
			});
			
			refresh = (ImageView) findViewById(R.id.webview_refresh);
			refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webView.reload();
				}
			});
		}

	}

	BaseWebView.JsApiCallback jsCallback = new BaseWebView.JsApiCallback() {
		
		@Override
		public void hideControlGroup(String url) {
			
		}
		
		@Override
		public void switchChannel(String channelid) {
			Intent data = new Intent();
			data.putExtra("channel_id", channelid);
			// Result code 9002 with the extra "channel_id" tells the caller which channel to
			// switch to.
			WebViewActivity.this.setResult(9002, data);   
			WebViewActivity.this.finish();
		}
		
		@Override
		public void openComment(String url, String title) {
			
		}

		@Override
		public void getTitle(String title) {
		}

		@Override
		public void getBaseDataCallback(NewsWebViewSettingBean baseDataBean) {
			
		}
	};
	
	@Override
	public void onDestroy() {
		// The WebView is detached from its parent before it is destroyed.
		rootlayout.removeView(webView); 
		webView.destroy();  		 
		super.onDestroy();  
	}  

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("xwx_webview", requestCode + "|||" + resultCode);
		// OPEN_LOGIN with RESULT_OK re-initialises the page with the same starting URL.
		if(requestCode == BaseWebView.OPEN_LOGIN && resultCode == RESULT_OK){	
			baseWebView.init_webdata(web_url);
		}
		else 
		if (requestCode == BaseWebView.FILECHOOSER_RESULTCODE) {
			// The file-chooser result; with no pending callback there is nobody to answer.
			if (baseWebView.mUploadMessage == null && baseWebView.uploadMessageAboveL == null){
				return;
			}
			
			// Stays null on cancel or missing data, and the legacy callback is still answered with
			// null.
			Uri result = null;
			if (data != null && resultCode == RESULT_OK)
			{
				result = data.getData();
			}
			
			// When both callbacks are pending, the array-based one is answered.
			if (baseWebView.uploadMessageAboveL != null)
			{
				onActivityResultAboveL(requestCode, resultCode, data);
			}
			else if (baseWebView.mUploadMessage != null)
			{
				baseWebView.mUploadMessage.onReceiveValue(result);
				baseWebView.mUploadMessage = null;
			}
		}
	}
	
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != BaseWebView.FILECHOOSER_RESULTCODE
				|| baseWebView.uploadMessageAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Each picked item becomes one entry, e.g. three picked files give an array of
				// three URIs.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				
				// When the intent also has a data string, a one-element array of it replaces the
				// clip list.
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		// Results stay null on cancel; clearing the callback afterwards makes room for the next
		// chooser.
		baseWebView.uploadMessageAboveL.onReceiveValue(results);
		baseWebView.uploadMessageAboveL = null;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only a BACK press is consumed; every other key goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if ( webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
