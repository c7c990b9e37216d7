/*
 * Shared helpers for the Robolectric tests. server starts the web service once per JVM and
 * registers the media store provider for each test. waitFor pumps the main looper while background
 * HTTP replies arrive, and next turns an intent an activity sent into a built activity. texts
 * flattens a view tree into lines of visible text, laying RecyclerViews out itself, since an
 * unlaid list has no child views.
 */
package com.lorlevia.yoyostatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevia.yoyostatus.model.Section;
import com.lorlevia.yoyostatus.model.VideoItem;
import com.lorlevia.yoyostatus.stub.ApiServer;
import com.lorlevia.yoyostatus.stub.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: one stand-in web service a JVM, waiting on the app's replies, reading screens. */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the stand-in web service once and points the app at it, before AppData loads, and
     * gives this run the device's media store (stubs/ MediaStoreProvider).
     */
    public static void server() {
        // The system property marks the server as started, so later calls in the same JVM reuse
        // it.
        if (System.getProperty("yoyostatus.baseUrl") == null) {
            try {
                System.setProperty("yoyostatus.baseUrl", ApiServer.start(0).baseUrl());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Outside the check, so it runs for every test, each of which gets a fresh Robolectric
        // application.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies come from other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 15000 ms unless the waitms system property says otherwise, and then
        // returns false.
        long end = System.currentTimeMillis() + Long.getLong("waitms", 15000);
        while (System.currentTimeMillis() < end) {
            // Idles before testing, so even an already true condition runs the queued main-thread
            // work once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Builds and starts the activity the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Removes one recorded intent; when none is left it is null and getComponent below throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The unchecked cast trusts the caller: assigning to the wrong activity type fails
            // with ClassCastException at the call site.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lays each shown section's grid out again, as a loaded thumbnail does; true while each shows its own cards. */
    public static boolean sectionsKeepCards(RecyclerView sections, List<Section> list) {
        // Lays the outer list out first, since collect measures every RecyclerView it reaches.
        texts(sections);
        int grids = 0;
        for (int i = 0; i < sections.getChildCount(); i++) {
            RecyclerView grid = sections.getChildAt(i).findViewById(R.id.item_home_recycler);
            if (grid == null) {
                continue;
            }
            List<VideoItem> cards = list.get(sections.getChildAdapterPosition(sections.getChildAt(i))).getItems();
            grid.requestLayout();
            String shown = texts(grid);
            // A section passes when its grid shows one child per card and the last card's name
            // appears as a whole line.
            if (grid.getChildCount() != cards.size() || !shown.contains(cards.get(cards.size() - 1).getName() + "\n")) {
                return false;
            }
            grids++;
        }
        // More than one grid must have been checked, so a screen with no section or only one shown
        // gives false.
        return grids > 1;
    }

    /** The texts of the visible views under root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            // Measured 1080 wide and up to 4000 high so the list creates child views to read.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
