/*
 * Shows a list of orders with time, paid amount, goods count, order number, status text and up to
 * two thumbnails in recycled rows. When type is 0, the status code picks the state of the action
 * button: "0" shows a pay button with empty status text, "1" shows the delivery-coupon button with
 * the status name, and "2" or "3" hide the button and show the name. Tapping the button on a
 * status "0" order opens OrderCreateActivity and finishes the current activity. Any other status
 * opens MyDeliveryJuanActivity. Both paths pass the order id and use slide animations.
 */
package com.jaldefen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.MyDeliveryJuanActivity;
import com.jaldefen.activity.OrderCreateActivity;
import com.jaldefen.model.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private List<Order> mList;
	/**
	 * Only the value 0 turns on the status-code branch. With other values, the button and status
	 * text keep whatever the layout or the row's previous binding left.
	 */
	private int type;
	private Activity activity;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;


	public OrderAdapter(Activity activity, List<Order> list, int type) {
		mList = list;
		this.type = type;
		this.activity = activity;

		 options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.empty_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		 imageLoader =ImageLoader.getInstance();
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
		MyOrderHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.my_order_list, null);
			holder = new MyOrderHolder();
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.my_handling_order_time);
			holder.orderPayMoney = (TextView) convertView
					.findViewById(R.id.my_handling_order_price);
			holder.orderGoodsNum = (TextView) convertView
					.findViewById(R.id.my_handling_order_goodsNum);
			holder.orderNo = (TextView) convertView
					.findViewById(R.id.my_handling_order_no);
			holder.conditionBtn = (ImageButton) convertView
					.findViewById(R.id.my_order_conditonBtn);
			holder.firstGoodsPic = (ImageView) convertView
					.findViewById(R.id.first_goods_pic);
			holder.secGoodsPic = (ImageView) convertView
					.findViewById(R.id.second_goods_pic);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.handling_order_status);

			convertView.setTag(holder);
		} else {
			holder = (MyOrderHolder) convertView.getTag();
		}
		final Order order = mList.get(position);
		holder.orderTime.setText(order.getOrderTime());
		holder.orderPayMoney.setText(order.getOrderPayMoney());
		// A count of 3 is shown as "共3件商品".
		holder.orderGoodsNum.setText("共" + order.getOrderGoodsNum() + "件商品");
		holder.orderNo.setText(order.getOrderSn());
		// Keeping the ImageButton non-focusable stops it from taking focus from the list row, so
		// row clicks still reach the list.
		holder.conditionBtn.setFocusable(false);
		if (type == 0) {
			// The constant is compared on the left, so a null status code matches no branch
			// instead of throwing. Null or unknown codes leave the button and status as they were.
			if ("0".equals(order.getStatusCode())) {
				holder.conditionBtn.setVisibility(View.VISIBLE);
				holder.conditionBtn.setImageResource(R.drawable.pay_moment);
				holder.orderStatus.setText("");
			} else if ("1".equals(order.getStatusCode())) {
				holder.conditionBtn.setVisibility(View.VISIBLE);
				holder.conditionBtn
						.setImageResource(R.drawable.my_delivery_juan);
				holder.orderStatus.setText(order.getStatusName());
			} else if ("2".equals(order.getStatusCode())) {
				holder.conditionBtn.setVisibility(View.GONE);
				holder.orderStatus.setText(order.getStatusName());
			} else if ("3".equals(order.getStatusCode())) {
				holder.conditionBtn.setVisibility(View.GONE);
				holder.orderStatus.setText(order.getStatusName());
			}
			
		}
		// At most two thumbnails are loaded. The second one loads only when the list holds more
		// than one entry. A recycled row first drops the pictures of the order it showed before.
		imageLoader.cancelDisplayTask(holder.firstGoodsPic);
		imageLoader.cancelDisplayTask(holder.secGoodsPic);
		holder.firstGoodsPic.setImageDrawable(null);
		holder.secGoodsPic.setImageDrawable(null);
		// A null or empty thumbnail list leaves both pictures blank after the clearing above.
		if(order.getThumbList()!=null&&order.getThumbList().size()>0){
			imageLoader.displayImage("http://img.example/"+order.getThumbList().get(0), holder.firstGoodsPic, options);
			if(order.getThumbList().size()>1)
			imageLoader.displayImage("http://img.example/"+order.getThumbList().get(1), holder.secGoodsPic, options);
		}
		
		
		// The listener is replaced on every bind and captures the final order, so a recycled row
		// acts on the order it shows.
		holder.conditionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// finish() removes this screen from the back stack after the order settlement
				// screen is started. The delivery-coupon path leaves it open.
				if ("0".equals(order.getStatusCode())) {
					// 跳转的订单结算中心
					intent.setClass(activity, OrderCreateActivity.class);
					intent.putExtra("orderId", order.getOrderId());
					activity.startActivity(intent);
					// Called straight after startActivity so the slide animations apply to this
					// transition.
					activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					activity.finish();
				} else {
					intent.setClass(activity, MyDeliveryJuanActivity.class);
					intent.putExtra("orderId", order.getOrderId());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}

			}

		});

		return convertView;
	}

	/**
	 * Row widgets are cached once per inflated view and reached again through getTag.
	 */
	class MyOrderHolder {
		TextView orderTime;
		TextView orderPayMoney;
		TextView orderGoodsNum;
		TextView orderNo;
		ImageButton conditionBtn;
		ImageView firstGoodsPic;
		ImageView secGoodsPic;
		TextView orderStatus;
	}

}
