/*
 * Small Android helpers: a connectivity check, dp-to-pixel conversion, sharing text with a Play
 * Store link built from the package name, and a RecyclerView decoration that spaces grid cells
 * evenly.
 */
package com.lorlevia.yoyostatus.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;

public class AppUtils {

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, and also when the active network is not
        // connected.
        return (ni != null && ni.isConnected());
    }

    public static int dpToPx(int dp, Activity activity) {
        Resources r = activity.getResources();
        // Scales by display density and rounds; for example 8dp at density 2.0 gives 16px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /* SHARE APP */
    public static void shareApp(Activity activity) {

        String shareText = Html.fromHtml("Yo Yo Status | Status Downloader | Love,Romantic,Sad,Valentine,Attitude,Breakup,Friendship,Shayari,Birthday and many more status available for FREE! Download Now \uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\n").toString();

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        // The Play Store link goes on its own line after the share text.
        i.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + getPlayStoreUrl(activity));
        // The chooser lets the user pick which app receives the text.
        activity.startActivity(Intent.createChooser(i, "Share via"));
    }

    /* GET PLAY STORE LINK */
    public static String getPlayStoreUrl(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /* GET SHARE TEXT */
    public static String getShareText(Activity activity) {
        return "Yo Yo Status\nWhatsApp Status Downloader\nVarious Category Status Available For Free!\nDownload Now \uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\n" + getPlayStoreUrl(activity);
    }

    /* ITEM DECORATION */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Position 4 in a 3-column grid falls in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 12, columns get left/right of 12/4, 8/8 and 4/12,
                // so each inner gap adds up to 12 (4+8) and every item keeps the same width.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so vertical
                // gaps also stay at one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 12, columns get left/right of 0/8, 4/4 and 8/0, so
                // the outer edges get no spacing and each inner gap is still 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing starts at the second row, which leaves the top edge flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
