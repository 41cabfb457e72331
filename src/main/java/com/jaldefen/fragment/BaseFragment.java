/*
 * Base class for fragments that gives them one reusable progress dialog, one reusable toast, and
 * title-bar helpers that forward to the hosting BaseActivity. The dialog is built lazily by
 * createProgressDialog, shown by either showProgressDialog overload and dropped by
 * closeProgressDialog, so the next show builds a new one. onResume and onPause report page start
 * and end to MobclickAgent.
 */
package com.jaldefen.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldefen.activity.BaseActivity;
import com.jaldefen.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	protected TextView title;
	protected int TO_RIGHT=1;
	protected int TO_LEFT=2;
	private android.app.ProgressDialog mProgressDialog;
	private Toast toast;

	public BaseActivity getBaseActivity(){
		// When the fragment is detached, getActivity() is null, so ActivityCollector's bottom
		// activity is used instead; either result is cast to BaseActivity, so the host must be
		// one.
		if(getActivity()==null){
			return (BaseActivity)ActivityCollector.getBottomActivity();
		}else{  
			return (BaseActivity) getActivity();
		}
		
	}

	/**
	 * 显示加载框
	 * @param message
	 */
	protected void showProgressDialog(String message) {
		// createProgressDialog reuses an existing dialog and only changes its message, so repeated
		// calls update one dialog rather than stacking several.
		createProgressDialog(message);
		mProgressDialog.show();
	}

	/**
	 * 显示加载框
	 * @param message
	 * @param cancelable
	 */
	protected void showProgressDialog(String message, boolean cancelable) {
		createProgressDialog(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/**
	 * 显示Toast提示
	 * @param message
	 */
	public synchronized void showToast(String message){
		// The toast is created once, with the top activity as its context, and then reused, so a
		// new message replaces the text of the current toast; an empty or null message shows
		// nothing.
		if(toast==null){
			toast = Toast.makeText(ActivityCollector.getTopActivity(), message, Toast.LENGTH_SHORT);
		}
		if (!TextUtils.isEmpty(message)) {
			toast.setText(message);
			toast.show();
		}
	}

	protected void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next show build a fresh dialog, possibly on a different
			// activity.
			mProgressDialog = null;
		}
	}

	private void createProgressDialog(String message) {
		if (mProgressDialog == null) {
			// When the activity is nested in a parent activity, the dialog is built on the
			// parent's context.
			if (this.getActivity().getParent() != null) {
				mProgressDialog = new ProgressDialog(getActivity().getParent());
			} else {
				mProgressDialog = new ProgressDialog(getActivity());
			}
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
 

	public void setTitle(){}

	protected ImageButton setImageButton(int location,int icon,View.OnClickListener l){
		return getBaseActivity().setImageButton(location, icon, l);
	}

	protected void setIconTitle(int icon,View.OnClickListener l){
		getBaseActivity().setIconTitle(icon, l);
	}

	public void setTitleText(int text){
		getBaseActivity().setTitleText(text);
	}
	public void clearLeftButton(){
	    getBaseActivity().clearLeftBtn();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Both hooks use the fixed page name "MainScreen", so every subclass that does not
		// override them reports under that one name.
		MobclickAgent.onPageEnd("MainScreen"); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
}
