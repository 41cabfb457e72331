/*
 * Adapts the shopping cart list, showing each item's name, price, spec, image, quantity field and
 * choose checkbox. Ticking a checkbox writes the choice into that Goods and asks ShopCartFragment
 * to recompute the total. Tapping the quantity field opens a dialog with plus and minus buttons
 * that keeps the value between 1 and 9999. Confirming the dialog sends setGoodsNum to the server.
 * The row's field, the Goods quantity and the fragment total change only after an OK reply.
 */
package com.jaldefen.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.BaseActivity;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.fragment.ShopCartFragment;
import com.jaldefen.model.Goods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartsGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Goods> mlist;
	private boolean[] checks;

	private ShopCartFragment fragment;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	
	public CartsGoodsAdapter(Context mContext, List<Goods> mlist, ShopCartFragment fragment) {
		super();
		this.mContext = mContext;
		this.mlist = mlist;
		this.fragment = fragment;

		// A missing or failed image shows empty_photo. Images are cached in memory and on disk and
		// decoded as RGB_565, which uses 2 bytes per pixel where ARGB_8888 uses 4.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();

	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CartsGoodsHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.carts_shop_list, null);
			holder = new CartsGoodsHolder();
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.carts_shop_product_data_txt);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.carts_shop_product_price);
			holder.goodsStandard = (TextView) convertView
					.findViewById(R.id.carts_shop_product_standard);//规格
			holder.goodsPic = (ImageView) convertView
					.findViewById(R.id.carts_goods_list_img);
			holder.goodsNum = (EditText) convertView
					.findViewById(R.id.shop_num_carts);
			holder.isChoose = (CheckBox) convertView
					.findViewById(R.id.carts_goods_ischoose);
			convertView.setTag(holder);
		} else {
			holder = (CartsGoodsHolder) convertView.getTag();
		}
		final CartsGoodsHolder clickHolder = holder;
		// Both listeners are replaced on every bind so that they capture this row's position
		// rather than the position of the row the recycled view held before.
		clickHolder.goodsNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showDialog(clickHolder.goodsNum,position);
			}
		});
		
		// This listener must be set before setChecked below. Otherwise, when a recycled view's
		// checkbox changed state, the old listener would write this row's value into the previous
		// row's Goods.
		holder.isChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mlist.get(position).setIsChoose(isChecked);
				fragment.calculateTotalMoney();
			}
		}) ;
		if (mlist.size() > 0) {
			Goods goods = mlist.get(position);
			//给item赋值
			holder.goodsName.setText(goods.getGoodsName());
			holder.goodsPrice.setText(goods.getPrice()); 
			holder.goodsStandard.setText(goods.getProductStandard());//规格
			holder.goodsNum.setText(goods.getGoodsNum());
			
			// The image URL is a fixed host prefix followed by the item's image address.
			imageLoader.displayImage("http://images.example/"
					+ goods.getImageAddress(), holder.goodsPic, options);
			//返回状态；
			holder.isChoose.setChecked(mlist.get(position).getIsChoose());
		}
		return convertView;
	}
	
	@SuppressLint("InflateParams")
	private void showDialog(final EditText v,final int position){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.show_addnum_dialog,null);
		
		final ImageButton addBtn = (ImageButton) dialogView.findViewById(R.id.dialog_add_good_num);
		final ImageButton reduceBtn = (ImageButton)dialogView.findViewById(R.id.dialog_reduce_good_num);
		final EditText buynum = (EditText)dialogView.findViewById(R.id.dialog_goods_buyNum);
		final LinearLayout layout = (LinearLayout)dialogView.findViewById(R.id.shop_num_dialog_layout);
		
		// The dialog starts from the text currently shown in the row's quantity field.
		buynum.setText(v.getText().toString());
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				reduceBtn.setEnabled(true);
				// An empty field counts as 0, so plus gives 1. A value of 9999 or more stays at
				// 9999, for example 9998 becomes 9999 and 9999 stays 9999.
				Integer goodsNum = 0;
				if(!buynum.getText().toString().equals("")){
					goodsNum = Integer.parseInt(buynum.getText().toString());
				}
				if(goodsNum>=9999){
					buynum.setText("9999");
				}else{
					int num = goodsNum+1;
					buynum.setText(String.valueOf(num));
				}
			}
		});
		/*** 点击layout后EditText失去焦点 ***/
		layout.setOnTouchListener(new View.OnTouchListener() {
					
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the dialog's layout moves focus onto it so the EditText loses
						// focus. Returning false lets the touch keep dispatching.
						layout.setFocusable(true);
						layout.setFocusableInTouchMode(true);
						layout.requestFocus();
						return false;
					}
		});
		
		/*** 购买数量监听事件 ***/
		buynum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Normalizing happens only when StringUtils.isFloathString returns 0. An empty
				// field or "0" becomes "1", text longer than four characters keeps its first four
				// ("12345" becomes "1234"), and values above 9999 become 9999. Each setText here
				// re-enters this watcher, which stops once the text no longer changes.
				if(StringUtils.isFloathString(s.toString())==0){
					if(buynum.getText().toString().equals("")||buynum.getText().toString().equals("0")){
						buynum.setText("1");
					}
					String num = buynum.getText().toString();
					if(num.length()>4){
						buynum.setText(num.substring(0, 4));
					}
					Integer goodsNum = Integer.parseInt(buynum.getText().toString());
					if(goodsNum>9999){
						buynum.setText("9999");
					}
					// Minus is disabled only at exactly 1, so the quantity cannot be lowered below
					// the minimum from here.
					if(Integer.parseInt(buynum.getText().toString())!=1){
						reduceBtn.setEnabled(true);
					}else{
						reduceBtn.setEnabled(false);
					}
				}
			}
		});
		
		reduceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				EditText buynum = (EditText) dialogView.findViewById(R.id.dialog_goods_buyNum);
				// At 1 this yields 0. The field is then left unchanged, minus is disabled and a
				// toast is shown, so the quantity never drops below 1.
				int buyNumReduce = Integer.parseInt(buynum.getText().toString())-1;
				if(buyNumReduce <= 0){
					reduceBtn.setEnabled(false);
					Toast.makeText(mContext, "该物件的购买数量不能为为0件", Toast.LENGTH_SHORT).show();
				}else{
					buynum.setText(String.valueOf(buyNumReduce));
				}
				
			}
		});
		builder.setView(dialogView);
		// The button labelled "取消" only dismisses. The one labelled "确定" below is the one that
		// sends the quantity.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				// An empty or "0" quantity is sent as "1".
				if(buynum.getText().toString().equals("")||buynum.getText().toString().equals("0")){
					buynum.setText("1");
				}
				// The row's field v is passed along but is only rewritten after the server accepts
				// the new quantity.
				setGoodsNum(position,buynum.getText().toString(),v);
			}
		});
		builder.create().show();
	}
	
	private void setGoodsNum(final int position, final String num,final EditText v){
		HttpParams params = new HttpParams();
		params.setMethod("setGoodsNum");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		// With no user id a re-login toast is shown and no request is sent.
		if(StringUtils.isEmpty(userId)){
			Toast.makeText(mContext, "请重新登录", Toast.LENGTH_LONG).show();
		}else{
			try {
				jsonObject.put("userId", userId);
				// The body holds the user id, the row's goodsId and the new quantity as a string.
				jsonObject.put("goodsId", mlist.get(position).getGoodsId());
				jsonObject.put("goodsNumber", num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
				
				@Override
				public void onPreExecute(BaseHttpTask task) {
					
				}
				
				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try{
						// On OK, the row's field and the Goods quantity are set to num and the
						// fragment total is recomputed. Otherwise the message is shown through a
						// cast to BaseActivity, so mContext must be a BaseActivity for that path.
						if(result.getStatus() == TaskResultStatus.OK){
							v.setText(num);
							mlist.get(position).setGoodsNum(num);
							fragment.calculateTotalMoney();
						}else{
							((BaseActivity)mContext).showToast(result.getMsg());
						}
					}catch(Exception e){
						return;
					}
				}
			});
			httpTask.execute(params);
		}
	}
	
	
	private class CartsGoodsHolder {
		TextView goodsName;
		TextView goodsPrice;
		TextView goodsStandard; //规格
		EditText goodsNum;
		ImageView goodsPic;
		CheckBox isChoose;
	}
}
