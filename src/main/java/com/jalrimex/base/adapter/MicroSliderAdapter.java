/*
 * Builds every slider card in code rather than from a layout file: a white FrameLayout whose size,
 * padding and corner radius come from the CardStyleBean passed to the constructor. The card style
 * is read again for each new holder, so all cards share one look. The item count follows mDatas,
 * which is protected and so open to subclasses.
 */
package com.jalrimex.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.activity.bean.CardStyleBean;
import com.jalrimex.activity.bean.MicroSliderCardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the mini-program slider, each sized, padded and rounded as the slider's card style says.
 */
public class MicroSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context mContext;
    protected final CardStyleBean mCardStyle;
    protected final List<MicroSliderCardBean> mDatas = new ArrayList<>();

    public MicroSliderAdapter(Context context, CardStyleBean cardStyle) {
        mContext = context;
        mCardStyle = cardStyle;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout card = new FrameLayout(mContext);
        // A width or height of 0 (not configured) leaves that side to its content.
        int width = mCardStyle.getCardWidth() > 0 ? (int) mCardStyle.getCardWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = mCardStyle.getCardHeight() > 0 ? (int) mCardStyle.getCardHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The card is a direct child of the RecyclerView, so it takes RecyclerView.LayoutParams.
        // The float sizes are truncated, not rounded: a width of 300.6 becomes 300 px.
        card.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        // The array is read as left, top, right, bottom and must have at least four entries.
        int[] padding = mCardStyle.getCardPaddingArr();
        card.setPadding(padding[0], padding[1], padding[2], padding[3]);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(mCardStyle.cardRadius);
        card.setBackground(background);
        // Clips the card's children to the outline of the rounded background, so content does not
        // cover the corners.
        card.setClipToOutline(true);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
