/*
 * Signature pad showing a logo, an instruction text, an optional date and either the user's
 * signature or centred info lines. Touches on the UI thread become SignaturePoint objects on a
 * blocking queue; a DrawingThread takes them, extends the shared Path and calls postInvalidate so
 * onDraw repaints it. The path and the points list are shared by both threads and are only changed
 * or read inside synchronized(path). startDrawing must run before the first touch, because
 * ACTION_DOWN calls setLastPoint on that thread.
 */
package com.jaltenix.mc.ed.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class SignatureView extends View {
	private static final String TAG = "SignatureView";
	/**
	 * Per-axis distance in pixels below which a new point is joined with a straight line; larger
	 * jumps get a quadratic curve.
	 */
	private static final float SMOOTHING_THRESHOLD = 4.0f;
	private static final float PEN_STROKE_WIDTH = 3.5f;
	private static final String DATE_FORMAT = "dd MMMM yyyy - k:mm:ss";
	
	private String dateText;
	private String infoText;
	private String [] infoLines;
	private int centerX;
	private int centerY;
	private Bitmap logoBitmap;
	private Paint textPaint = new Paint();
	private Paint infoPaint = new Paint();
	private Paint dateTextPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Path path = new Path();
	private boolean signDrawn = false;
	private boolean dateVisible = false;
	private DrawingThread drawingThread;
	/**
	 * Volatile because handleTouch writes it on the UI thread and run writes it on the drawing
	 * thread; starting at ACTION_CANCEL means no dot is recorded before a touch down.
	 */
	private volatile int drawState = MotionEvent.ACTION_CANCEL;
	/**
	 * Dots for touches that start without moving; onDraw paints each with drawPoint.
	 */
	private ArrayList<SignaturePoint> points = new ArrayList<>();
	private BlockingPointQueue<SignaturePoint> pointQueue;
	
	
	// Queue whose take() blocks until an element is available
	private static final class BlockingPointQueue<E> extends LinkedList<E> {
		
		private static final long serialVersionUID = -8619882513169066576L;
		
		/**
		 * The loop re-checks emptiness after every wake; an interrupt from stopThread makes wait
		 * throw, which run catches.
		 */
		public synchronized E take() throws Exception {
			while (isEmpty()) {
				wait();
			}
			return removeFirst();
		}
		
		public synchronized void put(E o) {
			addLast(o);
			this.notify();
		}
		
		@Override
		public synchronized boolean isEmpty() {
			// Synchronized so this check shares the monitor that take and put lock.
			return this.size() == 0;
		}
	}
	
	// Consumes queued points and extends the path, smoothing larger jumps with quadratic curves
	private class DrawingThread extends Thread {
		private View view;
		private Path path;
		private float lastX;
		private float lastY;
		private volatile boolean running = false;
		private BlockingPointQueue<SignaturePoint> queue;
		
		private DrawingThread(View view, Path path, BlockingPointQueue<SignaturePoint> queue) {
			this.view = view;
			this.path = path;
			this.queue = queue;
		}
		
		public void setLastPoint(float x, float y) {
			lastX = x;
			lastY = y;
		}
		
		public void stopThread() {
			running = false;
			// Clearing running ends the loop after the current pass, and the interrupt frees a
			// thread blocked in take.
			interrupt();
		}
		
		@Override
		public void run() {
			SignaturePoint point;
			float x;
			float y;
			running = true;
			while (running) {
				try {
					point = queue.take();
					x = point.x;
					y = point.y;
					synchronized (path) {
					// The first point after a touch down, if it equals the down position, is kept
					// as a dot: down at (100,100) then a queued (100,100) is added to points.
					if(x == lastX && y == lastY && drawState == MotionEvent.ACTION_DOWN) {
						points.add(point);
					}
					// Example: last (10,10), new (12,13) gives a line; new (20,10) has dx 10, so
					// the curve uses (10,10) as control and ends at the midpoint (15,10).
					if (Math.abs(x - lastX) < SMOOTHING_THRESHOLD && Math.abs(y - lastY) < SMOOTHING_THRESHOLD) {
						path.lineTo(x, y);
					} else {
						path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
					}
					}
					lastX = x;
					lastY = y;
					// Every queued point carries ACTION_UP, so after one point no further dots are
					// recorded until the next touch down.
					drawState = point.state;
					// postInvalidate because this runs off the UI thread.
					view.postInvalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static class SignaturePoint {
		public float x;
		public float y;
		public int state;
		
		public SignaturePoint(float x, float y, int ownerState) {
			this.x = x;
			this.y = y;
			this.state = ownerState;
		}
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In layout preview the logo, paints and queue are not set up.
		if (!isInEditMode()) {
			logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drawer_logo);
			
			textPaint.setAntiAlias(true);
			textPaint.setARGB(255, 119, 119, 119);
			textPaint.setTextSize(30);
			textPaint.setTextAlign(Paint.Align.CENTER);
			
			infoPaint.setAntiAlias(true);
			infoPaint.setARGB(0xff, 0x00, 0x00, 0x00);
			// Scaled by screen density, unlike the fixed pixel sizes of the other paints: 24 at
			// density 2 gives 48 px.
			infoPaint.setTextSize(Resources.getSystem().getDisplayMetrics().density * 24);
			infoPaint.setTextAlign(Paint.Align.CENTER);
			
			dateTextPaint.setAntiAlias(true);
			dateTextPaint.setARGB(0xff, 0xba, 0x00, 0x10);
			dateTextPaint.setTextSize(35);
			dateTextPaint.setTextAlign(Paint.Align.LEFT);
			
			strokePaint.setAntiAlias(true);
			strokePaint.setColor(0xff000000);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeWidth(PEN_STROKE_WIDTH);
			pointQueue = new BlockingPointQueue<>();
		}
	}
	
	public void clearSignature() {
		synchronized (path) {
			points.clear();
			path.reset();
		}
		invalidate();
	}

	public void updateInfoText(Context context, boolean isStart) {
		int normalId = isStart ? R.string.tag_start : R.string.tag_end;
		// When parking mode is stored, the parking or restitution instruction replaces the start
		// or end tag.
		int id = Preference.isStored(getContext(), Preference.MODE_PARKING) ? (isStart ? R.string.inst_sign_screen_parking : R.string.inst_sign_screen_restitution) : normalId;
		infoText = context.getResources().getString(id);
	}
	
	public void setDate(long date) {
		dateText = DateUtils.format(date, DATE_FORMAT, Locale.FRANCE);
		dateVisible = true;
	}
	
	public boolean isSignDrawn() {
		return signDrawn;
	}

	public boolean handleTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// ACTION_DOWN moves the path directly and primes the thread's last point; move and up
		// events queue their batched historical samples oldest first, then the current position,
		// so the thread sees them in order.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				synchronized (path) {
					path.moveTo(x, y);
				}
				drawingThread.setLastPoint(x, y);
				drawState = MotionEvent.ACTION_DOWN;
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				SignaturePoint sp;
				int num = event.getHistorySize();
				if(num != 0) {
					for (int i = 0; i < num; i++) {
						sp = new SignaturePoint(event.getHistoricalX(i),
								event.getHistoricalY(i),
								MotionEvent.ACTION_UP);
						pointQueue.put(sp);
					}
				}
				sp = new SignaturePoint(x, y, MotionEvent.ACTION_UP);
				pointQueue.put(sp);
				return true;
			default:
				return false;
		}
	}
	
	public void startDrawing() {
		// Each call builds a new thread sharing this view's path and queue.
		drawingThread = new DrawingThread(this, path, pointQueue);
		drawingThread.setPriority(Thread.MAX_PRIORITY);
		drawingThread.start();
	}
	
	public void stopDrawing() {
		drawingThread.stopThread();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order: grey background, logo at top left, instruction text at the centre, date 5 px
		// from the bottom left, then info lines or the signature.
		canvas.drawColor(Color.LTGRAY);
		canvas.drawBitmap(logoBitmap, 0, 0, null);
		canvas.drawText(infoText, centerX, centerY, textPaint);
		
		if (dateVisible) {
			canvas.drawText(dateText, 5, (canvas.getHeight() - 5), dateTextPaint);
		}
		if(infoLines != null) {
			int y = centerY;
			for(String infoLine : infoLines) {
				canvas.drawText(infoLine, centerX, y, infoPaint);
				// Each info line sits 60 px below the one before.
				y += 60;
			}
		} else {
			synchronized (path) {
				canvas.drawPath(path, strokePaint);
				for(SignaturePoint p : points) {
					canvas.drawPoint(p.x, p.y, strokePaint);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		centerX = newWidth / 2;
		centerY = newHeight / 2;
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch while no info lines are shown marks the signature as drawn, even one
		// handleTouch does not consume.
		if(infoLines == null) {
			signDrawn = true;
			return handleTouch(event);
		}
		return false;
	}
	
	// Long texts are split in two lines at the last space before the middle
	public void setInfoText(String txt) {
		// Null brings back signature mode, with touches accepted again.
		if(txt == null) {
			infoLines = null;
		} else {
			// Example: "Please sign here for the car" (28 chars) has middle 14; the last space
			// before it is at 11, giving "Please sign" and " here for the car". With no space
			// before the middle, the first line is empty.
			if(txt.length() > 18) {
				int len = txt.length();
				int navIdx = len / 2;
				int nextIdx = txt.indexOf(' ', 0);
				int lastIdx = 0;
				while(nextIdx >= 0 && nextIdx < navIdx) {
					lastIdx = nextIdx;
					nextIdx = txt.indexOf(' ', nextIdx + 1);
				}
				infoLines = new String[] {txt.substring(0, lastIdx), txt.substring(lastIdx)};
			} else {
				infoLines = new String[] {txt};
			}
		}
	}

	public void setSignDrawn(boolean signDrawn) {
		this.signDrawn = signDrawn;
	}
}
