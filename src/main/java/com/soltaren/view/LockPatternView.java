package com.soltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格。
 * The view is square and split into 3x3 equal cells, numbered 0..8 row by row (row * 3 + column);
 * cell i's centre is at ((i % 3 + 0.5) * width / 3, (i / 3 + 0.5) * height / 3). A finger put down and
 * moved over the cells joins each cell it comes within a third of a cell of its centre, once; when it
 * is lifted the listener gets the cells in the order they were joined.
 */
public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private OnPatternListener onPatternListener;
	private ArrayList<Integer> pattern = new ArrayList<Integer>();
	private boolean drawing;
	private float fingerX, fingerY;
	private Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		cellPaint.setColor(0xff999999);
		cellPaint.setStyle(Paint.Style.STROKE);
		cellPaint.setStrokeWidth(3);
		selectedPaint.setColor(0xffd4a84b);
		linePaint.setColor(0xffd4a84b);
		linePaint.setStrokeWidth(8);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	/**
	 * 清除已画的图案
	 */
	public void clearPattern() {
		pattern.clear();
		drawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int side = Math.min(width, height);
		setMeasuredDimension(side, side);
	}

	private float centerX(int cell) {
		return (cell % 3 + 0.5f) * getWidth() / 3;
	}

	private float centerY(int cell) {
		return (cell / 3 + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 9f;
	}

	private void addCellAt(float x, float y) {
		float hit = radius();
		for (int cell = 0; cell < 9; cell++) {
			float dx = x - centerX(cell);
			float dy = y - centerY(cell);
			if (dx * dx + dy * dy <= hit * hit) {
				if (!pattern.contains(cell)) {
					pattern.add(cell);
				}
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			drawing = true;
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			addCellAt(event.getX(), event.getY());
			drawing = false;
			if (!pattern.isEmpty() && onPatternListener != null) {
				onPatternListener.onPatternDetected(new ArrayList<Integer>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			break;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = radius();
		for (int i = 1; i < pattern.size(); i++) {
			int from = pattern.get(i - 1);
			int to = pattern.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		if (drawing && !pattern.isEmpty()) {
			int last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
		}
		for (int cell = 0; cell < 9; cell++) {
			canvas.drawCircle(centerX(cell), centerY(cell), radius, cellPaint);
			if (pattern.contains(cell)) {
				canvas.drawCircle(centerX(cell), centerY(cell), radius / 3, selectedPaint);
			}
		}
	}
}
