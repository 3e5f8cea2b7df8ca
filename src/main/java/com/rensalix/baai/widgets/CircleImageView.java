/*
 * Draws an ImageView's picture inside a circle. onDraw asks getBitmap for a bitmap of the current
 * drawable and fits it, through a shader matrix, to the largest circle inside the padded content
 * area, then strokes the ring on top. getBitmap rebuilds the bitmap and shader only when the
 * drawable object changes. The border comes from XML attributes, and each setter redraws.
 */
package com.rensalix.baai.widgets;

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

import com.rensalix.baai.R;

/**
 * An ImageView that draws its picture cropped to a circle, with an optional ring around it.
 * A drawable that cannot be turned into a bitmap is drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {

    private int mBorderWidth;
    private int mBorderColor;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /**
     * The bitmap made from mDrawable and its shader, kept until the view shows another drawable.
     */
    private Drawable mDrawable;
    private Bitmap mBitmap;
    private BitmapShader mShader;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // Width in pixels from a dimension attribute, 0 when the attribute is absent.
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_circle_image_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_circle_image_border_color, Color.WHITE);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int colorValue) {
        mBorderColor = colorValue;
        invalidate();
    }

    /**
     * Width of the ring in pixels; 0 draws none.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no bitmap, or no room inside the padding, the view falls back to ImageView's own
        // drawing.
        if (bitmap == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }

        // The circle fills the shorter side: content of 100 by 60 gives radius 30, centred in the
        // content box.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Centre-crop: the bitmap is scaled to cover the circle's square and centred on it.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        // A 200 by 100 bitmap in that 60-wide square gets scale max(0.3, 0.6) = 0.6 and becomes
        // 120 by 60. The translate puts its centre on the circle's centre, so 30 pixels on each
        // side fall outside the circle.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats edge pixels beyond the bitmap, but the covering scale keeps the circle
        // from reaching them.
        mShader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(mShader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke straddles its path, so drawing at the radius minus half the width keeps the
            // ring inside the circle. Width 4 on radius 30 is drawn at 28 and covers 26 to 30.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    /**
     * The shown drawable as a bitmap, or null when there is none or it has no size of its own
     * (a colour, for example).
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        // Compared by identity, so a new drawable rebuilds the bitmap and shader while the same
        // drawable reuses them. The two are set together, so mShader is non-null whenever a bitmap
        // is returned.
        if (drawable != mDrawable) {
            mDrawable = drawable;
            mBitmap = toBitmap(drawable);
            mShader = mBitmap == null ? null : new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return mBitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used as it is, with no copy made.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable's bounds belong to the ImageView, so they are put back after drawing.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
