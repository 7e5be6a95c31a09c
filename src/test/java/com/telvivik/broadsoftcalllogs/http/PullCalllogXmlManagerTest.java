/*
 * Feeds XML straight to PullCalllogXmlManager.parse and records which message codes it posts to a
 * main-looper handler, keeping the list that MSG_MESSAGE carries. The one test walks through the
 * parser's rules. These cover entries under the three category elements, an ErrorInfo answer,
 * mismatched tags, an empty country code, and a stream that fails partway through reading.
 */
package com.telvivik.broadsoftcalllogs.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvivik.broadsoftcalllogs.adapter.CallLogAdapter;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullCalllogXmlManagerTest {

    private final List<Integer> codes = new ArrayList<Integer>();
    private ArrayList<Calllog> delivered;

    private void parse(String xml) throws Exception {
        parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private void parse(InputStream in) throws Exception {
        // The handler runs on the paused main looper, so posted messages wait until the idle call
        // below delivers them.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Codes are kept in posting order, which the assertions compare as a list.
                codes.add(msg.what);
                if (msg.what == PullCalllogXmlManager.MSG_MESSAGE) {
                    delivered = (ArrayList<Calllog>) msg.obj;
                }
            }
        };
        new PullCalllogXmlManager(RuntimeEnvironment.getApplication()).parse(in, handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each field embeds the id, so any mix-up between entries shows; countryCode is 44 in every
     * entry.
     */
    private static String entry(String number, String id) {
        return "<callLogsEntry><countryCode>44</countryCode><phoneNumber>" + number
                + "</phoneNumber><name>N" + id + "</name><time>T" + id + "</time><callLogId>" + id
                + "</callLogId></callLogsEntry>";
    }

    @Test
    public void parsingRules() throws Exception {
        // Entries come out in document order, each typed by its parent element: placed, received,
        // then the two missed.
        parse("<CallLogs><placed>" + entry("1", "p1") + "</placed><received>" + entry("2", "r1")
                + "</received><missed>" + entry("3", "m1") + entry("4", "m2") + "</missed></CallLogs>");
        assertEquals(List.of(PullCalllogXmlManager.MSG_MESSAGE), codes);
        int[] types = {CallLogAdapter.PLACED_TYPE, CallLogAdapter.RECEIVED_TYPE, CallLogAdapter.MISSED_TYPE,
                CallLogAdapter.MISSED_TYPE};
        String[] ids = {"p1", "r1", "m1", "m2"};
        for (int i = 0; i < ids.length; i++) {
            Calllog calllog = delivered.get(i);
            assertEquals(types[i], calllog.getType());
            assertEquals(ids[i], calllog.getCallLogId());
            // Phone numbers 1 to 4 were given in the same order as the entries, hence i + 1.
            assertEquals(String.valueOf(i + 1), calllog.getPhoneNumber());
            assertEquals(44, calllog.getCountryCode());
            assertEquals("N" + ids[i], calllog.getName());
            assertEquals("T" + ids[i], calllog.getTime());
        }
        assertEquals(4, delivered.size());

        codes.clear();
        // An ErrorInfo root posts MSG_URL_ERROR, and then MSG_MESSAGE still follows with an empty
        // list.
        parse("<ErrorInfo><summary>refused</summary></ErrorInfo>");
        assertEquals(List.of(PullCalllogXmlManager.MSG_URL_ERROR, PullCalllogXmlManager.MSG_MESSAGE), codes);
        assertEquals(0, delivered.size());

        codes.clear();
        // A closing tag that does not match its start tag makes the parse fail with MSG_URL_ERROR
        // and no list.
        parse("<CallLogs><placed>" + entry("1", "p1") + "</missed></CallLogs>");
        assertEquals(List.of(PullCalllogXmlManager.MSG_URL_ERROR), codes);

        codes.clear();
        // Removing 44 empties the countryCode element, which is also reported as MSG_URL_ERROR.
        parse("<CallLogs><placed>" + entry("1", "p1").replace("44", "") + "</placed></CallLogs>");
        assertEquals(List.of(PullCalllogXmlManager.MSG_URL_ERROR), codes);

        codes.clear();
        // The answer breaks off after its first tags.
        parse(new SequenceInputStream(new ByteArrayInputStream("<CallLogs><placed>".getBytes(StandardCharsets.UTF_8)),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                }));
        // A read failure, unlike malformed content, is reported as MSG_SERVER_ERROR and nothing
        // else.
        assertEquals(List.of(PullCalllogXmlManager.MSG_SERVER_ERROR), codes);
    }
}
