/*
 * Shows product pictures as a two-column waterfall inside a scroll view. On its first layout with
 * changed bounds it records its height, its content layout and both column layouts, then asks the
 * load listener for the first batch. Callers add batches through loadMoreImages, which scales each
 * picture to the column width and appends it to the shorter column, tagging the image with its top
 * and bottom offsets. When the finger lifts, a handler polls the scroll offset every 5 ms until it
 * stops, then requests more pictures if the bottom was reached and loads only images overlapping
 * the visible window.
 */
package com.jaldefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.ProductPic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyFlashView extends ScrollView implements View.OnTouchListener {

	/**
	 * 布局中的第一列
	 */
	private LinearLayout firstColumn;

	/**
	 * 布局中的第二列
	 */
	private LinearLayout secondColumn;

	/**
	 * 布局中的第三列
	 */
	private LinearLayout thirdColumn;

	/**
	 * 记录第一列的宽度
	 */
	public int columnWidth;

	/**
	 * 记录第一列的高度
	 */
	private int firstColumnHeight;

	/**
	 * 记录第二列的高度
	 */
	private int secondColumnHeight;

	/**
	 * 记录第三列的高度
	 */
	private int thirdColumnHeight;

	/**
	 * 记录每一页加载图片的个数
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * 记录上传滚动的页码
	 */
	private int page;

	/**
	 * 跟踪是否已经加载过一次layout，主要用于onLayout中
	 */
	private boolean loadOnce;

	/**
	 * 存放图片的集合
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();

	/**
	 * 用于检测滚动是否停止的Handler，停止后检查需要显示的图片
	 */
	private Handler handler = new Handler() {
		// Each message carries the view in obj. An offset equal to the one seen at the previous
		// check means scrolling has stopped; otherwise the new offset is stored and the check is
		// posted again 5 ms later, so a fling produces a chain of messages until it settles.
		// lastScrollY, scrollViewHeight and scrollLayout are static and so shared by every
		// instance.
		public void handleMessage(android.os.Message msg) {
			MyFlashView swipeScrollView = (MyFlashView) msg.obj;
			int scrollY = swipeScrollView.getScrollY();
			// 如果当前滚动距离和lastScrollY相等，表示已停止滚动
			if (scrollY == lastScrollY) {
				// The bottom counts as reached when the visible height plus the offset covers the
				// whole content, e.g. 800 + 1200 >= 2000; the next page is requested before
				// visibility is rechecked.
				if ((scrollViewHeight + scrollY) >= scrollLayout.getHeight()) {
					mLoadImageListener.onLoadImage();
				}
				// 滚动停止，checkVisibility查看哪些图片需要显示
				swipeScrollView.checkVisibility();
			} else {
				// 延迟一会儿再取，看是否停止
				lastScrollY = scrollY;
				Message message = new Message();
				message.obj = swipeScrollView;
				handler.sendMessageDelayed(message, 5);
			}
		}
	};

	/**
	 * 记录最后停止的Y坐标
	 */
	private static int lastScrollY = -1;

	/**
	 * 记录scrollView的高度
	 */

	private static int scrollViewHeight;

	/**
	 * 记录scrollView的子布局
	 */
	private static View scrollLayout;

	/**
	 * checkVisibility pairs the i-th added ImageView with the i-th entry here, so this list must
	 * hold the pictures in the order they were added; setDataList replaces it with the caller's
	 * list.
	 */
	private List<ProductPic> mPicsList = new ArrayList<ProductPic>();

	/**
	 * 图片加载配置
	 */

	protected DisplayImageOptions options;

	private ImageLoader imageLoader;

	public MyFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Empty or failed image URIs show the empty_photo drawable; images are cached in memory
		// and on disk and decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		// Listening to its own touches lets a finger lift start the scroll-stop polling.
		setOnTouchListener(this);
	}

	/*
	 * 得到最近的ProductPic，并根据文件构造一个新的ImageView
	 */
	public void setImageView(final int current, ProductPic pic) {

		// 根据ImageView的宽度来动态计算图片的高度
		double picwidth = Double.parseDouble(pic.getWidth());
		// The height keeps the picture's aspect ratio at column width: a 600 by 900 picture in a
		// 300 pixel column gives scale 2.0 and height 450. Width and height arrive as text and are
		// parsed, so non-numeric text throws NumberFormatException; columnWidth is only set in the
		// first layout.
		double onepicwidth = columnWidth * 1.0;
		double scale = picwidth / onepicwidth;
		int imageHeight = (int) (Double.parseDouble(pic.getHeight()) / scale);
		addImage(current, columnWidth, imageHeight, pic);
	}

	/**
	 * 增加图片布局，并设置ImageView的点击事件，单击时回传current
	 */
	private void addImage(final int current, int imageWidth, int imageHeight,
			final ProductPic pic) {

		// The size is applied to the inflated row that holds both the name text and the image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);

		RelativeLayout relativeLayout = (RelativeLayout) View.inflate(
				getContext(), R.layout.productflash_child, null);

		TextView tView = (TextView) relativeLayout
				.findViewById(R.id.myswitch_child_text);
		tView.setText(pic.getImageName());

		ImageView imageView = (ImageView) relativeLayout
				.findViewById(R.id.myswitch_child_img);
		// The image is loaded at once from the fixed image host prefix plus the picture's address;
		// checkVisibility later swaps off-screen images back to the placeholder.
		imageLoader.displayImage(
				"http://images.example/" + pic.getImageAddress(),
				imageView, options);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The click reports current, the picture's position in the order of adding, not a view id.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemViewClickListener.onItemViewClick(current);
			}
		});

		// 找列加入布局
		LinearLayout linearLayout;
		// findColumnToAdd runs before the add so that the column heights and this image's border
		// tags already include the new picture.
		linearLayout = findColumnToAdd(imageView, imageHeight);
		linearLayout.addView(relativeLayout, params);
		// imageViewList存放的都是经过addimage方法处理过的imageView
		imageViewList.add(imageView);
	}

	/**
	 * 找出该把图片加入到哪列中
	 * 
	 * @param imageView
	 *            带加入到布局的图片
	 * @param imageHeight
	 *            图片的高度
	 * @return 图片放入的列
	 */
	private LinearLayout findColumnToAdd(ImageView imageView, int imageHeight) {
		LinearLayout firstOrSecond;
		// Ties go to the first column. Example: heights 500 and 450 with a 200 pixel picture put
		// it in the second column with top 450 and bottom 650; these tags are what checkVisibility
		// compares against the scroll offset.
		if (firstColumnHeight <= secondColumnHeight) {
			imageView.setTag(R.string.border_top, firstColumnHeight);
			firstColumnHeight += imageHeight;
			imageView.setTag(R.string.border_bottom, firstColumnHeight);
			firstOrSecond = firstColumn;
		} else {
			imageView.setTag(R.string.border_top, secondColumnHeight);
			secondColumnHeight += imageHeight;
			imageView.setTag(R.string.border_bottom, secondColumnHeight);
			firstOrSecond = secondColumn;
		}
		return firstOrSecond;

	}

	/**
	 * 监听用户手指离开屏幕事件，发送延迟消息检测滚动是否停止
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the ScrollView's own handling, so scrolling and
		// flinging still happen; only the lift starts the polling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Message message = new Message();
			message.obj = this;
			handler.sendMessageDelayed(message, 5);
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Setup runs once, on the first layout that changes bounds: height, content layout and the
		// two columns, found by id, are recorded, the column width is taken from the first column,
		// and the first load is requested. Later size changes keep these values.
		if (changed && !loadOnce) {
			// 初始化参数
			scrollViewHeight = getHeight();
			scrollLayout = getChildAt(0);
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
			columnWidth = firstColumn.getWidth();
			loadOnce = true;
			// 首次加载图片
			mLoadImageListener.onLoadImage();
		}
	}

	/**
	 * 获得mPicsList集合
	 * 
	 * @return the mPicsList
	 */
	public List<ProductPic> getDataList() {
		return mPicsList;
	}

	/**
	 * 设置mPicsList集合
	 * 
	 * @param mPicsList
	 *            the mPicsList to set
	 */
	public void setDataList(List<ProductPic> mPicsList) {
		this.mPicsList = mPicsList;
	}

	/***
	 * 得到加入的新的list(需要加载的集合)，继续调用setImageView方法加载
	 */
	public void loadMoreImages(List<ProductPic> addlist) {
		for (int i = 0; i < addlist.size(); i++) {
			ProductPic pic = addlist.get(i);
			// Each picture's click index is the number of images already added, so indexes
			// continue across batches: after a first batch of 10 the next starts at 10. mPicsList
			// is not updated here; callers keep it in step through getDataList and setDataList.
			setImageView(imageViewList.size(), pic);
		}
	}

	/***
	 * 检测ImageView的边界，如果该图片有区域出现在屏幕上，那么进行图片加载， 否则显示占位图
	 */
	public void checkVisibility() {
		for (int i = 0; i < imageViewList.size(); i++) {
			ImageView imageView = imageViewList.get(i);
			int borderTop = (Integer) imageView.getTag(R.string.border_top);
			int borderBottom = (Integer) imageView
					.getTag(R.string.border_bottom);
			// An image is visible when its span overlaps the window from scrollY to scrollY plus
			// the view height: with scrollY 1000 and height 800, an image from 1700 to 2100 loads,
			// while one ending at 1000 gets the placeholder.
			if (borderBottom > getScrollY()
					&& borderTop < getScrollY() + scrollViewHeight) {
				imageLoader.displayImage("http://images.example/"
						+ mPicsList.get(i).getImageAddress(), imageView,
						options);
			} else {
				imageView.setImageResource(R.drawable.empty_photo);
			}
		}
	}

	/**
	 * 定义一个接口，用于监听加载图片的事件
	 * 
	 */
	public interface onLoadImageListener {
		void onLoadImage();
	}

	/**
	 * Called without a null check on first layout and whenever scrolling stops at the bottom, so
	 * it must be set before the view is laid out.
	 */
	private onLoadImageListener mLoadImageListener;

	/*
	 * 获得onLoadImageListener
	 */
	public onLoadImageListener getOnLoadImageListener() {
		return mLoadImageListener;
	}

	/*
	 * 定义函数，用于设置onLoadImageListener
	 */
	public void setOnLoadImageListener(
			onLoadImageListener mLoadImageListener) {
		this.mLoadImageListener = mLoadImageListener;
	}

	/**
	 * 定义一个接口，用于监听单击加载好的图片事件
	 *
	 */
	public interface onItemViewClickListener {
		void onItemViewClick(int current);
	}

	/**
	 * Called without a null check from every image click, so it must be set before pictures can be
	 * tapped.
	 */
	private onItemViewClickListener mOnItemViewClickListener;

	/*
	 * 获得onItemViewClickListener
	 */
	public onItemViewClickListener getmOnItemViewClickListener() {
		return mOnItemViewClickListener;
	}

	/*
	 * 定义函数，用于设置onItemViewClickListener
	 */
	public void setOnItemViewClickListener(
			onItemViewClickListener mOnItemViewClickListener) {
		this.mOnItemViewClickListener = mOnItemViewClickListener;
	}

}
