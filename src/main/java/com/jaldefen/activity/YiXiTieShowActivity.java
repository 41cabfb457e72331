package com.jaldefen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.XiTieInfo;

/**
 * 喜帖展示：显示以Serializable "data"传入的喜帖。cardType为"1"时是婚礼喜帖（新郎、新娘），
 * 否则是宝宝宴喜帖（宝宝姓名）。
 */
public class YiXiTieShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.yi_xitie_show_activity);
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
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.yi_xitie_show_title);
	}
}
