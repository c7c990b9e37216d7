/*
 * Downloads one video named by the launching intent into a folder named after the app on external
 * storage and shows the progress. It then offers the video through the system share sheet and
 * registers it with MediaStore. Start-up first gets both storage permissions, either by request or
 * through the app's settings page, and only then calls fetchVideo. fetchVideo reuses a file
 * already saved, moves one from the Share subfolder, or starts DownloadTask. The UI thread and the
 * task share two fields: keepDownloading, which cancel and back clear to stop the loop, and
 * downloadedFilePath, which the task sets and the completion step reads.
 */
package com.lorlevia.yoyostatus;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brkckr.circularprogressbar.CircularProgressBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppSettings;
import com.lorlevia.yoyostatus.Utility.AppUtils;
import com.lorlevia.yoyostatus.paging.ConfigFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadActivity extends Activity {

    /**
     * Index 0 is the write permission and index 1 the read permission; index 0 is also the
     * preference key that records whether the permissions were requested before.
     */
    String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    CircularProgressBar progressBar;
    TextView percentText;
    LinearLayout processLayout;
    String videoUrl, videoType, statusTitle;
    Bundle intentExtras;
    CardView dialogCard;
    TextView yesButton, noButton;
    ImageView cancelButton;
    String videoTitle, menuName, videoId;
    /**
     * Set by the worker thread to the file being written and cleared after a failed download;
     * onDownloadComplete shares it only when it is non-null.
     */
    String downloadedFilePath;
    /**
     * Holds one boolean under the write permission's name, true once checkPermissions has asked
     * for storage access at least once.
     */
    private SharedPreferences permissionPrefs;
    /**
     * True only between sending the user to the settings page and coming back, so onActivityResult
     * re-checks permissions after that trip and no other.
     */
    private boolean waitingForSettings = false;
    /**
     * Cleared on the UI thread by the cancel button or by back; the download loop reads it after
     * writing each chunk and stops when it is false.
     */
    boolean keepDownloading = true;
    /** The running download, or null while none was started. */
    AsyncTask<String, String, String> downloadTask;
    /**
     * savedFilePath is where a finished download lives, sharedFilePath is the same name under a
     * Share subfolder, and fileName is the name both end in.
     */
    String savedFilePath, sharedFilePath, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // loadIntentData reads these extras at once, so the intent has to carry them; the paths it
        // builds are used later by fetchVideo.
        intentExtras = getIntent().getExtras();
        loadIntentData();

        /****  UI Configuration  ****/
        percentText = (TextView) findViewById(R.id.download_tv_per_download);
        progressBar = (CircularProgressBar) findViewById(R.id.download_circular_progressbar);
        processLayout = (LinearLayout) findViewById(R.id.download_layout_process);
        dialogCard = (CardView) findViewById(R.id.download_card_dialog);
        yesButton = (TextView) findViewById(R.id.download_tv_dialog_yes);
        noButton = (TextView) findViewById(R.id.download_tv_dialog_no);
        cancelButton = (ImageView) findViewById(R.id.download_img_cancel);
        // checkPermissions reads these preferences, so they have to be loaded before that call.
        permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        /****  check  permission  ****/
        try {
            // Goes straight on to fetchVideo when both permissions are held; otherwise it opens a
            // request or dialog whose outcome returns through onRequestPermissionsResult or
            // onActivityResult.
            checkPermissions();
            ActivityCompat.checkSelfPermission(this,
                    storagePermissions[0]);
        } catch (Exception error) {
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download loop sees this after its next chunk, then deletes the partial file
                // and finishes the activity itself.
                keepDownloading = false;
                // with no download running there is nothing to stop: the screen closes
                if (downloadTask == null) {
                    finish();
                }
            }
        });
    }

    public void loadIntentData() {
        // guessFileName takes the last path segment of the URL, so a video_path ending in
        // /v/clip.mp4 gives clip.mp4 for both paths built below.
        fileName = URLUtil.guessFileName(intentExtras.getString("video_path"), null, null);
        videoUrl = intentExtras.getString("video_path");
        videoType = intentExtras.getString("type");
        videoTitle = intentExtras.getString("title");
        menuName = intentExtras.getString("menu_name");
        videoId = intentExtras.getString("ids");
        savedFilePath = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/" + fileName;
        sharedFilePath = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/Share/" + fileName;
        statusTitle = "Video Status";
    }

    /**
     * super is not called. While a download runs, back only stops it, and its loop then finishes
     * the activity; with no download running, back closes the screen.
     */
    @Override
    public void onBackPressed() {
        keepDownloading = false;
        if (downloadTask == null) {
            finish();
        }
    }

    public void checkPermissions() {
        // Access counts as granted only when both the write and the read permission are held;
        // otherwise one of the three branches below runs.
        if (ActivityCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, storagePermissions[1]) != PackageManager.PERMISSION_GRANTED) {

            // No rationale is due for either permission both on a first request and after a "Don't
            // ask again" denial; the stored flag tells these two apart.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[0])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[1])) {
                if (permissionPrefs.getBoolean(storagePermissions[0], false)) {
                    //Previously Permission Request was cancelled with 'Don't Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permissions");
                    builder.setMessage("This app needs Photo and Media Permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            waitingForSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Request code 101 is matched in onActivityResult, which runs this
                            // check again when the user returns.
                            startActivityForResult(intent, 101);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Photo and Media ", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                } else {
                    //Just request the permission
                    ActivityCompat.requestPermissions(this, storagePermissions, 100);
                }
            } else {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Permissions");
                builder.setMessage("This app needs Photo and Media  permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(DownloadActivity.this, storagePermissions, 100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }

            // Written on every path where a permission is missing, so a later pass through the
            // no-rationale branch takes the settings route instead of a plain request.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(storagePermissions[0], true);
            editor.commit();
        } else {
            //You already have the permission, just go ahead.
            fetchVideo();
        }
    }

    public void fetchVideo() {
        // Three cases in order: a file already at the saved path, one left in the Share folder, or
        // neither, which starts a fresh download.
        File savedFile = new File(savedFilePath);
        File sharedFile = new File(sharedFilePath);
        // The progress view is hidden and the yes/no card offers to share the existing file;
        // nothing is downloaded again.
        if (savedFile.exists()) {
            processLayout.setVisibility(View.GONE);
            dialogCard.setVisibility(View.VISIBLE);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo(savedFilePath);
                    finish();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (sharedFile.exists()) {
            // Moves the file into the main folder under the same name; only a successful move
            // leads to sharing, MediaStore registration and closing, and otherwise the screen
            // stays as it is.
            boolean success = new File(sharedFilePath).renameTo(new File(savedFilePath));
            if (success) {
                Toast.makeText(this, "File Download Successfully", Toast.LENGTH_SHORT).show();
                shareVideo(savedFilePath);
                addToMediaStoreSafely(savedFilePath);
                finish();
            }
        } else {
            // Storing the task makes downloadTask non-null, so cancel and back now stop the
            // download instead of closing the screen directly.
            downloadTask = new DownloadTask(fileName).execute(videoUrl);
        }
    }

    public void shareVideo(String shareFilePath) {
        // Runs on every share, so each shared file is reported, whether it was just downloaded or
        // already on disk.
        recordDownload();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        File videoFile = new File(shareFilePath);
        // The file is exposed as a content URI from the FileProvider whose authority is the
        // R.string.authority resource; the read-grant flag below lets the chosen app open it.
        Uri videoUri = FileProvider.getUriForFile(this, getString(R.string.authority), videoFile);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        DownloadActivity.this.startActivity(Intent.createChooser(shareIntent, "Share Via"));
    }

    public void recordDownload() {
        // Nothing is sent while offline, and the handlers ignore both success and failure, so this
        // call never changes how sharing proceeds.
        if (AppUtils.isNetworkAvailable(this)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("app_id", AppSettings.appId);
            requestParams.put("app_video_id", videoId);
            // Posts the app id and this video's id to the download endpoint held in AppData.
            ConfigFactory.create().post(AppData.videoDownloadUrl, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
    }

    /**
     * Back from the app's settings page (request 101): the permissions may have been granted
     * there, so they are checked again as on start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && waitingForSettings) {
            waitingForSettings = false;
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array, which Android returns when the request is interrupted, counts
            // as a denial; otherwise every entry must be granted.
            boolean allowed = grantResults.length > 0;
            for (int res : grantResults) {
                // if user granted all permissions.
                allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
            }
            // A grant continues to fetchVideo, just as if the permissions had been held at start.
            if (allowed) {
                //user granted all permissions we can perform our task.
                fetchVideo();
            } else {
                // we will give warning to user that they haven't granted permissions.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[1])) {
                    // Reached when neither permission asks for a rationale after the denial, so no
                    // further request is made here.
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                } else {
                    // A rationale is due, so the dialog offers to ask again with the same request
                    // code 100, whose result comes back into this method.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permissions");
                    builder.setMessage("This app needs Photo and Media  permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(DownloadActivity.this, storagePermissions, 100);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Runs on DownloadTask's worker thread after the file is closed; any exception passes up to
     * downloadFile, whose catch keeps the finished file because complete is already true.
     */
    public void addToMediaStore(String path) {
        File file = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoTitle);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoTitle);
        values.put(MediaStore.Video.Media.DESCRIPTION, menuName);
        values.put(MediaStore.Video.Media.TAGS, videoId);
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");

        File parentFile = file.getParentFile();
        // Bucket id and name come from the lowercased parent folder: a file in .../Videos gets
        // bucket name videos, and its bucket id is the hashCode of the full folder path in
        // lowercase.
        String bucketPath = parentFile.toString().toLowerCase();
        String bucketName = parentFile.getName().toLowerCase();
        values.put(MediaStore.Video.Media.BUCKET_ID, bucketPath.hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName);

        values.put(MediaStore.Video.Media.SIZE, file.length());
        // DATA holds the absolute path, which ties the new row to the file just written.
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());

        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // inserts the new values
        contentResolver.insert(uri, values);
        // The media-mounted broadcast names the whole external storage root, not only this file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * Builds and inserts the same row as addToMediaStore, but runs on the UI thread from
     * fetchVideo; any exception closes the activity instead of propagating.
     */
    public void addToMediaStoreSafely(String path) {
        try {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, videoTitle);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoTitle);
            values.put(MediaStore.Video.Media.DESCRIPTION, menuName);
            values.put(MediaStore.Video.Media.TAGS, videoId);
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");

            File parentFile = file.getParentFile();
            String bucketPath = parentFile.toString().toLowerCase();
            String bucketName = parentFile.getName().toLowerCase();
            values.put(MediaStore.Video.Media.BUCKET_ID, bucketPath.hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName);

            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());

            ContentResolver contentResolver = getContentResolver();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // inserts the new values
            contentResolver.insert(uri, values);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception error) {
            finish();
        }
    }


    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Shadows the activity's fileName; fetchVideo passes that same value to the constructor.
         */
        String fileName;

        public DownloadTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread inside execute, so a stop requested before the download began
            // does not abort it.
            keepDownloading = true;
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Runs on a worker thread; its null result is ignored, since completion reads
            // downloadedFilePath instead.
            return downloadFile(f_url);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // AsyncTask delivers these on the UI thread, which is why the views can be updated
            // here.
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadComplete(result);
        }

        protected String downloadFile(String... aurl) {
            int count;
            // Set once the file is whole and closed; a failure before that leaves nothing to share.
            boolean complete = false;

            try {
                URL url = new URL(aurl[0]);
                URLConnection conection = url.openConnection();
                // This connection is used only for the content length; url.openStream below opens
                // a second connection for the data.
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Only the single app folder is created here; mkdir does not create missing parent
                // folders.
                File f = new File(Environment.getExternalStorageDirectory() + "/" + AppData.appName);
                if (!f.exists()) {
                    f.mkdir();
                }

                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/" + fileName);
                // Same path as savedFilePath. onDownloadComplete shares whatever this holds; a
                // failed download clears it.
                downloadedFilePath = Environment.getExternalStorageDirectory().toString() + "/" + AppData.appName + "/" + fileName;

                // Chunks of up to 1024 bytes are read from the 8 KB buffered stream, and progress
                // is published after each chunk.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress.... (none for an unknown length, -1)
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 cannot overflow: 512000 of 1024000 bytes
                        // gives "50", which updateProgress shows as 50%.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                    if (keepDownloading == false) {

                        // cancel(true) makes AsyncTask skip onPostExecute, and the return leaves
                        // the loop before addToMediaStore, so a cancelled download is never
                        // registered or shared.
                        cancel(true);
                        new File(downloadedFilePath).delete();
                        finish();
                        return null;
                    }
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                complete = true;
                // Registration comes only after the file is flushed and closed, so MediaStore
                // records its full size.
                addToMediaStore(downloadedFilePath);

            } catch (Exception e) {
                // An incomplete file is deleted and not shared; a whole one that MediaStore could
                // not register is still shared.
                if (!complete && downloadedFilePath != null) {
                    new File(downloadedFilePath).delete();
                    downloadedFilePath = null;
                }
            }

            return null;
        }

        protected void updateProgress(String... progress) {
            // progress[0] is a whole-number string such as "50", shown as 50.0 on the bar and as
            // 50% in the text.
            progressBar.setProgressValue(Float.parseFloat(progress[0]));
            percentText.setText(progress[0]+"%");
        }

        protected void onDownloadComplete(String result) {
            // result is always null, so the outcome comes from downloadedFilePath, which the
            // worker left set on success or cleared on failure.
            String path = downloadedFilePath;
            // nothing to share if the download failed
            if (path != null) {
                shareVideo(path);
            }
            // The activity closes whether or not anything was shared.
            finish();
        }
    }
}
