/*
 * Picasso transformation that crops a bitmap to its centred square and draws it as a circle with
 * anti-aliased edges.
 */
package com.garnedor.intellinectsschool.stxaviersfort.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class RoundImage implements Transformation {

    private static final String KEY = "circleImageTransformation";

    @Override
    public Bitmap transform(Bitmap source) {
        //source is my bitmap image
        int dimension = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - dimension) / 2;
        int top = (source.getHeight() - dimension) / 2;
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader centres the crop: for a 200x100 source, dimension is 100, left is 50
        // and top is 0, so source columns 50 to 149 fill the output.
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap output = Bitmap.createBitmap(dimension, dimension, source.getConfig());
        Canvas canvas = new Canvas(output);
        canvas.drawOval(new RectF(0, 0, dimension, dimension), paint);
        // Picasso expects the input bitmap to be recycled whenever a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso combines this key into its cache key, so transformed results are cached
        // separately from untransformed ones.
        return KEY;
    }

}
