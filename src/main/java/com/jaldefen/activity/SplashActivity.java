/*
 * Runs the launch screen: it checks connectivity, asks a web service for the latest Android
 * version on a worker thread, and compares it with the installed versionName. The worker threads
 * post results to the main-thread handler. A newer server version opens an update prompt that can
 * download the APK, check its signature and open the installer. Every other outcome, including
 * cancel or "later", schedules entryApp after 3000 ms. entryApp starts an optional
 * remembered-login request in the background and then switches to MainActivity.
 */
package com.jaldefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cm.jaldefen.R;
import com.jaldefen.model.User;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBConstants;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.ConnectionDetector;
import com.jaldefen.utils.DataSyncUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private static final String CHECKURL = "http://....";
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;

	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	
	/**
	 * Message code for the version reply; msg.obj carries the raw string returned by the web
	 * service call.
	 */
	private static final int GET_APP_VERSION = 3;

	/**
	 * Download target directory on external storage; saveFileName below places the APK inside it.
	 */
	private static final String savePath = Environment
			.getExternalStorageDirectory() + "/update/";

	private static final String saveFileName = savePath + "JALDEFEN.apk";

	/**
	 * Assigned in showDownloadDialog before downloadApk starts, so it is already set when the
	 * first DOWN_UPDATE message arrives.
	 */
	private ProgressBar mProgress;
	/**
	 * Server version string; it stays empty until checkServletVersion parses a status "1" reply.
	 */
	private String servletVersion = "";

	private Dialog downloadDialog;

	private Dialog noticeDialog;

	/**
	 * Set by the download dialog's cancel button; the download loop reads it after each written
	 * chunk and stops there.
	 */
	private boolean interceptFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// With a connection, the version reply decides what happens next; without one, the app is
		// entered after the same 3000 ms delay used elsewhere.
		if (isInternetPresent) {
			getVersion();
		} else {
			Toast.makeText(getApplicationContext(), "连接失败，请检查网络!",
					3000).show();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					entryApp();
				}
			}, 3000);
		}
	}

	/**
	 * Main-thread handler used only to post delayed runnables; worker messages go to the separate
	 * handler below.
	 */
	Handler mHandler = new Handler();

	/**
	 * Shared entry step posted by every branch that does not end in installation.
	 */
	private Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
			entryApp();
		}
	};

	/**
	 * Created as a field on the main thread, so messages sent from the version and download
	 * threads run their UI work there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			/* 下载中 */
			case DOWN_UPDATE:
				// progress is written by the download thread just before it sends this message.
				mProgress.setProgress(progress);

				break;

			/* 下载结束 */
			case DOWN_OVER:

				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				installApk();

				break;
			case GET_APP_VERSION:
				checkServletVersion(msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * If "isRemember" is set in the "CMLogin" preferences, an asynchronous login is started with
	 * the stored user name and the decrypted password. MainActivity then opens at once without
	 * waiting for that result. The splash activity is finished, so it is not kept on the back
	 * stack.
	 */
	private void entryApp() {
		SharedPreferences sharedPreferences = getSharedPreferences("CMLogin",
				MODE_PRIVATE);
		boolean isRemember = sharedPreferences.getBoolean("isRemember", false);
		if (isRemember) {
			Login(sharedPreferences.getString("userName", ""),
					CMHBUtils.decryptLocal(sharedPreferences.getString("passWord", "")));
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 是否需要更新
	 * 
	 * @return
	 */
	public boolean isNeedUpdate() {
		String curVersionName = getVersionName();
		// getVersion only starts a thread, so the comparison below uses servletVersion as a
		// previous reply left it.
		getVersion();
		if (!curVersionName.equals(servletVersion)) {
			return true;
		} else {
			return false;
		}
	}

	private void checkServletVersion(Object obj) {
		// The literal reply "failed" is treated as a network failure.
		if (obj.toString().equals("failed")) {
			Toast.makeText(getApplicationContext(), "连接失败，请检查网络!",
					3000).show();
			mHandler.postDelayed(startRunnable, 3000);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(obj.toString());
				// The reply must have status "1" and values.androidVersion; any other status shows
				// the server's errMsg.
				if (jsonObject.getString("status").equals("1")) {
					JSONObject value = jsonObject.getJSONObject("values");
					servletVersion = value.getString("androidVersion");
					String curVersionName = getVersionName();
					// Versions are compared as floats. For example, installed "1.2" against server
					// "1.3" gives 1.2 < 1.3, so the prompt appears. "1.10" parses as 1.1, which is
					// lower than "1.2". A name that is not numeric throws, and the app is entered
					// through the catch block.
					float vhoutai = Float.parseFloat(servletVersion);
					float vqiantai = Float.parseFloat(curVersionName);
					if (vqiantai < vhoutai) {
						showNoticeDialog();
					} else {
						mHandler.postDelayed(startRunnable, 3000);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(startRunnable, 3000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.postDelayed(startRunnable, 3000);
			}
		}
	}
	/**
	 * Runs on a worker thread. It wraps {"type":"Android"} with assembleRequest, calls the
	 * "getVersion" service method and posts the result back as GET_APP_VERSION.
	 */
	private Runnable getVersionRunnable = new Runnable() {
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", "Android");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			String WEB_SERVER_URL = "http://app.example:8080/CMWebService/CMWebService";
			String serviceData = DataSyncUtil.getWebServiceData(WEB_SERVER_URL,
					CMHBConstants.WATCH_WEB_SERVICE_NAMESPACE,
					"getVersion", map);
			// The message is bound to handler, so sendToTarget delivers it on the main thread.
			Message msg = handler.obtainMessage();
			msg.what = GET_APP_VERSION;
			msg.obj = serviceData;
			msg.sendToTarget();
		}
	};
	/**
	 * 从服务器获取最新版本号
	 */
	public void getVersion() {
		// Each call starts a new thread.
		new Thread(getVersionRunnable).start();
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return
	 */
	private String getVersionName() {
		// Returned unchanged, as "", when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"com.cm.jaldefen", PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * 显示软件更新对话框
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("优享软件版本更新");
		builder.setMessage("优享版本需要更新！");
		// "Download" replaces the prompt with the progress dialog; the negative button enters the
		// app instead.
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.postDelayed(startRunnable, 3000);
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在下载，请稍后...");
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag is set first so the worker stops writing, and the app is entered after
				// the delay. No DOWN_OVER is sent on cancel, so installation does not start.
				interceptFlag = true;
				mHandler.postDelayed(startRunnable, 3000);
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		// The download starts right after the dialog is shown and mProgress is bound.
		downloadApk();
	}

	/**
	 * Streams the APK into saveFileName in 1024-byte chunks. Each read updates progress and sends
	 * DOWN_UPDATE. A read of 0 or less sends DOWN_OVER and ends the loop.
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(
						"http://app.example/data/JALDEFEN.apk");

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					// Example: count 512 of length 2048 gives 0.25 * 100 = 25 percent.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					handler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						handler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Written by the download thread and read by handler on the main thread.
	 */
	private int progress;

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Nothing happens if the file is absent; no entry is scheduled in that case.
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// A rejected APK is deleted, and the app continues as if the update had been skipped.
		if (!hasMatchingSignature(apkfile)) {
			apkfile.delete();
			mHandler.postDelayed(startRunnable, 3000);
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);

	}

	/**
	 * Accepts only an archive that parses and has at least one signature, declares package
	 * "com.cm.jaldefen", and has a signature array equal, element by element in order, to the
	 * installed app's.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo("com.cm.jaldefen",
					PackageManager.GET_SIGNATURES);
			return "com.cm.jaldefen".equals(archiveInfo.packageName)
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Triggered after a successful login. It registers the current user's id as a single push tag
	 * with a null alias. The callback only logs the result code, and any exception, such as a
	 * missing user, is caught.
	 */
	private Handler aliasHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Set<String> set = new HashSet<String>();
				set.add(String.valueOf(MyApplication
						.getAppContext().getCurrentUser().getUserId()));
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						set, new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								Log.i("JPush", "Jpush status: " + code);
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		};
	};

	/**
	 * Sends "userLogin" with mobilePhone and password. On success the user is stored and
	 * aliasHandler is triggered, so the push tag uses the new user id. On failure the server
	 * message is toasted.
	 */
	private void Login(String name, String password) {
		HttpParams params = new HttpParams();
		params.setMethod("userLogin");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobilePhone", name);
			jsonObject.put("password", password);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask = new BaseHttpTask(
				new BaseHttpTaskListener() {

					@Override
					public void onPreExecute(BaseHttpTask task) {

					}

					@Override
					public void onPostExecute(BaseHttpTask task,
							TaskResult result) {
						try {
							if (result.getStatus() == TaskResultStatus.OK) {
								JSONObject jsonObject = new JSONObject(
										result.getResponse());
								// The password comes from the argument, not from the response.
								storeLocal(jsonObject.getJSONObject("values"),
										password);
								Message msg = aliasHandler.obtainMessage();
								msg.sendToTarget();
							} else {
								showToast(result.getMsg());
							}
						} catch (Exception e) {
							showToast("网络连接失败！");
						}
					}

				}, false);
		httpTask.execute(params);
	}

	/**
	 * All fields are read before setUser. A missing field throws first, so no partly filled User
	 * is stored.
	 */
	private void storeLocal(JSONObject js, String password) {
		try {
			User user = new User();
			user.setLogin(true);
			user.setCardNo(js.getString("cardNo"));
			user.setPhoneNum(js.getString("mobilePhone"));
			user.setUserId(js.getString("userId"));
			user.setPassword(password);
			MyApplication.getAppContext().setUser(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
