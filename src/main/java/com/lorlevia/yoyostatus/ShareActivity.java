/*
 * Shares a video named by the "video_path" and "type" extras, downloading it first when no local
 * copy exists. onCreate reads the extras, builds two candidate local paths and runs the storage
 * permission check. Only a full grant reaches shareOrDownload: at once, from
 * onRequestPermissionsResult (request 100), or after the user returns from the settings page
 * (request 101). shareOrDownload shares an existing copy or else starts DownloadTask, which writes
 * into the Share folder, reports a percentage to the circular bar and shares the result in
 * onPostExecute. keepDownloading is the one flag shared between the UI handlers (cancel button,
 * Back) and the background loop, and downloadTask tells those handlers whether a download is
 * running.
 */
package com.lorlevia.yoyostatus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brkckr.circularprogressbar.CircularProgressBar;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.Utility.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShareActivity extends Activity {
    /**
     * Intent extras; loadVideoInfo reads from them, so they must be set before it runs.
     */
    Bundle extras;
    TextView progressText;
    CircularProgressBar progressBar;
    /**
     * Remote address of the video, passed to DownloadTask.execute as its only argument.
     */
    String videoPath;
    /**
     * Picks the target package in shareVideo, or no package for "default".
     */
    String shareType;
    /**
     * Last path name guessed from video_path; used for both local paths and as the download target
     * name.
     */
    String fileName;
    /**
     * Path of the file DownloadTask writes; set on the background thread and read in
     * onPostExecute.
     */
    String savedPath;
    ImageView cancelButton;
    /**
     * Copy in the Share subfolder, which is where DownloadTask writes; shareOrDownload checks it
     * first.
     */
    String cachedFilePath;
    /**
     * Copy directly in the app folder; shared only when no Share copy exists, and never written by
     * this class.
     */
    String downloadedFilePath;
    //////////PERMISSIONS/////////
    private SharedPreferences permissionPrefs;
    /**
     * Both storage permissions; index 0 also serves as the key of the "asked before" flag in
     * permissionPrefs.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Set only when the Grant button sends the user to the settings page, so onActivityResult
     * rechecks just for that return.
     */
    private boolean openedSettings = false;
    /**
     * Cleared by the cancel button or Back; the download loop checks it after each written chunk.
     */
    boolean keepDownloading = true;
    /** The running download, or null while none was started. */
    AsyncTask<String, String, String> downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        extras = getIntent().getExtras();

        // Must run after extras are read and before checkPermissions, which may reach
        // shareOrDownload and use the paths at once.
        loadVideoInfo();

        progressText = (TextView) findViewById(R.id.download_tv_per_download);
        progressBar = (CircularProgressBar) findViewById(R.id.download_circular_progressbar);
        cancelButton = (ImageView) findViewById(R.id.download_img_cancel);

        //////////PERMISSIONS/////////
        permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        // The check can share or start the download straight away, so the progress views above
        // must already be bound.
        try{
            checkPermissions();
            ActivityCompat.checkSelfPermission(ShareActivity.this, permissions[0]);
        }catch (Exception e){

        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running download sees this flag after its next chunk and stops itself.
                keepDownloading = false;
                // with no download running there is nothing to stop: the screen closes
                if (downloadTask == null) {
                    finish();
                }
            }
        });
    }

    /**
     * Derives the file name and both local paths from the extras. guessFileName takes the last
     * segment of the address, so a path ending in clip.mp4 gives clip.mp4, and the two paths
     * become <storage>/<appName>/Share/clip.mp4 and <storage>/<appName>/clip.mp4.
     */
    public void loadVideoInfo() {

        fileName = URLUtil.guessFileName(extras.getString("video_path"), null, null);
        videoPath = extras.getString("video_path");
        shareType = extras.getString("type");
        cachedFilePath = Environment.getExternalStorageDirectory().toString()
                + "/" +
                AppData.appName +
                "/Share/" +
                fileName;

        downloadedFilePath = Environment.getExternalStorageDirectory().toString()
                + "/" +
                AppData.appName +
                "/" +
                fileName;
    }

    /**
     * While a download runs, Back only asks it to stop, and the task then deletes the partial file
     * and finishes. With no download running, Back closes the screen.
     */
    @Override
    public void onBackPressed() {
        keepDownloading = false;
        if (downloadTask == null) {
            finish();
        }
    }

    /**
     * Shares or downloads at once when both permissions are held. Otherwise the rationale flags
     * and a stored "asked before" flag pick one of three paths. With no rationale and asked
     * before, a dialog sends the user to the app settings (request 101). With no rationale and
     * never asked, a plain request (100) is made. With a rationale for either permission, a dialog
     * explains the need and its Grant button requests again (100).
     */
    public void checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            shareOrDownload();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                // The flag is false only until this method first finds the permissions missing.
                // After that, a missing rationale means the system will not show its prompt, so
                // only the settings page can grant them.
                if (permissionPrefs.getBoolean(permissions[0], false)) {
                    //Show Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permissions");
                    builder.setMessage("This app needs Photo and Media Permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Marks the settings trip so that onActivityResult rechecks the
                            // permissions when the user comes back.
                            openedSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 101);
                            // The toast tells the user which section to open on the settings page.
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
                    //just request the permission
                    ActivityCompat.requestPermissions(this, permissions, 100);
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
                        ActivityCompat.requestPermissions(ShareActivity.this, permissions, 100);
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

            // Stored after every branch that found the permissions missing, so the next such call
            // without a rationale goes to the settings dialog instead of a plain request. commit
            // writes synchronously.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(permissions[0], true);
            editor.commit();
        }
    }

    /**
     * Prefers the Share-folder copy, then the app-folder copy; either is shared and the screen
     * closes at once. With neither present the download starts and downloadTask becomes non-null,
     * which changes what the cancel button and Back do.
     */
    public void shareOrDownload() {
        File cachedFile = new File(cachedFilePath);
        File downloadedFile = new File(downloadedFilePath);

        if (cachedFile.exists()) {
            shareVideo(cachedFilePath);
            finish();
        } else if (downloadedFile.exists()) {
            shareVideo(downloadedFilePath);
            finish();
        } else {
            // execute runs the task with videoPath as its argument. The stored reference makes
            // cancel and Back leave the closing to the task.
            downloadTask = new DownloadTask(fileName).execute(videoPath);
        }

    }

    public void shareVideo(String path) {
        if (shareType.toString().equals("default")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            File toSend = new File(path);
            // The file goes out as a content URI under the authority string resource. FileProvider
            // throws IllegalArgumentException if the path lies outside its configured roots.
            Uri videoUri = FileProvider.getUriForFile(ShareActivity.this, getString(R.string.authority), toSend);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            // Without this read grant the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } else if (shareType.toString().equals("fb")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // setPackage limits the chooser to that one package; if it is not installed, the
            // chooser has no target to offer.
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.setType("video/*");
            File toSend = new File(path);
            Uri videoUri = FileProvider.getUriForFile(ShareActivity.this, getString(R.string.authority), toSend);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } else if (shareType.toString().equals("wt")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("video/*");
            File toSend = new File(path);
            Uri videoUri = FileProvider.getUriForFile(ShareActivity.this, getString(R.string.authority), toSend);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } else if (shareType.toString().equals("ig")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setType("video/*");
            File toSend = new File(path);
            Uri videoUri = FileProvider.getUriForFile(ShareActivity.this, getString(R.string.authority), toSend);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } else if (shareType.toString().equals("msg")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.orca");
            shareIntent.setType("video/*");
            File toSend = new File(path);
            Uri videoUri = FileProvider.getUriForFile(ShareActivity.this, getString(R.string.authority), toSend);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareText(this));
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
    }

    /**
     * Back from the app's settings page (request 101): the permissions may have been granted
     * there, so they are checked again as on start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && openedSettings) {
            openedSettings = false;
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // Only request code 100 is handled; the first request and both rationale dialogs use it.
        switch (requestCode) {
            case 100:
                // an empty result (cancelled request) counts as not granted
                boolean allowed = grantResults.length > 0;
                for (int res : grantResults) {
                    //if status is not granted
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                //if allowed true, then all permissions have been granted
                boolean showRationale = false;
                if (allowed) {
                    shareOrDownload();
                } else {
                    //set flag true if the rationale should be shown for one of the permissions
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])){
                        showRationale = true;
                    }

                    if(showRationale){
                        //Show Information about why you need the permission
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Need Permissions");
                        builder.setMessage("This app needs Photo and Media  permissions.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(ShareActivity.this, permissions, 100);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }else{
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }

                }


                break;
        }
    }

    /**
     * Streams the video into the Share folder on a background thread and shares it when done. The
     * result string is null in every case, so the outcome travels through the outer savedPath
     * field instead.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Name of the file under the Share folder, given at construction; the shareOrDownload
         * caller passes the outer fileName.
         */
        String fileName;

        public DownloadTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // This first connection supplies only the content length; the bytes are read
                // through a second stream from url.openStream().
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // mkdir creates only one level, so the app folder has to exist before its Share
                // subfolder is made.
                File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + AppData.appName);
                if (!appFolder.exists()) {
                    appFolder.mkdir();
                }
                File shareFolder = new File(Environment.getExternalStorageDirectory() + "/" + AppData.appName + "/" + "Share");
                if (!shareFolder.exists()) {
                    shareFolder.mkdir();
                }

                // Output stream to write file
                OutputStream output = new FileOutputStream(
                        Environment.getExternalStorageDirectory().toString()
                                + "/" +
                                AppData.appName +
                                "/Share/" +
                                this.fileName);
                // Set only after the output file opened, and cleared again if the download fails.
                // A null here in onPostExecute therefore means no complete file was made.
                savedPath = Environment.getExternalStorageDirectory().toString()
                        + "/" +
                        AppData.appName +
                        "/Share/" +
                        fileName;

                // Each read fills at most 1024 bytes of this buffer, apart from the 8192-byte
                // buffer of the input stream. Each chunk gives one progress update when the length
                // is known.
                byte data[] = new byte[1024];

                // Running byte count that feeds the percentage.
                long total = 0;
                while ((count = input.read(data)) != -1) {

                    total += count;
                    // total is a long so total*100 cannot overflow; as an int it would pass the
                    // limit above about 21,474,836 bytes. Multiplying before dividing keeps
                    // integer precision: 512000 of 1024000 gives 50. An unknown length (-1) shows no
                    // percent.
                    if (lenghtOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                    if (!keepDownloading) {
                        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
                        // so no share follows a stopped download, and the return leaves the loop.
                        cancel(true);
                        // savedPath is already set here, because the loop runs only after the
                        // output file opened, so the partial file is removed.
                        new File(savedPath).delete();
                        // The screen is closed here because onPostExecute, which would otherwise
                        // close it, is skipped after cancel.
                        finish();
                        return null;
                    }
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // a failed download leaves no partial file to share or to keep as the Share copy
                if (savedPath != null) {
                    new File(savedPath).delete();
                    savedPath = null;
                }
            }

            // onPostExecute ignores this value and goes by savedPath.
            return null;
        }


        /**
         * Runs on the UI thread with the string passed to publishProgress, so "50" sets the bar to
         * 50.0 and the text to 50%.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressBar.setProgressValue(Float.parseFloat(progress[0]));
            progressText.setText(progress[0] + "%");
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after a loop that was not cancelled, whether the download
            // succeeded or failed.
            String path = savedPath;
            // nothing to share if the download failed
            if (path != null) {
                shareVideo(path);
            }
            // Closes the screen in both cases, after any chooser has been started.
            finish();

        }

    }

}
