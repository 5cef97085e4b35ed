package com.elvavik.fractalia.view.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A wheel of text items that wraps around: drag or fling it, or tap a row, and it comes to rest
 * with one item in the middle band, which is then reported to the listener.
 */
public class LoopView extends View {

	/** What moved the wheel before it settles: a tap on a row, a fling, or a drag. */
	public enum ACTION {
		CLICK, FLING, DAGGLE
	}

	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_MS = 250;

	private ArrayList<String> items = new ArrayList<String>();
	private OnItemSelectedListener listener;
	// The item shown in the middle when offset is 0; offset is in pixels, positive upwards.
	private int initPosition;
	private float offset;
	private float itemHeight;
	private int clickRows;
	private float lastY;
	private boolean flinging, settling;
	private Paint centerPaint, outerPaint, linePaint;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.WHITE);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setColor(Color.rgb(0xAF, 0xAF, 0xAF));
		outerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.rgb(0xC5, 0xC5, 0xC5));
		setTextSize(16f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						flinging = true;
						scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0,
								Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
						invalidate();
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Rows above the middle are negative, below positive.
						clickRows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
						smoothScroll(ACTION.CLICK);
						return true;
					}
				});
	}

	/**
	 * The items to show. The selected index stays where it was, moved to the last item if the
	 * list got shorter; call smoothScroll to report it again.
	 */
	public void setItems(ArrayList<String> items) {
		// At rest the selected index is initPosition (see settle), so it does not depend on the
		// length the list had before.
		this.items = items;
		initPosition = Math.min(initPosition, items.size() - 1);
		offset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	/**
	 * Puts the item at index in the middle without telling the listener.
	 */
	public void setInitPosition(int index) {
		initPosition = index;
		offset = 0;
		invalidate();
	}

	/**
	 * Text size in scaled pixels (sp); rows are twice the text size high.
	 */
	public void setTextSize(float size) {
		float px = size * getResources().getDisplayMetrics().scaledDensity;
		centerPaint.setTextSize(px);
		outerPaint.setTextSize(px);
		itemHeight = px * 2;
		requestLayout();
		invalidate();
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Brings the wheel to rest on a whole item (after a click, the tapped row) and then reports
	 * the middle item to the listener.
	 */
	public void smoothScroll(ACTION action) {
		float target = Math.round(offset / itemHeight) * itemHeight;
		if (action == ACTION.CLICK) {
			target += clickRows * itemHeight;
		}
		scroller.forceFinished(true);
		flinging = false;
		int distance = (int) (target - offset);
		if (distance == 0) {
			offset = target;
			settle();
		} else {
			settling = true;
			scroller.startScroll(0, (int) offset, 0, distance, SETTLE_MS);
		}
		invalidate();
	}

	/**
	 * Index of the item in the middle band.
	 */
	private int getSelectedItem() {
		if (items.size() == 0) {
			return initPosition;
		}
		return wrap(initPosition + Math.round(offset / itemHeight));
	}

	private int wrap(int index) {
		int n = items.size();
		return ((index % n) + n) % n;
	}

	/**
	 * Makes the middle item the new start with no offset, then reports it.
	 */
	private void settle() {
		initPosition = getSelectedItem();
		offset = 0;
		if (listener != null) {
			listener.onItemSelected(initPosition);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			invalidate();
		} else if (flinging) {
			flinging = false;
			smoothScroll(ACTION.FLING);
		} else if (settling) {
			settling = false;
			offset = Math.round(offset / itemHeight) * itemHeight;
			settle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			flinging = false;
			settling = false;
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += lastY - event.getY();
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			smoothScroll(ACTION.DAGGLE);
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (String item : items) {
			widest = Math.max(widest, centerPaint.measureText(item));
		}
		int width = (int) (widest + itemHeight) + getPaddingLeft() + getPaddingRight();
		int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY
				- itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY
				+ itemHeight / 2, linePaint);
		if (items.size() == 0) {
			return;
		}
		int base = (int) Math.floor(offset / itemHeight);
		float shift = offset - base * itemHeight;
		Paint.FontMetrics font = centerPaint.getFontMetrics();
		float toBaseline = -(font.ascent + font.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			float rowCenter = centerY + i * itemHeight - shift;
			boolean middle = Math.abs(rowCenter - centerY) < itemHeight / 2;
			canvas.drawText(items.get(wrap(initPosition + base + i)), centerX,
					rowCenter + toBaseline, middle ? centerPaint : outerPaint);
		}
	}
}
