package com.ck.molkky.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Outils sur les images des joueurs
 *
 */
public final class BitmapUtils {

    /**
     * Crops a copy of the bitmap to the circle inscribed in it; the corners are transparent.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return output;
    }
}
