/*
 * Reads a call log XML answer with a pull parser and reports the outcome to a Handler as messages.
 * Section tags placed, received and missed set the current type, each callLogsEntry starts a
 * Calllog with that type, its child tags fill its fields, and the closing tag adds it to the list.
 * At the document's end the list is sent as MSG_MESSAGE; parse and stream errors are sent as
 * MSG_URL_ERROR or MSG_SERVER_ERROR instead, and the stream is closed either way.
 */
package com.telvivik.broadsoftcalllogs.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.telvivik.broadsoftcalllogs.adapter.CallLogAdapter;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullCalllogXmlManager {

	private static String TAG = "PullCalllog";
	
	/**
	 * Message what codes for the handler; parse sends only MSG_MESSAGE, MSG_URL_ERROR and
	 * MSG_SERVER_ERROR.
	 */
	public static final int MSG_EMPTY = 0x00;
	public static final int MSG_MESSAGE = 0x01;
	public static final int MSG_CALLLOG_DELETE = 0x02;
	public static final int MSG_START_PROGRESS = 0x03;
	public static final int MSG_STOP_PROGRESS = 0x04;
	public static final int MSG_URL_ERROR = 0x05;
	public static final int MSG_SERVER_ERROR = 0x06;
	
	private ArrayList<Calllog> list;
	/**
	 * Type of the section being read; kept between entries so every entry inside one section gets
	 * that section's code, e.g. all entries within missed get 3.
	 */
	private int type;
	private Context context;
	
	public PullCalllogXmlManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Parses the call log XML and posts the resulting list to the handler.
	 * */
	public void parse(InputStream is, Handler handler) throws Exception {
		Log.i(TAG, "parse..start()");
		Calllog calllog = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at the document start, so each parse call posts a new
					// list.
					list = new ArrayList<Calllog>();
					break;
				case XmlPullParser.START_TAG :
					String name = parser.getName();
					if (name.equals("ErrorInfo")) {
						// An ErrorInfo element sends MSG_URL_ERROR but parsing goes on, so the
						// handler may also get MSG_MESSAGE afterwards.
						handler.sendEmptyMessage(MSG_URL_ERROR);
					}
					
					if (name.equals("placed")) {
						type = CallLogAdapter.PLACED_TYPE;
					} else if (name.equals("received")) {
						type = CallLogAdapter.RECEIVED_TYPE;
					} else if (name.equals("missed")) {
						type = CallLogAdapter.MISSED_TYPE;
					}
					
					if (name.equals("callLogsEntry")) {
						calllog = new Calllog();
						calllog.setType(type);
					} else if (name.equals("countryCode")) {
						// nextText moves to the matching end tag. A non-numeric value throws
						// NumberFormatException, which the generic catch reports as MSG_URL_ERROR.
						calllog.setCountryCode(Integer.parseInt(parser.nextText()));
					} else if (name.equals("phoneNumber")) {
						calllog.setPhoneNumber(parser.nextText());
					} else if (name.equals("name")) {
						calllog.setName(parser.nextText());
					} else if (name.equals("time")) {
						calllog.setTime(parser.nextText());
					} else if (name.equals("callLogId")) {
						calllog.setCallLogId(parser.nextText());
					}
					
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("callLogsEntry")) {
						// The entry is added only when its element closes, after its child fields
						// have been read.
						list.add(calllog);
					}
				}
				event = parser.next();
			}
			
			if (event == XmlPullParser.END_DOCUMENT) {
				Message msg = handler.obtainMessage();
				// The handler receives the list as msg.obj, with entries in document order.
				msg.obj = list;
				msg.what = MSG_MESSAGE;
				msg.sendToTarget();
			}
			
		} catch (XmlPullParserException e) {
			// Malformed XML gets the same code as an ErrorInfo answer.
			handler.sendEmptyMessage(MSG_URL_ERROR);
		} catch (IOException e) {
			// The answer broke off while it was read.
			handler.sendEmptyMessage(MSG_SERVER_ERROR);
		} catch (Exception e) {
			// An entry that can't be read, such as a field before its callLogsEntry, is a bad answer.
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_URL_ERROR);
		} finally {
			// Runs in every case; an IOException from close leaves parse through its throws
			// clause.
			is.close();
		}
		
	}
	
}
