/*
 * Wraps each subclass screen in a vertical layout that puts a shared title bar above the
 * subclass's own layout. It also gives subclasses helpers to fill that bar with text, a centred
 * icon and rows of image buttons. Subclasses call the two-argument onCreate with their layout,
 * which registers the activity with ActivityCollector, runs the setTitle hook and then builds the
 * view tree. The lifecycle overrides forward pause and resume to MobclickAgent and JPushInterface,
 * and on destroy they dismiss any progress dialog and unregister the activity. One reused progress
 * dialog and one reused toast serve all messages.
 */
package com.jaldefen.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.cm.jaldefen.R;
import com.jaldefen.fragment.BaseFragment;
import com.jaldefen.utils.ActivityCollector;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    private RelativeLayout titleLayout;
    private TextView textView;
    public final static int TO_RIGHT = 1;
    public final static int TO_LEFT = 2;
    /**
     * Buttons on each side, in the order they were added; the size of a list gives the next
     * button's id and the neighbour it is placed beside.
     */
    private List<View> rightButton = new ArrayList<View>();
    private List<View> leftButton = new ArrayList<View>();
    private View titleView;
    private View iconView;
    private View backView;
    private ProgressDialog mProgressDialog;
    private Toast toast;
    /**
     * Time of the last accepted click, shared by every button made by setImageButton, so one
     * accepted click blocks all of those buttons for the next second.
     */
    private long lastClick;

    /**
     * Subclasses call this instead of onCreate(Bundle) and pass their content layout. setTitle
     * runs inside this call, before the subclass's own onCreate body, so any field the subclass
     * sets after calling super is still unset inside its setTitle.
     */
    protected void onCreate(Bundle savedInstanceState, int resId) {
        super.onCreate(savedInstanceState);

        // Registering before setBackView makes the count checked there include this activity.
        ActivityCollector.add(this);
        titleView = View.inflate(this, R.layout.title, null);
        titleLayout = (RelativeLayout) titleView.findViewById(R.id.topTitle);
        textView = (TextView) titleView.findViewById(R.id.top_title);
        backView = titleView.findViewById(R.id.back);

        this.setTitle();
        this.setBackView();

        View contentView = View.inflate(this, resId, null);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleView);
        // The content takes all remaining width and height below the title bar.
        layout.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // 更新友盟在线参数
        MobclickAgent.updateOnlineConfig(this);
    }

    private void setBackView() {
        // With more than one registered activity (this one included), the back view finishes this
        // screen; when this is the only one, the back view is hidden.
        if (ActivityCollector.getActivities().size() > 1) {
            backView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }

    }

    /**
     * Adds an image button to one side of the title bar and returns it, placing each new button
     * beside the previous one on that side so the row grows inward. A location other than TO_RIGHT
     * or TO_LEFT adds the button with only vertical centring and no id set.
     */
    public ImageButton setImageButton(int location, int resId,
                                      final OnClickListener listener) {

        ImageButton button = new ImageButton(this);
        button.setImageResource(resId);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 防止一秒内重复点击
                if (System.currentTimeMillis() - lastClick > 1000) {
                    lastClick = System.currentTimeMillis();
                    listener.onClick(v);
                }

            }
        });
        // Removing the background leaves only the image, without the default button frame.
        button.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        switch (location) {
            case TO_RIGHT:
                // Right buttons get ids 1, 2, 3 and so on: the first is pinned to the right edge,
                // and the third gets id 3 and sits to the left of id 2.
                button.setId(rightButton.size() + 1);
                if (rightButton.size() != 0) {
                    params.addRule(RelativeLayout.LEFT_OF, button.getId() - 1);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                rightButton.add(button);
                break;
            case TO_LEFT:
                // Left buttons count from 99: the first is pinned to the left edge, and the second
                // gets id 100 and sits to the right of 99.
                button.setId(leftButton.size() + 99);
                if (leftButton.size() != 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, button.getId() - 1);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                leftButton.add(button);
                break;
        }
        titleLayout.addView(button, params);
        return button;
    }

    /**
     * Each call adds another centred icon, and iconView keeps only the latest one, so clearTitle
     * removes just that icon.
     */
    public void setIconTitle(int resId, OnClickListener listener) {
        iconView = new ImageView(this);
        ((ImageView) iconView).setImageResource(resId);
        iconView.setOnClickListener(listener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(iconView, params);
    }

    public void setTitleText(int resId) {
        // Until the two-argument onCreate has set textView, these setters do nothing.
        if (textView != null) {
            textView.setText(resId);
        }
    }

    public void setTitleText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Removes the buttons and the icon added through this class and blanks the text, leaving
     * inflated views such as the back view in place; resetFragmentTitle calls this before the
     * fragment's setTitle.
     */
    public void clearTitle() {

        for (int i = 0; i < leftButton.size(); i++) {
            titleLayout.removeView(leftButton.get(i));
        }

        for (int i = 0; i < rightButton.size(); i++) {
            titleLayout.removeView(rightButton.get(i));
        }
        if (iconView != null) {
            titleLayout.removeView(iconView);
            iconView = null;
        }
        if (textView != null) {
            textView.setText("");
        }
        leftButton.clear();
        rightButton.clear();
    }

    public void clearRightBtn() {
        for (int i = 0; i < rightButton.size(); i++) {
            titleLayout.removeView(rightButton.get(i));
        }
        rightButton.clear();
    }

    public void clearLeftBtn() {
        for (int i = 0; i < leftButton.size(); i++) {
            titleLayout.removeView(leftButton.get(i));
        }
        leftButton.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing so it is not left on a destroyed
        // activity, then unregisters so later back-view checks no longer count this screen.
        closeProgressDialog();
        ActivityCollector.remove(this);

    }

    // ///////////////////////////////////共用方法//////////////////////////////////////////////////

    public void showProgressDialog(String message) {
        // The dialog is reused until closeProgressDialog runs, so this one-argument form keeps
        // whatever cancelable setting an earlier two-argument call gave it.
        createProgressDialog(message);
        mProgressDialog.show();
    }

    public void showProgressDialog(String message, boolean cancelable) {
        createProgressDialog(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    /**
     * One toast is created on the first call and afterwards only its text changes, so messages
     * reuse a single toast. A null or empty message shows nothing, although the first such call
     * still creates the toast.
     */
    public synchronized void showToast(String message) {
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        if (!TextUtils.isEmpty(message)) {
            toast.setText(message);
            toast.show();
        }
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void createProgressDialog(String message) {
        if (mProgressDialog == null) {
            // When this activity is nested inside a parent activity, the dialog is built on the
            // parent as its context.
            if (this.getParent() != null) {
                mProgressDialog = new ProgressDialog(this.getParent());
            } else {
                mProgressDialog = new ProgressDialog(this);
            }
        }
        mProgressDialog.setMessage(message);
        // Touches outside the dialog never dismiss it; whether Back does is left to the cancelable
        // argument.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * An empty hook that runs before the content layout is inflated, so an override can fill the
     * title bar but cannot yet find views from its own content layout.
     */
    protected void setTitle() {

    }

    protected void resetFragmentTitle(BaseFragment baseFragment) {
        this.clearTitle();
        baseFragment.setTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // share SDK
        ShareSDK.initSDK(this);

        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

}
