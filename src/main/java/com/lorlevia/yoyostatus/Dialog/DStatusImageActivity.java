/*
 * Shows status images in a swipeable pager that opens at the tapped position, and lets the user
 * save or share the image now on screen. The pager and getCurrentImagePath both read
 * StatusImageAdapter's static statusItems, so that list must keep the same items and order while
 * this dialog is open. Saving copies the file into saveDirectory under a name derived from its
 * path, then registers the copy with the media store. Share first checks storage permission; if
 * the permission is missing, the current image is shared once the request is granted.
 */
package com.lorlevia.yoyostatus.Dialog;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.adapter.StatusImageAdapter;
import com.lorlevia.yoyostatus.adapter.StatusImageSliderAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DStatusImageActivity extends AppCompatActivity {


    Bundle extras;
    StatusImageSliderAdapter imageAdapter;
    ViewPager viewPager;
    LinearLayout downloadLayout, shareLayout, closeLayout;
    Animation fadeAnim;
    String imagePath;
    /**
     * The index of the tapped image in statusItems; the pager opens on that page.
     */
    int position;
    /**
     * Built when the activity is created from the external storage root, AppData.appName and a
     * fixed subfolder. It ends with a slash so that a file name can be appended to it directly.
     */
    public String saveDirectory = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/Yo Yo Status Images/";
    
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_status_image);

        extras = getIntent().getExtras();
        readIntentExtras();

        viewPager = (ViewPager) findViewById(R.id.dialog_statusimage_viewpaer);
        closeLayout = (LinearLayout) findViewById(R.id.dialog_statusimage_layout_close);
        downloadLayout = (LinearLayout) findViewById(R.id.dialog_statusimage_layout_download);
        shareLayout = (LinearLayout) findViewById(R.id.dialog_statusimage_layout_share);

        fadeAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        imageAdapter = new StatusImageSliderAdapter(this, StatusImageAdapter.statusItems);
        viewPager.setAdapter(imageAdapter);
        // This comes after setAdapter, because the pager needs its items before a page can be
        // selected.
        viewPager.setCurrentItem(position);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLayout.startAnimation(fadeAnim);
                // The path is read from the pager when the button is clicked, so whichever page is
                // showing gets saved. With no header or MIME type, guessFileName takes the name
                // from the last segment of the path, so saving the same image twice overwrites the
                // earlier copy.
                downloadFile(getCurrentImagePath(), URLUtil.guessFileName(getCurrentImagePath(), null, null), saveDirectory);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareLayout.startAnimation(fadeAnim);
                if (hasStoragePermission()) {
                    shareImage(getCurrentImagePath());
                } else {
                    requestStoragePermission();
                }
            }
        });
    }



    /**
     * Copies src to dstPath plus fileName, creating the folder first. dstPath must end with a
     * separator because the two are joined by plain concatenation. On success the copy is added to
     * the gallery and a toast follows; any failure shows the exception message as a toast.
     */
    private void downloadFile(String src,String fileName, String dstPath) {
        try{

            File dirFile = new File(dstPath);
            // The result of mkdirs is not checked. If the folder still doesn't exist, opening the
            // output stream throws into the catch below.
            if(!dirFile.exists())
                dirFile.mkdirs();

            // Both streams are closed on every path, an error partway included.
            try (InputStream inStream = new FileInputStream(src);
                 OutputStream outStream = new FileOutputStream(dstPath+fileName)) {
                byte[] buffer = new byte[1024];
                int byteRead;
                // read returns -1 at the end of the stream. Each write uses byteRead, so a short
                // last chunk writes only the bytes that were read: a 2500-byte file takes reads of
                // 1024, 1024 and 452.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteRead);
                }
                outStream.flush();
            }
            addImageToGallery(dstPath+fileName);
            Toast.makeText(this,"File Successfully Download...", Toast.LENGTH_SHORT).show();

        }catch (FileNotFoundException fNFe){
            Toast.makeText(this,""+fNFe.getMessage(), Toast.LENGTH_SHORT).show();
        }catch(Exception e){

            Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts a media store row for the saved file so that it shows up in galleries. The bucket ID
     * is the hash of the lowercased parent folder path and the bucket name is the lowercased
     * folder name, so every image saved to the same folder falls into one album. Errors are
     * swallowed, so the download has already reported success.
     */
    public void addImageToGallery(String filePath) {

        try {
            File imageFile = new File(filePath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Yo Yo Status Image");
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "Yo Yo Status Image");
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Yo Yo Status Image");
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            File parent = imageFile.getParentFile();
            String bucketNameNotFormatted = parent.toString().toLowerCase();
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, Integer.valueOf(bucketNameNotFormatted.hashCode()));
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.getName().toLowerCase());
            values.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length());
            values.put("_data", imageFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
        }
    }

    /**
     * Reads the page shown at the moment of the call. If statusItems has shrunk below that index,
     * get throws.
     */
    public String getCurrentImagePath() {

        int currentPos = viewPager.getCurrentItem();

        return StatusImageAdapter.statusItems.get(currentPos).getImage();
    }

    /**
     * The image is shared through a FileProvider content URI with a read grant, and the share text
     * comes from AppUtils. The dialog stays open afterwards.
     */
    public void shareImage(String imagePath) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        File media = new File(imagePath);
        Uri uri = FileProvider.getUriForFile(this, getString(R.string.authority), media);
        share.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Via"));
    }

    public void readIntentExtras() {

        imagePath = extras.getString("images");
        position = extras.getInt("pos");
    }



    /**
     * Below Marshmallow, permissions are granted at install time, so no check is needed.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Requests write and read together under code 1; the result handler below waits for that code.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Only the first result, the write permission, is checked, and an empty array counts as a
     * denial. When the permission is granted, the share uses the page showing at that moment.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                } else {
                    shareImage(getCurrentImagePath());
                }
                return;
            default:
                return;
        }
    }
}
