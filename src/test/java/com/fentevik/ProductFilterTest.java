/*
 * Checks the filter screen against a local HTTP server that plays the storefront. Each test serves
 * a status and body, opens the screen with Launcher's helpers, and asserts which views show, what
 * the spinners hold, which toast appears and what result comes back. serve points the JVM's HTTP
 * proxy properties at the server and records every request in paths. stopServer runs after each
 * test, so every test must call serve first.
 */
package com.fentevik;

import static com.fentevik.Launcher.drag;
import static com.fentevik.Launcher.items;
import static com.fentevik.Launcher.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductFilterTest {
    /**
     * Sweden sits at index 1 with id "46"; the apply test selects it and expects that id.
     */
    private static final String FULL = "{\"ColorDetails\":[\"Red\",\"Blue\"],"
            + "\"CountryList\":[{\"id\":\"47\",\"name\":\"Norway\"},{\"id\":\"46\",\"name\":\"Sweden\"}],"
            + "\"DealsDetails\":[\"Daily deal\"],\"AuctionDetails\":[\"Live auction\"]}";
    /**
     * The handler adds paths on the server's dispatcher thread while assertions read them on the
     * test thread, hence the synchronized list.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    // The storefront, reached as the HTTP proxy as the README's start does
    private void serve(int status, String body) throws IOException {
        // A test may call serve twice; the old server is stopped first. Port 0 takes a free port,
        // which is read back for http.proxyPort.
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so each request gets the same status and body.
        // getPath drops the scheme and host that a proxied request's absolute URI carries.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes("UTF-8");
            // The fixed length must be sent before the body is written.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void apply(Activity screen) {
        screen.findViewById(R.id.subcategories_filter_apply).performClick();
    }

    @Test
    public void openOnlineFillsTheSpinnersFromTheAnswer() throws Exception {
        serve(200, FULL);
        Product_Filter screen = open();
        // Exactly one request, and no retry.
        assertEquals(Arrays.asList("GET /json/filter/attribute"), paths);
        assertTrue(shown(screen, R.id.MainLAyout));
        assertFalse(shown(screen, R.id.recommended_loading_layout));
        assertFalse(shown(screen, R.id.recommended_server_error_layout));
        assertEquals(Arrays.asList("Red", "Blue"), items(screen, R.id.spinner_filter));
        assertEquals(Arrays.asList("Norway", "Sweden"), items(screen, R.id.spinner_filter1));
        assertEquals(Arrays.asList("Daily deal"), items(screen, R.id.spinner_filter2));
        assertEquals(Arrays.asList("Live auction"), items(screen, R.id.spinner_filter3));
        assertTrue(shown(screen, R.id.AuctionLayout));
    }

    @Test
    public void partialAnswerFillsTheListsBeforeTheMissingKeyAndApplyStillCloses() throws Exception {
        // The answer lacks CountryList, which is the second key in FULL. Only the colour list,
        // read before it, is expected to fill; the later lists stay empty and the auction section
        // stays hidden, though auctions are present. Apply still closes with RESULT_OK.
        serve(200, "{\"ColorDetails\":[\"Red\"],\"DealsDetails\":[\"Daily deal\"],\"AuctionDetails\":[\"Live auction\"]}");
        Product_Filter screen = open();
        assertEquals(Arrays.asList("Red"), items(screen, R.id.spinner_filter));
        assertEquals(Collections.emptyList(), items(screen, R.id.spinner_filter1));
        assertEquals(Collections.emptyList(), items(screen, R.id.spinner_filter2));
        assertEquals(Collections.emptyList(), items(screen, R.id.spinner_filter3));
        assertFalse(shown(screen, R.id.AuctionLayout));
        assertTrue(shown(screen, R.id.MainLAyout));

        apply(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void openOfflineShowsOnlyTheNoInternetViewAndApplyStaysOpen() throws Exception {
        serve(200, FULL);
        Launcher.setOffline();
        Product_Filter screen = open();
        assertTrue(shown(screen, R.id.recommended_nointernet_layout));
        assertFalse(shown(screen, R.id.MainLAyout));
        // The action bar must not show a custom view when offline.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);

        apply(screen);
        assertEquals(screen.getString(R.string.nointernet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No request reaches the server while offline.
        assertEquals(Collections.emptyList(), paths);
    }

    @Test
    public void serverFailureShowsTheErrorViewAndTheToastOfItsKind() throws Exception {
        serve(500, "down");
        Product_Filter screen = open();
        assertTrue(shown(screen, R.id.recommended_server_error_layout));
        assertFalse(shown(screen, R.id.MainLAyout));
        assertFalse(shown(screen, R.id.recommended_loading_layout));
        assertEquals(screen.getString(R.string.servererror), ShadowToast.getTextOfLatestToast());

        // The second serve replaces the server, and open creates a fresh screen; a 200 with a body
        // that is not JSON must give the parse-error toast instead of the server-error one.
        serve(200, "not json");
        screen = open();
        assertTrue(shown(screen, R.id.recommended_server_error_layout));
        assertEquals(screen.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyHandsBackTheChoiceWithTheFallbackPrices() throws Exception {
        serve(200, FULL);
        Product_Filter screen = open();
        ((Spinner) screen.findViewById(R.id.spinner_filter1)).setSelection(1);
        apply(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // Without a drag, the result carries these fallback prices; the other spinners keep their
        // first items.
        assertEquals("0", result.getStringExtra("filter_minpricevalue"));
        assertEquals("100000000000", result.getStringExtra("filter_maxpricevalue"));
        assertEquals("Red", result.getStringExtra("color"));
        assertEquals("46", result.getStringExtra("country_id"));
        assertEquals("Daily deal", result.getStringExtra("deal"));
        assertEquals("Live auction", result.getStringExtra("auction"));
    }

    @Test
    public void draggingTheCursorsSetsThePricesAndTheLeftCannotPassTheRight() throws Exception {
        serve(200, FULL);
        Product_Filter screen = open();
        View bar = screen.findViewById(R.id.subcategories_filter_seekbar);
        int width = bar.getWidth();
        // Starting at the right edge moves the right cursor. The next drag starts at 0, nearer the
        // left cursor, so the left one moves. The expected prices are the texts of the marks these
        // x positions round to.
        drag(bar, width, width * 0.6f);
        drag(bar, 0, width * 0.3f);
        apply(screen);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("500", result.getStringExtra("filter_minpricevalue"));
        assertEquals("5000", result.getStringExtra("filter_maxpricevalue"));

        // The drag starts on the left cursor. Its target, the last mark, is clamped by
        // Math.min(pos, rightPos) to the right cursor, so both prices become "5000". Apply on the
        // already finishing screen replaces the result intent.
        drag(bar, width * 0.3f, width);
        apply(screen);
        result = shadowOf(screen).getResultIntent();
        assertEquals("5000", result.getStringExtra("filter_minpricevalue"));
        assertEquals("5000", result.getStringExtra("filter_maxpricevalue"));
    }

    // Before Android 12 the back press finishes the screen at once, handing the caller the result
    // set by then; Robolectric's SDK 35 leaves that to the system, so the result is read there
    public static class ResultAtBack extends Product_Filter {
        /**
         * Stays null if onBackPressed never runs, which fails the last assertion.
         */
        Integer result;

        @Override
        public void onBackPressed() {
            result = shadowOf(this).getResultCode();
            super.onBackPressed();
        }
    }

    @Test
    public void upClosesWithResultOk() throws Exception {
        serve(200, FULL);
        ResultAtBack screen = Robolectric.buildActivity(ResultAtBack.class).setup().get();
        // true means the screen handled the Up item.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(Activity.RESULT_OK), screen.result);
    }
}
