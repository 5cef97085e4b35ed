/*
 * Custom view that draws a filled circle with a text value centered on it. Text and circle colors
 * default to white and red and can be overridden by attributes at indexes 0 and 1 of the
 * circleview styleable. onMeasure records the spec sizes that onDraw uses to place and scale the
 * drawing. setNumber stores new text and requests a redraw with postInvalidate, which can be
 * called from outside the UI thread.
 */
package com.elvavik.fractalia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvavik.fractalia.R;

public class DrawCircle extends View {

	/**
	 * Taken from the measure specs' sizes, not from the final measured dimensions; both stay 0
	 * until the first measure pass.
	 */
	private int height, width;
	private String number = "0";
	private int color_txt, color_w, color_cirl;

	public DrawCircle(Context context) {
		super(context);
		initView(context, null);
	}

	public DrawCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public DrawCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		color_w = context.getResources().getColor(R.color.white);
		// White text on a red circle unless the attributes say otherwise.
		color_txt = getResources().getColor(R.color.white);
		color_cirl = getResources().getColor(R.color.circlered);
		if (attrs != null) {
			TypedArray type = context.obtainStyledAttributes(attrs,
					R.styleable.circleview);
			// Indexes 0 and 1 follow the attribute order declared in the circleview styleable;
			// each falls back to the defaults just set.
			color_txt = type.getColor(0, color_txt);
			color_cirl = type.getColor(1, color_cirl);
			type.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);

	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final Paint circle = new Paint();
		circle.setAntiAlias(true);
		circle.setColor(color_cirl);
		final Paint num = new Paint();
		num.setTextAlign(Paint.Align.CENTER);
		// Integer division runs first: a width of 100 gives 100/4·3 = 75, and a width of 10 gives
		// 2·3 = 6.
		num.setTextSize(width / 4 * 3);
		num.setAntiAlias(true);
		num.setColor(color_txt);
		final Paint.FontMetrics font = num.getFontMetrics();
		// fontHeight spans top to bottom. For a height of 100 with top −64 and bottom 16
		// (fontHeight 80), the baseline is 100 − 10 − 16 = 74, so the text runs from 10 to 90.
		final float fontHeight = font.bottom - font.top;
		// 文字垂直居中的基线
		final float textBaseY = height - (height - fontHeight) / 2 - font.bottom;
		// With a null number nothing is drawn, not even the circle.
		if (number != null) {
			// The radius is half the height, so the circle fills the view vertically and is
			// centered horizontally.
			canvas.drawCircle(width / 2, height / 2, height / 2, circle);
			canvas.drawText(number, width / 2, textBaseY, num);
		}
	}
}
