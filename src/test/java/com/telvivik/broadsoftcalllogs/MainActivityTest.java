/*
 * Checks MainActivity against the server seeded by AppTestCase. It covers the tab labels, the
 * grouped rows of the All tab and their icons, and that each category tab fetches its own path and
 * lists only its own calls. It also covers an empty tab's text, the call-back button, and that a
 * tab shown again loads again. The server's recorded requests show which path each tab fetched and
 * how many times.
 */
package com.telvivik.broadsoftcalllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class MainActivityTest extends AppTestCase {

    /** The start: `mvn -B test -Dtest=MainActivityTest#start` leaves a picture in target/start.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        startServer();
        launch();
        ViewGroup titles = (ViewGroup) activity.findViewById(R.id.titleLayout);
        String[] shown = new String[titles.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            // Labels are read from the text view inside each ImageViewWithText, in the order
            // onCreate added them.
            shown[i] = text(titles.getChildAt(i), R.id.tvImageBtnWithText);
        }
        assertEquals(Arrays.asList("All", "Placed", "Received", "Missed"), Arrays.asList(shown));

        // Three rows for four entries, because BOB's two received calls share one row.
        waitFor(() -> rows(activity).size() == 3);
        View bob = rows(activity).get(BOB);
        assertEquals("Bob", text(bob, R.id.name));
        assertEquals("1", text(bob, R.id.countryCode));
        assertEquals("2026-12-01 09:00", text(bob, R.id.time));
        // BOB's first entry, r1, supplies the row's time and id, while callCount counts both
        // entries.
        assertEquals("r1", text(bob, R.id.callLogId));
        assertEquals("2", text(bob, R.id.callCount));
        assertEquals("1", text(rows(activity).get(CAROL), R.id.callCount));
        assertEquals("44", text(rows(activity).get(CAROL), R.id.countryCode));
        // getCreatedFromResId gives the drawable resource a background was loaded from, so the
        // icon check needs no pixel comparison.
        assertEquals(R.drawable.icon_received,
                shadowOf(bob.findViewById(R.id.callIcon).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_missed,
                shadowOf(rows(activity).get(CAROL).findViewById(R.id.callIcon).getBackground()).getCreatedFromResId());

        View decor = activity.getWindow().getDecorView();
        // Drawn at the decor's laid-out size; NATIVE graphics mode makes this drawing produce real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The target directory must exist, as it does under a Maven build, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void eachCategoryTabListsOnlyItsOwnCalls() throws Exception {
        startServer();
        launch();
        // numbers[tab - 1] is the one number each category holds: DAN for placed, BOB for
        // received, CAROL for missed.
        String[] numbers = {DAN, BOB, CAROL};
        for (int tab = 1; tab <= 3; tab++) {
            showTab(tab);
            String number = numbers[tab - 1];
            waitFor(() -> rows(activity).containsKey(number));
            // One row even on the received tab, where BOB's two calls are grouped as on the All
            // tab.
            assertEquals(1, rows(activity).size());
        }
        // Each tab's first showing sends exactly one GET: the collection itself for All, then each
        // category's path.
        assertEquals(Arrays.asList("GET " + COLLECTION, "GET " + COLLECTION + "/Placed",
                "GET " + COLLECTION + "/Received", "GET " + COLLECTION + "/Missed"), server.requests);
    }

    @Test
    public void emptyCategoryShowsItsEmptyTextAndDeleteOpensNothing() throws Exception {
        // Holds only a placed entry, so the missed tab is empty; waiting for two requests covers
        // the initial GET and the missed tab's GET.
        server = newServer();
        server.add("Placed", 1, DAN, "Dan", "2026-12-04 12:00", "p1");
        server.start();
        launch();
        showTab(3);
        View empty = activity.findViewById(android.R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && server.requests.size() == 2);
        assertEquals(activity.getString(R.string.Miss_Calls_empty), ((TextView) empty).getText().toString());
        assertEquals(0, rows(activity).size());

        shadowOf(activity).clickMenuItem(R.id.editDelete);
        // Nothing was started, because the empty missed tab gives MainActivity no list to pass on.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callBackButtonCallsTheRowsNumber() throws Exception {
        launchWithCalls();
        rows(activity).get(CAROL).findViewById(R.id.secondary_action_icon).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // CALL_PRIVILEGED carries a tel: URI built from the row's number.
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("tel:" + CAROL, call.getDataString());
    }

    @Test
    public void tabShownAgainListsItsRowsAgain() throws Exception {
        startServer();
        launch();
        String[] numbers = {BOB, DAN, BOB, CAROL};
        for (int round = 0; round < 2; round++) {
            for (int tab = 0; tab < numbers.length; tab++) {
                showTab(tab);
                String number = numbers[tab];
                waitFor(() -> rows(activity).containsKey(number));
            }
        }
        // Two rounds over four tabs make eight requests, so every showing fetches again even
        // though mTabs keeps the same fragment objects.
        assertEquals(8, server.requests.size());
    }
}
