/*
 * Fills a read-only card screen from a XiTieInfo passed in the launching Intent. Text fields are
 * copied straight into TextViews, photo paths become image views added to a container, and an
 * optional music source is prepared and looped. The MediaPlayer field links onCreate, which
 * creates it only when a music id exists, to onDestroy, which releases it.
 */
package com.jaldefen.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.XiTieInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * 喜帖展示：显示以Serializable "data"传入的喜帖。cardType为"1"时是婚礼喜帖（新郎、新娘），
 * 否则是宝宝宴喜帖（宝宝姓名）；并显示喜帖的照片，播放喜帖的音乐。
 */
public class YiXiTieShowActivity extends BaseActivity {
	/**
	 * Null unless the card has music; kept as a field so onDestroy can release it.
	 */
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.yi_xitie_show_activity);
		// The launching Intent must carry a XiTieInfo under "data", since info is read without a
		// null check.
		XiTieInfo info = (XiTieInfo) getIntent().getSerializableExtra("data");
		TextView namesText = (TextView) findViewById(R.id.xitie_show_names);
		TextView dateLabel = (TextView) findViewById(R.id.xitie_show_date_label);
		if ("1".equals(info.getCardType())) {
			namesText.setText(info.getGroomName() + " & " + info.getBrideName());
			dateLabel.setText(R.string.xt_tv_merry_data);
		} else {
			namesText.setText(info.getBabyName());
			dateLabel.setText(R.string.xt_tv_baby_data);
		}
		((TextView) findViewById(R.id.xitie_show_date)).setText(info.getDate());
		((TextView) findViewById(R.id.xitie_show_hotel)).setText(info.getHotelName());
		((TextView) findViewById(R.id.xitie_show_address)).setText(info.getAddress());
		((TextView) findViewById(R.id.xitie_show_phone)).setText(info.getReceivePhone());
		((TextView) findViewById(R.id.xitie_show_details)).setText(info.getDetails());
		// The card's photos are the uploaded paths, loaded as the other screens load the shop's
		// images; its music plays while the card is shown.
		LinearLayout photos = (LinearLayout) findViewById(R.id.xitie_show_photos);
		if (!TextUtils.isEmpty(info.getImageId())) {
			// The image id holds comma-separated paths, and one ImageView is added per path, so
			// "a,b" yields two stacked full-width photos.
			for (String path : info.getImageId().split(",")) {
				ImageView photo = new ImageView(this);
				photo.setAdjustViewBounds(true);
				photos.addView(photo, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ImageLoader.getInstance().displayImage("http://img.example/" + path, photo);
			}
		}
		if (!TextUtils.isEmpty(info.getMusicId())) {
			player = new MediaPlayer();
			try {
				// setDataSource can throw IOException; the stack trace is then printed and nothing
				// plays.
				player.setDataSource(info.getMusicId());
				player.setLooping(true);
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				// Preparation runs asynchronously so onCreate does not block, and playback starts
				// in onPrepared.
				player.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The player exists only when music was set, hence the null check.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.yi_xitie_show_title);
	}
}
