/*
 * Exposes methods to JavaScript in the app's web view. The page calls them to open login, comment,
 * image and news screens, to share, to show tips, to read app and user info, and to start WeChat
 * or Alipay payments. Each method starts an activity, hands off to the BaseWebView callback, or
 * posts work to the UI thread. Payment results come back to the page as loaded javascript: URLs
 * through two handlers: mHandler for Alipay, fed by a background pay thread, and WCPayHandler for
 * WeChat. A WeChat success reply reads the return_url that the last wechatpay call stored, so
 * wechatpay must run first.
 */
package com.jalrimex.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalrimex.activity.bean.MiniProgramBean;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.news.PostData;
import com.jalrimex.activity.news.album.ImagePagerActivity;
import com.jalrimex.activity.user.UserLoginActivity;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.PayResult;
import com.jalrimex.base.UmShare;
import com.jalrimex.layout.ObservableWebView;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PostInterceptJavascriptInterface {

	/**
	 * Message code that mHandler matches to recognise the Alipay result posted from the pay
	 * thread.
	 */
	private static final int SDK_PAY_FLAG = 1;       // 支付宝sdk
	private BaseWebView mBaseWebView;                //复写的webview
	private ObservableWebView webView;               //webview
	private BaseWebView.PopupTip popuptip;           //弹出框
	private static String mInterceptHeader;
	private Activity activity;                       //父级容器
	public static final String TAG = "xwxJavascriptInterface";  //log 参数
	private final UserInfo mInfo;                    //用户信息
	private MyApplication mAPP;                      //app信息
	/**
	 * Given to MyApplication.setWcPayHandler on each non-empty wechatpay call; it turns
	 * WC_PAY_SUCCESS and WC_PAY_Error messages into page callbacks.
	 */
	private WCPayHandler wcPayHandler;               //微信支付处理器
	public static final int WC_PAY_SUCCESS = 0;      //微信支付成功
	public static final int WC_PAY_Error = -1;       //微信支付失败
	/**
	 * Set from return_url on each WeChat pay request and read when a success message arrives; it
	 * is empty until the first request.
	 */
	private String wcReturn = "";                    //微信后续操作字段
	/**
	 * One instance is shared by every share call: success fires a zzjjAppOnShare DOM event on the
	 * page, and failure shows a toast.
	 */
	private final UmShare.UmShareShareInterface shareCallback;  //分享结果的回调接口；

	/**
	 * 构造函数
	 *
	 * @param baseWebView
	 *            复写的webview
	 */

	public PostInterceptJavascriptInterface(BaseWebView baseWebView) {

		// Activity, web view and popup are read from the BaseWebView here, so those fields must
		// already be set when this object is built.
		this.activity = baseWebView.activity;

		this.webView = baseWebView.webView;

		this.popuptip = baseWebView.popuptip;

		this.mBaseWebView = baseWebView;

		this.mInfo = new UserInfo(activity);

		this.mAPP = MyApplication.getInstance();

		this.wcPayHandler = new WCPayHandler();

		shareCallback = new UmShare.UmShareShareInterface() {
			@Override
			public void shareCallback() {
				webView.loadUrl("javascript:(function(){document.dispatchEvent(new Event('zzjjAppOnShare'));})()");
				Log.i("xwx_sharecallback","javascript:(function(){document.dispatchEvent(new Event('zzjjAppOnShare'));})()");
			}

			@Override
			public void onShareFailed(String msg) {
				Toast.makeText(activity,"分享失败。",Toast.LENGTH_LONG).show();
			}
		};
	}

	/**
	 * 调出登录
	 *
	 */

	@JavascriptInterface
	public void openLogin(){
		Log.i("xwx_api_openLogin","openLogin");
		Intent intent = new Intent();
		intent.putExtra("intent_name", "view");
		intent.setClass(activity, UserLoginActivity.class);
		// Started for a result with OPEN_LOGIN so the host activity can tell the login screen's
		// return apart from its other results.
		activity.startActivityForResult(intent, BaseWebView.OPEN_LOGIN);
	}

	/**
	 * 弹出评论框
	 *
	 */

	@JavascriptInterface
	public void openComment(){
		Log.i("xwx_api_openComment","openComment");
		// A user who is not logged in is sent to login instead; the comment box opens, with an
		// empty argument, only for a logged-in user.
		if(!mInfo.isLogin()){
			openLogin();
			return;
		}
		comment("");
	}

	/**
	 * 查看图集
	 *
	 * @param album_url 图集的地址
	 */

	@JavascriptInterface
	public void openImg(String album_url){
		Log.i("xwx_api_openImg","openImg");
		Intent intent = new Intent();
		intent.setClass(activity, ImagePagerActivity.class);
		intent.putExtra("album_url", album_url);
		activity.startActivity(intent);
	}

	/**
	 * 查看新闻
	 *
	 * @param params json字符串
	 */

	@JavascriptInterface
	public void openNews(String params){
		JSONObject data = null;
		Log.i("xwx_api_openNews", params);
		try {
			data = new JSONObject(params);

			// type and id are required; a missing key or a non-integer id throws JSONException,
			// which is logged, and nothing opens.
			String type = data.getString("type");

			PostData postData = new PostData();

			postData.ID = data.getInt("id");

			// Maps the page's type to a case, and an unknown type stays -1 and opens nothing. For
			// example {"type":"zhuanti","id":5,"url":"u"} becomes newOpenNews("{'type':subject,
			// 'url':\"u\"}"), and news becomes normal.
			int caseName = -1;
			switch (type) {
				case "live":
					caseName = 0;
					break;
				case "zhuanti":
					caseName = 1;
					break;
				case "album":
					caseName = 2;
					break;
				case "news":
					caseName = 3;
					break;
			}

			switch (caseName) {
				case 0:
					newOpenNews("{'type':live, 'url':" + JSONObject.quote(data.getString("url")) + "}");
					break;
				case 1:
					newOpenNews("{'type':subject, 'url':" + JSONObject.quote(data.getString("url")) + "}");
					break;
				case 2:
					newOpenNews("{'type':album, 'url':" + JSONObject.quote(data.getString("url")) + "}");
					break;
				case 3:
					newOpenNews("{'type':normal, 'url':" + JSONObject.quote(data.getString("url")) + "}");
					break;
			}
		} catch (JSONException e) {
			Log.e("xwx_api_openNews", e.getMessage());
		}
	}

	/**
	 * 退出登录
	 *
	 */

	@JavascriptInterface
	public void Loginout(){
		Log.i("xwx_api_loginOut","loginOut");
		mInfo.loginOut();
	}

	/**
	 * 分享到第三方
	 *
	 * @param params json字符串
	 */

	@JavascriptInterface
	public void share(String params){
		JSONObject data;
		Log.i("xwx_api_share",params);
		try {
			data = new JSONObject(params);

			// url, title, img and type are all required; a missing one throws and is logged, and
			// an unknown type shares nothing.
			String newsUrl = data.getString("url");

			String newsTitle = data.getString("title");

			String newsThumb = data.getString("img");

			String platform = data.getString("type");

			UmShare umshare = new UmShare(activity, newsTitle, newsUrl, newsThumb);

			switch (platform) {
				case "wechat":
					// The share itself runs on the UI thread through runOnUiThread, with the
					// shared callback.
					activity.runOnUiThread(() -> umshare.Share(SHARE_MEDIA.WEIXIN, shareCallback));
					break;
				case "wechattime":
					activity.runOnUiThread(() -> umshare.Share(SHARE_MEDIA.WEIXIN_CIRCLE, shareCallback));
					break;
				case "qq":
					activity.runOnUiThread(() -> umshare.Share(SHARE_MEDIA.QQ, shareCallback));
					break;
				case "sina":
					activity.runOnUiThread(() -> umshare.Share(SHARE_MEDIA.SINA, shareCallback));
					break;
			}
		} catch (JSONException e) {
			Log.e("xwx_api_share", e.getMessage());
		}
	}

	/**
	 * 弹出消息
	 *
	 * @param params json字符串
	 */

	@JavascriptInterface
	public void showMsg(String params){
		JSONObject data;
		Log.i("xwx_api_showMsg", params);
		try {
			data = new JSONObject(params);

			// status is required and info is optional, defaulting to empty. 1 shows success, 0
			// error, 2 progress, 99 dismisses, and any other value shows a plain tip.
			int status = data.getInt("status");

			String info = "";


			if(data.has("info")){
				info = data.getString("info");
			}

			if(status == 1){
				String finalInfo = info;
				activity.runOnUiThread(() -> popuptip.showSuccess(finalInfo));
			}else if (status == 0){
				String finalInfo = info;
				activity.runOnUiThread(() -> popuptip.showError(finalInfo));
			}else if(status == 2){
				String finalInfo = info;
				activity.runOnUiThread(() -> popuptip.showProgress(finalInfo));
			}else if(status == 99){
				activity.runOnUiThread(() -> popuptip.dismiss());
			}else{
				String finalInfo = info;
				activity.runOnUiThread(() -> popuptip.show(finalInfo));
			}

			// A non-empty info also shows a long toast besides the popup, even for status 99.
			if(!info.equals("")){
				Toast.makeText(activity,info,Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			Log.e("xwx_api_showMsg", e.getMessage());
		}
	}

	/**
	 * 返回当前应用信息
	 *
	 */

	@JavascriptInterface
	public String getAppInfo(){
		// The web view answers only on its UI thread; only the app's own sites get the user's id
		// and token, as in BaseWebView.initwebdata.
		FutureTask<String> currentUrl = new FutureTask<>(webView::getUrl);
		// currentUrl.get() below blocks this call until the UI thread has run the task. Any
		// failure, or a URL outside the app's domains, yields a fresh UserInfoDataBean whose id
		// and token are written as they stand.
		activity.runOnUiThread(currentUrl);
		UserInfoDataBean userInfo;
		try {
			userInfo = CommonUtils.urlInDomain(currentUrl.get()) ? mInfo.getInfo() : new UserInfoDataBean();
		} catch (Exception e) {
			userInfo = new UserInfoDataBean();
		}
		// The install flags go out as the bare numbers 0 or 1.
		String qqInstall = "0";
		String wechatInstall = "0";
		if(UMShareAPI.get(activity).isInstall(activity,SHARE_MEDIA.QQ)){
			qqInstall = "1";
		}
		if(UMShareAPI.get(activity).isInstall(activity,SHARE_MEDIA.WEIXIN)){
			wechatInstall = "1";
		}

		// Example result: {"appversion":"2.1", "appinstall":{"qq":1,
		// "wechat":0},"userinfo":{"id":7, "token":"abc"}}. The id is unquoted and the token is
		// quoted.
		String query = "{\"appversion\":\""+ MyApplication.PI.versionName+"\", \"appinstall\":{\"qq\":"+qqInstall+", \"wechat\":"+wechatInstall+"},\"userinfo\":{\"id\":"+userInfo.id+", \"token\":\""+userInfo.user_token+"\"}}";

		// 日志中不输出用户token
		Log.i("xwx_api_appinfo", "appversion=" + MyApplication.PI.versionName + ", userid=" + userInfo.id);

		return query;
	}

	/**
	 * 微信支付
	 *
	 * @param jsonSrt 支付需要的json文本
	 *
	 */

	@JavascriptInterface
	public void wechatpay(String jsonSrt){
		try{
			// An empty string is reported as a server error; a null argument throws here and ends
			// in the catch-all toast.
			if(!jsonSrt.equals("")){
				mAPP.setWcPayHandler(this.wcPayHandler);

				IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");

				api.registerApp("WECHAT_APP_ID");

				// Payment needs WeChat installed with a supported API level of at least
				// PAY_SUPPORTED_SDK_INT.
				boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

				if(!api.isWXAppInstalled() || !isPaySupported){
					Toast.makeText(activity, "您没有安装微信或者版本过低，请升级。", Toast.LENGTH_SHORT).show();
				}else{
					Log.i("xwx_wc pay params:","" + jsonSrt);
					JSONObject json = new JSONObject(jsonSrt);

					// A retcode key marks an error reply: its retmsg is logged and no request is
					// sent.
					if(json.has("retcode")){
						Log.d("xwx_wcPAY_GET", "返回错误" + json.getString("retmsg"));
						Toast.makeText(activity, "返回错误" , Toast.LENGTH_SHORT).show();
					} else {
						// All eight keys, including return_url, are required; a missing one throws
						// before sendReq and the catch shows the exception toast.
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						wcReturn = json.getString("return_url");
						Log.i("xwx_wc_result",""+api.sendReq(req));
					}
				}
			}else{
				Log.d("xwx_wcPAY_GET","服务器请求错误");
				Toast.makeText(activity, "服务器请求错误", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			Log.e("xwx_wcPAY_GET", "异常：" + e.getMessage());
			Toast.makeText(activity, "异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 支付宝支付
	 *
	 * @param query 支付需要的字符串
	 *
	 */

	@JavascriptInterface
	public void alipay(String query){
		// Only null is rejected; an empty string still starts a pay thread.
		if(query!=null){
			Log.d("xwx_api",query);
			final String orderInfo = query;
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks, so it runs on its own thread; the result string goes
					// back through mHandler instead of touching the web view here.
					PayTask alipay = new PayTask(activity);
					String result = alipay.pay(orderInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}else{
			Toast.makeText(activity, "商品ID为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开微信小程序
	 *
	 * @param params 请求信息
	 *
	 */

	@JavascriptInterface
	public void openWxMiniProgram(String params){
		// Gson maps params onto MiniProgramBean; username and path are passed as they are, always
		// to the release type of mini program.
		MiniProgramBean miniPro = new Gson().fromJson(params, MiniProgramBean.class);

		IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = miniPro.username;
		req.path = miniPro.path;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

		api.sendReq(req);
	}

	/**
	 * 返回新闻详情页基础信息
	 *
	 * @param json_str json数据的字符串
	 *
	 */
	@JavascriptInterface
	public void setNewsSetting(String json_str){
		NewsWebViewSettingBean newsWebViewSettingBean = new Gson().fromJson(json_str, NewsWebViewSettingBean.class);
		// The parsed settings go straight to mCallback, which must be set on BaseWebView before
		// the page calls this.
		mBaseWebView.mCallback.getBaseDataCallback(newsWebViewSettingBean);
	}

	/**
	 * 切换Tab层
	 *
	 * @param index_str
	 *
	 */
	@JavascriptInterface
	public void switchChannel(String index_str){
		// index_str is passed through without parsing.
		mBaseWebView.mCallback.switchChannel(index_str);
	}

	@JavascriptInterface
	public void comment(String json_str){
		// openComment calls this with an empty string; the second argument is always empty here.
		mBaseWebView.mCallback.openComment(json_str,"");
	}

	@JavascriptInterface
	public void newOpenNews(String json){

		// Gson parses leniently, which accepts the single-quoted strings that openNews builds.
		// type defaults to normal, but url has no default.
		final JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);

		activity.runOnUiThread(() -> {

			String type = "normal";

			if (jsonObject.has("type")) {
				type = jsonObject.get("type").getAsString();
			}

			OpenAcitivtyEntity openAcitivtyEntity = new OpenAcitivtyEntity();
			openAcitivtyEntity.type = type;
			openAcitivtyEntity.url = jsonObject.get("url").getAsString();
			CommonUtils.openActivity(openAcitivtyEntity, activity);
		});
	}

	@JavascriptInterface
	public void openCCBETrad(String url){
		// Builds an entity of type ccb for CommonUtils.openActivity; the open is posted to the UI
		// thread and this activity is finished right after posting.
		OpenAcitivtyEntity openAcitivtyEntity = new OpenAcitivtyEntity();
		openAcitivtyEntity.type = "ccb";
		openAcitivtyEntity.url = url;

		activity.runOnUiThread(() -> CommonUtils.openActivity(openAcitivtyEntity,activity));
		activity.finish();
	}

	/**
	 * 支付宝hander
	 */

	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built this object and receives the pay thread's
		// result string.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					// Only status 6001 calls the page's alipayError with the memo; any other
					// status, including a missing one, calls alipaySuccess with the return url.
					if (TextUtils.equals(resultStatus, "6001")) {
						String js = "javascript:alipayError('"
								+ payResult.getMemo() + "')";
						webView.loadUrl(js);
					} else {
						String js = "javascript:alipaySuccess('"
								+ payResult.getReturn_url() + "')";
						webView.loadUrl(js);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * 微信支付handler
	 */

	final public class WCPayHandler extends Handler {
		/**
		 * Handles messages sent to the handler registered in wechatpay: WC_PAY_SUCCESS reports
		 * wcReturn, WC_PAY_Error reports msg.obj, and other codes are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WC_PAY_SUCCESS) {
				Log.i("xwx_wcpay_success",msg.obj+"|||");
				String callbackUrl = "javascript:wechatSuccess('"
						+ wcReturn + "')";
				webView.loadUrl(callbackUrl);
			} else if (msg.what == WC_PAY_Error) {
				Log.i("xwx_wcpay_error",msg.obj+"|||");
				String callbackUrl = "javascript:wechatError('"
						+ msg.obj + "')";
				webView.loadUrl(callbackUrl);
			}
		}
	}
}
