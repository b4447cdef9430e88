/*
 * Full-size view that dims everything except a centred square frame and outlines that frame in
 * white. The square's side equals the view width, less SX on the left and EX on the right, and it
 * is centred vertically. It is drawn as four dark rectangles around the frame plus four white
 * lines along its edges.
 */
package com.soltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Both Paint objects are allocated on every onDraw call, and this annotation silences the lint
 * warning about it.
 */
@SuppressLint("DrawAllocation")
public class ClipView extends View {

	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Horizontal insets, in pixels, of the frame from the left and right edges.
	 */
	public static final int SX = 5;
	public static final int EX = 5;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		Paint paint = new Paint();
		// Alpha 0xaa (170 of 255) gives a partly transparent black.
		paint.setColor(0xaa000000);
		// With width 400 and height 800, the top band covers 0–200, the frame 200–600 and the
		// bottom band 600–800, with 5 px side strips.
		canvas.drawRect(0, 0, width, (height - width) / 2, paint);
		canvas.drawRect(0, (height - width) / 2, SX, (height + width) / 2, paint);
		canvas.drawRect(width - EX, (height - width) / 2, width, (height + width) / 2, paint);
		canvas.drawRect(0, (height + width) / 2, width, height, paint);
		Paint paintLine = new Paint();
		paintLine.setColor(Color.WHITE);
		canvas.drawLine(SX, (height - width) / 2, width - EX, (height - width) / 2, paintLine);
		canvas.drawLine(SX, (height - width) / 2, SX, (height + width) / 2, paintLine);
		canvas.drawLine(SX, (height + width) / 2, width - EX, (height + width) / 2, paintLine);
		canvas.drawLine(width - EX, (height - width) / 2, width - EX, (height + width) / 2, paintLine);
	}

}
