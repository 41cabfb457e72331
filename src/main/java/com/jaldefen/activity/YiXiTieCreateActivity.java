/*
 * Builds a wedding or baby invitation card from a form and submits it to the server. Two tab
 * images switch between the bride-and-groom fields and the baby field. Seven photo slots each open
 * the gallery, show the chosen image and upload it at once on a worker thread, keeping the
 * returned server path by slot. A song list is fetched into the spinner when the screen opens.
 * Pressing create checks the fields in order, joins the uploaded paths, sends a setInvitation
 * request, and on success opens YiXiTieShowActivity with the filled XiTieInfo and closes this
 * screen.
 */
package com.jaldefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cm.jaldefen.R;
import com.jaldefen.model.Music;
import com.jaldefen.model.XiTieInfo;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜帖制作
 */
public class YiXiTieCreateActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private ImageView mImgCreate;

	private ImageView mImgAdd1;
	private ImageView mImgAdd2;
	private ImageView mImgAdd3;
	private ImageView mImgAdd4;
	private ImageView mImgAdd5;
	private ImageView mImgAdd6;
	private ImageView mImgAdd7;
	private ImageView mImgTab1;
	private ImageView mImgTab2;
	private ImageView mImgDate;
	private LinearLayout mLlBaby;
	private LinearLayout mLlMan;
	private LinearLayout mLlWoMan;
	private TextView mTvDate;
	private Spinner mSpinner;
	private EditText mEtMan;
	private EditText mEtWoMan;
	private EditText mEtBaby;
	private EditText mEtDate;
	private EditText mEtAddress;
	private EditText mEtHotel;
	private EditText mEtSay;
	private EditText mEtTel;
	/**
	 * Content URI string picked for each of the seven slots, indexed 0 to 6 in the same order as
	 * mImgAdd1 to mImgAdd7.
	 */
	private String[] mImgPath;
	/**
	 * Server path returned for each slot's upload; a non-empty entry is what marks a slot as
	 * filled, both for joining in createXitie and for the delete prompt in checkImg.
	 */
	private String[] mImgIds;

	private ArrayAdapter<Music> mMusicAdapter;

	/**
	 * Backs mMusicAdapter directly, so the song reply clears and refills this same list rather
	 * than replacing it.
	 */
	private List<Music> mMusics;
	private Dialog mDateDialog;

	/**
	 * Comma-joined server paths of the filled slots, rebuilt for each create attempt and sent as
	 * imageFileAddress.
	 */
	private String mImgIdsStr;

	public OnekeyShare oks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_yixitiecreate);
		context = this;
		// initView must run first, because changeTab and the spinner adapter in initData use the
		// views it looks up.
		initView();
		initData();
	}

	private void initView() {

		mImgCreate = (ImageView) findViewById(R.id.img_create);
		mImgCreate.setOnClickListener(this);
		mImgTab1 = (ImageView) findViewById(R.id.img_tab1);
		mImgTab1.setOnClickListener(this);
		mImgDate = (ImageView) findViewById(R.id.img_data);
		mImgDate.setOnClickListener(this);
		mImgTab2 = (ImageView) findViewById(R.id.img_tab2);
		mImgTab2.setOnClickListener(this);
		mSpinner = (Spinner) findViewById(R.id.sp_music);
		// One listener serves all seven slots and maps each view id to slot index 0 to 6 for
		// checkImg.
		View.OnClickListener pictureSelectListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.img_add1:
					checkImg(0);
					break;
				case R.id.img_add2:
					checkImg(1);
					break;
				case R.id.img_add3:
					checkImg(2);
					break;
				case R.id.img_add4:
					checkImg(3);
					break;
				case R.id.img_add5:
					checkImg(4);
					break;
				case R.id.img_add6:
					checkImg(5);
					break;
				case R.id.img_add7:
					checkImg(6);
					break;

				default:
					checkImg(1);
					break;
				}
			}
		};
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Each slot is a square one seventh of the screen width, less a margin on each side; with
		// a 1080 px display and a 30 px margin, (1080 - 60) / 7 gives 145 px after integer
		// division.
		int width = (wm.getDefaultDisplay().getWidth() - getResources()
				.getDimensionPixelSize(R.dimen.activity_xt_margin_10) * 2) / 7;
		// The one params object is shared by all seven slot views, so they all get the same size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width);
		mImgAdd1 = (ImageView) findViewById(R.id.img_add1);
		mImgAdd1.setLayoutParams(params);
		mImgAdd1.setOnClickListener(pictureSelectListener);
		mImgAdd2 = (ImageView) findViewById(R.id.img_add2);
		mImgAdd2.setLayoutParams(params);
		mImgAdd2.setOnClickListener(pictureSelectListener);
		mImgAdd3 = (ImageView) findViewById(R.id.img_add3);
		mImgAdd3.setLayoutParams(params);
		mImgAdd3.setOnClickListener(pictureSelectListener);
		mImgAdd4 = (ImageView) findViewById(R.id.img_add4);
		mImgAdd4.setLayoutParams(params);
		mImgAdd4.setOnClickListener(pictureSelectListener);
		mImgAdd5 = (ImageView) findViewById(R.id.img_add5);
		mImgAdd5.setLayoutParams(params);
		mImgAdd5.setOnClickListener(pictureSelectListener);
		mImgAdd6 = (ImageView) findViewById(R.id.img_add6);
		mImgAdd6.setLayoutParams(params);
		mImgAdd6.setOnClickListener(pictureSelectListener);
		mImgAdd7 = (ImageView) findViewById(R.id.img_add7);
		mImgAdd7.setLayoutParams(params);
		mImgAdd7.setOnClickListener(pictureSelectListener);
		mLlBaby = (LinearLayout) findViewById(R.id.ll_baby);
		mLlWoMan = (LinearLayout) findViewById(R.id.ll_woman);
		mLlMan = (LinearLayout) findViewById(R.id.ll_man);
		mTvDate = (TextView) findViewById(R.id.tv_data);
		mEtMan = (EditText) findViewById(R.id.et_man);
		mEtWoMan = (EditText) findViewById(R.id.et_woman);
		mEtBaby = (EditText) findViewById(R.id.et_baby);
		mEtSay = (EditText) findViewById(R.id.et_say);
		mEtDate = (EditText) findViewById(R.id.et_data);
		mEtAddress = (EditText) findViewById(R.id.et_adress);
		mEtHotel = (EditText) findViewById(R.id.et_hotel);
		mEtTel = (EditText) findViewById(R.id.et_tel);
		Calendar c = Calendar.getInstance();
		// The picker opens on today's year, month and day from the Calendar above; it is only
		// shown from the date icon or from a failed date check.
		mDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, hence the + 1, and no zero padding is added, so year
				// Y with monthOfYear 2 and day 5 becomes "Y-3-5".
				mEtDate.setText(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	private void initData() {

		// Neither tab is selected yet at this point, so the guard in changeTab passes and the
		// wedding form is set up.
		changeTab(0);
		mMusics = new ArrayList<Music>();
		initMusic();
		mMusicAdapter = new ArrayAdapter<Music>(this,
				android.R.layout.simple_spinner_item, mMusics);
		mSpinner.setAdapter(mMusicAdapter);
		// Both arrays have seven entries, one per slot, and stay null until a slot is picked or
		// uploaded.
		mImgPath = new String[7];
		mImgIds = new String[7];
	}

	/**
	 * 
	 * 0为婚礼，1为宝宝
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Returns early when the tapped tab is already active, so tapping it again keeps what was
		// typed; a real switch sets the date label, shows only the matching name rows and clears
		// every text field, including the shared ones.
		if (index == 0) {
			if (mImgTab1.isSelected())
				return;
			mTvDate.setText(getResources().getString(R.string.xt_tv_merry_data));
			mImgTab1.setSelected(true);
			mImgTab2.setSelected(false);
			mLlBaby.setVisibility(View.GONE);
			mLlMan.setVisibility(View.VISIBLE);
			mLlWoMan.setVisibility(View.VISIBLE);
			mEtMan.setFocusable(true);

		} else {
			if (mImgTab2.isSelected())
				return;
			mTvDate.setText(getResources().getString(R.string.xt_tv_baby_data));
			mImgTab1.setSelected(false);
			mImgTab2.setSelected(true);
			mLlBaby.setVisibility(View.VISIBLE);
			mLlMan.setVisibility(View.GONE);
			mLlWoMan.setVisibility(View.GONE);
			mEtBaby.setFocusable(true);
		}
		mEtMan.setText("");
		mEtWoMan.setText("");
		mEtBaby.setText("");
		mEtSay.setText("");
		mEtDate.setText("");
		mEtAddress.setText("");
		mEtHotel.setText("");
		mEtTel.setText("");
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.yi_xitie_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tab1:
			changeTab(0);
			break;
		case R.id.img_tab2:
			changeTab(1);
			break;
		case R.id.img_data:
			mDateDialog.show();
			break;
		case R.id.img_create:
			checkXiTieMessage();
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("unused")
	private void checkXiTieMessage() {
		// Card type "1" means wedding and "2" means baby, the same codes that createXitie puts in
		// the JSON "type" field.
		final XiTieInfo info = new XiTieInfo();
		if (mImgTab1.isSelected())
			info.setCardType("1");
		else
			info.setCardType("2");
		// The checks run in this order and only the first empty field is reported; the focusable
		// flags are set again before requestFocus so the field can take focus and bring up typing
		// there.
		if (mImgTab1.isSelected() && TextUtils.isEmpty(mEtMan.getText())) {
			Toast.makeText(context, "请填写新郎姓名！", Toast.LENGTH_LONG).show();
			mEtMan.setFocusable(true);
			mEtMan.setFocusableInTouchMode(true);
			mEtMan.requestFocus();
		} else if (mImgTab1.isSelected() && TextUtils.isEmpty(mEtWoMan.getText())) {
			Toast.makeText(context, "请填写新娘姓名！", Toast.LENGTH_LONG).show();
			mEtWoMan.setFocusable(true);
			mEtWoMan.setFocusableInTouchMode(true);
			mEtWoMan.requestFocus();
		} else if (mImgTab2.isSelected() && TextUtils.isEmpty(mEtBaby.getText())) {
			Toast.makeText(context, "请填写宝宝姓名！", Toast.LENGTH_LONG).show();
			mEtBaby.setFocusable(true);
			mEtBaby.setFocusableInTouchMode(true);
			mEtBaby.requestFocus();
		} else if (TextUtils.isEmpty(mEtSay.getText())) {
			Toast.makeText(context, "请填写想要表达的内容！", Toast.LENGTH_LONG).show();
			mEtSay.setFocusable(true);
			mEtSay.setFocusableInTouchMode(true);
			mEtSay.requestFocus();
		} else if (TextUtils.isEmpty(mEtDate.getText())) {
			Toast.makeText(context, "请选择日期！", Toast.LENGTH_LONG).show();
			mDateDialog.show();
		} else if (TextUtils.isEmpty(mEtAddress.getText())) {
			Toast.makeText(context, "请填写地址信息！", Toast.LENGTH_LONG).show();
			mEtAddress.setFocusable(true);
			mEtAddress.setFocusableInTouchMode(true);
			mEtAddress.requestFocus();
		} else if (TextUtils.isEmpty(mEtHotel.getText())) {
			Toast.makeText(context, "请填写酒店名字！", Toast.LENGTH_LONG).show();
			mEtHotel.setFocusable(true);
			mEtHotel.setFocusableInTouchMode(true);
			mEtHotel.requestFocus();
		} else if (TextUtils.isEmpty(mEtTel.getText())) {
			Toast.makeText(context, "请填写接待电话", Toast.LENGTH_LONG).show();
			mEtTel.setFocusable(true);
			mEtTel.setFocusableInTouchMode(true);
			mEtTel.requestFocus();
		} else {
			// Each attempt joins the ids of the photos the slots hold now.
			mImgIdsStr = null;
			createXitie(info);
		}
	}

	private void createXitie(final XiTieInfo info) {
		// Joins the non-empty upload ids in slot order, separated by commas, onto the current
		// value of mImgIdsStr. If that starts empty and slots 0 and 2 hold "a" and "c", the
		// result is "a,c".
		for (String str : mImgIds) {
			if (!TextUtils.isEmpty(str)) {
				if (!TextUtils.isEmpty(mImgIdsStr))
					str = mImgIdsStr + "," + str;
				mImgIdsStr = str;
			}
		}
		// With no uploaded photos mImgIdsStr stays null, so the info gets null and org.json's put
		// with a null value leaves imageFileAddress out of the request.
		info.setImageId(mImgIdsStr);
		JSONObject jsonObject = new JSONObject();
		try {
			// The JSON request and the XiTieInfo passed to the show screen are filled side by side
			// from the same field texts.
			if (mImgTab1.isSelected()) {
				jsonObject.put("type", "1");
				info.setGroomName(mEtMan.getText().toString());
				info.setBrideName(mEtWoMan.getText().toString());
				jsonObject.put("groomName", mEtMan.getText().toString());
				jsonObject.put("brideName", mEtWoMan.getText().toString());
			} else {
				jsonObject.put("type", "2");
				jsonObject.put("babyName", mEtBaby.getText().toString());
				info.setBabyName(mEtBaby.getText().toString());
			}
			// A current user must be set on the application here, since its id is read without a
			// check and sent with the card.
			jsonObject.put("userId", MyApplication.getAppContext().getCurrentUser()
					.getUserId());
			jsonObject.put("address", mEtAddress.getText().toString());
			info.setAddress(mEtAddress.getText().toString());
			jsonObject.put("date", mEtDate.getText().toString());
			info.setDate(mEtDate.getText().toString());
			jsonObject.put("details", mEtSay.getText().toString());
			info.setDetails(mEtSay.getText().toString());
			jsonObject.put("hotelName", mEtHotel.getText().toString());
			info.setHotelName(mEtHotel.getText().toString());
			jsonObject.put("imageFileAddress", mImgIdsStr);
			// With no song loaded the selected position is -1, and the card is made without music.
			String song = mSpinner.getSelectedItemPosition() < 0 ? "" : mMusics.get(
					mSpinner.getSelectedItemPosition()).getSongUrl();
			jsonObject.put("musicFileAddress", song);
			info.setMusicId(song);
			jsonObject.put("receivePhone", mEtTel.getText().toString());
			info.setReceivePhone(mEtTel.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// CMHBUtils.assembleRequest wraps the JSON text into the request map that the task sends
		// under the method name setInvitation.
		Map<String, String> requestMap = CMHBUtils.getInstance()
				.assembleRequest(jsonObject.toString());
		HttpParams params = new HttpParams();
		params.setMethod("setInvitation");
		params.setRequestMap(requestMap);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				// On OK the filled info goes to the show screen as the serializable extra "data"
				// and this screen finishes, so back does not return to the form; otherwise the
				// server's message is shown and the form stays as it was.
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", info);
					intent.putExtras(bundle);
					intent.setClass(context, YiXiTieShowActivity.class);
					startActivity(intent);
					YiXiTieCreateActivity.this.finish();
				} else {
					Toast.makeText(context,
							String.valueOf(result.getMsg()),
							Toast.LENGTH_LONG).show();
				}
				closeProgressDialog();
			}
		});
		task.execute(params);
	}

	/**
	 * Resolves the picked URI to a file, shows a progress dialog that can't be cancelled and posts
	 * the file on a new thread. A non-empty filePath in the reply is stored in mImgIds[position];
	 * an empty path or any exception shows a failure toast and resets the slot on the UI thread.
	 * The dialog is closed on the UI thread after either outcome.
	 */
	private void uploadPicture(final int position, String path) {
		if (position > 7 || TextUtils.isEmpty(path))
			return;
		// getFileFromUrl only returns null for an empty string, which the check above has already
		// ruled out.
		final File file = getFileFromUrl(path);
		if (!file.exists())
			return;
		showProgressDialog("正在上传", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// post blocks on the network, so it runs on this worker thread, and every
					// toast or view change is sent back through runOnUiThread.
					String response = post(
							"http://upload.example/wap2/index.php/common/upload",
							file);
					// getString throws when the reply has no filePath, which lands in the catch
					// below and counts as a failed upload.
					JSONObject object = new JSONObject(response);
					final String serverPath = object.getString("filePath");
					if (!TextUtils.isEmpty(serverPath)) {
						// Only a non-empty server path marks the slot as uploaded; checkImg
						// treats a slot with an id as filled and offers to delete it.
						mImgIds[position] = serverPath;
						YiXiTieCreateActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT)
										.show();
							}
						});

					} else {
						YiXiTieCreateActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT)
										.show();
								resetImgAdd(position);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					YiXiTieCreateActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT)
									.show();
							resetImgAdd(position);
						}
					});
				}
				YiXiTieCreateActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						closeProgressDialog();
					}
				});
			}
		}).start();

	}

	private void uploadPictures(final XiTieInfo data) {
		showProgressDialog("正在加载", false);
		mImgIdsStr = null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (String path : mImgPath) {
					final File file = getFileFromUrl(path);
					if ((file == null || !file.exists()))
						continue;
					try {
						String response = post(
								"http://upload.example/wap2/index.php/common/upload",
								file);
						JSONObject object = new JSONObject(response);

						String serverPath = object.getString("filePath");
						if (!TextUtils.isEmpty(serverPath)) {
							if (!TextUtils.isEmpty(mImgIdsStr))
								serverPath = mImgIdsStr + "," + serverPath;
							mImgIdsStr = serverPath;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				YiXiTieCreateActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						closeProgressDialog();
						data.setImageId(mImgIdsStr);
						createXitie(data);
					}
				});
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data is ignored, leaving the slot's image and id as
		// they were.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && !TextUtils.isEmpty(data.getDataString())) {
				// The image loader's memory cache is emptied before the picked image is displayed
				// in its slot.
				ImageLoader.getInstance().getMemoryCache().clear();
				// Codes 1 to 7 match the position + 1 sent by checkImg, so code 3 fills mImgPath[2],
				// shows the image in mImgAdd3 and uploads into mImgIds[2].
				switch (requestCode) {
				case 1:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd1);
					mImgPath[0] = data.getDataString();
					uploadPicture(0, data.getDataString());
					break;
				case 2:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd2);
					mImgPath[1] = data.getDataString();
					uploadPicture(1, data.getDataString());
					break;
				case 3:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd3);
					mImgPath[2] = data.getDataString();
					uploadPicture(2, data.getDataString());
					break;
				case 4:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd4);
					mImgPath[3] = data.getDataString();
					uploadPicture(3, data.getDataString());
					break;
				case 5:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd5);
					mImgPath[4] = data.getDataString();
					uploadPicture(4, data.getDataString());
					break;
				case 6:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd6);
					mImgPath[5] = data.getDataString();
					uploadPicture(5, data.getDataString());
					break;
				case 7:
					ImageLoader.getInstance().displayImage(
							data.getDataString(), mImgAdd7);
					mImgPath[6] = data.getDataString();
					uploadPicture(6, data.getDataString());
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Requests the song list with an empty request body. On OK it parses the "values" array,
	 * reading id, songName and songUrl from each item into mMusics, and refreshes the spinner; on
	 * failure it shows the server's message. A parse error is only printed.
	 */
	private void initMusic() {
		Map<String, String> requestMap = CMHBUtils.getInstance()
				.assembleRequest("");
		HttpParams params = new HttpParams();
		params.setMethod("getMusics");
		params.setRequestMap(requestMap);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					try {
						JSONObject object = new JSONObject(result
								.getResponse());
						JSONArray jsonarray = object.getJSONArray("values");
						// Clearing first keeps a repeated reply from adding the songs twice.
						mMusics.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							Music music = new Music();
							music.setId(jsonarray.getJSONObject(i).getString(
									"id"));
							music.setSongName(jsonarray.getJSONObject(i)
									.getString("songName"));
							music.setSongUrl(jsonarray.getJSONObject(i)
									.getString("songUrl"));
							mMusics.add(music);
						}
						// ArrayAdapter shows each Music in the spinner through its toString.
						mMusicAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					showToast(result.getMsg());
			}
		});
		task.execute(params);
	}

	/**
	 * Sends the file as a single multipart/form-data part named fileTest and returns the response
	 * body as text. It returns null when file is null, and also when a MalformedURLException or
	 * IOException occurs, because both are caught and printed here instead of reaching the caller.
	 */
	public static String post(String actionUrl, File file) throws IOException {
		String result = null;
		// The random UUID serves as the part boundary and is unlikely to occur inside the file
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting and reading each give up after 20 * 1000 ms, that is 20 seconds.
			conn.setReadTimeout(20 * 1000); // 读取超时
			conn.setConnectTimeout(20 * 1000);
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			if (file != null) {
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				// The part header is the boundary line, the Content-Disposition line with the
				// field name and file name, a Content-Type line and a blank line; the raw file
				// bytes follow right after it.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
				 * filename是文件的名字，包含后缀名的 比如:abc.png
				 */

				sb.append("Content-Disposition: form-data; name=\"fileTest\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="
						+ "UTF-8" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				try {
					// The file is copied in 1024-byte chunks, so the whole image is never held in
					// memory at once.
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				} finally {
					is.close();
				}
				// A CRLF ends the file data, then the boundary with a trailing "--" closes the
				// multipart body.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				dos.close();
				/**
				 * 获取响应码，然后读取响应的流
				 */
				conn.getResponseCode();

				// The reply is UTF-8 text, read as characters.
				Reader input = new InputStreamReader(conn.getInputStream(), "UTF-8");

				// The reply is read one character at a time until the end of the stream and
				// collected into the result string.
				StringBuffer sb1 = new StringBuffer();
				int ss;
				while ((ss = input.read()) != -1) {
					sb1.append((char) ss);
				}
				input.close();
				conn.disconnect();
				result = sb1.toString();

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks up the MediaStore DATA column for the content URI and wraps the first row's path in a
	 * File. It returns null for a null or empty string. managedQuery ties the cursor to this
	 * activity's lifecycle.
	 */
	private File getFileFromUrl(String myImageUrl) {
		File file = null;
		if (!TextUtils.isEmpty(myImageUrl)) {
			Uri uri = Uri.parse(myImageUrl);
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			file = new File(img_path);
		}
		return file;
	}

	/**
	 * A slot that already has an uploaded id asks whether to remove the photo and clears the slot
	 * on confirm. An empty slot opens the gallery with request code position + 1, which
	 * onActivityResult maps back to the slot. A slot whose upload is still running has no id yet,
	 * so tapping it opens the gallery again.
	 */
	private void checkImg(final int position) {
		if (!TextUtils.isEmpty(mImgIds[position])) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否确定要删除已选照片!");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							resetImgAdd(position);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request codes run from 1 to 7, so slot 0 is sent as code 1 and slot 6 as code 7.
			startActivityForResult(intent, position + 1);
		}
	}

	/**
	 * Clears the slot's server id, so the slot is left out of the next join and counts as empty in
	 * checkImg, then restores the add placeholder image; mImgPath is left unchanged.
	 */
	private void resetImgAdd(int position) {
		mImgIds[position] = null;
		switch (position) {
		case 0:
			mImgAdd1.setImageResource(R.drawable.add);
			break;
		case 1:
			mImgAdd2.setImageResource(R.drawable.add);
			break;
		case 2:
			mImgAdd3.setImageResource(R.drawable.add);
			break;
		case 3:
			mImgAdd4.setImageResource(R.drawable.add);
			break;
		case 4:
			mImgAdd5.setImageResource(R.drawable.add);
			break;
		case 5:
			mImgAdd6.setImageResource(R.drawable.add);
			break;
		case 6:
			mImgAdd7.setImageResource(R.drawable.add);
			break;

		default:

			break;
		}
	}

}
