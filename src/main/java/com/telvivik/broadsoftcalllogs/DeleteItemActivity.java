/*
 * Lets the user pick calls from a list handed over in the launching intent and deletes them on the
 * server. Row clicks and the select buttons keep deleteList and DeleteItemAdapter's shared
 * selection map in step. Confirming builds a count dialog, and its OK starts a thread that sends
 * HTTP DELETE requests, either one for a whole folder or one per call. The thread reports 0 or 1
 * to mDeleteHandler, which closes the dialogs and finishes; the static isUpdate set on OK tells
 * CalllogsFragment to reload on its next resume.
 */
package com.telvivik.broadsoftcalllogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.broadsoftcalllogs.adapter.CallLogAdapter;
import com.telvivik.broadsoftcalllogs.adapter.DeleteItemAdapter;
import com.telvivik.broadsoftcalllogs.component.CustomDialog;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class DeleteItemActivity extends Activity implements
        AdapterView.OnItemClickListener, android.view.View.OnClickListener {

    private static final String TAG = "DeleteItemActivity";
    private ListView mDeleteItem;
    private DeleteItemAdapter mAdapter;
    private ArrayList<Calllog> mList;
    private List<Calllog> deleteList;
    /**
     * Read by CalllogsFragment.onResume and its handler; reset to false each time this screen
     * opens.
     */
    public static boolean isUpdate = false;
    private final static int CUSTOM_DIALOG = 1;
    private ProgressDialog mProDialog;
    /**
     * Ends in a slash so a folder and a call id can be appended directly.
     */
    private String broadsoftUrl = MainActivity.userUrl + "/directories/CallLogs/";
    private TextView mCalllogTitle;
    /**
     * From the "adapter" extra; when true, choosing every row still deletes call by call instead
     * of a whole folder.
     */
    private boolean isOneNumber;
    private Dialog mAlert;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_items);
        // Clears a flag left from an earlier visit, so only a delete confirmed in this screen
        // triggers the reload.
        isUpdate = false;
        initData();
    }


    private void delete(final String broadsoftUrl, final List<Calllog> chosenList) {

        new Thread() {

            public void run() {
                // Closes the confirm dialog before the requests start.
                dismissDialog(CUSTOM_DIALOG);
                deleteFromHttp(broadsoftUrl, chosenList);
            }
        }.start();

    }

    /**
     * Deletes the selected call logs on the server.
     */
    private void deleteFromHttp(String broadsoftUrl, List<Calllog> chosenList) {
        HttpClient httpClient = null;
        // 1 when a DELETE failed, so that the handler reports it.
        int result = 0;
        try {
            HttpParams httpParams = new BasicHttpParams();
            httpClient = new DefaultHttpClient(httpParams);
            UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
                    MainActivity.userName, MainActivity.userPwd);
            ((AbstractHttpClient) httpClient).getCredentialsProvider()
                    .setCredentials(AuthScope.ANY, upc);

            BasicHttpContext authContext = new BasicHttpContext();
            BasicScheme authScheme = new BasicScheme();
            authContext.setAttribute("preemptive-auth", authScheme);
            HttpHost host = new HttpHost(MainActivity.getUrlServerAddress());
            HttpDelete httpDelete = null;
            // Example: with 5 rows, all 5 chosen and the title equal to the missed tab string, one
            // request deletes broadsoftUrl + "Missed/"; 2 of 5 chosen sends two requests.
            if (chosenList.size() == mList.size() && !isOneNumber) {
                if (urlFolderOfTitle(mCalllogTitle.getText().toString()) != null) {
                    httpDelete = new HttpDelete(broadsoftUrl.concat(urlFolderOfTitle(mCalllogTitle.getText().toString())));
                    checkDeleted(httpClient.execute(host, httpDelete, authContext));
                } else {
                    // A title that matches no tab sends nothing; finally still shuts the client
                    // down and reports 0, so the screen closes as if done.
                    return;
                }
            } else {
                for (int i = 0; i < chosenList.size(); i++) {
                    Log.i(TAG, "i..." + i);
                    // Example: a missed call with id X goes to broadsoftUrl + "Missed/" + X; an
                    // unknown type leaves the folder empty, so the id sits right under CallLogs/.
                    httpDelete = new HttpDelete(broadsoftUrl.concat(urlFolderOfCallType(chosenList.get(i).getType())
                            .concat(chosenList.get(i).getCallLogId())));
                    httpDelete.setHeader("Content-Type", "application/xml");
                    // The first failing DELETE throws and ends the loop, so later calls in
                    // chosenList are not sent.
                    checkDeleted(httpClient.execute(host, httpDelete, authContext));
                }
            }

        } catch (Exception ex) {
            // clears the interrupt flag
            Thread.interrupted();
            result = 1;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // Sent in every case, and the handler closes this screen on it.
            mDeleteHandler.sendEmptyMessage(result);
        }
    }

    /**
     * Reads the answer, which frees the connection for the next DELETE, and throws unless the
     * server deleted.
     */
    private static void checkDeleted(HttpResponse response) throws IOException {
        EntityUtils.consume(response.getEntity());
        // Any status of 300 or higher, such as 404, becomes an IOException carrying the status
        // line; 2xx passes.
        if (response.getStatusLine().getStatusCode() >= 300) {
            throw new IOException(response.getStatusLine().toString());
        }
    }

    /**
     * Any message ends the screen: it closes the progress dialog and the confirm dialog, then
     * finishes. Message 1 first tells that the calls were not all deleted; the tabs then reload
     * what the server still holds.
     */
    private Handler mDeleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mProDialog != null && mProDialog.isShowing()) {
                mProDialog.cancel();
            }
            mAlert.dismiss();
            if (msg.what == 1) {
                Toast.makeText(DeleteItemActivity.this, R.string.url_server_error, Toast.LENGTH_LONG).show();
            }
            finish();
        }

    };

    private void initData() {
        mDeleteItem = (ListView) findViewById(R.id.delete_item);
        // The calls to offer, sent by the caller under "DELETE"; row positions index this list.
        mList = (ArrayList<Calllog>) getIntent().getSerializableExtra("DELETE");
        isOneNumber = getIntent().getBooleanExtra("adapter", false);
        mCalllogTitle = (TextView) findViewById(R.id.calllog_title);
        mCalllogTitle.setText(getIntent().getStringExtra("TITLE"));
        mAdapter = new DeleteItemAdapter(this, mList);
        mDeleteItem.setAdapter(mAdapter);
        mDeleteItem.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mDeleteItem.setOnItemClickListener(this);
        deleteList = new ArrayList<Calllog>();
        findViewById(R.id.reback).setOnClickListener(this);
        findViewById(R.id.bt_selectall).setOnClickListener(this);
        findViewById(R.id.bt_deselectall).setOnClickListener(this);
        findViewById(R.id.bt_confirmdelete).setOnClickListener(this);
    }

    /**
     * Maps the displayed tab title to its folder, "" for all calls; an unknown title gives null,
     * which deleteFromHttp treats as nothing to delete.
     */
    private String urlFolderOfTitle(String title) {
        String folder = null;

        if (title.equals(getString(R.string.tab_checkable_calllogs))) {
            folder = "";
        } else if (title.equals(getString(R.string.tab_checkable_placed))) {
            folder = "Placed/";
        } else if (title.equals(getString(R.string.tab_checkable_received))) {
            folder = "Received/";
        } else if (title.equals(getString(R.string.tab_checkable_missed))) {
            folder = "Missed/";
        }

        return folder;
    }

    private String urlFolderOfCallType(int callType) {
        String folder = "";

        if (callType == CallLogAdapter.PLACED_TYPE) {
            folder = "Placed/";
        } else if (callType == CallLogAdapter.RECEIVED_TYPE) {
            folder = "Received/";
        } else if (callType == CallLogAdapter.MISSED_TYPE) {
            folder = "Missed/";
        }

        return folder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's holder comes from the view tag; its box, the static selection map on
        // DeleteItemAdapter keyed by position, and deleteList change together.
        DeleteItemAdapter.ViewHolder holder = (DeleteItemAdapter.ViewHolder) view.getTag();
        // 改变CheckBox的状态
        holder.cb.toggle();
        // 将CheckBox的选中状况记录下来
        DeleteItemAdapter.getIsSelected().put(position, holder.cb.isChecked());
        // 调整选定条目
        if (holder.cb.isChecked()) {
            deleteList.add(mList.get(position));
        } else {
            // remove drops the first entry equal to this call.
            deleteList.remove(mList.get(position));
        }
        Log.i(TAG, "onItemClick()>>deleteList.size() = " + deleteList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.reback:
                finish();
                break;
            case R.id.bt_selectall:// 全选
                // Clearing first keeps a call from being listed twice when some rows were already
                // chosen.
                deleteList.clear();
                for (int i = 0; i < mList.size(); i++) {
                    DeleteItemAdapter.getIsSelected().put(i, true);
                    deleteList.add(mList.get(i));
                }
                dataChanged();
                break;
            case R.id.bt_deselectall:// 反选
                deleteList.clear();
                // Inverts each row rather than clearing all: with rows 0 to 2 and only row 1
                // chosen, rows 0 and 2 end up chosen and deleteList holds those two.
                for (int i = 0; i < mList.size(); i++) {
                    if (DeleteItemAdapter.getIsSelected().get(i)) {
                        DeleteItemAdapter.getIsSelected().put(i, false);
                    } else {
                        DeleteItemAdapter.getIsSelected().put(i, true);
                        deleteList.add(mList.get(i));
                    }
                }
                dataChanged();
                break;
            case R.id.bt_confirmdelete:// 确认删除
                // With nothing chosen the screen just closes, with no dialog and no request.
                if (deleteList.size() <= 0) {
                    finish();
                } else {
                    confirmDeleteItems(deleteList);
                }
                break;
        }
    }

    /**
     * 确认删除条目
     *
     * @param deleteItems 删除的条目
     */
    private void confirmDeleteItems(List<Calllog> deleteItems) {
        // Removing the managed dialog makes onCreateDialog run again; the dialog reads deleteList,
        // not deleteItems.
        removeDialog(CUSTOM_DIALOG);
        showDialog(CUSTOM_DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case CUSTOM_DIALOG:
                // confirmDeleteItems removes the managed dialog first, so it is built anew with the
                // count chosen at that time.
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                        this);
                customBuilder
                        .setMessage(deleteList.size() + "  " + getString(R.string.delete_item))
                        .setNegativeButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.delete_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Starts the requests, then shows a cancelable progress dialog
                                // that mDeleteHandler closes when they end.
                                delete(broadsoftUrl, deleteList);

                                mProDialog = ProgressDialog.show(
                                        DeleteItemActivity.this,
                                        DeleteItemActivity.this.getString(R.string.pregress_msg_wait),
                                        DeleteItemActivity.this.getString(R.string.pregress_msg_delete), true);
                                mProDialog.setCancelable(true);
                                // Set as soon as OK is pressed, before the requests end, so the
                                // fragment reloads even after a failed delete.
                                isUpdate = true;
                            }
                        });
                mAlert = customBuilder.create();
        }

        // The same dialog is kept in mAlert, which mDeleteHandler dismisses.
        return mAlert;
    }

    /**
     * Called after the select buttons change the shared map, so the list redraws every box.
     */
    private void dataChanged() {
        // 通知listView刷新
        mAdapter.notifyDataSetChanged();
        Log.i(TAG, "dataChanged()>>deleteList.size() = " + deleteList.size());
    }
}
