package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cm.jaldefen.R;
import com.jaldefen.model.ProductPic;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.ProductFlashCache;
import com.jaldefen.view.MyFlashView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品闪图显示
 */
public class ProductFlashActivity extends BaseActivity implements MyFlashView.onItemViewClickListener {
	public static final String TAG = "ProductFlashActivity";
	private MyFlashView myFlashView;
	/**
	 * The first request covers items 1 to 10, both inclusive. Each reply moves the window forward
	 * by the number of items it returned.
	 */
	private int beginNo = 1;
	private int endNo = 10;
	private List<ProductPic> mList = ProductFlashCache.getInstance().getProductPics();
	// True while a page is on its way; reaching the end then asks for nothing, so no range is
	// asked twice.
	private boolean isLoading = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.product_flash_fragment);
		setTitleText(R.string.more_productPics);
		myFlashView = (MyFlashView) findViewById(R.id.my_flash_view);
		// 下一页事件触发
		myFlashView.setOnLoadImageListener(new MyFlashView.onLoadImageListener(){
			@Override
			public void onLoadImage() {
				getProductList();
			}
		});
		myFlashView.setOnItemViewClickListener(this);
		// The view, mList and the cache are one list. It is emptied here, so the wall starts from
		// the first picture and each picture's place on the wall is its place in the list.
		myFlashView.setDataList(mList);
		ProductFlashCache.getInstance().getProductPics().clear();
	}
	
	/**
	 * 图片加载
	 */
	public void getProductList() {
		if (isLoading) {
			return;
		}
		// The big-picture screen appends the pages it loads to the shared list: the wall shows
		// those first, in their places, and asks for the pictures after them.
		if (mList.size() >= beginNo) {
			myFlashView.loadMoreImages(new ArrayList<ProductPic>(
					mList.subList(beginNo - 1, mList.size())));
			beginNo = mList.size() + 1;
			endNo = beginNo + 9;
		}

		final HttpParams params = new HttpParams();// 请求参数
		// 请求方法
		params.setMethod("getGoodsShow");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("beginNo", String.valueOf(beginNo));
			jsonObject.put("endNo", String.valueOf(endNo));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());

		params.setRequestMap(map);
		isLoading = true;
		// 窗体监听请求方法
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				isLoading = false;
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					try {
						JSONObject json = new JSONObject(result.getResponse());
						JSONObject values = json.getJSONObject("values");
						JSONArray array = values.getJSONArray("pictureList");
						if(array.length() != 0) {
							// 判断当前获取的图片大小，如果大小 == 10 则重置下一次获取的值区间段
							if (array.length() == 10) {
								beginNo += 10;
								endNo += 10;
								// 其他情况确定下一次获取的值区间段
							} else {
								beginNo += array.length();
								endNo += array.length();
							}
						}
						Log.i("@@@@@@@@@@@", result.getResponse());
						List<ProductPic> currentList = new ArrayList<ProductPic>();
						for (int i = 0; i < array.length(); i++) {
							ProductPic photo = new ProductPic();
							photo.setId(array.getJSONObject(i).getString("id"));
							photo.setImageName(array.getJSONObject(i).getString("imageName"));
							photo.setDescription(array.getJSONObject(i).getString("description"));
							photo.setImageAddress(array.getJSONObject(i).getString("imageAddress"));
							photo.setThumb(array.getJSONObject(i).getString("thumb"));
							photo.setWidth(array.getJSONObject(i).getString("width"));
							photo.setHeight(array.getJSONObject(i).getString("height"));
							
							currentList.add(photo);
							// mList gathers every loaded picture for the big-picture screen. The
							// view only gets this batch, through loadMoreImages.
							mList.add(photo);
						}
						myFlashView.loadMoreImages(currentList);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(result.getMsg());
				}
			}
		});
		// 执行
		task.execute(params);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemViewClick(int current) {
		Intent intent = new Intent(this, ProductBigPicsActivity.class);
		// ProductBigPicsActivity uses this index to pick its starting page in the shared list. It
		// must match the picture's position in that list.
		intent.putExtra("image_position", current);
		startActivityForResult(intent, 0);
	}
}
