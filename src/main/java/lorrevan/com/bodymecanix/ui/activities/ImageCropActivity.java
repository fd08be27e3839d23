package lorrevan.com.bodymecanix.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import lorrevan.com.bodymecanix.R;

/**
 * Shows the picture named by the "path_file" extra cut to a centred square. Confirm saves that
 * square as a PNG in the app's files and returns RESULT_OK with its path in "image-path"; back or
 * cancel returns RESULT_CANCELED.
 */
public class ImageCropActivity extends AppCompatActivity {

    /** Decoding halves the picture while its longest side stays at least this long. */
    private static final int MAX_SIZE = 1024;

    /**
     * Kept so confirm saves exactly the square on screen.
     */
    Bitmap mSquare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        // A missing intent or extra is handled like an unreadable file.
        String path = getIntent() != null ? getIntent().getStringExtra("path_file") : null;
        mSquare = path == null ? null : cropSquare(path);
        if (mSquare == null) {
            Log.e("Atalanta", "ImageCrop cannot read " + path);
            Toast.makeText(this, getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mSquare);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed name, so each confirm overwrites the previous crop.
                File file = new File(getFilesDir(), "avatar_crop.png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value has no effect.
                    mSquare.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    Log.e("Atalanta", "ImageCrop save " + e.getMessage());
                    Toast.makeText(ImageCropActivity.this, getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
                    // The screen stays open after a failed save, so confirm can be tried again.
                    return;
                }
                Intent result = new Intent();
                result.putExtra("image-path", file.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        findViewById(R.id.back).setOnClickListener(cancel);
        findViewById(R.id.cancel).setOnClickListener(cancel);
    }

    /**
     * Decodes the file (scaled down by a power of two, keeping the longest side at least MAX_SIZE
     * when the picture is that large) and cuts the largest centred square out of it. Null when the
     * file is not a picture.
     */
    static Bitmap cropSquare(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size; outWidth and outHeight are -1 when the file cannot be decoded.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A 4000x3000 picture gives inSampleSize 2 (2000 >= 1024, 1000 < 1024) and decodes at
        // 2000x1500. A picture of 2047 or less is never scaled.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        if (picture == null) {
            return null;
        }
        int size = Math.min(picture.getWidth(), picture.getHeight());
        // For 2000x1500 the square is 1500 wide, taken from x 250, y 0.
        int x = (picture.getWidth() - size) / 2;
        int y = (picture.getHeight() - size) / 2;
        return Bitmap.createBitmap(picture, x, y, size, size);
    }
}
