/*
 * Plays a downloaded status video in a dialog and offers close, delete and share. onCreate reads
 * the file path and the list position from the launching intent, starts playback and wires the
 * three buttons. Both the end of playback and the close button finish the dialog. Delete removes
 * the file from disk, drops the same position from DownloadFragment's static list, notifies that
 * list's adapter and asks the media scanner to rescan the path. Share first checks storage
 * permission; if the permission is missing, the permission result handler does the share once it
 * is granted.
 */
package com.lorlevia.yoyostatus.Dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.fragment.DownloadFragment;

import java.io.File;

public class DDownloadStatusPlayActivity extends AppCompatActivity {

    Bundle extras;
    VideoView videoView;
    LinearLayout closeLayout, deleteLayout, shareLayout;
    /**
     * These are filled from the extras. videoPath is the playback URI and also the file that is
     * deleted or shared.
     */
    String names, videoPath, title;
    Bitmap thumbnail;
    /**
     * The index of this video in DownloadFragment.videoList, used to remove the matching row after
     * a delete.
     */
    int position;
    AppNavigator animHelper;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_download_status_play);
        extras = getIntent().getExtras();
        // This needs the launching intent to carry extras, since extras is used without a null
        // check. It runs before the views are set up because videoPath feeds the video URI.
        readIntentExtras();
        animHelper = new AppNavigator(this);
        setFinishOnTouchOutside(false);

        // Any exception while wiring views or starting playback is shown as a toast and closes the
        // dialog, which would otherwise stay open with only the listeners set before the failure.
        try {

            closeLayout = (LinearLayout) findViewById(R.id.dialog_downloadstatus_layout_close);
            deleteLayout = (LinearLayout) findViewById(R.id.dialog_downloadstatus_layout_delete);
            shareLayout = (LinearLayout) findViewById(R.id.dialog_downloadstatus_layout_share);
            videoView = (VideoView) findViewById(R.id.dialog_downloadstatus_video_player);

            Uri uri = Uri.parse(videoPath);
            videoView.setVideoURI(uri);
            videoView.requestFocus();

            videoView.setMediaController(new MediaController(this));

            videoView.start();
            // Finishing on completion means the dialog lasts for a single playthrough unless it is
            // closed earlier.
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
                    finish();
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(animHelper.createFadeAnimation());
                    // If the file is already gone, nothing happens: no toast is shown and the
                    // dialog stays open.
                    File deleteFile = new File(videoPath);
                    if (deleteFile.exists()) {
                        if (deleteFile.delete()) {
                            try {
                                // The list change uses position as the start and the new list size
                                // as the count. For example, with five videos and position 2, item
                                // 2 is removed and the call becomes notifyItemRangeChanged(2, 4).
                                DownloadFragment.videoList.remove(position);
                                DownloadFragment.downloadAdapter.notifyItemRemoved(position);
                                DownloadFragment.downloadAdapter.notifyItemRangeChanged(position, DownloadFragment.videoList.size());
                                // The scan broadcast on the deleted path lets the media store
                                // update its entry for the file.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(deleteFile));
                                sendBroadcast(intent);
                                finish();
                            } catch (Exception e) {
                                finish();
                            }
                        } else {
                            Toast.makeText(DDownloadStatusPlayActivity.this, "You can not delete video at this time", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(animHelper.createFadeAnimation());
                    // When permission is granted, the chooser opens and the dialog closes at once.
                    // Otherwise only the request is made and the dialog stays open until the
                    // result arrives.
                    if (hasStoragePermission()) {
                        shareVideo(videoPath);
                        finish();
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The video path arrives under the key images. A mini-kind thumbnail is created from that path
     * here.
     */
    public void readIntentExtras() {

        title = extras.getString("title");
        videoPath = extras.getString("images");
        names = extras.getString("names");
        position = extras.getInt("pos");
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * The file is wrapped in a content URI from the FileProvider registered under this app's
     * authority string, because recent Android versions reject raw file URIs passed to other apps.
     * The read-grant flag lets the chosen app open the file.
     */
    public void shareVideo(String videoPath) {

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
     * Write and read are requested together under request code 1, which the result handler
     * matches.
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
     * outcome. An empty result array, as when the request is interrupted, counts as a denial.
     * After a grant the video is shared but the dialog stays open, unlike the direct share path,
     * which finishes it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                } else {
                    shareVideo(videoPath);
                }
                return;
            default:
                return;
        }
    }
}
