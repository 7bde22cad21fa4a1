/*
 * Draws nine points in a 3 x 3 grid and records which of them a finger passes over, in the order
 * touched. A press clears the previous pattern, moves add any untouched point under the finger,
 * and release reports the sequence; the drawn pattern stays until reset or the next press. onDraw
 * reads the same list to connect the selected points and colour them.
 */
package com.nortalia.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：3 x 3 个点，手指依次连过的点（每点一次）在抬起时以序号串（0 到 8）交给 OnCompleteListener
 */
public class LocusPassView extends View {
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	public interface OnCompleteListener {
		void onComplete(String jiugongge);
	}

	public LocusPassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.rgb(21, 101, 192));
		mLinePaint.setStrokeWidth(8);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	public void reset() {
		mSelected.clear();
		invalidate();
	}

	private float pointX(int index) {
		// Columns sit at 1/6, 3/6 and 5/6 of the width; index 5 is column 2, so it lies at 5/6 of
		// the width, and pointY puts it in row 1, at half the height.
		return getWidth() * (index % 3 * 2 + 1) / 6f;
	}

	private float pointY(int index) {
		return getHeight() * (index / 3 * 2 + 1) / 6f;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lines are drawn before the circles so the points cover the line ends.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(pointX(from), pointY(from), pointX(to), pointY(to), mLinePaint);
		}
		for (int i = 0; i < 9; i++) {
			mPointPaint.setColor(mSelected.contains(i) ? Color.rgb(21, 101, 192) : Color.GRAY);
			canvas.drawCircle(pointX(i), pointY(i), radius(), mPointPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSelected.clear();
			// 按下的点同样要选中，接着走 ACTION_MOVE
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < 9; i++) {
				// A point counts once the finger is within the radius, a tenth of the smaller
				// side, and the contains check keeps each point to a single entry.
				if (!mSelected.contains(i) && Math.hypot(event.getX() - pointX(i), event.getY() - pointY(i)) <= radius()) {
					mSelected.add(i);
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release with nothing selected reports nothing; otherwise the indices are joined,
			// e.g. 0, 4, 8 gives "048".
			if (!mSelected.isEmpty() && mCompleteListener != null) {
				StringBuilder jiugongge = new StringBuilder();
				for (int i : mSelected) {
					jiugongge.append(i);
				}
				mCompleteListener.onComplete(jiugongge.toString());
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the move and release events coming after the press.
		return true;
	}
}
