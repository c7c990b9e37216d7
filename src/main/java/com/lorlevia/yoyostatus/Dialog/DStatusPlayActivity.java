/*
 * Plays a status video in a dialog and lets the user save or share it. onCreate reads the media
 * path and type from the intent, starts playback and wires the close, download and share buttons.
 * Both the end of playback and the close button finish the dialog. Download copies the file into
 * the app folder on external storage and registers it as a video in the media store. Share first
 * checks storage permission; if the permission is missing, the permission callback shares the file
 * once it is granted. release runs on close, on pause and on destroy.
 */
package com.lorlevia.yoyostatus.Dialog;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DStatusPlayActivity extends AppCompatActivity {

    Bundle extras;
    VideoView videoView;
    LinearLayout closeLayout, downloadLayout, shareLayout;
    /**
     * mediaType chooses how the thumbnail is built: the value image decodes the file as a bitmap,
     * and any other value creates a video thumbnail.
     */
    String mediaType, mediaPath, title;
    Bitmap thumbnail;
    /**
     * Built when the activity is created from the external storage root, AppData.appName and a
     * trailing slash. Saved videos go directly into this folder.
     */
    public String saveDirectory = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/";
    AppNavigator animHelper;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_status_video);
        extras = getIntent().getExtras();
        readIntentExtras();
        animHelper = new AppNavigator(this);
        setFinishOnTouchOutside(false);


            // Any exception while wiring views or starting playback is shown as a toast and closes
            // the dialog, which would otherwise stay open with only the listeners set so far.
            try{

                videoView = (VideoView) findViewById(R.id.dialog_statusvideo_video_player);
                closeLayout = (LinearLayout) findViewById(R.id.dialog_statusvideo_close);
                downloadLayout = (LinearLayout) findViewById(R.id.dialog_statusvideo_layout_download);
                shareLayout = (LinearLayout) findViewById(R.id.dialog_statusvideo_layout_share);

                Uri uri = Uri.parse(mediaPath);
                videoView.setVideoURI(uri);
                videoView.requestFocus();

                videoView.setMediaController(new MediaController(this));

                videoView.start();
                // Finishing on completion means the dialog lasts for a single playthrough unless
                // it is closed earlier.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        finish();
                    }
                });

                closeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        view.startAnimation(animHelper.createFadeAnimation());
                        release();
                        finish();
                    }
                });
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        view.startAnimation(animHelper.createFadeAnimation());
                        // With no header or MIME type, guessFileName derives the name from the
                        // last segment of the path, so saving the same status again overwrites the
                        // earlier copy.
                        downloadFile(mediaPath, URLUtil.guessFileName(mediaPath, null, null), saveDirectory);
                    }
                });

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        view.startAnimation(animHelper.createFadeAnimation());
                        // When permission is granted, the chooser opens and the dialog closes at
                        // once. Otherwise only the request is made and the dialog stays open.
                        if (hasStoragePermission()) {
                            shareMedia(mediaPath);
                            finish();
                        } else {
                            requestStoragePermission();
                        }
                    }
                });


            }catch (Exception e){
                Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void readIntentExtras() {

        title = extras.getString("title");
        mediaPath = extras.getString("images");
        mediaType = extras.getString("type");
        // The type extra is required. If it is missing, this call throws before the try block in
        // onCreate, so the error is not caught there.
        if (mediaType.toString().equals("image")) {
            thumbnail = BitmapFactory.decodeFile(mediaPath);
        } else {
            thumbnail = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.MINI_KIND);
        }
    }

    /**
     * release runs after the base teardown. Because onPause calls it too, a normal exit reaches it
     * more than once, and three times when the close button is used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Any pause also calls release, for example when the share chooser or the permission prompt
     * covers this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        release();
    }

    public void release() {

    }

    /**
     * Copies src to dstPath plus fileName, and dstPath must end with a separator because the two
     * are joined by plain concatenation. Here the success toast appears before the gallery insert,
     * and a failing insert is swallowed without changing that toast.
     */
    private void downloadFile(String src,String fileName, String dstPath) {
        try{

            File dirFile = new File(dstPath);
            if(!dirFile.exists())
                dirFile.mkdirs();

            // If the folder could not be made, opening the output throws and the catch below shows
            // the message. Both streams are closed on every path.
            try (InputStream inStream = new FileInputStream(src);
                 OutputStream outStream = new FileOutputStream(dstPath+fileName)) {
                byte[] buffer = new byte[1024];
                int byteRead;
                // read returns -1 at the end of the stream, and each write passes byteRead so a
                // short final chunk is copied exactly. For example, a 3000-byte video takes reads
                // of 1024, 1024 and 952.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteRead);
                }
                outStream.flush();
            }
            Toast.makeText(this,"Video Successfully Download..", Toast.LENGTH_SHORT).show();
            addVideoToGallery(dstPath+fileName);

        }catch(Exception e){
            Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the saved file as a video row in the media store so that galleries list it. The
     * bucket ID is the hash of the lowercased parent path, so every video saved to the same folder
     * shares one album. Any error is swallowed silently.
     */
    public void addVideoToGallery(String filePath) {

        try {
            File videoFile = new File(filePath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "Yo Yo Status");
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, "Yo Yo Status");
            values.put(MediaStore.Video.VideoColumns.DESCRIPTION, "Downloaded");
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
            File parent = videoFile.getParentFile();
            String bucketNameNotFormatted = parent.toString().toLowerCase();
            values.put(MediaStore.Video.VideoColumns.BUCKET_ID, Integer.valueOf(bucketNameNotFormatted.hashCode()));
            values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, parent.getName().toLowerCase());
            values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());
            values.put("_data", videoFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {

        }
    }

    /**
     * The video is shared through a FileProvider content URI under this app's authority, with a
     * read grant so the receiving app can open it. The share text comes from AppUtils.
     */
    public void shareMedia(String videoPath) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        File media = new File(videoPath);
        Uri uri = FileProvider.getUriForFile(this, getString(R.string.authority), media);
        share.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Via"));
    }

    /**
     * Below Marshmallow, permissions are granted at install time, so true is returned without a
     * check.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Asks for write and read together under code 1, and only when write is not yet granted.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Only code 1 is handled, and only the first result, the write permission, decides the
     * outcome. An empty array counts as a denial. After a grant the media is shared but the dialog
     * stays open, unlike the direct share path.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                } else {
                    shareMedia(mediaPath);
                }
                return;
            default:
                return;
        }
    }
}
