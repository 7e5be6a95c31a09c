/*
 * Base for the app's Robolectric tests. Before each test it writes a valid account into system
 * settings. Subclasses then start a local CallServer seeded with four calls, launch MainActivity,
 * and step the main looper until the app's background requests come back. After each test the
 * server stops and the activity is torn down. The URL written to settings and the server's user
 * path must agree, because requests are checked against COLLECTION.
 */
package com.telvivik.broadsoftcalllogs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import callserver.CallServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Sets the account as the settings app leaves it and runs the app against the call server's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Path prefix under which the server keeps entries; tests build expected request strings from
     * it, such as GET COLLECTION plus /Placed for the placed tab.
     */
    static final String COLLECTION = "/user/alice/directories/CallLogs";
    /**
     * Used as map keys by rows(), so the three numbers must differ to keep one row per number.
     */
    static final String BOB = "5551000";
    static final String CAROL = "5552000";
    static final String DAN = "5553000";

    protected CallServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setAccount() {
        // Runs before any test body, so a test that wants another account overwrites these
        // settings afterwards, before it calls launch.
        setAccount("secret");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (controller != null) {
            // Detaches the fragments, so answers that come late find no activity to show them in.
            controller.pause().stop().destroy();
            // A new process starts with it false.
            DeleteItemActivity.isUpdate = false;
        }
    }

    static void setAccount(String password) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The loopback host with no port, so the app connects on port 80 where the server listens;
        // the path matches the user path in newServer.
        Settings.System.putString(resolver, "calllogs_user_url", "http://127.0.0.1/user/alice");
        Settings.System.putString(resolver, "calllogs_user_name", "alice");
        Settings.System.putString(resolver, "calllogs_user_password", password);
    }

    /** A stand-in for the account, with no calls yet and not started. */
    static CallServer newServer() {
        // Uses the same path, name and password that setAccount writes by default.
        return new CallServer("/user/alice", "alice", "secret");
    }

    /** Bob has two received calls, Carol one missed, Dan one placed. */
    protected void startServer() throws Exception {
        server = newServer();
        // Two entries for BOB give his All-tab row a count of 2; the All tab groups by number, so
        // these four entries make three rows.
        server.add("Received", 1, BOB, "Bob", "2026-12-01 09:00", "r1");
        server.add("Received", 1, BOB, "Bob", "2026-12-02 10:00", "r2");
        server.add("Missed", 44, CAROL, "Carol", "2026-12-03 11:00", "m1");
        server.add("Placed", 1, DAN, "Dan", "2026-12-04 12:00", "p1");
        server.start();
    }

    protected void launch() {
        // setup drives create, start and resume, so onCreate reads the account from settings and
        // the first tab's fragment starts loading here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the seeded stand-in and the app, and waits for the All tab's three rows. */
    protected void launchWithCalls() throws Exception {
        startServer();
        launch();
        waitFor(() -> rows(activity).size() == 3);
    }

    protected void showTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.titleLayout)).getChildAt(index).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the server. */
    static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds of wall time, because answers come from real threads and sockets, not
        // from the paused looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    static void idle() {
        // Advancing the paused main looper by 20 ms runs posted messages, such as Handler
        // deliveries from the app's threads; the short sleep then gives those threads real time to
        // make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows that the shown tab's list lays out, by phone number. */
    static Map<String, View> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.calllogs);
        Map<String, View> rows = new LinkedHashMap<String, View>();
        // A missing list, as on a tab whose view is not created yet, gives an empty map; only
        // laid-out children are counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Keyed by phone number, so a later row with the same number replaces an earlier one.
            rows.put(text(list.getChildAt(i), R.id.phoneNumber), list.getChildAt(i));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
