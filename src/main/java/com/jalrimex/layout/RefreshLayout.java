package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrimex.activity.R;

/**
 * Pull to refresh, plus load-more for a ListView child: when the list is pulled up at its last
 * row and loading is allowed (setCanLoad), a footer shows and OnLoadListener.onLoad runs once,
 * until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView mListView;
    private final View mFooter;
    private OnLoadListener mOnLoadListener;
    private CanChildScrollUpCallback mCanChildScrollUpCallback;
    private boolean isLoading = false;
    private boolean canLoad = true;
    private final int mTouchSlop;
    private float mYDown;
    private float mLastY;

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Decides whether the content can still scroll up, for content the layout cannot ask itself
     * (e.g. a web view inside another view); while it can, a pull does not refresh.
     */
    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mYDown = mLastY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mLastY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mListView != null) {
            onScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount(), mListView.getCount());
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (mCanChildScrollUpCallback != null) {
            return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        mCanChildScrollUpCallback = callback;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    /**
     * Shows or hides the loading footer; false also allows the next load.
     */
    public void setLoading(boolean loading) {
        if (isLoading == loading) return;
        isLoading = loading;
        if (mListView == null) return;
        if (loading) {
            mListView.addFooterView(mFooter, null, false);
        } else {
            mListView.removeFooterView(mFooter);
            mYDown = mLastY = 0;
        }
    }

    /** The end of a refresh also ends a load (callers that load more clear the spinner this way). */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) setLoading(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean pulledUp = mYDown - mLastY >= mTouchSlop;
        if (atBottom && pulledUp && canLoad && !isLoading && !isRefreshing() && mOnLoadListener != null) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }
}
