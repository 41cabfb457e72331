/*
 * Carousel that shows one full-width image at a time and switches by swipe or a 2 second
 * auto-advance. Children are laid out in a row centred on the current image, ordered by
 * getIndexForItem, so the current one sits at x 0 with neighbours on each side. A drag scrolls the
 * group, and on release a Scroller animates to the next or previous slot or back to 0. When a next
 * or previous animation ends, a forced relayout re-centres the row on the new current image and
 * resets the scroll to 0, so the carousel wraps endlessly.
 */
package com.jaldefen.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.cm.jaldefen.R;

/**
 * 流水翻图插件
 * 
 */
public class MySwitchView extends ViewGroup {
	/**
	 * Fling speed in pixels per second above which a release moves to the neighbour however short
	 * the drag was.
	 */
	private static final int SNAP_VELOCITY = 600;
	protected int mCurrentImage;
	// 上一个
	private static final int SCROLL_PREVIOUS = 1;
	// 下一个
	private static final int SCROLL_NEXT = 0;
	// 回弹
	private static final int SCROLL_BACK = 2;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	// 定制间距
	public static final int IMAGE_PADDING = 0;
	/**
	 * Static: the relayout callbacks and auto-advance runnables of every instance share this one
	 * handler.
	 */
	private static Handler handler = new Handler();
	protected boolean forceToRelayout;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mCount;
	private int mHeight;
	/**
	 * Static, so it holds the width of whichever instance was laid out last.
	 */
	public static int mWidth;
	private int mImageWidth;
	private boolean isRun = false;
	private int mTouchSlop;
	private OnImageSwitchListener mListener;
	private MySwitchView mySwitchView;

