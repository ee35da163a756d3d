/*
 * Works out a framing rectangle from the display's current size and a second rectangle grown
 * around it by a fixed spacing, alongside paints, dimensions and a bitmap loaded from resources.
 * The rectangles are computed once in the constructor and again on every draw pass, so they follow
 * changes in display size. onDraw reads the bitmap and rectangle measurements.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.pellezo.card.R;

public class CameraView extends View {

	private Context context;
	
	private Bitmap wordBitmap;	
	private float textSize;
	private float lineOffset = 70;
	private float textSizeOffset;
	private float rectSpace = 5;
	private Rect innerRect;
	private Rect outerRect;
	private Paint linePaint;
	private Paint textPaint;
	private Paint strokePaint;
	private Paint basePaint;

	public CameraView(Context context) {
		super(context);
		
		this.context = context;
	}

	/**
	 * Only this constructor loads the dimensions, paints and bitmap; the one-argument constructor
	 * leaves them unset, while onDraw reads the bitmap and rectangles.
	 */
	public CameraView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		this.context = context;
		
		textSize = context.getResources().getDimension(R.dimen.cameraTextSize);
		
		basePaint = new Paint();
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		
		strokePaint = new Paint();
		strokePaint.setColor(Color.TRANSPARENT);
		strokePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.cameraStrokeSize));
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		
		linePaint = new Paint();
		
		// These dimension values replace the field defaults of 70 and 5.
		lineOffset = context.getResources().getDimension(R.dimen.cameraLineOffset);
		rectSpace = context.getResources().getDimension(R.dimen.rectspace);
		
		textSizeOffset = context.getResources().getDimension(R.dimen.cameraTextSizeOffset);		
		innerRect = this.computeInnerRect();
		outerRect = this.computeOuterRect();
		wordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_word);
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = windowManager.getDefaultDisplay();
		int heightPixels = display.getHeight();
		int widthPixels = display.getWidth();		
		
		innerRect = this.computeInnerRect();
		outerRect = this.computeOuterRect();
		// The measurements are read but nothing is drawn.
		int wordWidth = wordBitmap.getWidth();
		int left = innerRect.left;
		int innerWidth = innerRect.width();
		int bottom = innerRect.bottom;
		int wordHeight = wordBitmap.getHeight();

	}
	
	private Rect computeInnerRect() {		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int hPix = display.getHeight();
		int wPix = display.getWidth();
				
		int heightPixels = hPix;
		int widthPixels = wPix;//屏幕的宽度
		
		// Both margins are three thirty-seconds of the display side, with integer division; on a
		// 1080 by 1920 display widthTemp is 101 and heightTemp is 180.
		int heightTemp = heightPixels * 3 / 32;
		int widthTemp = widthPixels * 3 / 32;	
		
		// Horizontally the frame is off-centre: left is 9/20 of the width margin and the right
		// inset is 31/20 of it, so for 1080 wide left is 45 and right is 1080 minus 156, or 924,
		// with top 180 and bottom 1740.
		Rect rect = new Rect(widthTemp * 9 / 20,
				                    heightTemp,
				                    widthPixels - widthTemp * 31 / 20,
				                    heightPixels - heightTemp);
		
		return rect;
	}
	
	private Rect computeOuterRect() {
		// Recomputes the inner rectangle from the display rather than reading the field, then
		// pushes each side outward by rectSpace, truncating to int; with a spacing of 5 the
		// example becomes 40, 175, 929, 1745.
		Rect innerRect = this.computeInnerRect();
		Rect rect = new Rect((int)(innerRect.left - rectSpace),
				                    (int)(innerRect.top - rectSpace),
				                    (int)(innerRect.right + rectSpace),
				                    (int)(innerRect.bottom + rectSpace));
		return rect;
	}
}
