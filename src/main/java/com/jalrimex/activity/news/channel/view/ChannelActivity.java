/*
 * Shows the user's enabled channels and the remaining ones in two grids loaded from the local
 * table, and moves a tapped channel to the other grid with a flying copy. A tap appends the
 * channel to the target adapter with its visibility flag off, then waits 50 ms. It then measures
 * the target's last visible cell, starts MoveAnim and blanks the source cell. When the animation
 * ends, the overlay is removed, the target is made visible and the source item is removed. isMove
 * blocks taps until then, and both lists are written back through ChannelSetting when back is
 * pressed.
 */
package com.jalrimex.activity.news.channel.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.news.channel.ChannelSetting;
import com.jalrimex.activity.news.channel.NewsCartCls;
import com.jalrimex.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private DragGrid userGridView; // 用户选择的频道
    private OtherGrid otherGridView; // 其它频道
    DragAdapter userAdapter; // 用户频道
    OtherAdapter otherAdapter; // 其它频道
    private ImageView edit_channel_save;

    List<NewsCartCls> otherChannelList = new ArrayList<>(); // 其它频道列表

    List<NewsCartCls> userChannelList = new ArrayList<>(); // 用户频道列表

    /**
     * This flag is set when a tap starts a move and cleared when the move animation ends or
     * fails to start.
     */
    boolean isMove = false;// 是否正在执行移动动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which attaches adapters and listeners to the grids it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_subscribe_activity);
        initView();
        initData();
    }

    private void initData() {
        ChannelSetting setting = new ChannelSetting(this);
        // Both lists come back ordered by their stored sort: true for the user grid, false for the
        // other grid.
        userChannelList = setting.local_cart(true);
        otherChannelList = setting.local_cart(false);
        userAdapter = new DragAdapter(this, userChannelList);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherAdapter(this, otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        // 设置GRIDVIEW的ITEM的点击监听
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);

        edit_channel_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button goes through onBackPressed so that it saves before leaving.
                onBackPressed();
            }
        });
    }

    private void initView() {
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGrid) findViewById(R.id.otherGridView);
        edit_channel_save = (ImageView) findViewById(R.id.edit_channel_save);
    }

    /**
     * GridView的onItemClick事件
     *
     * @param parent 根据id取当前点击的gridview
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (isMove) { // 动画进行中时不响应点击
            return;
        }
        switch (parent.getId()) {
            case R.id.userGridView:
                final TextView texitem = (TextView) ((ViewGroup) userGridView.getChildAt(position)).findViewById(R.id.text_item);
                // DragAdapter disables the text of fixed channels, so a disabled view marks a
                // channel that cannot be moved.
                if (!texitem.isEnabled()) { // 栏目是固定的不能进行移动
                    break;
                }

                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    // The start point is read before either list changes, while the tapped cell is
                    // still in place.
                    newTextView.getLocationInWindow(startLocation);
                    final NewsCartCls channel = ((DragAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
                    otherAdapter.setVisible(false);
                    // 添加到最后一个
                    otherAdapter.addItem(channel);
                    // Set before posting, so taps during the 50 ms wait are ignored as well.
                    isMove = true;
                    // The delay lets the grid lay out the newly added cell before its window
                    // position is read as the end point.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // 获取终点的坐标
                                otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, userGridView);
                                // Only blanks the source cell; the item itself is removed when the
                                // animation ends.
                                userAdapter.setRemove(position);
                            } catch (Exception localException) {
                                // Any failure while measuring or starting the animation clears the
                                // flag so later taps work.
                                isMove = false;
                            }
                        }
                    }, 50L);
                }
                break;
            // Mirror of the case above with the grids swapped; while isVisible is false,
            // DragAdapter blanks the user grid's last cell.
            case R.id.otherGridView:
                final ImageView moveImageView1 = getView(view);
                if (moveImageView1 != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final NewsCartCls channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
                    userAdapter.setVisible(false);
                    userAdapter.addItem(channel);
                    isMove = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // 获取终点的坐标
                                userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView1, startLocation, endLocation, otherGridView);
                                otherAdapter.setRemove(position);
                            } catch (Exception localException) {
                                isMove = false;
                            }
                        }
                    }, 50L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击ITEM移动动画
     *
     * @param clickGridView 点击的gridview
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final GridView clickGridView) {
        int[] initLocation = new int[2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        // 得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // 创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);// 动画时间
        // 动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);

        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The overlay layout is removed from the decor view along with the copy, so each
                // move leaves no extra views behind.
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);

                // 判断点击的是否为用户频道的gridview
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();

                } else {
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                isMove = false;
            }
        });
    }

    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // The view is added before its layout params are set; the margins offset its top-left
        // corner by the given coordinates inside the full-size overlay.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        // A new full-size LinearLayout is added on top of the window's decor view for each move
        // and removed again in onAnimationEnd.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * 获取点击的Item的对应View，
     */
    private ImageView getView(View view) {
        // The old cache is dropped first so the snapshot reflects the current state; createBitmap
        // copies it, keeping the image after the cache is disabled.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true); // 允许缓存
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache()); // 返回的Bitmap对象被缓存
        view.setDrawingCacheEnabled(false); // 取消缓存
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * 保存对ITEM栏目的操作
     */
    private void saveChannel() {
        ChannelSetting setting = new ChannelSetting(this);
        // 传递用户栏目列表和其他栏目列表
        setting.save_local_cart(userAdapter.getChannnelLst(), otherAdapter.getChannnelLst());
    }

    @Override
    public void onBackPressed() {
        // Saving runs before the activity finishes.
        saveChannel();
        super.onBackPressed();
    }
}
