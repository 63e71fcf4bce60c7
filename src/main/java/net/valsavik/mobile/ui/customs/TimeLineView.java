/*
 * Draws a match timeline: two rounded bars split around a middle minute, with labels for the
 * first, middle and last minute, and a coloured dot, optionally with an icon above or below, for
 * each added event in range. onMeasure works out all paints and coordinates from the measured
 * size, and onDraw uses them and writes each drawn event's screen point back into the event. Taps
 * go through a GestureDetector that searches those stored points for the nearest one within
 * tapRadius. addEvent and clearEvents change the list and request a redraw.
 */
package net.valsavik.mobile.ui.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.TimelineEvent;

public class TimeLineView extends View {

	private int minValue;
	private int maxValue;
	/**
	 * Integer midpoint used as the split minute, e.g. 0 and 90 give 45, and 0 and 91 also give 45.
	 */
	private int middleValue;

	private float viewWidth;
	private float viewHeight;
	private float barHeight;
	private float circleDiameter;
	private float textSize;
	private float scaledDensity;

	private GestureDetector gestureDetector;
	/**
	 * Hit distance for taps, 1.5 times the dot diameter, set in onMeasure.
	 */
	private double tapRadius;

	private float barTop;

	private float leftBarStart;
	private float leftBarEnd;
	private RectF leftBarRect;

	private float rightBarStart;
	private float rightBarEnd;
	private RectF rightBarRect;

	private float leftLabelX;
	private float labelBaseline;
	private float middleLabelX;
	private float rightLabelX;

	private int barColor;
	private int labelColor;

	private Paint labelPaint;
	/** Kept for the label paint, which each measure pass builds again. */
	private Typeface labelTypeface;
	private Paint barPaint;
	private Paint circleOuterPaint;
	private Paint circleInnerPaint;
	private Paint circlePaint;

	/**
	 * Events in the order added; their positions are only filled during onDraw, so the tap search
	 * skips events not yet drawn.
	 */
	private ArrayList<TimelineEvent> events;

