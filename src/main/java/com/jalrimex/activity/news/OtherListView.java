/*
 * Shows a paged news list in a RecyclerView whose rows are built at run time from JSON layout
 * templates. loadData posts to baseurl with page, channel and search parameters, keeps only the
 * reply to the newest request, and hands the rows to OtherListAdapter; a first load swaps in a
 * fresh adapter. Each row's id doubles as its view type, so views are built once per id through
 * dataToView and getViewContent and cached in viewMap until a pull-to-refresh. Scrolling to the
 * footer asks for the next page, and a read flag per id in SharedPreferences tints titles.
 */
package com.jalrimex.activity.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsTemplate;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.Shared;
import com.jalrimex.base.utils.TemplateConvertor;
import com.jalrimex.base.utils.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OtherListView extends NewsListView {

    public static final String TAG = "xwxotherListView";

    /**
     * Preferences file read_news_setting, holding one boolean per news id that becomes true once
     * the item is opened.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    private int page = 1;
    /** The number of the latest request, and whether it is still on its way. */
    private int loadSeq = 0;
    private boolean loading = false;

    /**
     * Row views cached under the item id as a string; the view built for an id is reused for every
     * holder of that view type until a refresh clears the map.
     */
    HashMap<String, View> viewMap = new HashMap<>();

    /**
     * Updated on every scroll from the layout manager and read when scrolling stops.
     */
    private int lastVisibleItem = 0;
    private Gson gson;

    private class VH extends RecyclerView.ViewHolder {

        View view;
        /**
         * Holds footType for the footer holder so onBindViewHolder can tell it from item rows.
         */
        int type = 0;

        public VH(View v) {
            super(v);
            view = v;
        }

        public VH(View inflate, int i) {
            super(inflate);
            view = inflate;
            type = i;
        }
    }

    private class OtherListAdapter extends RecyclerView.Adapter<VH> {

        /**
         * Kept apart from item view types, which are the items' id values.
         */
        final int footType = -999;
        private View footView;
        /**
         * Set by each updateList from the reply's canloadmore flag; it decides whether a footer
         * row is counted.
         */
        private boolean hasMore = true;
        private boolean fadeTips = false;
        /**
         * Holds what Gson builds from the reply's data array; every read goes through
         * gson.toJsonTree to get a JsonObject back.
         */
        private final ArrayList<JsonObject> jsonObjList = new ArrayList<>();

        public OtherListAdapter() {
        }

        public void resetDatas() {
            jsonObjList.clear();
        }

        /**
         * Appends rather than replaces, so paging adds to the list; a null list only updates
         * hasMore. A reset happens by creating a new adapter.
         */
        public void updateList(List<JsonObject> objectList, boolean hasMore) {
            if (objectList != null) {
                jsonObjList.addAll(objectList);
            }
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 10 items and hasMore true, getItemCount is 11 and position 10 is the
            // footer; positions 0 to 9 return their item's id, which must be an int.
            if (hasMore && position == getItemCount() - 1) {
                return footType;
            }
            int id = gson.toJsonTree(jsonObjList.get(position)).getAsJsonObject().get("id").getAsInt();
            return id;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == footType) {
                if (footView == null) {
                    footView = LayoutInflater.from(activity).inflate(R.layout.listview_footer, parent, false);
                }
                return new VH(footView, footType);
            }
            JsonObject currentJsonData = new JsonObject();
            // Because the view type is an id, this finds the first item with that id to know what
            // to draw; with no match the last item scanned is used, and with no items an empty
            // object.
            for (int i = 0; i < getRealLastPosition(); i++) {
                currentJsonData = gson.toJsonTree(jsonObjList.get(i)).getAsJsonObject();
                if (currentJsonData.get("id").getAsInt() == viewType) {
                    break;
                }
            }
            // A cached view is passed to a new holder instead of being built again, so holders of
            // the same id share one View object.
            if (viewMap.get("" + viewType) != null) {
                Log.i("xwx_getviewmap", "" + viewType);
                View view = viewMap.get("" + viewType);
                return new VH(view);
            }
            LinearLayout view = dataToView(currentJsonData);
            viewMap.put("" + viewType, view);
            Log.i("xwx_getviewa", "" + viewType);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // While hasMore is true the footer stays visible. Otherwise, with items present, it is
            // hidden, and setting fadeTips and hasMore to true switches the scroll listener to its
            // second check.
            if (holder.type == footType) {
                holder.view.setVisibility(View.VISIBLE);
                if (hasMore) {//显示加载更多
                    fadeTips = false;
                } else {
                    if (jsonObjList.size() > 0) {
                        holder.view.setVisibility(View.GONE);
                        fadeTips = true;
                        hasMore = true;
                    }
                }
            } else {
                JsonObject jsonObject = gson.toJsonTree(jsonObjList.get(position)).getAsJsonObject();
                int id = jsonObject.get("id").getAsInt();
                // A click stores the id as read, tints the title, and then opens the item by
                // turning its JSON into an OpenAcitivtyEntity for CommonUtils.openActivity.
                holder.view.setOnClickListener((a) -> {
                    set_news_color(a.findViewWithTag("titlelabel"), id, true);
                    OpenAcitivtyEntity openAcitivtyEntity = gson.fromJson(jsonObject.toString(), OpenAcitivtyEntity.class);
                    CommonUtils.openActivity(openAcitivtyEntity, activity);
                    Log.i("xwxotherListView", "item_onclick:" + openAcitivtyEntity.page_title);
                });
            }
        }

        @Override
        public int getItemCount() {
            // Adds one footer row only when more pages exist and the list is not empty, so an
            // empty list has no footer.
            return (hasMore && jsonObjList.size() > 0) ? jsonObjList.size() + 1 : jsonObjList.size();
        }

        public boolean isFadeTips() {
            return fadeTips;
        }

        /**
         * Number of data items, with the footer left out.
         */
        public int getRealLastPosition() {
            return jsonObjList.size();
        }
    }

    private OtherListAdapter mOAdapter;
    /**
     * Empty or "0" means no channel, and loadData then sends no id parameter.
     */
    String mChannelID = "0";

    OtherListView() {
        gson = new Gson();
    }

    OtherListView(Context ctx, String url) {
        init(ctx, url);
    }

    public OtherListView(Context ctx, String url, NEWS_TYPE viewtype) {
        super();
        this.viewtype = viewtype;
        init(ctx, url);
    }

    OtherListView(Context ctx, String url, NEWS_TYPE viewtype, String searchfilter) {
        super();
        this.searchFilter = searchfilter;
        this.viewtype = viewtype;
        init(ctx, url);
    }

    OtherListView(Context context, String baseUrl, String mChannelID) {
        init(context, baseUrl);
        // The channel id is stored after init; loadData reads it each time it builds a request.
        this.mChannelID = mChannelID;
    }

    /**
     * Replaces the URL and the filter, starts a first-page load, and shows the refresh spinner
     * when pulllist exists.
     */
    void Reload(String baseurl, String searchfilter) {
        this.searchFilter = searchfilter;
        this.baseurl = baseurl;
        loadData(true);
        if (pulllist != null) {
            pulllist.setRefreshing(true);
        }
    }

    private void load_news_start() {
        // The loading tip shows only while the list is empty; once rows are present it is hidden.
        if (mOAdapter.getRealLastPosition() == 0) {
            pull_loading_tip.setVisibility(View.VISIBLE);
            pull_loading_tip.setText("正在加载新闻，请稍候...");
        } else {
            pull_loading_tip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void load_news_failed() {
        pull_loading_tip.setVisibility(View.GONE);
    }

    BaseDataConfig baseDataConfig;

    protected void init(Context context, String baseurl) {
        baseDataConfig = BaseDataConfig.getInstance(context);
        init_view(context, baseurl);
        init_ctx();
        gson = new Gson();
    }

    protected void init_ctx() {
        sp = Shared.Shared(activity, "read_news_setting");
        editor = Shared.SharedEdit(activity, "read_news_setting");
        mOAdapter = new OtherListAdapter();
        pulllistview.setAdapter(mOAdapter);
        // Example: 10 items with hasMore give 11 rows, so stopping with lastVisibleItem 10 makes
        // 10 + 1 == 11 and the next page loads. With fadeTips set, the test becomes
        // lastVisibleItem + 2.
        pulllistview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动到最后一行 且 有更多数据可显示
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mOAdapter.hasMore) {
                    if (!mOAdapter.isFadeTips() && lastVisibleItem + 1 == mOAdapter.getItemCount()) {
                        loadData(false);
                    }
                    if (mOAdapter.isFadeTips() && lastVisibleItem + 2 == mOAdapter.getItemCount()) {
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见位置
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        // A pull empties the view cache so rows are rebuilt from the new data, then loads page 1.
        pulllist.setOnRefreshListener(() -> {
            viewMap.clear();
            loadData(true);
        });
    }

    @Override
    public void AutoInit() {
        loadData(true);
    }

    private String firsturl() {
        // Resets the counter so the request is sent with page 1 and the later page++ moves to 2.
        page = 1;
        return geturl(1);
    }

    private String nexturl() {
        return geturl(page);
    }

    /**
     * The page argument is not part of the URL; the page is sent as the p parameter instead.
     */
    private String geturl(int page) {
        return baseurl;
    }

    void loadData(boolean isfirst) {
        // A search with a null or single-space filter sends no request; it only ends the loading
        // state and the refresh.
        if ((viewtype == NEWS_TYPE.SEARCH_NEWS) && (searchFilter == null || searchFilter.equals(" "))) {
            load_news_success();
            mOAdapter.notifyDataSetChanged();
            new FinishRefresh().execute();
            return;
        }
        // A page on its way is not asked for again; a refresh leaves the reply to an older request unread.
        if (!isfirst && loading) {
            return;
        }
        // Each request takes a new number, and its callbacks compare it with loadSeq. Example: a
        // refresh (2) started while page request 1 is still on its way makes request 1's success,
        // error and finish return at once.
        final int seq = ++loadSeq;
        loading = true;
        RequestParams params = isfirst ? CommonUtils.initRequestParam(firsturl()) : CommonUtils.initRequestParam(nexturl());
        if (!TextUtils.isEmpty(mChannelID) && !mChannelID.equals("0")) {
            params.addBodyParameter("id", mChannelID);
        }
        if (!TextUtils.isEmpty(searchFilter)) {
            params.addBodyParameter("title", searchFilter);
        }
        // The page goes both in the body and in the query string; right after firsturl it is 1.
        params.addBodyParameter("p", "" + page);
        params.addQueryStringParameter("p", "" + page);
        load_news_start();
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (seq != loadSeq) {
                    return;
                }
                load_news_success();
                JsonObject resultObj = gson.fromJson(result, JsonObject.class);
                // Status 0 means no data: the rows stay as they are, page is not advanced, and the
                // refresh is ended.
                if (resultObj.has("status") && resultObj.get("status").getAsInt() == 0) {
                    new FinishRefresh().execute();
                    mOAdapter.notifyDataSetChanged();
                    return;
                }
                // The adapter is replaced only on a reply with data, so the old rows stay if a
                // first load fails.
                if (isfirst) {
                    mOAdapter = new OtherListAdapter();
                    pulllistview.setAdapter(mOAdapter);
                }
                JsonArray dataArr = resultObj.getAsJsonArray("data");
                List<JsonObject> data_list = gson.fromJson(dataArr, ArrayList.class);
                // A canloadmore of 1 keeps the footer and further paging; any other value, or a
                // missing key, ends it.
                mOAdapter.updateList(data_list, resultObj.has("canloadmore") && resultObj.get("canloadmore").getAsInt() == 1);

                // An empty first page keeps the loading tip visible; for a search its text becomes
                // a no-result message.
                if (dataArr.size() == 0 && page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    if (viewtype == NEWS_TYPE.SEARCH_NEWS) {
                        pull_loading_tip.setText("没有搜索到新闻，请重试..");
                    }
                } else {
                    pull_loading_tip.setVisibility(View.GONE);
                }
                // Advanced only after a reply with data, so a request that fails or returns status
                // 0 asks for the same page again next time.
                page++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (seq != loadSeq) {
                    return;
                }
                Log.i("xwx_https", ex.toString());
                // Only the tip is hidden here; onFinished then clears loading and ends the
                // refresh.
                load_news_failed();
                mOAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error of the newest request; clearing loading here is what
                // lets the next page be requested.
                if (seq != loadSeq) {
                    return;
                }
                loading = false;
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Builds the row container from the item's template code, and an unknown code gives an empty
     * full-width row. After the tree is built, the view tagged titlelabel is tinted when the id is
     * stored as read.
     */
    private LinearLayout dataToView(JsonObject jsonObject) {
        String templateCode = jsonObject.get("template").getAsString();
        LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        NewsTemplate template = baseDataConfig.getTemplate(templateCode);
        if (template == null) {
            return linearLayout;
        }
        JsonObject jsonTemplate = gson.fromJson(template.view, JsonObject.class);
        getViewContent(jsonTemplate, linearLayout, jsonObject);
        TextView titleLabel = linearLayout.findViewWithTag("titlelabel");
        set_news_color(titleLabel, jsonObject.get("id").getAsInt(), false);
        Log.i("xwx", "data to view" + templateCode);
        return linearLayout;
    }

    /**
     * Walks the template tree depth first. Each node's lower-cased type picks a TemplateConvertor,
     * the resulting view is added to parentView when that is a ViewGroup, and the node's view
     * field, an object or an array of objects, is built inside it. Every node gets the same item
     * data.
     */
    private void getViewContent(JsonObject jsonTemplate, View parentView, JsonObject jsonObject) {
        String type = jsonTemplate.get("type").getAsString();
        TemplateConvertor templateConvertor = ViewFactory.getInstance().getConvertorByType(type.toLowerCase(), activity, parentView, jsonObject);
        View viewContent;
        // An unknown type becomes a placeholder 300 pixels high with a message, and the node's
        // children are still built inside it.
        if (templateConvertor == null) {
            Log.i("xwx_error_type", type);
            viewContent = new LinearLayout(activity);
            {//设计不支持这个组件 提示RD升级控件
                LinearLayout.LayoutParams toastLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
                toastLayoutParams.setMargins(20, 20, 20, 20);
                ((LinearLayout) viewContent).setOrientation(LinearLayout.VERTICAL);
                viewContent.setLayoutParams(toastLayoutParams);
                ((LinearLayout) viewContent).setGravity(Gravity.CENTER);
                TextView remarkLabel = new TextView(activity);
                remarkLabel.setText("该控件类型不存在，请尽快升级掌中九江！");
                remarkLabel.setTextSize(18);
                ((LinearLayout) viewContent).removeAllViews();
                ((LinearLayout) viewContent).addView(remarkLabel);
            }
        } else {
            viewContent = templateConvertor.jsonToView(jsonTemplate);
        }
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).addView(viewContent);
        }
        if (jsonTemplate.has("view")) {
            JsonElement jsonElement = jsonTemplate.get("view");
            if (jsonElement.isJsonObject()) {
                getViewContent((JsonObject) jsonElement, viewContent, jsonObject);
            } else if (jsonElement.isJsonArray()) {
                JsonArray array = (JsonArray) jsonElement;
                for (JsonElement e : array) {
                    getViewContent((JsonObject) e, viewContent, jsonObject);
                }
            }
        }
    }

    /**
     * With isset true the id is saved as read and the title is tinted; otherwise the stored flag,
     * false by default, decides. Only the read color is ever applied here.
     */
    private void set_news_color(TextView text, int ID, boolean isset) {
        boolean read_set = true;
        if (isset) {
            editor.putBoolean("" + ID, true);
            editor.apply();
        } else {
            read_set = sp.getBoolean("" + ID, false);
        }
        if (read_set) {
            if (text != null)
                text.setTextColor(activity.getResources().getColor(R.color.is_read_color));
        }
    }


}
