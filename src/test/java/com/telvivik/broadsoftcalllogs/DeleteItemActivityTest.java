/*
 * Exercises DeleteItemActivity as MainActivity reaches it: tapping a row opens one number's calls,
 * and the Delete menu opens a whole tab. The screen's buttons then choose entries, confirm and
 * send the deletions. openStarted takes the intent that MainActivity asked to start and builds the
 * screen from it, because Robolectric records started activities instead of running them. Each
 * flow ends by checking the requests the server recorded, the entries it still holds, and that
 * MainActivity loads again once resumed.
 */
package com.telvivik.broadsoftcalllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.telvivik.broadsoftcalllogs.adapter.CallLogAdapter;
import com.telvivik.broadsoftcalllogs.component.CustomDialog;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeleteItemActivityTest extends AppTestCase {

    /** Opens the delete screen that the app asked for, as Android would. */
    private DeleteItemActivity openStarted() {
        // getNextStartedActivity consumes the recorded intent, so each call must follow exactly
        // one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteItemActivity.class.getName(), intent.getComponent().getClassName());
        DeleteItemActivity screen = Robolectric.buildActivity(DeleteItemActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.delete_item);
        // The list fills asynchronously, hence the wait before any row is read.
        waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    /** Taps Bob's row on the All tab, which opens the delete screen for his calls. */
    private DeleteItemActivity openBobsCalls() throws Exception {
        launchWithCalls();
        // Clicks the row's detail area, which opens the delete screen for that row's number.
        rows(activity).get(BOB).findViewById(R.id.listViewDetail).performClick();
        return openStarted();
    }

    private static void tapRow(DeleteItemActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.delete_item);
        // The position is passed as the id too, since these tests never read ids.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static Dialog confirm(DeleteItemActivity screen) {
        screen.findViewById(R.id.bt_confirmdelete).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** OK in the confirm dialog; the screen closes once the server has answered. */
    private void deleteAndReturn(DeleteItemActivity screen, Dialog dialog) {
        dialog.findViewById(R.id.positiveButton).performClick();
        // The progress dialog must be up right after OK, before any deletion has been answered.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(screen::isFinishing);
        // Pausing and then resuming MainActivity acts as returning to it; the resume makes the
        // shown tab load again, which later checks see as one more GET.
        controller.pause();
        controller.resume();
    }

    @Test
    public void rowOpensThatNumbersCalls() throws Exception {
        DeleteItemActivity screen = openBobsCalls();
        assertEquals(BOB, text(screen.getWindow().getDecorView(), R.id.calllog_title));
        ListView list = (ListView) screen.findViewById(R.id.delete_item);
        assertEquals("r1", text(list.getChildAt(0), R.id.delete_item_callLogId));
        assertEquals("r2", text(list.getChildAt(1), R.id.delete_item_callLogId));
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void rowOfAListWithoutGroupsOpensItsOwnCall() {
        launch();
        Calllog call = new Calllog();
        call.setType(CallLogAdapter.PLACED_TYPE);
        call.setPhoneNumber(DAN);
        call.setCallLogId("p1");
        CallLogAdapter adapter = new CallLogAdapter(activity);
        // With null as the second argument to setCallLogList, the row carries only its own call,
        // so the delete screen lists p1 alone.
        adapter.setCallLogList(new ArrayList<Calllog>(Arrays.asList(call)), null);
        adapter.getView(0, null, null).findViewById(R.id.listViewDetail).performClick();
        ListView list = (ListView) openStarted().findViewById(R.id.delete_item);
        assertEquals("p1", text(list.getChildAt(0), R.id.delete_item_callLogId));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void chosenCallsAreDeletedOneByOne() throws Exception {
        DeleteItemActivity screen = openBobsCalls();
        tapRow(screen, 0);
        // Row 0 was chosen, and bt_deselectall flips the choice, leaving only row 1 chosen; hence
        // the count of 1 below.
        screen.findViewById(R.id.bt_deselectall).performClick();
        Dialog dialog = confirm(screen);
        assertTrue(dialog instanceof CustomDialog);
        // The message is the number of chosen entries, two spaces, then the delete_item text.
        assertEquals("1  " + screen.getString(R.string.delete_item), text(dialog.getWindow().getDecorView(), R.id.message));

        // Cancel closes the dialog but keeps the screen and the current choice, which the next tap
        // builds on.
        dialog.findViewById(R.id.negativeButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        // Tapping row 0 again adds it to row 1, so both calls are chosen and the count becomes 2.
        tapRow(screen, 0);
        dialog = confirm(screen);
        assertEquals("2  " + screen.getString(R.string.delete_item), text(dialog.getWindow().getDecorView(), R.id.message));
        deleteAndReturn(screen, dialog);
        // Each chosen entry is deleted by its own request, r2 from row 1 before r1 from row 0;
        // subList(1, 3) skips the initial GET.
        assertEquals(Arrays.asList("DELETE " + COLLECTION + "/Received/r2", "DELETE " + COLLECTION + "/Received/r1"),
                server.requests.subList(1, 3));
        assertEquals(Arrays.asList("m1", "p1"), server.callLogIds());
        // Four requests: the first GET, the two DELETEs, and the GET sent when MainActivity
        // resumed; BOB's row is gone after that reload.
        waitFor(() -> server.requests.size() == 4 && rows(activity).size() == 2);
        assertTrue(rows(activity).keySet().containsAll(Arrays.asList(CAROL, DAN)));
    }

    @Test
    public void refusedDeleteIsReported() throws Exception {
        DeleteItemActivity screen = openBobsCalls();
        screen.findViewById(R.id.bt_selectall).performClick();
        // Changed after the list has loaded, so only the delete requests carry the wrong password;
        // the refusal appears as a toast with the server error text, and the screen still closes.
        MainActivity.userPwd = "wrong";
        deleteAndReturn(screen, confirm(screen));
        assertEquals(screen.getString(R.string.url_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("r1", "r2", "m1", "p1"), server.callLogIds());
    }

    @Test
    public void wholeTabIsDeletedAtOnce() throws Exception {
        startServer();
        // A second missed entry, for DAN, gives the missed tab two rows.
        server.add("Missed", 1, DAN, "Dan", "2026-12-05 13:00", "m2");
        launch();
        showTab(3);
        waitFor(() -> rows(activity).size() == 2);
        shadowOf(activity).clickMenuItem(R.id.editDelete);
        DeleteItemActivity screen = openStarted();
        assertEquals(screen.getString(R.string.tab_checkable_missed), text(screen.getWindow().getDecorView(), R.id.calllog_title));
        screen.findViewById(R.id.bt_selectall).performClick();
        deleteAndReturn(screen, confirm(screen));

        ArrayList<String> deletes = new ArrayList<String>();
        for (String request : server.requests) {
            if (request.startsWith("DELETE")) {
                deletes.add(request);
            }
        }
        // Choosing every entry of a whole tab sends one DELETE on the category path with a
        // trailing slash, not one per entry, and the server then drops both missed entries.
        assertEquals(Arrays.asList("DELETE " + COLLECTION + "/Missed/"), deletes);
        assertEquals(Arrays.asList("r1", "r2", "p1"), server.callLogIds());
        // The reload after resume fetches the missed tab again, and it now shows its empty text.
        waitFor(() -> server.requests.get(server.requests.size() - 1).equals("GET " + COLLECTION + "/Missed"));
        waitFor(() -> text(activity.getWindow().getDecorView(), android.R.id.empty)
                .equals(activity.getString(R.string.Miss_Calls_empty))
                && activity.findViewById(android.R.id.empty).isShown());
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void leavingWithoutChoosingDeletesNothing() throws Exception {
        launchWithCalls();
        shadowOf(activity).clickMenuItem(R.id.editDelete);
        DeleteItemActivity screen = openStarted();
        // reback finishes the screen with no dialog and no request.
        screen.findViewById(R.id.reback).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.editDelete);
        screen = openStarted();
        // Confirm with nothing chosen finishes the screen at once without asking, so the initial
        // GET stays the only request.
        screen.findViewById(R.id.bt_confirmdelete).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(Arrays.asList("r1", "r2", "m1", "p1"), server.callLogIds());
        assertEquals(1, server.requests.size());
    }
}
