/*
 * Builds the news screen: a scrollable tab strip of channel buttons above a ViewPager of channel
 * pages, plus floating image buttons read from stored JSON. getcart parses the channel JSON stored
 * under "key_channel" into top-level channels with their children attached, initcart merges that
 * list with the locally saved channel settings, and initviews creates one NewsViewData per shown
 * channel, pairing a tab button with a page. Tab taps and page swipes both go through select_page
 * and scroll_top_btn, which mark the selected button, record cart_selected_id and scroll the
 * strip. After the channel manager is opened, onResume calls initviews again, which keeps existing
 * pages, drops removed ones, adds new ones and re-sorts.
 */
package com.jalrimex.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.bean.floatBtn.FloatItem;
import com.jalrimex.activity.bean.floatBtn.FloatPosition;
import com.jalrimex.activity.libs.progressbar.IndeterminateProgressBar;
import com.jalrimex.activity.news.channel.ChannelCompare;
import com.jalrimex.activity.news.channel.ChannelSetting;
import com.jalrimex.activity.news.channel.NewsCartCls;
import com.jalrimex.newarch.ui.channel.ChannelActivity;
import com.jalrimex.newarch.ui.news.ComposeNewsListView;
import com.jalrimex.newarch.ui.news.ComposeParentChannelPage;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.utils.DisplayUtil;
import com.jalrimex.layout.GridImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NewsFragmentPage extends Hilt_NewsFragmentPage {
	private View view;
	private RelativeLayout progressbar_layout;
	private IndeterminateProgressBar progressbar ;
	private LinearLayout toptab_layout;//tab标题栏存放地，标题按钮内容会动态加载
	private HorizontalScrollView toptab_scroll;//标题栏外层的scrollview，标题过多时可以滑动查看
	private LinearLayout cart_loading_failed;//加载失败时显示的Layout，点击重新加载
	private TextView cart_loading_title;//加载时显示的标题
	private TextView cart_loading_tip;//获取数据中
	private ImageView cart_manger;//管理标题按钮的按钮
	
	private List<NewsCartCls>news_cart = new ArrayList<NewsCartCls>();//显示的标题列表
	private List<NewsCartCls>not_news_cart = new ArrayList<NewsCartCls>();//未显示的标题列表
	/**
	 * Top-level channels by id, rebuilt on every getcart. Children are attached to these entries,
	 * and ComposeParentChannelPage pages receive this map.
	 */
	private HashMap<String, NewsCartCls>clsMap;
	
	private ViewPager mViewPager;
	private MyPagerAdapter adapter;
	private Activity mActivity;
	private Context mCtx;

	/**
	 * Written only by scroll_top_btn, so it always names the last page actually shown; initviews
	 * uses it to restore the selection after a rebuild.
	 */
	private String cart_selected_id;//当前选中的频道id
			
	private String CART_SP = "cart_is_show_list";
	private String NOT_CART_SP = "cart_not_show_list";

	private FrameLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mActivity = getActivity();
		mCtx = getContext();
        // The inflated view is cached in the field, so inflation, the loading state, channel
        // parsing and floating buttons happen only on the first call; later calls return the same
        // view.
        if (view == null) {
			view = inflater.inflate(R.layout.news_fragment, container, false);
			findview();

			//没有频道数据时显示加载中状态
			load_cart_start();
			//从本地存储中获取频道设定
			getcart();
			load_float_item();

        }

		// A View can have only one parent, so the cached view is detached from its previous
		// container before it is returned; adding it again while still attached would throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
    }

	/**
	 * Sizes and places one floating button relative to the screen: for example, on a 1080x1920
	 * screen, width 0.2, x 0.05 and y 0.1 give a 216 px wide button with a 54 px left margin and a
	 * -192 px bottom margin.
	 */
	private GridImage getFloatBtn(FloatItem floatItem){
		GridImage imageView = new GridImage(mCtx);
		int _width = DisplayUtil.getScreenWidth(mCtx);
		int _height = DisplayUtil.getScreenHeight(mCtx);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(_width*floatItem.getWidth()), FrameLayout.LayoutParams.WRAP_CONTENT);
		FloatPosition floatPosition = floatItem.getPosition();
		lp.setMargins((int)(_width*floatItem.position.getX()), 0, 0,-(int)(_height*floatItem.position.getY()));
		int gravity_x = 0;
		switch (floatPosition.getX_type()){
			case "left":gravity_x = Gravity.LEFT;break;
			case "center":gravity_x= Gravity.CENTER;break;
			case "right":gravity_x = Gravity.RIGHT;break;
		}
		int gravity_y = 0;
		switch (floatPosition.getY_type()){
			case "top":gravity_y = Gravity.TOP;break;
			case "bottom":gravity_y = Gravity.BOTTOM;break;
			case "center":gravity_y = Gravity.CENTER;break;
		}
		// A type string matching none of the cases leaves that axis at 0, so only the other axis's
		// gravity applies.
		lp.gravity = gravity_x | gravity_y;

		imageView.setLayoutParams(lp);
		imageView.setRadio(floatItem.getHeight());
		OpenAcitivtyEntity openAcitivtyEntity = new OpenAcitivtyEntity();
		openAcitivtyEntity.url = floatItem.getUrl();
		openAcitivtyEntity.type = floatItem.getType();
		// Tapping the button passes its url and type to CommonUtils.multiClick.
		imageView.setOnClickListener(v->{
			CommonUtils.multiClick(getContext(), openAcitivtyEntity);
		});
		Glide.with(mCtx).load(floatItem.getIcon()).into(imageView);
		return imageView;
	}

	/**
	 * Must run after findview because it adds to mContainer; bringToFront keeps each button above
	 * the pager in the FrameLayout. Malformed JSON makes fromJson throw before the loop, so no
	 * buttons are added.
	 */
	private void load_float_item(){
		String key = BaseDataConfig.getInstance(mCtx).getInfo("key_float_item");
		if (!TextUtils.isEmpty(key)){
			Gson gson = new Gson();
			ArrayList<FloatItem>floatItems = null;
			try {
				floatItems = gson.fromJson(key, new TypeToken<ArrayList<FloatItem>>(){}.getType());
				for(FloatItem floatItem : floatItems){
					GridImage imageView = getFloatBtn(floatItem);
					mContainer.addView(imageView);
					imageView.bringToFront();
				}
			} catch (JsonSyntaxException e) {
				Log.w("xwx_newsFragmentPage", "load_float_item json parsed error");
			}
		}
		Log.i("xwx_newsFragmentPage", "load_float_item:"+key);
	}

	private void findview(){
		mContainer = view.findViewById(R.id.container);
		toptab_layout = (LinearLayout) view.findViewById(R.id.toptab_layout);
		toptab_scroll = (HorizontalScrollView)view.findViewById(R.id.toptab_scroll);
		
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);

		cart_loading_title = (TextView)view.findViewById(R.id.cart_loading_title);
		cart_manger = (ImageView)view.findViewById(R.id.cart_manger);
		cart_loading_failed = (LinearLayout)view.findViewById(R.id.cart_loading_failed);
		cart_loading_tip = (TextView)view.findViewById(R.id.cart_loding_tip);
		progressbar_layout = (RelativeLayout)view.findViewById(R.id.progressbar_layout);
		progressbar = (IndeterminateProgressBar)view.findViewById(R.id.progressbar);

		// Setting edit_channel here is what makes the next onResume rebuild the tabs and pages
		// from the saved channel list.
		cart_manger.setOnClickListener(v -> {
			edit_channel = true;
			Intent intent = new Intent();
			intent.setClass(mActivity, ChannelActivity.class);
			mActivity.startActivity(intent);
		});

		// The failure layout doubles as a retry button.
		cart_loading_failed.setOnClickListener(v -> getcart());

	}

	/**
	 * Does nothing once pages exist, so a failed retry never hides channels already on screen.
	 */
	private void load_cart_failed(){
		if(mData.size()>0) return;
		progressbar.stop2();
		cart_loading_failed.setVisibility(View.VISIBLE);
		cart_loading_tip.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);
		cart_manger.setVisibility(View.GONE);
		cart_loading_title.setVisibility(View.VISIBLE);
		toptab_scroll.setVisibility(View.GONE);
		progressbar_layout.setVisibility(View.GONE);
	}
	
	private void load_cart_start(){
		// Same guard as load_cart_failed: the loading state is only shown when there are no pages
		// yet.
		if(mData.size()>0) return;
		cart_loading_failed.setVisibility(View.GONE);
		cart_loading_tip.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.GONE);
		cart_manger.setVisibility(View.GONE);
		cart_loading_title.setVisibility(View.VISIBLE);
		toptab_scroll.setVisibility(View.GONE);
		progressbar_layout.setVisibility(View.VISIBLE);
		progressbar.start();
	}

	/**
	 * Unlike the failed and start states, this always applies, hiding the loading views and
	 * showing the tab strip, manager button and pager.
	 */
	private void load_cart_success(){
		progressbar.stop2();
		cart_loading_failed.setVisibility(View.GONE);
		cart_loading_tip.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
		cart_manger.setVisibility(View.VISIBLE);
		cart_loading_title.setVisibility(View.GONE);
		toptab_scroll.setVisibility(View.VISIBLE);
		progressbar_layout.setVisibility(View.GONE);
	}

	/**
	 * Reads the stored channel JSON in two passes: the first builds the top-level channels (no
	 * pid, or pid "0"), the second attaches each child to its parent through clsMap. Two passes
	 * let a child appear before its parent: for [{id "5", pid "2"}, {id "2", pid "0"}] the first
	 * pass creates 2 and the second adds 5 to its childList.
	 */
	private void getcart(){
		BaseDataConfig mdata = BaseDataConfig.getInstance(mActivity);

		String share_cart_str = mdata.getInfo("key_channel");


        Gson gson=new Gson();
        // Gson returns null for a null string, so a missing key reaches the null check below as
        // well as an empty array does.
        JsonArray array = gson.fromJson(share_cart_str, JsonArray.class);

		if (array == null || array.size() == 0){
			load_cart_failed();
			BaseDataConfig.getInstance(mActivity, true);
			return;
		}

        List<NewsCartCls> list = new ArrayList<>();
		clsMap = new HashMap<>();
		for (JsonElement tmp : array){
			JsonObject object = tmp.getAsJsonObject();
			// Every kept entry must carry name, id, sort, link and fixed; a missing field makes
			// get return null and the getAs call fails.
			if (!object.has("pid") || object.get("pid").getAsString().equals("0")){
				NewsCartCls cls = new NewsCartCls();
				cls.name = object.get("name").getAsString();
				cls.id = object.get("id").getAsString();
				cls.sort = object.get("sort").getAsInt();
				cls.link = object.get("link").getAsString();
				cls.fixed = object.get("fixed").getAsInt();
				list.add(cls);
				clsMap.put(cls.id, cls);
			}
		}

		for (JsonElement js : array){
            JsonObject object = js.getAsJsonObject();
            String itemPid = "0";
            if (object.has("pid")){
                itemPid = object.get("pid").getAsString();
			}
            NewsCartCls cls = clsMap.get(itemPid);
            // Children whose pid matches no top-level id are dropped, and a parent becomes
            // isparent only once a child is attached.
            if (!itemPid.equals("0")&&cls != null){
            	 NewsCartCls ncls = new NewsCartCls();
	            ncls.name = object.get("name").getAsString();
	            ncls.id = object.get("id").getAsString();
	            ncls.sort = object.get("sort").getAsInt();
	            ncls.link = object.get("link").getAsString();
	            ncls.fixed = object.get("fixed").getAsInt();
	            cls.childList.add(ncls);
				cls.isparent = true;
			}
		}

		// The list is empty only if every entry had a non-zero pid.
		if (list.size() > 0){
			load_cart_success();
			initcart(list);
		}else{
			load_cart_failed();
		}

	}

	/**
	 * ChannelCompare splits the stored list against the local settings into shown and hidden
	 * channels; both are saved back before building views.
	 */
	private void initcart(List<NewsCartCls> share_cart){
		ChannelSetting set = new ChannelSetting(mActivity);
		List<NewsCartCls>local_cart = set.local_cart();
		//对比服务端频道列表和本地缓存频道，得出useCart和notuseCart
		ChannelCompare compare = new ChannelCompare(share_cart,local_cart);
		//useCart是显示到界面上的频道
		news_cart = compare.useCart();
		List<NewsCartCls> not_news_cart= compare.notuseCart();
		//缓存useCart和notuseCart
		set.save_local_cart(news_cart, not_news_cart);
		Log.i("xwx__result_main1","b2fragment init views:"+cart_selected_id);
		initviews();
	}

	/**
	 * Uses only the saved shown list and returns without touching the UI when it is empty.
	 */
	private void initcart(){
		List<NewsCartCls> local_cart = new ChannelSetting(mActivity).local_cart(true);
		if(local_cart == null || !(local_cart.size()>0)) return;
		load_cart_success();
		news_cart = local_cart;
		Log.i("xwx__result_main2","a2fragment init views:"+cart_selected_id);
		initviews();
	}

	/**
	 * Holds one entry per page in pager order; index i is both the pager position and the tab
	 * button's index. Empty means no pages have been built, which the load_cart_start and
	 * load_cart_failed guards depend on.
	 */
	private List<NewsViewData> mData = new ArrayList<NewsViewData>();

	public void initviews(){
	//根据要显示的频道动态加载出标题栏和新闻列表
		
		if(news_cart.size()>0){
			// First build: buttons are created inside loadcart_view, so they appear in news_cart
			// order.
			if(mData.size()==0){
			//第一次初始化，直接加载自定义频道切换栏
				toptab_layout.removeAllViews();
				mData.clear();
				for(NewsCartCls tmp:news_cart){
					loadcart_view(tmp,true);
				}
				adapter = new MyPagerAdapter();
				mViewPager.setAdapter(adapter);
				// The adapter is also the page-change listener, so a swipe reaches scroll_top_btn
				// through onPageSelected.
				mViewPager.addOnPageChangeListener(adapter);

				Log.i("xwx__result_main3","1fragment init views:"+mData.get(0).cart.id);
				// scroll_top_btn is called directly because select_page returns 0 here and
				// setCurrentItem to the current item does not fire onPageSelected.
				scroll_top_btn(select_page(mData.get(0).cart.id));
			}else{
			//非第一次初始化：移除所有标题按钮，删除已不显示的频道，补上新增的频道，排序后重新加载标题按钮
				news_cart = new ChannelSetting(mActivity).local_cart(true);
				toptab_layout.removeAllViews();
				// Iterating backwards keeps removals from shifting entries not yet visited.
				for(int i=mData.size()-1;i>=0;i--){
					NewsViewData tmp = mData.get(i);
					boolean child_view = false;
					for(NewsCartCls local:news_cart){
						if(tmp.cart.id.equals(local.id)){
							child_view = true;
							break;
						}
					}
					if(!child_view){
						mData.remove(i);
					}
				}
				// The inner loop only checks pages that existed before this pass; channels
				// appended below are not compared again.
				int mData_length = mData.size();
				int news_cart_length = news_cart.size();
				for(int i=0;i<news_cart_length;i++){
					boolean child_viewdata = false;
					for(int j=0;j<mData_length;j++){
						if(news_cart.get(i).id.equals(mData.get(j).cart.id)){
							child_viewdata = true;
							break;
						}
					}
					if(!child_viewdata){
						// No button yet: all buttons are recreated after sorting so their order
						// matches the pages.
						loadcart_view(news_cart.get(i),false);
					}
				}
				//排序
				Compare_mData();
				int mData_counter = mData.size();
				// Rebuilding every button from the sorted mData keeps button index equal to page
				// index; the old buttons were removed at the start of this branch.
				for(int i=0;i<mData_counter;i++){
					TextView btn_item = loadcart_btn(mData.get(i).cart);
					mData.get(i).btn = btn_item;
				}
				// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
				// re-instantiate every page in the new order.
				adapter.notifyDataSetChanged();
				Log.i("xwx__result_main4","2fragment init views:"+cart_selected_id);
				// If the previously selected channel was removed, select_page falls back to
				// position 0.
				scroll_top_btn(select_page(cart_selected_id));
			}
		}
	}
	/**
	 * Orders pages by the sort value of the matching news_cart entry, found by a linear scan for
	 * each comparison. Example: sorts 3 and 1 order the second first; sorts 3 and -1 (not found)
	 * give Boolean.compare(false, true) = -1, so the found one goes first.
	 */
	private void Compare_mData(){
		Comparator<NewsViewData> comparator = ((NewsViewData lhs, NewsViewData rhs) -> {
			int news_cart_length = news_cart.size();
			int lhs_sort = -1,rhs_sort = -1;
			for(int i=0;i<news_cart_length;i++){
				if(lhs.cart.id.equals(news_cart.get(i).id)){
					lhs_sort = news_cart.get(i).sort;
				}
				if(rhs.cart.id.equals(news_cart.get(i).id)){
					rhs_sort = news_cart.get(i).sort;
				}
			}
			// A page whose channel is not in news_cart goes after those that are.
			if(lhs_sort==-1 || rhs_sort==-1) return Boolean.compare(lhs_sort==-1, rhs_sort==-1);
			if(lhs_sort < rhs_sort){
				return -1;
			}else if(lhs_sort == rhs_sort){
				return 0;
			}else
				return 1;
		});
		Collections.sort(mData, comparator);
	}

	/**
	 * Appends the button to the strip immediately, so the order of calls sets the order of
	 * buttons.
	 */
	private TextView loadcart_btn(final NewsCartCls cart){

		TextView topTabButton = (TextView) mActivity.getLayoutInflater().inflate(R.layout.news_top_tab_btn, null);
		topTabButton.setText(cart.name);
		topTabButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("xwx__result_main5","3fragment init views:"+cart.id);
				select_page(cart.id);
			}
		});
		toptab_layout.addView(topTabButton);
		final ViewTreeObserver observer = toptab_layout.getViewTreeObserver();
		// A one-element array lets the anonymous listener change the flag; the listener then
		// removes itself so each button's height is set only once, to the strip's measured height.
		final boolean[] hasMeasured = {false};
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if(!hasMeasured[0]){
					hasMeasured[0] = true;
					int height = toptab_layout.getMeasuredHeight();
					topTabButton.setHeight(height);
					toptab_layout.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});

		return topTabButton;
	}

	/**
	 * Page type: parent channel gets ComposeParentChannelPage, a channel with a link gets
	 * WebViewListView, any other gets ComposeNewsListView by id. With b false, btn stays null until the caller sets it.
	 */
	private void loadcart_view(NewsCartCls cart, boolean b){
		TextView btn_item = null;
		if(b){
			btn_item  = loadcart_btn(cart);
		}
		// Appending to mData means the order of calls sets the pager position; the incremental
		// path re-sorts afterwards.
		NewsPage view = null;
		if(cart.isparent){
			view = new ComposeParentChannelPage(mActivity, clsMap, cart.id);
		}else if(!TextUtils.isEmpty(cart.link)){
			view = new WebViewListView(mActivity, cart.link);
		}else{
			view = new ComposeNewsListView(mActivity, cart.id);
		}
		NewsViewData viewData = new NewsViewData();
		viewData.cart = cart;
		viewData.view = view;
		viewData.btn = btn_item;
		mData.add(viewData);
	}


	/**
	 * Returns the first page whose channel id equals cart_id, or 0 when none matches (including
	 * null). Changing the pager's current item fires onPageSelected, which calls scroll_top_btn.
	 */
	public int select_page(String cart_id){
		Log.i("xwx__result_main6",cart_id);
		int mData_length = mData.size();
		int viewPosition = 0;
		for(int i=0;i<mData_length;i++){
			if(mData.get(i).cart.id.equals(cart_id)){
				viewPosition = i;
				break;
			}
		}
		mViewPager.setCurrentItem(viewPosition);
		return viewPosition;
	}

	/**
	 * Out-of-range indexes are ignored. AutoInit gives the page a chance to load when shown; the
	 * channel id is stored both here and in MyApplication.SltChannlNo. Every button is deselected
	 * and only index's is selected, so each page must already have a btn.
	 */
	public void scroll_top_btn(int index){

		int len = mData.size();
		if(len<=index) return;
		Log.i("xwx__result_main7","scroll_top_btn_"+index);
		mData.get(index).view.AutoInit();
		cart_selected_id = mData.get(index).cart.id;
		MyApplication.SltChannlNo=cart_selected_id;

		int left_item_width = 0;
		int right_item_width = 0;
		for(int i=0;i<len;i++){
			if(i+1==index){
				left_item_width = mData.get(i).btn.getWidth();
			}
			if(i==index+1){
				right_item_width = mData.get(i).btn.getWidth();
			}
			mData.get(i).btn.setSelected(false);
		}
		mData.get(index).btn.setSelected(true);
		
		int scroll_visible_width = toptab_scroll.getWidth();
		int scroll_hidden_x = toptab_scroll.getScrollX();
		int item_visible_left_x = mData.get(index).btn.getLeft();
		int item_visible_width = mData.get(index).btn.getWidth();
				
		// Scrolls so the neighbouring buttons stay visible. Example, buttons 100 px wide, strip
		// 400 px: button 3 at left 300 with scrollX 350 gives scrll_x 200, so it scrolls to 200;
		// button 5 at left 500 with scrollX 0 has right edge 600, and 400 < 700, so it scrolls to
		// 600 - 400 + 100 = 300.
		int scrll_x = item_visible_left_x-left_item_width;
		if(scroll_hidden_x>scrll_x){
			if(scrll_x>=0){
				item_visible_left_x = scrll_x;
			}
			toptab_scroll.smoothScrollTo(item_visible_left_x, 0);
		}
		int item_visible_right_x = item_visible_left_x+item_visible_width;
		if(scroll_hidden_x+scroll_visible_width<item_visible_right_x+right_item_width){
			scrll_x = item_visible_right_x-scroll_visible_width+right_item_width;
			toptab_scroll.smoothScrollTo(scrll_x, 0);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.jalrimex.activity.news.clscart");
		Log.i("xwx", "resume:"+edit_channel);
		// The flag is cleared before rebuilding so only the first resume after opening the channel
		// manager triggers initviews.
		if(edit_channel){
			edit_channel = false;
			Log.i("xwx__result_main8","c2fragment init views:"+cart_selected_id);
			initviews();
		}

		// Analytics page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart("NewsFragment");
	}
    
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsFragment");
	}
    //从频道管理返回时切换到选中的频道
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xwx_fragment_result", requestCode+"|"+resultCode);
        super.onActivityResult(resultCode, resultCode, data);
        // Only request 9001 with result 9002 is handled; the channel_id extra from the returned
        // intent selects the matching page.
        switch (requestCode){
            case 9001:
                if(resultCode== 9002){
					String cart_id = data.getStringExtra("channel_id");
					Log.i("xwx__result_main9", "4fragment init views:" + cart_id);
					select_page(cart_id);
                }
                break;
        }

    }


	/**
	 * Set when the channel manager is opened and consumed in onResume.
	 */
	private boolean edit_channel = false;
	/**
	 * Serves the NewsPage views held in mData; each page's view object is returned as its key, and
	 * isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			Log.i("xwx__result_main7","onPageSelected");
			scroll_top_btn(position);

		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position){
			View view = null;
			try{
				container.addView(mData.get(position).view.getView());
			}catch(Exception e){
				
			}
			view = mData.get(position).view.getView();
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		/**
		 * POSITION_NONE makes every notifyDataSetChanged recreate all pages, which is how
		 * initviews applies reordering, additions and removals.
		 */
		@Override
		public int getItemPosition(Object object) {
		        return POSITION_NONE;
		}

	}
}
