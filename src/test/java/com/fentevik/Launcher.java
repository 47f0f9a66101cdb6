/*
 * Runs one session of the filter screen from the command line, with system properties choosing the
 * network state, an optional drag on the price bar, and whether Up or Apply closes the screen. The
 * helpers open, items, drag and setOffline are static so that ProductFilterTest can reuse them.
 * start must call setOffline before open, because open creates the screen. start then prints the
 * view states and the spinner contents, feeds in the input, and prints the toast and the result.
 */
package com.fentevik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: runs the app under Robolectric, its host here, as Android launches it,
 * waits for the storefront's answer and prints what the screen shows, then presses Apply (or Up).
 * mvn test -Dtest=Launcher -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 *   [-Doffline=true] [-Ddrag=FROM,TO (x in pixels on the price bar)] [-Dpress=up]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    // Starts the screen and idles the main looper until the loading view is gone, 10 s at most
    static Product_Filter open() throws InterruptedException {
        Product_Filter screen = Robolectric.buildActivity(Product_Filter.class).setup().get();
        View loading = screen.findViewById(R.id.recommended_loading_layout);
        // Each round sleeps 25 ms so Volley's network threads can finish, then idles the paused
        // main looper, which runs the posted response that can hide the loading view. 400 rounds
        // give the 10 s, and after that the screen is returned as it is.
        for (int i = 0; i < 400 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    static List<Object> items(Product_Filter screen, int spinnerId) {
        SpinnerAdapter adapter = ((Spinner) screen.findViewById(spinnerId)).getAdapter();
        List<Object> items = new ArrayList<>();
        // A spinner that never got an adapter gives an empty list instead of a
        // NullPointerException; the partial-answer test relies on this.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    static void drag(View view, float from, float to) {
        // RangeSeekBar picks the cursor on ACTION_DOWN from the from x, then MOVE places it at to.
        // UP at the same x rounds to the same mark, so it fires no second change. The y of 10 is
        // arbitrary, since the bar reads only x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    static void setOffline() {
        // With no active network info, ConnectionDetector.isConnectingToInternet sees null and
        // returns false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void start() throws InterruptedException {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("offline")) {
            setOffline();
        }
        Product_Filter screen = open();
        for (int id : new int[] {R.id.recommended_loading_layout, R.id.recommended_nointernet_layout,
                R.id.recommended_server_error_layout, R.id.MainLAyout, R.id.AuctionLayout}) {
            // getResourceEntryName prints the id's name as written in the layout, for example
            // MainLAyout.
            System.out.println(screen.getResources().getResourceEntryName(id) + ": "
                    + (screen.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        for (int id : new int[] {R.id.spinner_filter, R.id.spinner_filter1, R.id.spinner_filter2, R.id.spinner_filter3}) {
            System.out.println(screen.getResources().getResourceEntryName(id) + ": " + items(screen, id));
        }
        String drag = System.getProperty("drag");
        if (drag != null) {
            // The value must be "FROM,TO"; without a comma, reading x[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] x = drag.split(",");
            drag(screen.findViewById(R.id.subcategories_filter_seekbar), Float.parseFloat(x[0]), Float.parseFloat(x[1]));
        }
        // Any other value, or none, presses Apply.
        if ("up".equals(System.getProperty("press"))) {
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        } else {
            screen.findViewById(R.id.subcategories_filter_apply).performClick();
        }
        // Robolectric returns null when the screen set no result intent, so the extras part prints
        // empty.
        Intent result = shadowOf(screen).getResultIntent();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("finishing: " + screen.isFinishing() + ", result " + shadowOf(screen).getResultCode()
                + " " + (result == null ? "" : result.getExtras()));
    }
}
