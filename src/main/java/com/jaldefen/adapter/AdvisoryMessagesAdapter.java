/*
 * Fills list rows with advisory message threads. Each row always shows the user's own message,
 * with a name/date header and the text. The reply part is shown only when the AdvisoryMessage
 * carries both a reply date and reply content. All text comes from the list passed in, and rows
 * reuse their views through a tag-held holder.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.AdvisoryMessage;

import java.util.List;

public class AdvisoryMessagesAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdvisoryMessage> mList;
	
	public AdvisoryMessagesAdapter(Context context, List<AdvisoryMessage> list){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdvisoryViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.advisory_messages_item, null);
			holder = new AdvisoryViewHolder();
			holder.textReciveDate = (TextView) convertView.findViewById(R.id.advisory_text_recive_date);
			holder.textRecive = (TextView) convertView.findViewById(R.id.advisory_text_recive_message);
			holder.textLeaveDate = (TextView) convertView.findViewById(R.id.advisory_text_leave_date);
			holder.textLeave = (TextView) convertView.findViewById(R.id.advisory_text_leave_message);
			convertView.setTag(holder);
		} else {
			holder = (AdvisoryViewHolder) convertView.getTag();
		}
		AdvisoryMessage advisoryMessage = mList.get(position);
		// The reply is shown only when both its date and its content are non-empty. Otherwise both
		// views are hidden. Visibility is set on both branches because a recycled row may still be
		// showing a reply from an earlier item.
		if(!"".equals(advisoryMessage.getReciveMessage().getReciveDate()) && !"".equals(advisoryMessage.getReciveMessage().getReciveContent())){
			holder.textReciveDate.setVisibility(View.VISIBLE);
			holder.textRecive.setVisibility(View.VISIBLE);
			// The reply header is the ke_fu string resource, a slash and the reply date.
			holder.textReciveDate.setText(mContext.getResources().getString(R.string.ke_fu)
					+ "/" +advisoryMessage.getReciveMessage().getReciveDate());
			holder.textRecive.setText(advisoryMessage.getReciveMessage().getReciveContent());
		}else{
			holder.textReciveDate.setVisibility(View.GONE);
			holder.textRecive.setVisibility(View.GONE);
		}
		// The user's header reads as userName, a slash and leaveDate, for example "name/date".
		holder.textLeaveDate.setText(advisoryMessage.getLeaveMessage().getUserName()+ "/" +
				advisoryMessage.getLeaveMessage().getLeaveDate());
		holder.textLeave.setText(advisoryMessage.getLeaveMessage().getLeaveContent());
		
		return convertView;
	}

	class AdvisoryViewHolder {
		TextView textReciveDate;
		TextView textRecive;
		TextView textLeaveDate;
		TextView textLeave;
	}
	
}
