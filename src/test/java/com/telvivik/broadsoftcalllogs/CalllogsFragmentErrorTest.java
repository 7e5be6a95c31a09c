/*
 * Checks how the app reacts when loading fails: a refused account, a corrected URL, no server at
 * all, an answer that cannot be parsed, and Back pressed while a load is pending. errorDialog
 * polls until the newest dialog is a plain AlertDialog and not the progress dialog, which is also
 * an AlertDialog subclass. It then checks that dialog's message text.
 */
package com.telvivik.broadsoftcalllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CalllogsFragmentErrorTest extends AppTestCase {

    private AlertDialog errorDialog(int message) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The framework's alert layout shows its message under android.R.id.message, so the text
        // is read from there in the decor view.
        assertEquals(activity.getString(message), text(alert.getWindow().getDecorView(), android.R.id.message));
        return alert;
    }

    @Test
    public void refusedAccountSendsTheUserToTheSettings() throws Exception {
        startServer();
        // Overwrites the password written before the test, so the server refuses the account.
        setAccount("wrong");
        launch();
        // The positive button opens the settings screen and finishes the activity; the negative
        // button, below, also finishes it.
        errorDialog(R.string.url_user_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.telvivik.settings", settings.getComponent().getPackageName());
        assertEquals("com.telvivik.settings.Settings", settings.getComponent().getClassName());
        assertEquals("com.telvivik.settings.BroadsoftCalllogsSettings", settings.getAction());
        assertTrue(activity.isFinishing());

        // A second launch reads the same wrong password, so the same dialog appears again.
        launch();
        errorDialog(R.string.url_user_error).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, server.requests.size());
    }

    @Test
    public void correctedUserUrlIsUsedOnTheNextStart() throws Exception {
        startServer();
        // Pointing userUrl at another user's path gets the same user error as a wrong password.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "calllogs_user_url", "http://127.0.0.1/user/bob");
        launch();
        errorDialog(R.string.url_user_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The correct URL is written back, and the next launch's onCreate reassigns the static
        // fields from settings, so the rows load.
        setAccount("secret");
        launch();
        waitFor(() -> rows(activity).size() == 3);
    }

    @Test
    public void unreachableServerShowsTheServerError() {
        // No server was started, so the connection itself fails; this gives the server error, not
        // the user error.
        launch();
        errorDialog(R.string.url_server_error);
        // The other tabs show no dialogs: the error takes the place of their empty text.
        showTab(1);
        waitFor(() -> activity.findViewById(android.R.id.empty).isShown());
        assertEquals(activity.getString(R.string.url_server_error),
                text(activity.getWindow().getDecorView(), android.R.id.empty));
    }

    @Test
    public void unreadableAnswerShowsAnError() throws Exception {
        // Listens on port 80 on the loopback host, where the app connects. Its answer has an empty
        // countryCode element, which the parser reports as a user error rather than a server
        // error.
        HttpServer unreadable = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        unreadable.createContext("/", exchange -> {
            byte[] body = "<CallLogs><placed><callLogsEntry><countryCode/></callLogsEntry></placed></CallLogs>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        unreadable.start();
        try {
            launch();
            errorDialog(R.string.url_user_error);
        } finally {
            // Stopped in finally, so a failed assertion still frees port 80 for the tests that
            // follow.
            unreadable.stop(0);
        }
    }

    @Test
    public void backWhileLoadingClosesTheApp() throws Exception {
        // Takes the connection and never answers, so the progress dialog stays up.
        try (ServerSocket silent = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
            launch();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            assertTrue(progress.isShowing());
            // Back goes to the progress dialog, which has focus; cancelling the load this way
            // finishes the activity.
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(activity.isFinishing());
        }
    }
}
