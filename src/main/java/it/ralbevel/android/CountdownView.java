/*
 * Draws an eight-digit countdown as rounded boxes in pairs for days, hours, minutes and seconds,
 * with two dots between pairs. setCountDown turns a millisecond duration into the digit string and
 * invalidates the view, and onDraw lays the boxes out from the view's current size on each draw.
 */
package it.ralbevel.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CountdownView extends View {

	private Paint mTextPaint;
	private Paint mBackGroundPaint;
	private Paint mDotsPaint;
	private String mcountdown;
	/**
	 * Gap in pixels after every digit box, the last one included; separators add 10 px more after
	 * boxes 1, 3 and 5.
	 */
	private static final float MARGINE = 5F;

	private void init() {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackGroundPaint.setColor(Color.parseColor("#333333"));
		mDotsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotsPaint.setColor(Color.BLACK);	
		// Eight zeros so onDraw can take eight one-character substrings before setCountDown is
		// first called.
		mcountdown = "00000000";
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w, h;
		w = resolveSizeAndState(500, widthMeasureSpec, 1);
		h = resolveSizeAndState(100, heightMeasureSpec, 1);
		setMeasuredDimension(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text is 90% of the view height and its baseline sits at 85% of it, so each digit fills
		// most of its box.
		mTextPaint.setTextSize( (float)(getHeight()*0.9));
		float curx = 0;
		// eight digit boxes sharing the width left after margins and separator dots
		float numsizew = (getWidth()-(5*6)-(10*4))/8F;
		for(int i =0;i<8;i++) {
				RectF r = new RectF(curx,0,curx+numsizew,getHeight());
				canvas.drawRoundRect(r, 6, 6, mBackGroundPaint);
				canvas.drawText(mcountdown.substring(i, i+1), curx, getHeight()*0.85F, mTextPaint);
				curx+=(numsizew+MARGINE);
				if(i%2!=0 && i!=7){
					canvas.drawCircle(curx+MARGINE-2, getHeight()/3F, 4, mDotsPaint); 
					canvas.drawCircle(curx+MARGINE-2, (getHeight()/3F)*2, 4, mDotsPaint); 
					curx+=10;
				}
		}
	}

	public void setCountDown(long temporimanente) {
		long totalSeconds = (temporimanente/1000);
	    long giorno = totalSeconds / 86400;
	    totalSeconds = totalSeconds % 86400;
	    long ore = totalSeconds / 3600;
	    totalSeconds = totalSeconds % 3600;
	    long minuti = totalSeconds / 60;
	    long secondi = totalSeconds % 60;
		// For 90061000 ms: 90061 s gives 1 day, 3661 s left gives 1 hour, 61 s gives 1 minute and
		// 1 second, so "01010101". 100 days or more make the string longer than eight characters,
		// and onDraw shows only the first eight.
		mcountdown = String.format("%02d%02d%02d%02d",giorno, ore, minuti, secondi);
		invalidate();
	}

}
