/*
 * Displays bitmaps from Universal Image Loader as rounded rectangles. The displayer wraps each
 * bitmap in a RoundedDrawable, which paints a centered square crop through a BitmapShader. The
 * shader's matrix is rebuilt whenever the drawable's bounds change, stretching the crop to fill
 * the bounds minus the margin.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {

    protected final int cornerRadius;
    protected final int margin;

    public RoundedBitmapDisplayer(int cornerRadius, int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageView targets are accepted; any other ImageAware throws.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));

    }

    public static class RoundedDrawable extends Drawable {

        protected final float cornerRadius;
        protected final int margin;

        protected final RectF srcRect;

        protected final BitmapShader shader;
        protected final Paint paint;
        /**
         * Stays empty until onBoundsChange sets it, so nothing is drawn before bounds are
         * assigned.
         */
        protected final RectF destRect = new RectF();

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;
            int pw = bitmap.getWidth();
            int ph = bitmap.getHeight();
            // Example: a 200x100 bitmap with margin 5 gives sz 100 and a source square from (55,5)
            // to (145,95). Integer division means an odd side such as 101 loses its last pixel
            // column, giving 0 to 100 with margin 0.
            int sz = Math.min(pw, ph);

            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Centered square crop of the bitmap, inset by the margin
            this.srcRect = new RectF(pw / 2 - sz / 2 + margin, ph / 2 - sz / 2 + margin, pw / 2 + sz / 2 - margin, ph / 2 + sz / 2 - margin);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(destRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The same margin insets both the source crop and the drawn area, so with margin m the
            // picture sits m pixels inside each edge of the bounds.
            destRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own, so non-square bounds stretch the square crop
            // rather than cropping it further.
            shaderMatrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners and margin leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

    }
}
