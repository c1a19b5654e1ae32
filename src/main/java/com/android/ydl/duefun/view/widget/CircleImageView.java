package com.android.ydl.duefun.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.ydl.duefun.R;

/**
 * ImageView that shows its picture cropped to a centred circle, with an optional ring around it
 * (attrs border_width and border_color).
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;
	/** The drawable and view size the shader was made for; a change of either rebuilds it. */
	private Drawable shaderDrawable;
	private int shaderW, shaderH;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		if (d == null || w == 0 || h == 0)
			return;
		if (d != shaderDrawable || w != shaderW || h != shaderH)
			makeShader(d, w, h);
		float radius = Math.min(w, h) / 2f;
		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, paint);
		if (borderWidth > 0)
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
	}

	/**
	 * Scales the picture to cover the view (centre crop) and paints with it.
	 */
	private void makeShader(Drawable d, int w, int h) {
		Bitmap bmp;
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			bmp = ((BitmapDrawable) d).getBitmap();
		} else {
			// Other drawables (colours, rounded drawables) are drawn into a bitmap of the view's size.
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Rect bounds = d.copyBounds();
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bmp));
			d.setBounds(bounds);
		}
		float scale = Math.max((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((w - bmp.getWidth() * scale) / 2f, (h - bmp.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		shaderDrawable = d;
		shaderW = w;
		shaderH = h;
	}
}
