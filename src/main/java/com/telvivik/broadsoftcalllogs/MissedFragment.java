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

public class MissedFragment extends Fragment {
	private static final String TAG = "MissedFragment";
	private ListView mMissed;
	private TextView mEmptyView;
	private CallLogAdapter adapter;
	/**
	 * Built with each fragment, from the account that MainActivity read when it was created.
	 */
	private String broadsoftUrl = MainActivity.userUrl + "/directories/CallLogs/Missed";
	private PullCalllogXmlManager manager;
	private ArrayList<Calllog> list;
	private View view;
	private boolean isFirst;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()...");
		view = inflater.inflate(R.layout.calllogs,container,false);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mEmptyView.setText(getString(R.string.Miss_Calls_empty));
		mMissed = (ListView)view.findViewById(R.id.calllogs);
		// Forces a download on the first onResume after each view creation.
		isFirst = true;
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()...");
		// Reloads on every resume while DeleteItemActivity.isUpdate is set, otherwise only once
		// per view.
		if(DeleteItemActivity.isUpdate || isFirst){
			// request action from Broadsoft
			download(broadsoftUrl);
			isFirst = false;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This clears the interrupt flag of the thread calling onDestroy; a running download
		// thread keeps going.
		if(Thread.interrupted()){
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment; what 0 attaches the empty
	 * view, what 1 carries the parsed call log list in obj, 5 and 6 put the user-URL or server
	 * error in place of the empty text.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PullCalllogXmlManager.MSG_EMPTY:
				// Sent after every parse attempt, failed or not, so the empty view is attached
				// even when no data arrives.
				mMissed.setEmptyView(mEmptyView);
				break;
			case PullCalllogXmlManager.MSG_MESSAGE:
				list = (ArrayList<Calllog>) msg.obj;
				
				ArrayList<Calllog> mergedList = new ArrayList<Calllog>();
				Map<String,ArrayList<Calllog>> mergedMap = groupByNumber(list);
				try {
					// Each phone number becomes one row showing the first entry of its group,
					// and rows follow the server's order. For example, calls from A, B, A give
					// two rows: A's first call and B's call.
					Set<Map.Entry<String, ArrayList<Calllog>>> set = mergedMap.entrySet();
					Iterator<Map.Entry<String, ArrayList<Calllog>>> it = set.iterator();
					while(it.hasNext()){
						Map.Entry<String, ArrayList<Calllog>> entry = it.next();
						mergedList.add(entry.getValue().get(0));
					}
					if(adapter != null && !DeleteItemActivity.isUpdate){
						adapter.setCallLogList(mergedList,mergedMap);
						adapter.notifyDataSetChanged();
						// The view may be new (the tab was shown again) and not hold it yet.
						mMissed.setAdapter(adapter);
					}else{
						adapter = new CallLogAdapter(getActivity());
						adapter.setCallLogList(mergedList,mergedMap);
						mMissed.setAdapter(adapter);
						if(list.size() <= 0){// if no items to be displayed,then show Views
							mEmptyView.setVisibility(View.VISIBLE);
							mMissed.setEmptyView(mEmptyView);
						}
					}
				} catch (NullPointerException e) {
					if(Thread.interrupted()){
					}
				}
				break;
			case PullCalllogXmlManager.MSG_URL_ERROR:
			case PullCalllogXmlManager.MSG_SERVER_ERROR:
				mEmptyView.setText(msg.what == PullCalllogXmlManager.MSG_URL_ERROR ? R.string.url_user_error : R.string.url_server_error);
				mMissed.setEmptyView(mEmptyView);
				break;

			default:
				break;
			}
		}
	};
	private void download(final String url){
		new Thread(){
			public void run() {
				downloadFromHttp(url);
			}
		}.start();
	}
	private void downloadFromHttp(String url) {
		InputStream in = null;
		HttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			client = new DefaultHttpClient(httpParams);
			// authenticate
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
					MainActivity.userName, MainActivity.userPwd);
			((AbstractHttpClient) client).getCredentialsProvider()
			.setCredentials(AuthScope.ANY, upc);
			BasicHttpContext localContext = new BasicHttpContext();
			BasicScheme basicAuth = new BasicScheme();
			localContext
			.setAttribute("preemptive-auth", basicAuth);
			// The one-argument HttpHost uses the http scheme and the default port, while the
			// request path comes from url.
			HttpHost targetHost = new HttpHost(MainActivity.getUrlServerAddress());
			HttpGet httpget = new HttpGet(url);
			httpget
			.setHeader("Content-Type","application/xml");
			HttpResponse response = client.execute(targetHost,httpget,localContext);
			HttpEntity entity = response.getEntity();
			if(entity != null){
				in = entity.getContent();
				parseCallLogs(in);
			}
		} catch (Exception e) {
			// clears the interrupt flag of the worker thread
			Thread.interrupted();
			mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_SERVER_ERROR);
		}finally{
			// in is still null when no entity arrived or the request failed before getContent,
			// hence the NullPointerException catch.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			}
			if(client != null){
				client.getConnectionManager().shutdown();
			}
		}
	}
	/**
	 * Synchronized so downloads started by quick repeated resumes parse one at a time.
	 */
	private synchronized void parseCallLogs(InputStream input){
		Log.i(TAG, "parseCallLogs()");
		manager = new PullCalllogXmlManager(getActivity());
		try {
			manager.parse(input,mHandler);
		} catch (Exception e) {
			// clears the interrupt flag of the worker thread
			Thread.interrupted();
		}finally{
			mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_EMPTY);
		}
	}
	/**
	 * Groups entries by phone number, keeping their original order inside each group and the
	 * order in which numbers first appear. An empty list gives an empty map, and null numbers
	 * share one group under a null key.
	 */
	private Map<String,ArrayList<Calllog>> groupByNumber(ArrayList<Calllog> list){
		Log.i(TAG, "groupByNumber..");
		Map<String, ArrayList<Calllog>> map = new LinkedHashMap<String, ArrayList<Calllog>>();
		for(int i =0;i<list.size();i++){
			String number = list.get(i).getPhoneNumber();
			if(map.containsKey(number)){
				map.get(number).add(list.get(i));
			}else{
				ArrayList<Calllog> mList = new ArrayList<Calllog>();
				mList.add(list.get(i));
				map.put(number, mList);
			}
		}
		return map;
	}
	/**
	 * Returns null, never an empty list, when nothing has been loaded or the last load was empty.
	 */
	public ArrayList<Calllog> getAllListItem(){
		if(list != null && list.size() > 0){
			return list;
		}
		return null;
	}
}
