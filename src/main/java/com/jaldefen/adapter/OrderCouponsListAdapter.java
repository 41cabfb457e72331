/*
 * Binds a list of Coupons into single-choice rows inside OrderConfirmActivity, each row showing
 * end time, code, description and price beside a RadioButton. Which row is checked lives in the
 * states map, keyed by the position as a string, rather than in the views, because rows are
 * recycled. getView reads that map to set each radio. A radio click rewrites the map, redraws the
 * list and reports the chosen coupon's price and code back to the activity.
 */
package com.jaldefen.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.OrderConfirmActivity;
import com.jaldefen.model.Coupons;

import java.util.HashMap;
import java.util.List;

/**
 * 优惠券适配器
 *
 */
public class OrderCouponsListAdapter extends BaseAdapter {

    /**
     * Kept as the concrete activity type because clicks call its couponsPrice method.
     */
    private OrderConfirmActivity mContext;
    private List<Coupons> mList;
    //用于判断多个RadioButton，存放所有RadioButton按钮的状态--->key为position，Boolean为是否选中
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public OrderCouponsListAdapter(OrderConfirmActivity context, List<Coupons> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("--------------------------adapter:", mList.size() + "");
        OrderCouponViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // as its tag supplies the text views without another lookup.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.order_coupons_item, null);
            holder = new OrderCouponViewHolder();
            holder.textDate = (TextView) convertView.findViewById(R.id.order_coupons_text_endTime);
            holder.textCouponCode = (TextView) convertView.findViewById(R.id.order_coupons_text_couponCode);
            holder.textDescription = (TextView) convertView
                    .findViewById(R.id.order_coupons_text_description);
            holder.theprice = (TextView) convertView.findViewById(R.id.order_coupons_text_theprice);
            convertView.setTag(holder);
        } else {
            holder = (OrderCouponViewHolder) convertView.getTag();
        }
        // The radio is looked up on every call, not just on inflation, and then stored in the
        // holder.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.order_coupons_radiobtn);
        holder.radio = radio;

        Coupons coupons;
        if (mList.size() > 0) {
            coupons = mList.get(position);
            if (coupons != null) {
                holder.textDate.setText(mContext.getString(R.string.coupons_item_endtime_label) + coupons.getEndTime());
                holder.textCouponCode.setText(mContext.getString(R.string.coupons_item_couponsno_label) + coupons.getCouponCode());
                holder.textDescription.setText(coupons.getDescription());
                holder.theprice.setText(coupons.getTheprice() + mContext.getString(R.string.coupons_item_point));
            }
        }
        // With an empty list no rows exist, so any remembered selection is dropped.
        if (mList.size() == 0) {
            states.clear();
        }

        holder.radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the map first leaves only the clicked position recorded, so after
                // notifyDataSetChanged every other row reads as unchecked; clicking row 2, for
                // example, leaves just {"2": true}.
                states.clear();
                for (String key : states.keySet()) {
                    // 重新设置HashMap的值，设置所有radioButton为未选中
                    states.put(key, false);
                }
                // 选中的radioButton设置为选中.
                states.put(String.valueOf(position), radio.isChecked());
                notifyDataSetChanged();
                // The coupon is read from mList at click time, so the list must still hold that
                // position when the click happens.
                mContext.couponsPrice(mList.get(position).getTheprice(), mList.get(position).getCouponCode());
            }
        });
        boolean res;
        // A missing key and a stored false both render unchecked, and the false is then stored so
        // the position gets an entry; only a stored true checks the radio.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);

        } else
            res = true;
        holder.radio.setChecked(res);
        return convertView;
    }

    class OrderCouponViewHolder {
        RadioButton radio;
        TextView textDate;
        TextView textCouponCode;
        TextView textDescription;
        TextView theprice;
    }
}
