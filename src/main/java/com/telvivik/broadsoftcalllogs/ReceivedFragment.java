/*
 * Fetches the received-calls log from the server and shows it as a list with one row per phone
 * number. Each onResume may start a background thread that sends an HTTP GET with basic
 * credentials and passes the response body to PullCalllogXmlManager, which reports back through
 * mHandler. On the main thread, mHandler groups the parsed entries by number with groupByNumber
 * and binds them through CallLogAdapter. A download runs on the first resume after a view is
 * created, or whenever DeleteItemActivity.isUpdate is set.
 */
package com.telvivik.broadsoftcalllogs;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.broadsoftcalllogs.adapter.CallLogAdapter;
import com.telvivik.broadsoftcalllogs.http.PullCalllogXmlManager;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class ReceivedFragment extends Fragment {
	private View view;
	private PullCalllogXmlManager manager;
	private TextView mEmptyView;
	private ListView mReceived;
	 /**
	  * Set in every onCreateView, so a recreated view triggers exactly one download on its next
	  * resume.
	  */
	 private boolean isFirst;
	/**
	 * The last ungrouped list received from the parser, kept for getAllListItem.
	 */
	private ArrayList<Calllog> list;
	private CallLogAdapter adapter;
	/**
	 * Built with each fragment, from the account that MainActivity read when it was created.
	 */
	private String broadsoftUrl = 
				MainActivity.userUrl + "/directories/CallLogs/Received";
	private static final String TAG = "ReceivedFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.calllogs, container, false);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mEmptyView.setText(getString(R.string.Received_Calls_empty));
		mReceived=(ListView) view.findViewById(R.id.calllogs);
		isFirst = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()...");
		  // The single | evaluates both flags, but the result is the same as with ||: download if
		  // either flag is true.
		  if (DeleteItemActivity.isUpdate|isFirst) {
			   download(broadsoftUrl);
			   isFirst = false;
		  }
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Thread.interrupted()) {
		}
	}



	/*
	 * Parse the call log xml and notify the handler
	 */
	private synchronized void parseCallLogs(InputStream in) {
		// The method is synchronized on the fragment, so two overlapping downloads parse one after
		// the other, each with its own manager.
		manager = new PullCalllogXmlManager(getActivity());
		try {
			manager.parse(in, mHandler);
		} catch (Exception e) {
			if(Thread.interrupted()){
			}
		}finally{
			// Sent after every parse, whether it succeeded or failed. The handler only attaches
			// the empty view, and the ListView shows that view only while its adapter has no rows.
			mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_EMPTY);
		}
		
	}

	/*
	 * download for http
	 */
	private void download(final String url) {
		// A new thread is started for each call; the request and the parsing run off the main
		// thread, and results come back only through mHandler.
		new Thread() {
			public void run() {
				downloadFromHttp(url);
			}
		}.start();
	}

	/*
	 * Download data from the http server
	 */
	private void downloadFromHttp(String url) {
		InputStream in = null;
		HttpClient httpClient = null;
		try{
			HttpParams httpParams = new BasicHttpParams();
			httpClient = new DefaultHttpClient(httpParams);
			// The credentials come from MainActivity's static fields and are offered for any host
			// and realm.
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
					MainActivity.userName, MainActivity.userPwd);
			((AbstractHttpClient) httpClient).getCredentialsProvider()
					.setCredentials(AuthScope.ANY, upc);

			BasicHttpContext localContext = new BasicHttpContext();
			// Generate BASIC scheme object and stick it to the local
			// execution context
			BasicScheme basicAuth = new BasicScheme();
			localContext.setAttribute("preemptive-auth", basicAuth);
			// The request path in url is sent to this host, which MainActivity supplies.
			HttpHost target = new HttpHost(
					MainActivity.getUrlServerAddress());
			HttpGet httpGet = new HttpGet(url);
			
			httpGet.setHeader("Content-Type", "application/xml");
			HttpResponse httpResponse = httpClient.execute(target, httpGet,
					localContext);
			HttpEntity entity = httpResponse.getEntity();
			// With no entity, nothing is parsed and no message is sent, so the list keeps what it
			// showed before.
			if (entity != null) {
				 in = entity.getContent();
				parseCallLogs(in);
			}
		}catch(Exception e){
			if(Thread.interrupted()){
			}
			// Parsing errors are caught inside parseCallLogs, so this reports only request and
			// connection failures.
			mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_SERVER_ERROR);
		}finally{
			try{
				// in is still null when no entity arrived or the request failed; the resulting
				// NullPointerException is caught below.
				in.close();
			 }catch(IOException e1){
				e1.printStackTrace();
			}catch(NullPointerException e2){
				e2.printStackTrace();
			}
			if (httpClient != null) {
				// Shutting down releases this client's connections; each download creates its own
				// client.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		
		
	}
	/**
	 * 消息处理子类对象
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case PullCalllogXmlManager.MSG_EMPTY:
				mReceived.setEmptyView(mEmptyView);
				break;
			case PullCalllogXmlManager.MSG_MESSAGE:
				// The parser is expected to send an ArrayList of Calllog as obj; the cast is
				// unchecked.
				list = (ArrayList<Calllog>) msg.obj;
				ArrayList<Calllog> mergedList = new ArrayList<Calllog>();
				Map<String, ArrayList<Calllog>> mergedMap = groupByNumber(list);
				try {
					Set<Map.Entry<String, ArrayList<Calllog>>> set = mergedMap
							.entrySet();
					Iterator<Map.Entry<String, ArrayList<Calllog>>> it = set
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, ArrayList<Calllog>> entry = it
								.next();
						// One row per phone number, using the first entry of its group. Rows
						// follow the server's order. Example: calls from A, B, A give rows A and
						// B, with A's group holding two entries.
						mergedList.add(entry.getValue().get(0));
					}
					// A fresh adapter is built the first time, and again after a deletion reported
					// through DeleteItemActivity.isUpdate.
					if ((adapter == null) || DeleteItemActivity.isUpdate) {
					adapter = new CallLogAdapter(getActivity());
					adapter.setCallLogList(mergedList, mergedMap);
					mReceived.setAdapter(adapter);
					// An empty result shows the empty view with the received-calls empty text.
					if (list.size() <= 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mReceived.setEmptyView(mEmptyView);
					}
					} else {
						adapter.setCallLogList(mergedList, mergedMap);
						adapter.notifyDataSetChanged();
						// The view may be new (the tab was shown again) and not hold it yet.
						mReceived.setAdapter(adapter);
					}
				} catch (NullPointerException ex) {
					if(Thread.interrupted()){}
				}

				break;
			case PullCalllogXmlManager.MSG_URL_ERROR:
			case PullCalllogXmlManager.MSG_SERVER_ERROR:
				// One empty view serves both errors; only its text changes between the user-error
				// and server-error strings.
				mEmptyView.setText(msg.what == PullCalllogXmlManager.MSG_URL_ERROR ? R.string.url_user_error : R.string.url_server_error);
				mReceived.setEmptyView(mEmptyView);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Groups entries by phone number, keeping input order within each group and the order in
	 * which numbers first appear. All null numbers share one group. An empty list gives an empty
	 * map.
	 */
	private Map<String, ArrayList<Calllog>> groupByNumber(
			ArrayList<Calllog> list) {
		Log.i(TAG, "groupByNumber..");
		Map<String, ArrayList<Calllog>> map = new LinkedHashMap<String, ArrayList<Calllog>>();
		// Example: numbers A, B, A give {A: [first, third], B: [second]}.
		for (int i = 0; i < list.size(); i++) {
			String number = list.get(i).getPhoneNumber();
			if (map.containsKey(number)) {
				map.get(number).add(list.get(i));
			} else {
				ArrayList<Calllog> mList = new ArrayList<Calllog>();
				mList.add(list.get(i));
				map.put(number, mList);
			}
		}
		return map;
	}
	
	public ArrayList<Calllog> getAllListItem() {
		// Returns null for both a missing list and an empty one, so callers only need a null
		// check.
		if (list != null && list.size() > 0) {
			return list;
		}
		return null;
	}
}
