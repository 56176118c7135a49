/*
 * Draws the view's drawable as a centre-cropped circle with an optional border ring, bypassing
 * ImageView's own scaling since onDraw never calls super. The drawable is rendered once into an
 * offscreen bitmap of the view's size and wrapped in a BitmapShader that fills the circle.
 */
package com.draverel.owner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draverel.owner.R;

/**
 * ImageView drawn as a circle (centre-cropped), with an optional ring of border_width and
 * border_color.
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor = Color.BLACK;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cache key for the shader: the drawable object and the size it was rendered at; the bitmap is
	 * rebuilt only when one of them changes.
	 */
	private Drawable shaderDrawable;
	private int shaderWidth;
	private int shaderHeight;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		if (drawable != shaderDrawable || w != shaderWidth || h != shaderHeight) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			if (dw > 0 && dh > 0) {
				// Centre crop: the larger scale covers both sides. Example: a 200x100 drawable in
				// a 100x100 view gives scale max(0.5, 1.0)=1, so the bounds run from -50 to 150
				// across and the overflow is cut off equally on each side.
				float scale = Math.max((float) w / dw, (float) h / dh);
				int sw = Math.round(dw * scale);
				int sh = Math.round(dh * scale);
				drawable.setBounds((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
			} else {
				// Drawables with no intrinsic size, such as plain colours, are stretched over the
				// whole view.
				drawable.setBounds(0, 0, w, h);
			}
			drawable.draw(c);
			bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			shaderDrawable = drawable;
			shaderWidth = w;
			shaderHeight = h;
		}
		float radius = Math.min(w, h) / 2f;
		// Example with a 100x100 view and a 4-pixel border: radius 50, the picture fills radius 46
		// and the stroke, centred at 48, covers 46 to 50, so the ring sits just inside the view
		// edge.
		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}
}
