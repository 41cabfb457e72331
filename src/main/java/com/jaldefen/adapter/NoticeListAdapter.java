/*
 * Adapts a list of Notice objects to a ListView. Each row inflates notice_item once, caches its
 * two TextViews in a holder stored as the view tag, and fills name and date on every bind.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.Notice;

import java.util.List;

/**
 * 公告列表，每行显示公告内容和时间
 */
public class NoticeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Notice> mList;

	public NoticeListAdapter(Context context, List<Notice> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions, not notice ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.notice_item, null);
			holder = new NoticeViewHolder();
			holder.noticeName = (TextView) convertView
					.findViewById(R.id.notice_item_name);
			holder.noticeDate = (TextView) convertView
					.findViewById(R.id.notice_item_date);
			convertView.setTag(holder);
		} else {
			// Recycled rows always carry a holder, because every inflated row gets one through
			// setTag.
			holder = (NoticeViewHolder) convertView.getTag();
		}
		Notice notice = mList.get(position);
		holder.noticeName.setText(notice.getName());
		holder.noticeDate.setText(notice.getDate());
		return convertView;
	}

	/**
	 * Holds the row's text views so findViewById runs only when a row is first inflated.
	 */
	class NoticeViewHolder {
		TextView noticeName;
		TextView noticeDate;
	}

}
