/*
 * Offers three game entry buttons; each click builds one Intent for GameActivity carrying that
 * button's game type and page address, then opens it with a slide transition.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cm.jaldefen.R;
import com.jaldefen.utils.CMHBConstants;

/**
 * 游戏入口：大转盘、刮刮卡、掷骰子，各自以"gameType"和"gameUrl"打开GameActivity。
 * gameType与GameActivity的标题对应：1为大转盘，0为刮刮卡，2为掷骰子。
 */
public class YiGameActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.yi_game_activity);
		findViewById(R.id.yi_game_dazhuanpan).setOnClickListener(this);
		findViewById(R.id.yi_game_guaguaka).setOnClickListener(this);
		findViewById(R.id.yi_game_touzi).setOnClickListener(this);
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.yi_game_title);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GameActivity.class);
		// Each button maps to a fixed gameType number plus its own page constant; for example,
		// tapping the scratch-card button sends gameType 0 with GUAGUAKA_URL.
		switch (v.getId()) {
		case R.id.yi_game_dazhuanpan:
			intent.putExtra("gameType", 1);
			intent.putExtra("gameUrl", CMHBConstants.DAZHUANPAN_URL);
			break;
		case R.id.yi_game_guaguaka:
			intent.putExtra("gameType", 0);
			intent.putExtra("gameUrl", CMHBConstants.GUAGUAKA_URL);
			break;
		case R.id.yi_game_touzi:
			intent.putExtra("gameType", 2);
			intent.putExtra("gameUrl", CMHBConstants.TOUZHI_URL);
			break;
		default:
			// Any other view id returns before startActivity, so an unmatched click opens nothing.
			return;
		}
		startActivity(intent);
		// Called right after startActivity so the new screen slides in from the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
