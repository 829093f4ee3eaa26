/*
 * A thin custom view that draws a bar HEIGHT pixels tall across part of its width, filled with a
 * two-colour gradient; setProgress sets the filled percentage and redraws.
 */
package com.lorlania.moneypulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lorlania.moneypulse.R;

public class ProgressBar extends View {

	private final static int HEIGHT = 3;
	private static int[] colors = null;
	private Paint paint;
	private int progress = 1;

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		colors = new int[] {
				context.getResources().getColor(R.color.head_title_bg),
				context.getResources().getColor(R.color.white) };
		// The gradient runs over the first 100 pixels and then mirrors, so wider bars repeat the
		// colour sweep back and forth.
		LinearGradient shader = new LinearGradient(0, 0, 100, HEIGHT, colors,
				null, Shader.TileMode.MIRROR);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(HEIGHT);
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	public void setProgress(int progress) {
		this.progress = progress;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer math. With a width of 400 and progress 25, the bar ends at 400 * 25 / 100 = 100.
		// The progress value is used as given, without limits.
		canvas.drawRect(0, 0, getWidth() * progress / 100, HEIGHT, paint);
	}
}
