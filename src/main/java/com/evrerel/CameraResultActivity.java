/*
 * Shows a photo that another screen stored in this app's private files, and lets the user either
 * close the screen or save a JPEG copy to a public DCIM subfolder. onCreate reads the file named
 * by the "imageName" extra into a buffer sized by the "imageSize" extra, decodes it and wires the
 * two buttons. Saving goes through checkWritablePermission, writes the file, then passes its path
 * to storeToContentProvider. The window is put in sticky immersive mode from both onCreate and
 * onResume.
 */
package com.evrerel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraResultActivity extends Activity {

    /**
     * Holds the decoded photo; the save handler reads the bitmap back from this view's drawable
     * rather than keeping a separate reference.
     */
    private ImageView myImageView;

    /**
     * Request code sent with the storage permission request so the reply can be matched to it.
     */
    public static final int REQUEST_WRITE_STORAGE_PERMISSION = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_result);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        byte[] bs = null;

        Intent intent = getIntent();
        String imgName = intent.getStringExtra("imageName");
        try {
            FileInputStream fis = openFileInput(imgName);
            // A missing "imageSize" extra gives a zero-length buffer, so nothing is read,
            // decodeByteArray returns null and the view shows no image.
            bs = new byte[intent.getIntExtra("imageSize", 0)];
            try {
                fis.read(bs, 0, bs.length);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // bs stays null only when openFileInput throws, and in that case neither button gets a
        // listener.
        if (bs != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            myImageView = (ImageView) findViewById(R.id.activity_camera_result_imageView);
            myImageView.setImageBitmap(bmp);
            findViewById(R.id.activity_camera_result_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            findViewById(R.id.activity_camera_result_save_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BitmapDrawable drawable = (BitmapDrawable)myImageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();

                    try {
                        // When the permission is not yet held, this call starts the request and
                        // returns false, so this click saves nothing and the user has to press
                        // save again after granting it.
                        if (checkWritablePermission(CameraResultActivity.this)) {
                            String mime = "image/jpg";
                            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Haifuri");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            // Quoted text is literal in SimpleDateFormat, so the name is haifuri_
                            // followed by the eight-digit date, an underscore and the six-digit
                            // time; the replace on the mime string then turns image/jpg into the
                            // .jpg suffix.
                            String strTime = "'haifuri'_yyyyMMdd_HHmmss";
                            SimpleDateFormat sdf = new SimpleDateFormat(strTime);
                            String time = sdf.format(new Date(System.currentTimeMillis()));
                            String fileName = time + mime.replace("image/", ".");
                            String addressStr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Haifuri/" + fileName;
                            FileOutputStream output = new FileOutputStream(addressStr);
                            // Always encodes as JPEG at quality 100, matching the .jpg name and
                            // the mime passed to the scanner.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

                            // Closed before scanning so the scanner reads the complete file.
                            output.close();
                            storeToContentProvider(CameraResultActivity.this, addressStr, mime);
                            new AlertDialog.Builder(CameraResultActivity.this)
                                    .setTitle("写真の保存")
                                    .setMessage("保存が完了しました")
                                    .setPositiveButton("OK", null).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects data to carry an "image" byte array; a null intent or a missing extra throws
        // NullPointerException.
        byte[] byteArray = data.getByteArrayExtra("image");
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public boolean checkWritablePermission(Activity activity) {
        boolean isGrant = false;
        // The check uses the base context, while the request goes to the passed activity, whose
        // result callback receives code 112.
        if (PackageManager.PERMISSION_GRANTED
                == ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isGrant = true;
        }
        if (!isGrant) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE_PERMISSION);
            return false;
        }
        return true;
    }

    // Has the media scanner index the saved file so it shows up in the gallery
    public static void storeToContentProvider(
            Activity activity,
            String addressStr,
            String mime) {
        // scanFile takes parallel arrays of paths and mime types, so the single file is wrapped in
        // one-element arrays; the empty listener means scan completion is not acted on.
        String paths [] = new String[1];
        String mimes [] = new String[1];
        paths[0] = addressStr;
        mimes[0] = mime;
        MediaScannerConnection.scanFile(
                activity, paths, mimes,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) { }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the system bars stay hidden after the activity returns to
        // the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
