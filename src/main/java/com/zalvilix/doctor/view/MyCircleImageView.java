/*
 * Picasso crop to a circle: the shorter side sets a transparent square, and a clamped shader
 * paints the source through the largest circle centred in it.
 */
package com.zalvilix.doctor.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centred circle.
 */
public class MyCircleImageView implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        float r = size / 2f;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Moves the source centre onto the square's centre: a 200x100 source gives size 100 and a
        // shift of (-50, 0), so the circle centre (100, 50) draws at (50, 50).
        canvas.translate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, r, paint);
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
