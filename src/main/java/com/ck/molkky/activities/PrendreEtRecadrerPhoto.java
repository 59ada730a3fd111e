/*
 * Takes a camera photo into a fixed file on external storage, decodes it downsampled to about the
 * screen size and turns it upright from its EXIF orientation. The photo is then shown in the crop
 * view. The crop geometry is set only after layout, once the view's measured height exists. The
 * crop button is enabled while cropView.isInBounds() holds. It crops, scales the result to a
 * square of one sixth of the smaller screen side and returns it as PNG bytes under
 * "PHOTO_RESIZED". The shown bitmap goes into the saved state, so a recreated activity reuses it
 * instead of reopening the camera.
 */
package com.ck.molkky.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;

import androidx.core.content.FileProvider;

import android.media.ExifInterface;

import com.ck.molkky.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PrendreEtRecadrerPhoto extends Activity
{

    MyCropView cropView;
    /**
     * screenWidth and screenHeight are set in onCreate, while viewHeight and scaledWidth are set
     * only by the layout listener in initCropView.
     */
    int viewHeight,scaledWidth,screenHeight,screenWidth;
    /**
     * Starting value only; initCropView recomputes it from the measured view.
     */
    int cropSize = 512;
    Point cropCenter = new Point(200,200);
    Button cropButton;

    /**
     * First holds the bytes from cropImage, then the re-encoded PNG that is returned.
     */
    byte[] photoBytes;
    /**
     * Picks a power-of-two sample size. Example: a 4000x3000 photo with limits 1080x1920 stays at
     * 1 in the first loop, since 1500 is not above 1920. It then has 12,000,000 pixels against a
     * cap of 4,147,200, so it doubles twice (6,000,000, then 3,000,000), giving 4 and a 1000x750
     * bitmap.
     */
    private static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight)
    {

        // Récupérer les dimensions de l'image sans l'allouer en mémoire
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this mode decodeFile only fills outWidth and outHeight and returns null, with no
        // pixel memory allocated.
        options.inJustDecodeBounds = true;


        BitmapFactory.decodeFile(path, options);

        // Calculer une subsampling (1/Nième) size
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Takes effect in the second decode, giving 2 bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;


        if (height > maxHeight || width > maxWidth)
        {


            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // On se réduit jusqu'à ce que on obtienne une taille inférieur à la taille max désirée
            while ((halfHeight / sampleSize) > maxHeight && (halfWidth / sampleSize) > maxWidth)
            {
                sampleSize *= 2;
            }
            long totalPixels = width * height / sampleSize;

            // Un bitmap 16 bits prend 2 bytes par pixel
            long totalReqPixelsCap = maxWidth * maxHeight * 2L;

            while (totalPixels > totalReqPixelsCap)
            {
                sampleSize *= 2;
                totalPixels /= 2;
            }
        }
        options.inSampleSize = sampleSize;

        // Décoder le bitmap avec la subsampling size
        options.inJustDecodeBounds = false;

        // Retourner le bitmap décodé
        return BitmapFactory.decodeFile(path, options);
    }



    /**
     * The crop is centred on the screen; its size and scaling wait for layout. Example: a 1000x750
     * image in a view 1000 px high on a 1920x1080 screen gives a scale of 1.333 and scaledWidth
     * 1333. cropSize is min(1000, 1333) = 1000, the offset is (1920-1333)/2 = 293, and the side
     * passed to setCrop is 950.
     */
    private void initCropView(Bitmap bitmap) {
        cropCenter= new Point(200,200);
        cropCenter.x = screenWidth/2;
        cropCenter.y = screenHeight/2;


        // With a null bitmap the centre is moved but setCrop is never called.
        if (bitmap!=null) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();


            cropView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed on the first call so the crop is set up once, not on every
                            // later layout pass.
                            cropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            viewHeight = cropView.getMeasuredHeight();
                            float scale = (float) viewHeight / imageHeight;
                            scaledWidth = Math.round(imageWidth * viewHeight / (float)imageHeight);
                            //Le crop doit avoir un côté inférieur à la vue
                            //et l'autre côté inférieur à la taille écran
                            cropSize = Math.min(viewHeight, scaledWidth);
                            if (cropSize >= screenWidth )
                                cropSize = screenWidth;
                            else if (cropSize >= screenHeight )
                                cropSize = screenHeight;
                            int scaleOffsetX = (screenWidth - scaledWidth) / 2;
                            cropView.setCrop(cropCenter, cropSize-50, scaledWidth, viewHeight, scaleOffsetX, scale);

                        }
                    });
        }
    }

    /**
     * Passing the matrix to createBitmap recomputes the bounds, so 90 and 270 degrees swap width
     * and height. Filtering smooths the result.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode== Activity.RESULT_OK)
        {
            Bitmap bitmap;
            // 1664 matches the request code given to startActivityForResult in onCreate.
            if (requestCode == 1664)
            {
                // Same path as the EXTRA_OUTPUT file handed to the camera.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");

                bitmap = decodeSampledBitmap(file.getAbsolutePath(),
                        screenWidth,
                        screenHeight);

                //determine how much to rotate the view (in degrees) based on orientation flag in exif
                try {
                    ExifInterface exif= new ExifInterface(file.getAbsolutePath());
                    // EXIF : 6 = 90°, 3 = 180°, 8 = 270°, 1 = normal
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (rotation == ExifInterface.ORIENTATION_ROTATE_90){
                        bitmap = rotateBitmap(bitmap,90);
                    }else if (rotation == ExifInterface.ORIENTATION_ROTATE_180){
                        bitmap = rotateBitmap(bitmap,180);
                    }else if (rotation == ExifInterface.ORIENTATION_ROTATE_270){
                        bitmap = rotateBitmap(bitmap,270);
                    }
                } catch (IOException e) {
                    // On a read failure the bitmap is kept unrotated.
                    Log.e("OUV. OU STOCKAGE PHOTO", e.toString(), e);
                }

               // A portrait-shaped photo locks portrait; anything else, a null bitmap included,
               // locks landscape. If this recreates the activity, the bitmap set just below is
               // what onSaveInstanceState stores.
               if (bitmap != null && bitmap.getWidth() < bitmap.getHeight() ) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                cropView.setImageBitmap(bitmap);
                initCropView(bitmap);
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // Any other non-OK result code leaves the activity open with nothing shown.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_prendre_et_recadrer_photo);
        cropView = findViewById(R.id.apercu);



        // getSize reports the current orientation, so the width and height swap when the activity
        // is recreated after rotating.
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        screenHeight = p.y;
        screenWidth = p.x;

        cropButton = findViewById(R.id.buttonCrop);
        cropButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                photoBytes = cropView.cropImage();
                Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                // On a 1080x1920 screen this is min(180, 320) = 180, so the result is a 180x180
                // square.
                int targetSizePx = Math.min((screenWidth/6),(screenHeight/6));
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetSizePx, targetSizePx, true);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                photoBytes = bs.toByteArray();
                cropButton.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("PHOTO_RESIZED", photoBytes);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        cropButton.setEnabled(false);
        if (cropView.isInBounds())
        {
            cropButton.setEnabled(true);
        }

        // The listener runs before the view handles the event, so the check reflects the crop's
        // state before this touch. Returning false lets the crop view still receive the touch.
        cropView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                cropButton.setEnabled(false);
                if (cropView.isInBounds())
                    cropButton.setEnabled(true);
                return false;
            }
        });



        // Only a fresh start opens the camera; a recreated activity takes the bitmap saved under
        // "PHOTO".
        if (savedInstanceState == null)
        {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


            File photo = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
            Uri tempFileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePicture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                tempFileUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", photo);
            }
            else
            {
                tempFileUri = Uri.fromFile(photo);
            }
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT,tempFileUri);
            startActivityForResult(takePicture, 1664);
        }
        else
        {
            Bitmap bitmap = savedInstanceState.getParcelable("PHOTO");
            cropView.setImageBitmap(bitmap);
            initCropView(bitmap);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Lets the restore branch in onCreate show the same image without reopening the camera.
        outState.putParcelable("PHOTO", ((BitmapDrawable) cropView.getDrawable()).getBitmap());

        super.onSaveInstanceState(outState);
    }

}
