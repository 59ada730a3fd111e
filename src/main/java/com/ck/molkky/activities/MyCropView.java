/*
 * An ImageView that draws a square crop frame with an inscribed oval, which the user can drag by
 * touch. The frame turns green while it lies inside the image area given to setCrop and red
 * otherwise. It is never clamped. cropImage maps the frame back to bitmap pixels through scale and
 * returns the region as PNG bytes. setCrop must run first, so that scale and the image bounds are
 * set.
 */
package com.ck.molkky.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class MyCropView extends ImageView {

    private Rect cropRect;
    private RectF cropOval;
    private int cropSize = 512;
    private Point cropCenter = new Point(200, 200);
    int borderColor;
    Paint paint = new Paint();
    int lastTouchX;
    int lastTouchY;
    boolean dragging;
    int imageLeft;
    int imageWidth;
    int imageHeight;
    int imageTop;
    float scale;

    public MyCropView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // With the defaults of 512 and centre (200, 200), the frame starts at (-56, -56, 456,
        // 456), partly off the view.
        cropRect = new Rect(cropCenter.x - cropSize / 2, cropCenter.y - cropSize / 2, cropCenter.x + cropSize / 2, cropCenter.y + cropSize / 2);
        cropOval = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        lastTouchX = 0;
        lastTouchY = 0;
        borderColor = Color.GREEN;
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    /**
     * Besides answering, it sets borderColor as a side effect. That is why setCrop and onDraw call
     * it even though they ignore the result.
     */
    protected boolean isInBounds() {
        if (cropRect.left >= imageLeft && cropRect.top >= imageTop && cropRect.right <= imageLeft + imageWidth && cropRect.bottom <= imageTop + imageHeight) {
            borderColor = Color.GREEN;
            return true;
        }
        borderColor = Color.RED;
        return false;
    }

    public byte[] cropImage() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

        // View coordinates are divided by scale. Example: with scale 0.5, imageLeft 100 and a
        // frame left of 300, x is 600 - 200 = 400, and a 256-pixel frame becomes 512 bitmap
        // pixels.
        Bitmap croppedBitmap = Bitmap.createBitmap(
                bitmap,
                (int) (cropRect.left / scale) - (int)(imageLeft / scale),
                (int) (cropRect.top / scale),
                (int) (cropRect.width() / scale),
                (int) (cropRect.height() / scale)
        );

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The frame is emptied after cropping, so another crop needs a fresh setCrop. An empty
        // frame would give createBitmap a width of 0, which throws.
        cropRect.setEmpty();
        cropOval.setEmpty();
        return stream.toByteArray();
    }

    protected void setCrop(Point center, int cropSize, int width, int height, int left, float scale) {
        this.cropCenter = center;
        this.cropSize = cropSize;
        this.imageWidth = width;
        this.imageHeight = height;
        this.imageLeft = left;
        this.scale = scale;
        // Integer halving: a cropSize of 301 gives 150 on each side, so the frame is 300 wide.
        cropRect.set(cropCenter.x - cropSize / 2, cropCenter.y - cropSize / 2, cropCenter.x + cropSize / 2, cropCenter.y + cropSize / 2);
        cropOval.set(cropRect);
        isInBounds();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour is checked before drawing, so it matches the frame drawn.
        isInBounds();
        paint.setColor(borderColor);
        canvas.drawRect(cropRect, paint);
        canvas.drawOval(cropOval, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag only starts inside the crop area
                dragging = cropRect.contains((int) event.getX(), (int) event.getY());
                if (!dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }
                // The movement is measured from the last recorded touch. DOWN inside the frame
                // records a starting point, so the first MOVE delta is measured from it.
                int dx = (int) event.getX() - lastTouchX;
                int dy = (int) event.getY() - lastTouchY;
                cropRect.set(cropRect.left + dx, cropRect.top + dy, cropRect.right + dx, cropRect.bottom + dy);
                cropOval.set(cropRect);
                invalidate();
                break;
            default:
                return true;
        }
        // Only DOWN inside the frame and MOVE while dragging reach this point. Every other event
        // returns true earlier, consuming it without updating the last position.
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();
        return true;
    }
}
