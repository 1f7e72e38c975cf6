/*
 * A Picasso transformation that crops a bitmap to its centred square and draws that square as a
 * circle, returning a new bitmap and recycling the source.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundImage implements Transformation
{
    @Override
    public Bitmap transform(Bitmap source)
    {
        // The side is the shorter edge, and x and y centre the crop. Example: 300x200 gives size
        // 200, x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // shift the shader so the centered square of the source is drawn
        Shader shader = new BitmapShader(source,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        float r = size;
        canvas.drawOval(new RectF(0, 0, r, r), paint);

        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return KEY;
    }

    /**
     * Identifies this transformation in Picasso's cache; it is constant because the output depends
     * only on the input bitmap.
     */
    private static final String KEY = "circleImageTransformation";
}