	public MySwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mySwitchView = this;
	}

	/**
	 * Each new child starts with the placeholder image stretched to its slot and is positioned
	 * only at the next layout with changed bounds or a forced relayout.
	 */
	public void addImagesView(Context context, View.OnClickListener listener) {
		ImageView imageView = new MyImageView(context);
		imageView.setImageResource(R.drawable.empty_photo);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(listener);
		mySwitchView.addView(imageView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// forceToRelayout lets refreshLayout re-centre the children after a switch even though the
		// bounds are unchanged.
		if (changed || forceToRelayout) {

			mCount = getChildCount();
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();
			// 只显示屏幕上一个图片
			mImageWidth = mWidth * 1;

			// Skipped when mCurrentImage is out of range, as with no children; the running
			// animation is stopped and the offset reset so the current image lands exactly at x 0.
			if (mCurrentImage >= 0 && mCurrentImage < mCount) {
				mScroller.abortAnimation();
				scrollTo(0, 0);

				// The row starts (count - 1) / 2 widths left of 0: with 5 children of width 720 it
				// starts at -1440, so slots sit at -1440, -720, 0, 720 and 1440 and the third slot
				// holds the current image.
				int left = -(mImageWidth * ((mCount - 1) / 2));

				int[] indices = new int[mCount];
				for (int i = 0; i < indices.length; i++) {
					indices[i] = getIndexForItem(i + 1);
				}
				for (int i = 0; i < indices.length; i++) {
					ImageView view = (ImageView) getChildAt(indices[i]);
					view.layout(left + IMAGE_PADDING, 0, left + mImageWidth
							+ IMAGE_PADDING, mHeight);
					left += mImageWidth;
				}
			}
			forceToRelayout = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored while a snap animation runs, so a new drag cannot start
		// mid-animation.
		if (!mScroller.isFinished()) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is inverted into a scroll: moving the finger right by 30 pixels scrolls by
			// -30, revealing the previous image.
			int dx = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// Dragging pauses auto-advance; it restarts on lift or cancel.
			stopAutoSwitch();
			scrollBy(dx, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 计算滑动速度
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Next is tested first, so a fast leftward fling wins even after a short drag.
			if (shouldScrollToNext(velocityX)) {
				scrollToNext();
			} else if (shouldScrollToPrevious(velocityX)) {
				scrollToPrevious();
			} else {
				scrollBack();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			// 重新触发自动轮播
			startAutoNext();
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		int action = ev.getAction();
		// Once a horizontal move passes the touch slop, later moves are taken from the children
		// and handled by onTouchEvent; taps stay below the slop and reach the children's click
		// listeners.
		if (action == MotionEvent.ACTION_MOVE
				&& mTouchState != TOUCH_STATE_REST) {
			intercept = true;
		} else {
			float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_MOVE:
				int xDiff = (int) Math.abs(mLastMotionX - x);
				if (xDiff > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			default:
				mTouchState = TOUCH_STATE_REST;
				break;
			}
			intercept = mTouchState != TOUCH_STATE_REST;
		}
		return intercept;
	}

	@Override
	public void computeScroll() {

		// Advances the Scroller and keeps invalidating until the animation ends, which drives each
		// frame of a snap.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void setOnImageSwitchListener(OnImageSwitchListener listener) {

		mListener = listener;
	}

	/**
	 * The new index takes effect at the next layout that changes bounds or is forced.
	 */
	public void setCurrentImage(int index) {

		mCurrentImage = index;
		requestLayout();
	}

	public void scrollToNext() {
		if (mScroller.isFinished()) {
			// The right neighbour sits at x mImageWidth, and dx counts from the current drag
			// offset: width 720 dragged to 300 gives dx 420. The index is advanced before the
			// animation starts, so the listener sees the new one.
			int dx = (mImageWidth) - getScrollX();
			checkImageSwitchBorder(SCROLL_NEXT);
			beginScroll(getScrollX(), 0, dx, 0, SCROLL_NEXT);
		}
	}

	public void scrollToPrevious() {
		if (mScroller.isFinished()) {
			int dx = -mImageWidth - getScrollX();
			checkImageSwitchBorder(SCROLL_PREVIOUS);
			beginScroll(getScrollX(), 0, dx, 0, SCROLL_PREVIOUS);
		}
	}

	public void scrollBack() {
		if (mScroller.isFinished()) {
			// Animates from the current offset back to 0; no index change or relayout follows.
			beginScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_BACK);
		}
	}

	private void beginScroll(int startX, int startY, int dx, int dy,
			final int action) {
		// Duration scales with distance, 500 ms per full image width: dx 360 at width 720 gives
		// 250 ms.
		int duration = (int) (500F / mImageWidth * Math.abs(dx));
		mScroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
		// After the animation's duration, next and previous moves trigger the relayout that
		// re-centres the row and resets the scroll.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (action == SCROLL_NEXT || action == SCROLL_PREVIOUS) {
					refreshLayout();
				}
			}
		}, duration);
		if (mListener != null) {
			mListener.onImageSwitch(mCurrentImage);
		}
	}

	public int getIndexForItem(int index) {
		// Maps a 1-based slot to a child index so the current image fills the middle slot,
		// wrapping around: with 5 children and current 0, slots 1 to 5 give 3, 4, 0, 1 and 2.
		int result = mCurrentImage + index
				- ((mySwitchView.getChildCount() + 1) / 2);
		while (result < 0) {
			result += mySwitchView.getChildCount();
		}
		while (result > mySwitchView.getChildCount() - 1) {
			result -= mySwitchView.getChildCount();
		}
		return result;
	}

	private void checkImageSwitchBorder(int action) {
		if (action == SCROLL_NEXT) {
			mCurrentImage++;
			if (mCurrentImage >= mCount) {
				mCurrentImage = 0;
			}
		} else if (action == SCROLL_PREVIOUS) {
			mCurrentImage--;
			if (mCurrentImage < 0) {
				mCurrentImage = mCount - 1;
			}
		}
	}

	private boolean shouldScrollToNext(int velocityX) {
		// True for a leftward fling faster than SNAP_VELOCITY (negative velocity) or a drag past
		// half an image, e.g. an offset above 360 at width 720.
		return velocityX < -SNAP_VELOCITY || getScrollX() > (mImageWidth) / 2;
	}

	private boolean shouldScrollToPrevious(int velocityX) {
		return velocityX > SNAP_VELOCITY || getScrollX() < -(mImageWidth) / 2;
	}

	public int getImageCount() {
		return mCount;
	}

	public int getCurrentIndex() {
		return mCurrentImage;
	}

	public interface OnImageSwitchListener {
		void onImageSwitch(int index);
	}

	protected void refreshLayout() {
		forceToRelayout = true;
		requestLayout();
	}

	private Runnable runnable;

	/**
	 * Needs at least two children. The first run is posted without delay, and scrollToNext ignores
	 * it while a snap is still animating; removing the pending runnable first keeps one chain per
	 * instance, so repeated calls do not speed up switching.
	 */
	public void startAutoNext() {
		if (mySwitchView.getChildCount() > 1) {
			isRun = true;
			handler.removeCallbacks(runnable);
			handler.post(initRunnable());
		}
	}

	/**
	 * 每间隔两秒向下滚动
	 * 
	 */
	private Runnable initRunnable() {
		// Built lazily and reused; stopAutoSwitch clears it so the next start builds a fresh one.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					scrollToNext();
					// Reposts itself every 2000 ms while isRun stays true.
					if (isRun)
						handler.postDelayed(this, 2000);
				}
			};
		}
		return runnable;
	}

	/**
	 * 停止轮播
	 */
	public void stopAutoSwitch() {
		isRun = false;
		handler.removeCallbacks(runnable);
		runnable = null;
	}
}