	private OnActionClickListener actionClickListener;

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads min and max from the TimeLine attributes, 0 and 90 by default; if reading fails,
		// the range falls back to 90–120. initValues runs on both paths, and it creates the
		// detector and the list that later calls depend on.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimeLine, 0, 0);

		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		try {
			// values from the XML
			int min = a.getInteger(R.styleable.TimeLine_min, 0);
			int max = a.getInteger(R.styleable.TimeLine_max, 90);
			initValues(min, max);

		} catch (Exception e) {
			e.printStackTrace();
			initValues(90, 120);
		} finally {
			// release the TypedArray so that its instance is ready to be reused
			a.recycle();
		}
	}

	/**
	 * requestLayout is needed because labelPaint is rebuilt only in onMeasure; invalidate alone
	 * would redraw with the old typeface.
	 */
	public void setTypeFace(Typeface typeFace) {
		labelTypeface = typeFace;
		this.invalidate();
		this.requestLayout();
	}

	private void initValues(int min, int max) {

		gestureDetector = new GestureDetector(getContext(), new TapGestureListener());

		minValue = min;
		maxValue = max;
		middleValue = (maxValue - minValue) / 2 + minValue;
		events = new ArrayList<TimelineEvent>();
		barColor = 0xffb1b1b1;
		labelColor = 0xff455469;
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		actionClickListener = listener;
	}

	private final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (actionClickListener != null) {
				TimelineEvent nearestAction = null;
				double minDistance = Double.MAX_VALUE;

				// Euclidean distance to each stored point. Example: a tap at (100,50) and an event
				// at (130,90) are 50 px apart, which misses when tapRadius is 45.75.
				for (TimelineEvent action : events) {
					if (action != null && action.position != null) {
						double distance =
								Math.sqrt(Math.pow(Math.abs(event.getX() - action.position.x), 2) + Math.pow(Math.abs(event.getY()
										- action.position.y), 2));

						if (distance < minDistance && distance <= tapRadius) {
							minDistance = distance;
							nearestAction = action;
						}
					}
				}

				if (nearestAction != null) {
					return true;
				}
			}

			return false;
		}
	}

	public interface OnActionClickListener {
	}

	public final void clearEvents() {
		events.clear();
		invalidate();
	}

	public final void addEvent(TimelineEvent event) {
		events.add(event);
		invalidate();
	}

	@SuppressLint ("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Paints and geometry are rebuilt on every measure pass, the labels in the typeface set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// Example: a height of 120 px and scaledDensity 2 give a bar of 20 px, a dot diameter and
		// text size of 30.5, and tapRadius 45.75.
		barHeight = viewHeight / 6;
		circleDiameter = barHeight + 5 * scaledDensity + 0.5f;
		textSize = barHeight + 5 * scaledDensity + 0.5f;
		tapRadius = circleDiameter * 1.5f;

		barPaint = new Paint();
		barPaint.setAlpha(255);
		barPaint.setColor(barColor);

		circleOuterPaint = new Paint();
		circleOuterPaint.setAlpha(255);
		circleOuterPaint.setColor(barColor);

		circleInnerPaint = new Paint();
		circleInnerPaint.setAlpha(255);
		circleInnerPaint.setColor(Color.WHITE);

		circlePaint = new Paint();
		circlePaint.setAlpha(255);

		labelPaint = new Paint();
		labelPaint.setAlpha(255);
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(textSize);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTypeface(labelTypeface);

		Rect minBounding = new Rect();
		Rect middleBounding = new Rect();
		Rect maxBounding = new Rect();

		String minLabel = minValue + "'";
		String middleLabel = middleValue + "'";
		String maxLabel = maxValue + "'";
		labelPaint.getTextBounds(minLabel, 0, minLabel.length(), minBounding);
		labelPaint.getTextBounds(middleLabel, 0, middleLabel.length(), middleBounding);
		labelPaint.getTextBounds(maxLabel, 0, maxLabel.length(), maxBounding);

		// Centres the bar vertically, e.g. 60 - 10 = 50 for the height above.
		barTop = viewHeight / 2 - barHeight / 2;
		// The left bar starts after the min label plus a 5 sp gap, the right bar ends before the
		// max label, and both stop short of the middle label centred at viewWidth / 2.
		leftBarStart = minBounding.width() + 5 * scaledDensity + 0.5f;
		leftBarEnd = viewWidth / 2 - middleBounding.width() / 2f - 5 * scaledDensity + 0.5f;
		rightBarStart = viewWidth / 2 + middleBounding.width() / 2f + 5 * scaledDensity + 0.5f;
		rightBarEnd = viewWidth - maxBounding.width() - 5 * scaledDensity + 0.5f;
		leftLabelX = 0;
		// Adding half the text height to the centre line roughly centres the digits on the bar.
		labelBaseline = viewHeight / 2 + minBounding.height() / 2f;
		middleLabelX = leftBarEnd + 5 * scaledDensity + 0.5f;
		rightLabelX = rightBarEnd + 5 * scaledDensity + 0.5f;

		leftBarRect = new RectF(leftBarStart, barTop, leftBarEnd, barTop + barHeight);
		rightBarRect = new RectF(rightBarStart, barTop, rightBarEnd, barTop + barHeight);

		// Keeps the size from super.onMeasure, rounded back to whole pixels.
		setMeasuredDimension(Math.round(viewWidth), Math.round(viewHeight));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRoundRect(leftBarRect, 7, 7, barPaint);
		canvas.drawRoundRect(rightBarRect, 7, 7, barPaint);

		canvas.drawText(minValue + "'", leftLabelX, labelBaseline, labelPaint);
		canvas.drawText(middleValue + "'", middleLabelX, labelBaseline, labelPaint);
		canvas.drawText(maxValue + "'", rightLabelX, labelBaseline, labelPaint);

		for (TimelineEvent event : events) {
			// The left bar covers [min, middle) and the right bar [middle, max]; events outside
			// the range are not drawn and keep any earlier position.
			if (event.minute >= minValue && event.minute < middleValue) {
				// Linear map of the minute onto the left bar, e.g. min 0, middle 45, bar from 40
				// to 300 px and minute 15 give 40 + 260 * 15 / 45 ≈ 126.7.
				float x = leftBarStart + (leftBarEnd - leftBarStart) * (event.minute - minValue) / (middleValue - minValue);
				float y = viewHeight / 2;

				// Clamping keeps the whole dot on the bar, so minute 0 sits half a diameter in
				// from the bar's start.
				x = Math.max(Math.min(x, leftBarEnd - circleDiameter / 2), leftBarStart + circleDiameter / 2);

				// Stored for the tap search in TapGestureListener.
				event.position = new PointF(x, y);

				circlePaint.setColor(event.color);
				// Three stacked circles form a grey rim, a white ring 1 sp in, and the event's
				// colour 3 sp in.
				canvas.drawCircle(x, y, circleDiameter / 2, circleOuterPaint);
				canvas.drawCircle(x, y, circleDiameter / 2 - 1 * scaledDensity + 0.5f, circleInnerPaint);
				canvas.drawCircle(x, y, circleDiameter / 2 - 3 * scaledDensity + 0.5f, circlePaint);

				// icon position 1: above the bar, 2: below the bar
				if (event.icon != null && event.iconPosition == 1) {
					// The icon is drawn into a square centred on the dot, filling the height from
					// the top edge to just above the dot; the bitmap is scaled to fit.
					RectF eventRect = new RectF();
					eventRect.top = 0;
					eventRect.bottom = viewHeight / 2 - circleDiameter / 2 - 1 * scaledDensity - 0.5f;
					eventRect.left = x - (eventRect.bottom - eventRect.top) / 2;
					eventRect.right = x + (eventRect.bottom - eventRect.top) / 2;

					Rect bitmapRect = new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight());
					canvas.drawBitmap(event.icon, bitmapRect, eventRect, null);
				} else if (event.icon != null && event.iconPosition == 2) {
					RectF eventRect = new RectF();
					// Same square, filling the height from just below the dot to the bottom edge.
					eventRect.top = viewHeight / 2 + circleDiameter / 2 + 1 * scaledDensity + 0.5f;
					eventRect.bottom = viewHeight;
					eventRect.left = x - (eventRect.bottom - eventRect.top) / 2;
					eventRect.right = x + (eventRect.bottom - eventRect.top) / 2;

					Rect bitmapRect = new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight());
					canvas.drawBitmap(event.icon, bitmapRect, eventRect, null);
				}
			} else if (event.minute >= middleValue && event.minute <= maxValue) {
				// Same mapping over the right bar, e.g. middle 45, max 90 and minute 90 land on
				// rightBarEnd, then are clamped half a diameter inward.
				float x = rightBarStart + (rightBarEnd - rightBarStart) * (event.minute - middleValue) / (maxValue - middleValue);
				float y = viewHeight / 2;

				x = Math.max(Math.min(x, rightBarEnd - circleDiameter / 2), rightBarStart + circleDiameter / 2);
				event.position = new PointF(x, y);

				circlePaint.setColor(event.color);
				canvas.drawCircle(x, y, circleDiameter / 2, circleOuterPaint);
				canvas.drawCircle(x, y, circleDiameter / 2 - 1 * scaledDensity + 0.5f, circleInnerPaint);
				canvas.drawCircle(x, y, circleDiameter / 2 - 3 * scaledDensity + 0.5f, circlePaint);

				if (event.icon != null && event.iconPosition == 1) {
					RectF eventRect = new RectF();
					eventRect.top = 0;
					eventRect.bottom = viewHeight / 2 - circleDiameter / 2 - 1 * scaledDensity - 0.5f;
					eventRect.left = x - (eventRect.bottom - eventRect.top) / 2;
					eventRect.right = x + (eventRect.bottom - eventRect.top) / 2;

					Rect bitmapRect = new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight());
					canvas.drawBitmap(event.icon, bitmapRect, eventRect, null);
				} else if (event.icon != null && event.iconPosition == 2) {
					RectF eventRect = new RectF();
					eventRect.top = viewHeight / 2 + circleDiameter / 2 + 1 * scaledDensity + 0.5f;
					eventRect.bottom = viewHeight;
					eventRect.left = x - (eventRect.bottom - eventRect.top) / 2;
					eventRect.right = x + (eventRect.bottom - eventRect.top) / 2;

					Rect bitmapRect = new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight());
					canvas.drawBitmap(event.icon, bitmapRect, eventRect, null);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, and its result decides whether the view keeps
		// receiving the gesture.
		return gestureDetector.onTouchEvent(event);
	}
}
