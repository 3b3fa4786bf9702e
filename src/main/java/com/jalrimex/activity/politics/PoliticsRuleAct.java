/*
 * Shows the question-release rules layout and binds its agree and disagree buttons to fields when
 * the screen is created.
 */
package com.jalrimex.activity.politics;

import android.os.Bundle;
import android.widget.Button;

import com.jalrimex.activity.R;
import com.jalrimex.base.BaseActivity;

public class PoliticsRuleAct extends BaseActivity {
	Button mAgree, mDisagree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_ruls_for_questions);
		init();
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that call inflated.
	 */
	private void init(){
		mAgree = (Button) findViewById(R.id.release_rules_for_questions_agree_btn);
		mDisagree = (Button) findViewById(R.id.release_rules_for_questions_disagree_btn);
	}
}
