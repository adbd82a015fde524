/*
 * Makes an image view square when its width is fixed but its height is not: the height copies the
 * width, capped by any height limit from the parent. In every other measuring case the standard
 * image view measurement applies unchanged.
 */
package com.music.radio.malayalam.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Only an exact width with a loose height is handled here; if both sides are exact, or the
		// width is itself flexible, the parent's measurement is kept.
		if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);

			int height;
			if (heightMode == MeasureSpec.AT_MOST) {
				int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
				// For example, an exact width of 300 with an AT_MOST height of 200 yields 300 by
				// 200, so the view is not square when the parent cannot fit the full height.
				height = Math.min(width, maxHeight);
			} else {
				height = width;
			}

			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
