/*
 * Draws one dark grey dashed horizontal line at a fixed position each time the view is drawn,
 * using a stroked path with a dash effect.
 */
package com.jaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DashedLineView extends View{

	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private Rect mRect;

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(); // 新建一个画笔
		paint.setStyle(Paint.Style.STROKE); // 设置画笔的风格
		paint.setColor(Color.DKGRAY); 	// 虚线应为深灰
		Path path = new Path(); // 新建一个Path
		// The line runs from x 0 to x 480 at y 10 in view pixels whatever the view's size, so a
		// wider view leaves the rest blank and a narrower one clips it.
		path.moveTo(0, 10); // 指定点
		path.lineTo(480, 10); // 指定画线的终点
		// Intervals alternate 5 pixels drawn and 5 skipped; the phase of 3 starts 3 pixels into
		// the pattern, so the first dash is only 2 pixels long.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3); // 虚线的间隔规律
		paint.setPathEffect(effects); // 设置
		canvas.drawPath(path, paint); // 画出
	}

}
