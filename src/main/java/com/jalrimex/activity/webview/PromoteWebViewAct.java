/*
 * Web view screen for the promotion activity page that adds a toolbar menu leading to the user's
 * promotion and exchange lists. onCreate lets WebViewActivity set up the page, then attaches this
 * class as the toolbar's menu listener.
 */
package com.jalrimex.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.jalrimex.activity.R;
import com.jalrimex.activity.user.AwardInfoAct;
import com.jalrimex.activity.user.UserPromotionAct;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 分享代言活动的活动地址
 */
public class PromoteWebViewAct extends WebViewActivity implements
		androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//初始化顶部的按钮
		initToolBar();
	}

	/**
	 * 检测接口有没有开通
	 */
	private void checkExtension(){
		// Requests the promotion check URL and opens UserPromotionAct only on success; errors and
		// cancellation do nothing.
		String URL_CHECK = BaseUrl.PROMOTION_CHECK_URL;

		x.http().get(CommonUtils.initRequestParam(URL_CHECK), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Intent intent = new Intent(PromoteWebViewAct.this,
						UserPromotionAct.class);
				startActivity(intent);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//初始化顶部的按钮
	void initToolBar() {
		// Uses the toolbar field inherited from WebViewActivity, so it is called after
		// super.onCreate.
		toolbar.setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载menu布局
		getMenuInflater().inflate(R.menu.menu_promote_webview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_promote:
				//点击跳转到我分享的活动网页
				Intent mIntent0 = new Intent(this, UserPromotionAct.class);
				startActivity(mIntent0);
				break;
			case R.id.action_exchange:
				//点击跳转到我兑换的活动网页
				Intent mIntent1 = new Intent(this, AwardInfoAct.class);
				startActivity(mIntent1);
				break;
		}
		// Returns true for every item, so a click counts as handled even for ids not matched
		// above.
		return true;
	}
}
