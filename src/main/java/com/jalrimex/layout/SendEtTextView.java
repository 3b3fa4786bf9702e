package com.jalrimex.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalrimex.activity.R;

/**
 * The quick reply bar: an input with a send button. openEtComment shows it with the keyboard; the
 * screen hides it again and handles the send through setSubmitCallback.
 */
public class SendEtTextView extends LinearLayout {
    private final EditText mEtReply;
    private final ImageButton mPostReplyIb;

    public SendEtTextView(Context context) {
        this(context, null);
    }

    public SendEtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        inflate(context, R.layout.view_send_et_text, this);
        mEtReply = (EditText) findViewById(R.id.send_et_reply);
        mPostReplyIb = (ImageButton) findViewById(R.id.send_et_submit);
    }

    public String getEtContent() {
        return mEtReply.getText().toString();
    }

    public void setEtContent(String content) {
        mEtReply.setText(content);
    }

    /**
     * Shows the bar, focuses the input and opens the keyboard.
     */
    public void openEtComment() {
        setVisibility(View.VISIBLE);
        mEtReply.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtReply, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public ImageButton getPostReplyIb() {
        return mPostReplyIb;
    }

    public EditText getmEtReply() {
        return mEtReply;
    }

    public void setSubmitCallback(View.OnClickListener listener) {
        mPostReplyIb.setOnClickListener(listener);
    }
}
