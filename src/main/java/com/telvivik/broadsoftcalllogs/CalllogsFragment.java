/*
 * Loads the user's call logs from the server and shows one row per phone number. onResume starts a
 * worker thread that runs an authenticated HTTP GET, and parseCallLogs hands the response body and
 * mHandler to PullCalllogXmlManager. Views are touched only from mHandler, which turns MSG_MESSAGE
 * into grouped rows and shows or hides the progress and error dialogs. The static
 * DeleteItemActivity.isUpdate is set when a delete is confirmed there, and it makes the next
 * onResume reload and rebuild the adapter.
 */
package com.telvivik.broadsoftcalllogs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class CalllogsFragment extends Fragment {

    private static final String TAG = "CalllogsFragment";
    private ProgressDialog mProDialog;
    private View view;
    private TextView mEmptyView;
    private CallLogAdapter adapter;
    private ListView mCalllogs;
    private PullCalllogXmlManager manager;
    /**
     * The ungrouped calls from the last parse, kept for getAllListItem.
     */
    private ArrayList<Calllog> list;
    /**
     * Set true in each onCreateView, so every newly made view fetches once even when no delete
     * happened.
     */
    private boolean isFirst;
    /**
     * Built with each fragment, from the account that MainActivity read when it was created.
     */
    private String broadsoftUrl = MainActivity.userUrl + "/directories/CallLogs";
    /* 提示对话框 */
    private static AlertDialog mAlert;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.calllogs, container, false);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mEmptyView.setText(getString(R.string.Calllogs_Calls_empty));
        mCalllogs = (ListView) view.findViewById(R.id.calllogs);
        isFirst = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only for a new view or after a delete was confirmed; coming back from other
        // screens keeps the rows already shown.
        if (DeleteItemActivity.isUpdate || isFirst) {
            // Queued before the thread starts, so the dialog is up for the whole request.
            sendHandlerMsg(PullCalllogXmlManager.MSG_START_PROGRESS);
            download(broadsoftUrl);
            isFirst = false;
        }
    }

    @Override
    public void onDestroy() {
        cancelProDialog();
        if (!Thread.interrupted()) {
            super.onDestroy();
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment; the download thread
     * reaches the views only through the messages below.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "msg.what..." + msg.what);

            switch (msg.what) {

                case PullCalllogXmlManager.MSG_EMPTY:
                    // Posted after every parse, so the ListView shows the empty text whenever its
                    // adapter ends up with no rows.
                    mCalllogs.setEmptyView(mEmptyView);
                    break;

                case PullCalllogXmlManager.MSG_MESSAGE:
                    // Posts rather than dismisses directly, so the dialog closes once this message
                    // is handled.
                    cancelProDialogInThread();
                    list = (ArrayList<Calllog>) msg.obj;
                    // Example: calls to A, B, A give mergedList [call0, call1], one row per
                    // number, while the adapter also receives mergedMap holding every call of each
                    // number.
                    ArrayList<Calllog> mergedList = new ArrayList<Calllog>();
                    Map<String, ArrayList<Calllog>> mergedMap = groupByNumber(list);
                    try {
                        Set<Map.Entry<String, ArrayList<Calllog>>> set = mergedMap.entrySet();
                        for (Iterator<Map.Entry<String, ArrayList<Calllog>>> it = set.iterator(); it.hasNext(); ) {
                            Map.Entry<String, ArrayList<Calllog>> entry = it.next();
                            // Each row shows the first call of its number's group, in the order
                            // the server gave the numbers.
                            mergedList.add(entry.getValue().get(0));
                        }
                        // The old adapter is reused only when no delete happened; after a delete a
                        // new one is built from the fresh list.
                        if (adapter != null && !DeleteItemActivity.isUpdate) {
                            adapter.setCallLogList(mergedList, mergedMap);
                            adapter.notifyDataSetChanged();
                            // The view may be new (the tab was shown again) and not hold it yet.
                            mCalllogs.setAdapter(adapter);
                        } else {
                            adapter = new CallLogAdapter(getActivity());
                            adapter.setCallLogList(mergedList, mergedMap);
                            mCalllogs.setAdapter(adapter);
                            // list is the ungrouped parse result, and zero calls makes the empty
                            // text visible.
                            if (list.size() <= 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mCalllogs.setEmptyView(mEmptyView);
                            }
                        }
                    } catch (NullPointerException e) {
                        if (Thread.interrupted()) {
                        }
                    }
                    break;

                case PullCalllogXmlManager.MSG_START_PROGRESS:
                    // Cancels a dialog still open from an earlier load, so only one is shown.
                    if (mProDialog != null && mProDialog.isShowing()) {
                        mProDialog.cancel();
                    }
                    mProDialog = ProgressDialog.show(getActivity(),
                            getString(R.string.pregress_msg_wait), getString(R.string.pregress_msg_load),
                            true);
                    mProDialog.setCanceledOnTouchOutside(false);
                    mProDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean consume = false;
                            // Back during loading closes the dialog and finishes the whole
                            // activity; other keys are not consumed.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                mProDialog.dismiss();
                                getActivity().finish();
                                consume = true;
                            }
                            return consume;
                        }
                    });
                    break;

                case PullCalllogXmlManager.MSG_STOP_PROGRESS:
                    cancelProDialog();
                    break;

                case PullCalllogXmlManager.MSG_URL_ERROR:
                    // The fragment may be detached by the time the error arrives, and getString
                    // and the dialog both need an activity.
                    if (getActivity() != null) {
                        configError(getString(R.string.url_user_error));
                    }
                    break;

                case PullCalllogXmlManager.MSG_SERVER_ERROR:
                    if (getActivity() != null) {
                        configError(getString(R.string.url_server_error));
                    }
                    break;
            }
        }

    };

    /**
     * synchronized on the fragment, so two download threads never parse at once; a new manager is
     * built for each parse.
     */
    private synchronized void parseCallLogs(InputStream input) {
        Log.i(TAG, "parseCallLogs()");
        manager = new PullCalllogXmlManager(getActivity());
        try {
            manager.parse(input, mHandler);
        } catch (Exception e) {
            // clears the interrupt flag
            Thread.interrupted();
        } finally {
            // Runs after success and failure alike, so the empty text is attached even when
            // parsing threw.
            mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_EMPTY);
        }
    }

    /**
     * Drops a still-queued message of the same kind first, so quick repeated resumes leave one
     * pending start-progress message, not two.
     */
    private void sendHandlerMsg(int i) {
        if (mHandler.hasMessages(i))
            mHandler.removeMessages(i);
        Message msg = new Message();
        msg.what = i;
        mHandler.sendMessage(msg);
    }

    /**
     * 在新线程中下载通话记录
     *
     * @param url
     */
    private void download(final String url) {
        // The request runs off the UI thread; its results come back only through mHandler.
        new Thread() {
            public void run() {
                downloadFromHttp(url);
            }
        }.start();

    }

    /**
     * 从服务器获取通话记录.
     */
    private void downloadFromHttp(String url) {
        InputStream in = null;
        HttpClient httpClient = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            // 10000 ms to connect and 3000 ms between reads of the answer; either timeout ends in
            // the catch below.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 3000);
            httpClient = new DefaultHttpClient(httpParams);
            // The static account fields of MainActivity are offered for any host and realm through
            // AuthScope.ANY.
            UsernamePasswordCredentials upc = new UsernamePasswordCredentials(MainActivity.userName,
                    MainActivity.userPwd);
            ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(
                    AuthScope.ANY, upc);

            BasicHttpContext authContext = new BasicHttpContext();
            BasicScheme authScheme = new BasicScheme();
            authContext.setAttribute("preemptive-auth", authScheme);
            // The request goes to this host, which is given apart from the request URL.
            HttpHost host = new HttpHost(MainActivity.getUrlServerAddress());

            HttpGet request = new HttpGet(url);
            request.setHeader("Content-Type", "application/xml");
            HttpResponse httpResponse = httpClient.execute(host, request, authContext);

            HttpEntity entity = httpResponse.getEntity();
            // An interrupt during the request drops the answer unparsed; the check also clears the
            // flag.
            if (Thread.interrupted()) {
            } else {
                if (entity != null) {
                    in = entity.getContent();
                    parseCallLogs(in);
                }
            }
        } catch (Exception e) {
            // An interrupted download ends quietly; any other failure shows the server-error
            // dialog through MSG_SERVER_ERROR.
            if (Thread.interrupted()) {
            } else {
                mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_SERVER_ERROR);
                e.printStackTrace();
            }
        } finally {
            try {
                // in is still null when the request failed or had no body; that
                // NullPointerException is caught here so the client below is still shut down.
                in.close();
            } catch (IOException error) {
                error.printStackTrace();
            } catch (NullPointerException error) {
                error.printStackTrace();
            }
            if (httpClient != null) {
                // The client is built per download, so its connection manager is shut down each
                // time.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Closes the progress dialog, then shows a dialog left only by a button or back: Cancel
     * finishes the activity, OK starts the settings screen by explicit component and action and
     * then finishes.
     */
    private void configError(String string) {
        cancelProDialog();
        mAlert = new AlertDialog.Builder(getActivity()).setMessage(string)
                .setNegativeButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().finish();
                    }
                }).setPositiveButton(getString(R.string.delete_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Intent i_setting = new Intent();
                        ComponentName comp_setting = new ComponentName("com.telvivik.settings", "com.telvivik.settings.Settings");
                        i_setting.setComponent(comp_setting);
                        i_setting.setAction("com.telvivik.settings.BroadsoftCalllogsSettings");
                        startActivity(i_setting);
                        getActivity().finish();
                    }
                }).show();
        mAlert.setCanceledOnTouchOutside(false);
        mAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mAlert.dismiss();
                    getActivity().finish();
                    consume = true;
                }
                return consume;
            }
        });
        // Back still works through the key listener above even though the dialog cannot be
        // cancelled.
        mAlert.setCancelable(false);
    }

    /**
     * Example: numbers A, B, A give {A: [call0, call2], B: [call1]}. Calls keep their input order
     * inside each group, and groups the order in which their numbers first appear. A null number
     * becomes its own key.
     */
    private Map<String, ArrayList<Calllog>> groupByNumber(ArrayList<Calllog> list) {
        Log.i(TAG, "groupByNumber..");
        Map<String, ArrayList<Calllog>> map = new LinkedHashMap<String, ArrayList<Calllog>>();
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

    /**
     * Posts MSG_STOP_PROGRESS so that the dismissal runs on the handler's thread.
     */
    private void cancelProDialogInThread() {
        mHandler.sendEmptyMessage(PullCalllogXmlManager.MSG_STOP_PROGRESS);
    }

    private void cancelProDialog() {
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
    }

    public ArrayList<Calllog> getAllListItem() {
        // Returns null, not an empty list, when nothing was loaded or the server sent no calls, so
        // callers must check for null.
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list;
    }
}
