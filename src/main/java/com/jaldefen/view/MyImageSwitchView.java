/*
 * Fills the switch view with advertisement images fetched from the server. setImageLoader sends a
 * getAdd request; on an OK reply it parses values.addList, adds one placeholder child per advert
 * with a click handler, loads each advert's image into the matching child and starts auto-advance,
 * then notifies the dots listener and forces a relayout. Tapping an advert first reports the tap
 * with an addClick request and, on success, opens the movement screen with the advert's ids, name
 * and image address.
 */
package com.jaldefen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.MovementActivity;
import com.jaldefen.model.Advert;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最上方的图片轮播插件
 * 
 */
public class MyImageSwitchView extends MySwitchView {
	/**
	 * Filled in reply order, so index i matches child i when the view started with no children;
	 * getAct reads it by that index.
	 */
	private List<Advert> actList;
	private MyImageSwitchView myImageSwitchView = this;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;

	public MyImageSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
	}

	public void setImageLoader(final Activity activity,
			final OnDotsLayoutListener onDotsLayoutListener) {
		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("getAdd");
		// The getAdd request carries an empty body string passed through the shared request
		// assembler.
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest("");
		httpParams.setRequestMap(map);
		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task,
					TaskResult result) {
				boolean isok = result.getStatus()
						.equals(TaskResultStatus.OK);
				// A non-OK result is ignored silently, and malformed JSON only prints its stack
				// trace, leaving actList and the children as they were at that point.
				try {
					if (isok) {
						JSONArray jsonarray = new JSONObject(result
								.getResponse()).getJSONObject("values")
								.getJSONArray("addList");
						Log.i("@@@@@@@@@@", result.getResponse());
						actList = new ArrayList<Advert>();
						for (int i = 0; i < jsonarray.length(); i++) {
							final Advert act = new Advert();
							JSONObject itemObject = jsonarray.getJSONObject(i);
							act.setActId(itemObject.getString("actId"));
							act.setActName(itemObject.getString("actName"));
							act.setImageAddress(itemObject
									.getString("imageAddress"));
							act.setAdId(itemObject.getString("adId"));
							// The child is appended before getChildAt(i) is read below, so child i
							// exists; it matches this advert only if the view had no children
							// before the reply.
							addImagesView(getContext(), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									HttpParams hparams = new HttpParams();
									hparams.setMethod("addClick");
									JSONObject jsonObject = new JSONObject();

									try {
										// If adId cannot be put, the request goes out with an
										// empty JSON object.
										jsonObject.put("adId", act.getAdId());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Map<String, String> map = CMHBUtils.getInstance()
											.assembleRequest(jsonObject.toString());
									hparams.setRequestMap(map);
									BaseHttpTask httpTask = new BaseHttpTask(
											new BaseHttpTaskListener() {

												@Override
												public void onPreExecute(
														BaseHttpTask task) {
												}

												@Override
												public void onPostExecute(
														BaseHttpTask task,
														TaskResult result) {
													// Any exception while opening the screen or showing
													// the message is swallowed.
													try {
														// On OK the movement screen opens with a slide
														// transition; otherwise the server's message is
														// shown as a short toast.
														if (result.getStatus() == TaskResultStatus.OK) {
															Intent intent = new Intent(
																	activity,
																	MovementActivity.class);
															intent.putExtra(
																"adId", act.getAdId());
															intent.putExtra("actId",
																act.getActId());
															intent.putExtra("actName",
																act.getActName());
															intent.putExtra("actUrl",
																act.getImageAddress());
															activity.startActivity(intent);
															activity.overridePendingTransition(
																	R.anim.slide_right_in,
																	R.anim.slide_left_out);
														} else {
															Toast.makeText(
																	activity,
																	result.getMsg(),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} catch (Exception e) {
													}
												}
											});
									httpTask.execute(hparams);
								}
							});
							actList.add(act);
							ImageView imageView = (ImageView) myImageSwitchView
									.getChildAt(i);
							imageLoader.displayImage(
									"http://images.example/"
											+ act.getImageAddress(), imageView,
									options);
							// Called once per advert; each call restarts the single auto-advance
							// runnable, and while only one child exists it does nothing because
							// startAutoNext needs at least two.
							startAutoNext();
						}
						// onDotsLayoutListener is called without a null check, so callers must
						// pass one.
						onDotsLayoutListener.onRefreshDotsLayout();
						// Forces a relayout so the new children are positioned even though the
						// bounds did not change.
						refreshLayout();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		httpTask.execute(httpParams);
	}

	/**
	 * Returns null before the reply has been parsed or for an index past the list; a negative
	 * index throws.
	 */
	public Advert getAct(int currentImage) {
		if (actList != null && actList.size() > currentImage)
			return actList.get(currentImage);
		else
			return null;
	}

	public interface OnDotsLayoutListener {
		public void onRefreshDotsLayout();
	}
}
