/*
 * Scrolling is driven entirely through layout: drag and fling only move the target mNextX or start
 * the Scroller and request a layout. onLayout then shifts the row, drops children that left the
 * screen into a recycle queue, pulls new ones from the adapter to fill gaps and positions them.
 * The scroll limit mMaxX is learned only once the last item has been added.
 */
package com.jaldefen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表
 * 
 * Lays out the adapter's views left to right at their natural width and scrolls them by drag
 * and fling. Only the views on screen are attached; views scrolled off are kept for reuse as
 * convertView. A tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	// 屏幕上第一个子视图左边一项的下标，最后一个子视图右边一项的下标
	private int mLeftViewIndex = -1;
	/**
	 * Invariant: child i shows adapter position mLeftViewIndex + 1 + i, and mRightViewIndex is the
	 * next position to add on the right; 4 children starting at position 3 give left 2 and right
	 * 7.
	 */
	private int mRightViewIndex = 0;
	// mCurrentX 为已布局的滚动位置，mNextX 为要滚到的位置
	private int mCurrentX;
	private int mNextX;
	// 最大滚动距离，最后一项布局后才知道
	private int mMaxX = Integer.MAX_VALUE;
	// 第一个子视图的左边位置
	private int mDisplayOffset = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			// onChanged keeps the scroll position, which onLayout restores after refilling;
			// onInvalidated below starts over from the first item.
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	/**
	 * 没有选中项
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Items are not selectable, so this does nothing.
	 */
	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// 宽度取子视图自身宽度，高度不超过本视图
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(
				params.width, MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Height is resolved from the child's layout height against this view's height minus
		// vertical padding: MATCH_PARENT fills it, WRAP_CONTENT is capped by it.
		int heightSpec = getChildMeasureSpec(
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
				getPaddingTop() + getPaddingBottom(), params.height);
		child.measure(widthSpec, heightSpec);
	}

	/**
	 * With a height that is not exact (wrap_content), the view is as tall as its first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Borrows a recycled view, if any, and puts it back in the queue so it is not lost.
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRemovedViewQueue.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop()
					+ getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// 数据或大小变化后从头重新填充(子视图按新高度测量)，保持原来的滚动位置
		if (mDataChanged || changed) {
			// Children are queued for reuse before reset detaches them, and the old scroll becomes
			// the target so the refilled row returns to the same spot.
			int oldCurrentX = mCurrentX;
			for (int i = 0; i < getChildCount(); i++) {
				mRemovedViewQueue.offer(getChildAt(i));
			}
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		// mMaxX stays MAX_VALUE until the last item has been added, so before that only the left
		// bound applies.
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Example: going from mCurrentX 0 to mNextX 30 gives dx -30, so every child moves 30 px
		// left.
		int dx = mCurrentX - mNextX;
		mDisplayOffset += dx;
		// Children are positioned with the new offset first so the removal step tests their
		// updated bounds, then again so newly added ones get placed.
		positionItems();
		removeNonVisibleItems();
		fillList();
		positionItems();
		mCurrentX = mNextX;

		// 惯性滚动未结束时继续布局
		if (!mScroller.isFinished()) {
			// Posting schedules the next fling frame after this layout pass ends.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList() {
		// With no child left, the next item on either side starts at mDisplayOffset.
		int edge = mDisplayOffset;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		while (edge < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			child = mAdapter.getView(mRightViewIndex,
					mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			// 最后一项的右边与本视图右边对齐时滚到最大
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Example: width 480, mNextX 0 and the last item ending at 900 give mMaxX 420; a
				// row narrower than the view gives 0.
				mMaxX = Math.max(0, mNextX + edge - getWidth());
			}
			mRightViewIndex++;
		}

		edge = mDisplayOffset;
		// Fills leftward while a gap remains before the first child; each item is inserted at
		// index 0 and the offset moves left by its width.
		while (edge > 0 && mLeftViewIndex >= 0) {
			child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(),
					this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			mDisplayOffset -= child.getMeasuredWidth();
			mLeftViewIndex--;
		}
	}

	private void removeNonVisibleItems() {
		View child = getChildAt(0);
		while (child != null && child.getRight() <= 0) {
			// The offset moves right by the removed width so the remaining children keep their
			// positions.
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// Trailing items starting at or past the right edge go back to the queue, and
		// mRightViewIndex steps back so they are fetched again when scrolled into view.
		while (child != null && child.getLeft() >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems() {
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(left, getPaddingTop(), left + childWidth,
					getPaddingTop() + child.getMeasuredHeight());
			left += childWidth;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumes it, so drags over clickable
		// items still scroll.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// 按下时停止惯性滚动
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 横向拖动时不让外层 ScrollView 抢走触摸
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which raises the target and moves
			// content left.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocity is negated because a leftward fling has negative velocityX but must raise
			// the scroll position; the range is 0 to mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(viewRect);
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// Hit rects share the event's coordinate space; the position follows the child
					// index invariant.
					int position = mLeftViewIndex + 1 + i;
					performItemClick(child, position,
							mAdapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};
}
