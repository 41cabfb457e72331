/*
 * One number drives both bars: the header's top margin, which rests at minus the bar height.
 * Raising it toward 0 slides everything down to show the header, while lowering it to twice that
 * negative slides everything up by one bar so the footer, added after the content, comes into
 * view. onInterceptTouchEvent claims a move only when the content is already at the matching edge,
 * onTouchEvent then moves the margin with damping and updates state and text, and release either
 * snaps back or fires the listener.
 */
package com.jaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载更多容器
 * 
 * Wraps one list (any AdapterView) or ScrollView declared inside it in the layout. A header is
 * added above the content and a footer below it; both start hidden by a negative top margin on
 * the header. Pulling down while the content is at its top reveals the header, pulling up while
 * it is at its bottom reveals the footer; releasing past the full height fires the listener and
 * keeps the bar shown until onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer states share these values; REFRESHING blocks new pulls until the matching
	 * complete method runs.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Values of mPullState; the field starts at 0, which equals PULL_UP_STATE.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	// 头部、底部高度(dp)
	private static final int BAR_HEIGHT_DP = 50;
	// 拖动阻尼，手指移动 10px 头部移动 3px
	private static final float PULL_RATIO = 0.3f;

	private int mLastMotionY;
	private int mTouchSlop;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mBarHeight;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private boolean mHeaderEnable = true;
	private boolean mFooterEnable = true;
	// 头部用于加载更早的数据(如留言记录)而不是刷新
	private boolean mHeaderLoadMode = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// dp to px, rounded: at density 2, 50 dp gives 100 px.
		mBarHeight = (int) (BAR_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		mHeaderProgressBar = new ProgressBar(context);
		mHeaderTextView = new TextView(context);
		mHeaderView = createBar(mHeaderProgressBar, mHeaderTextView);
		// 头部放在最前，用负的上边距隐藏
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				mBarHeight);
		params.topMargin = -mBarHeight;
		addView(mHeaderView, params);
		setHeaderText();
	}

	private View createBar(ProgressBar progressBar, TextView textView) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		// With a 100 px bar the spinner is 60 px square and the text sits 20 px to its right.
		int size = mBarHeight * 3 / 5;
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		bar.addView(progressBar, new LayoutParams(size, size));
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = mBarHeight / 5;
		bar.addView(textView, textParams);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 底部在布局里的子视图之后加入，内容移上去时才露出来
		mFooterProgressBar = new ProgressBar(getContext());
		mFooterTextView = new TextView(getContext());
		mFooterView = createBar(mFooterProgressBar, mFooterTextView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT,
				mBarHeight));
		setFooterText();
		// Only the first AdapterView or ScrollView among the children is used; the header at index
		// 0 is neither.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
				break;
			}
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 内容已到顶(底)并且手指朝外拉时，由本视图接管触摸；拉动从此处算起，头部不会跳动
			if (isRefreshViewScroll(y - mLastMotionY)) {
				mLastMotionY = y;
				// Returning true routes the rest of the gesture to onTouchEvent and sends the
				// child a cancel.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			// Updated on each move, since deltas are applied incrementally.
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// Example with a 100 px bar: a header pulled to margin 0 or beyond refreshes, one
				// released at -40 snaps back to -100.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mBarHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// Pull-up margins run from -100 downward; released at -200 or lower the footer
				// loads, otherwise it snaps back.
				if (Math.abs(topMargin) >= mBarHeight * 2) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mBarHeight);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Decides from the move direction and the content's scroll position whether this move starts
	 * a pull, and records which one in mPullState.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either bar is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		// Moves shorter than the touch slop stay with the child so taps and small jitters are not
		// taken.
		if (Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0 && mHeaderEnable) {
				View child = mAdapterView.getChildAt(0);
				// 空列表也算在顶部
				if (child == null
						|| (mAdapterView.getFirstVisiblePosition() == 0 && child
								.getTop() >= mAdapterView.getPaddingTop())) {
					// Top is reached when position 0 is shown and its top is not above the list's
					// top padding.
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0 && mFooterEnable) {
				View lastChild = mAdapterView.getChildAt(mAdapterView
						.getChildCount() - 1);
				if (lastChild == null
						|| (mAdapterView.getLastVisiblePosition() == mAdapterView
								.getCount() - 1 && lastChild.getBottom() <= mAdapterView
								.getHeight() - mAdapterView.getPaddingBottom())) {
					// Bottom likewise: last position visible with its bottom inside the bottom
					// padding; an empty list also counts.
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mHeaderEnable && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0
					&& mFooterEnable
					&& (child == null || child.getMeasuredHeight() <= mScrollView
							.getHeight() + mScrollView.getScrollY())) {
				// Example: content 1500 px tall in an 800 px view counts as at the bottom once
				// scrollY reaches 700.
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		// State and text change only when the margin crosses 0, not on every move.
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// 头部全部露出后松开即刷新
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderState = RELEASE_TO_REFRESH;
			setHeaderText();
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderState = PULL_TO_REFRESH;
			setHeaderText();
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// 底部全部露出(头部上边距达到两倍高度)后松开即加载
		if (Math.abs(newTopMargin) >= mBarHeight * 2
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterState = RELEASE_TO_REFRESH;
			setFooterText();
		} else if (Math.abs(newTopMargin) < mBarHeight * 2
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterState = PULL_TO_REFRESH;
			setFooterText();
		}
	}

	/**
	 * Moves the header's top margin by the damped delta. A pull down never goes above the hidden
	 * position, and a pull up never goes below it, so reversing direction stops at rest.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Damped: from -100 a 50 px downward move gives -100 + 15 = -85; the cast truncates toward
		// zero.
		int newTopMargin = (int) (params.topMargin + deltaY * PULL_RATIO);
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mBarHeight) {
			newTopMargin = -mBarHeight;
		} else if (mPullState == PULL_UP_STATE && newTopMargin > -mBarHeight) {
			newTopMargin = -mBarHeight;
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void headerRefreshing() {
		// State is set before the listener runs so a listener that completes at once is not
		// overwritten afterwards.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		setHeaderText();
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the footer fully shown: the whole column stays one bar higher until
		// onFooterRefreshComplete.
		setHeaderTopMargin(-mBarHeight * 2);
		setFooterText();
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the layout pick up the new margin.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderText() {
		switch (mHeaderState) {
		case REFRESHING:
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderTextView.setText(mHeaderLoadMode ? "正在加载..." : "正在刷新...");
			break;
		case RELEASE_TO_REFRESH:
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderTextView.setText(mHeaderLoadMode ? "松开加载更多" : "松开刷新");
			break;
		default:
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderTextView.setText(mHeaderLoadMode ? "下拉加载更多" : "下拉刷新");
			break;
		}
	}

	private void setFooterText() {
		switch (mFooterState) {
		case REFRESHING:
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText("正在加载...");
			break;
		case RELEASE_TO_REFRESH:
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText("松开加载更多");
			break;
		default:
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText("上拉加载更多");
			break;
		}
	}

	/**
	 * 头部刷新完成，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Must be called once the work ends; until then the header state stays REFRESHING and no
		// pull can start.
		setHeaderTopMargin(-mBarHeight);
		mHeaderState = PULL_TO_REFRESH;
		setHeaderText();
	}

	/**
	 * 底部加载完成，收起底部
	 */
	public void onFooterRefreshComplete() {
		// Resets the header margin because that margin is what holds the footer up.
		setHeaderTopMargin(-mBarHeight);
		mFooterState = PULL_TO_REFRESH;
		setFooterText();
	}

	public void setHeaderEnable(boolean enable) {
		// Only affects pulls that start later; a bar already shown stays until completed.
		mHeaderEnable = enable;
	}

	public void setFooterEnable(boolean enable) {
		mFooterEnable = enable;
	}

	/**
	 * true: the header pull loads more (older) items, and its prompts say so instead of
	 * "refresh".
	 */
	public void setHeaderLoadMode(boolean loadMode) {
		mHeaderLoadMode = loadMode;
		// Updates the current header text at once so the new wording shows.
		setHeaderText();
	}

	public void setOnHeaderRefreshListener(
			OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(
			OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
