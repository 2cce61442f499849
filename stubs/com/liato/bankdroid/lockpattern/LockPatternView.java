package com.liato.bankdroid.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the outside lock pattern code: a 3x3 grid of dots. Dragging across dots links
 * them, and lifting the finger hands the linked cells (0 to 8, row by row) to the listener.
 */
public class LockPatternView extends View {
	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private final List<Integer> pattern = new ArrayList<Integer>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;

	public LockPatternView(Context context) {
		super(context);
		linePaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
		linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * A screen of the header's text above a grid that reports to the listener.
	 */
	static LinearLayout screen(Context context, TextView header, String text, LockPatternView grid, OnPatternListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		header.setTextSize(20);
		header.setText(text);
		layout.addView(header);
		grid.setOnPatternListener(listener);
		layout.addView(grid);
		return layout;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void clearPattern() {
		pattern.clear();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), (int) (300 * getResources().getDisplayMetrics().density));
		setMeasuredDimension(size, size);
	}

	private float center(int index) {
		return getWidth() * (2 * index + 1) / 6f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < pattern.size(); i++) {
			int a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(center(a % 3), center(a / 3), center(b % 3), center(b / 3), linePaint);
		}
		for (int cell = 0; cell < 9; cell++) {
			dotPaint.setColor(pattern.contains(cell) ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
			canvas.drawCircle(center(cell % 3), center(cell / 3), getWidth() / 18f, dotPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			pattern.clear();
		float third = getWidth() / 3f;
		int col = (int) (event.getX() / third), row = (int) (event.getY() / third);
		float dx = event.getX() - center(col), dy = event.getY() - center(row);
		// a cell counts once the finger is within the inner part of it
		if (col >= 0 && col < 3 && row >= 0 && row < 3 && dx * dx + dy * dy < third * third / 9) {
			int cell = row * 3 + col;
			if (!pattern.contains(cell))
				pattern.add(cell);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !pattern.isEmpty())
			listener.onPatternDetected(new ArrayList<Integer>(pattern));
		invalidate();
		return true;
	}
}
