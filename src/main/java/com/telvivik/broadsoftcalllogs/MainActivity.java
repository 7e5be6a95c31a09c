/*
 * Hosts the call log screens. onCreate reads the account from system settings into static fields,
 * builds one fragment per tab with a clickable label for each, and then shows the first tab. A
 * label click swaps the tab_pager container to the fragment at that label's index. The Delete menu
 * item hands the shown fragment's loaded entries to DeleteItemActivity. The fragments and
 * DeleteItemActivity read the static account fields, so those fields must be set before any
 * fragment is created, and the order of steps in onCreate ensures that.
 */
package com.telvivik.broadsoftcalllogs;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telvivik.broadsoftcalllogs.component.ImageViewWithText;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.util.ArrayList;

/**
 * The start: four tabs (all calls, placed, received, missed) above the fragment container
 * tab_pager. The account comes from Settings.System, where the settings app leaves it.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Read in onCreate, before any fragment exists: the fragments and DeleteItemActivity build
     * their URLs from userUrl when they are created.
     */
    public static String userUrl;
    public static String userName;
    public static String userPwd;
    /** Set by CallLogAdapter when a number's calls are opened in DeleteItemActivity. */
    public static boolean isDelete = false;

    /**
     * Indexed in step with mTabs and TAB_ICONS: position i titles the fragment at mTabs[i], so all
     * three arrays must keep the same order and length.
     */
    private static final int[] TAB_TITLES = {R.string.tab_checkable_calllogs,
            R.string.tab_checkable_placed, R.string.tab_checkable_received,
            R.string.tab_checkable_missed};
    private static final int[] TAB_ICONS = {R.drawable.icon_title_calllogs,
            R.drawable.icon_title_placed, R.drawable.icon_title_received,
            R.drawable.icon_title_missed};

    /** Kept for the activity's life, so a tab shown again keeps its fragment and adapter. */
    private Fragment[] mTabs;
    /**
     * Index into mTabs of the fragment last put in tab_pager; onOptionsItemSelected reads it to
     * pick both the list and the title.
     */
    private int mCurrentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentResolver resolver = getContentResolver();
        // Settings.System.getString gives null for a key that was never written, so with no
        // account set these fields stay null.
        userUrl = Settings.System.getString(resolver, "calllogs_user_url");
        userName = Settings.System.getString(resolver, "calllogs_user_name");
        userPwd = Settings.System.getString(resolver, "calllogs_user_password");
        setContentView(R.layout.main_layout);

        mTabs = new Fragment[]{new CalllogsFragment(), new PlacedFragment(),
                new ReceivedFragment(), new MissedFragment()};
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        for (int i = 0; i < mTabs.length; i++) {
            ImageViewWithText tab = (ImageViewWithText) getLayoutInflater().inflate(
                    R.layout.main_label_layout, titleLayout, false);
            tab.setImageResource(TAB_ICONS[i]);
            tab.setText(getString(TAB_TITLES[i]));
            // The tag carries the tab index, which onClick unboxes; clicking label 2, for example,
            // shows mTabs[2], the received tab.
            tab.setTag(i);
            tab.setOnClickListener(this);
            titleLayout.addView(tab);
        }
        // Also sets mCurrentTab before any menu click can read it.
        showTab(0);
    }

    /**
     * The host of userUrl: the fragments reach the server there, on port 80.
     */
    public static String getUrlServerAddress() {
        // Only the host part survives: the scheme, the path and any port written in the stored URL
        // are all dropped.
        return Uri.parse(userUrl).getHost();
    }

    @Override
    public void onClick(View v) {
        showTab((Integer) v.getTag());
    }

    private void showTab(int index) {
        mCurrentTab = index;
        // replace removes whatever fragment the container held, so one tab's list is attached at a
        // time, while the fragment objects themselves live on in mTabs.
        getFragmentManager().beginTransaction().replace(R.id.tab_pager, mTabs[index]).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calllogs, menu);
        return true;
    }

    /**
     * Delete opens DeleteItemActivity with every entry of the shown tab; with nothing loaded it
     * opens nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.editDelete) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<Calllog> list = getAllListItem(mTabs[mCurrentTab]);
        if (list != null) {
            Intent intent = new Intent(this, DeleteItemActivity.class);
            intent.putExtra("DELETE", list);
            intent.putExtra("TITLE", getString(TAB_TITLES[mCurrentTab]));
            intent.putExtra("adapter", false);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Dispatches on the fragment's class because each tab class declares its own getAllListItem.
     * Anything that is not one of the first three is cast to MissedFragment.
     */
    private static ArrayList<Calllog> getAllListItem(Fragment tab) {
        if (tab instanceof CalllogsFragment) {
            return ((CalllogsFragment) tab).getAllListItem();
        } else if (tab instanceof PlacedFragment) {
            return ((PlacedFragment) tab).getAllListItem();
        } else if (tab instanceof ReceivedFragment) {
            return ((ReceivedFragment) tab).getAllListItem();
        }
        return ((MissedFragment) tab).getAllListItem();
    }
}
