/*
 * Binds call log entries to list rows for a ListView. setCallLogList supplies the rows and an
 * optional map from phone number to every call with that number, and getView fills a new or
 * recycled row from the entry at its position. Each row shows a type icon chosen from three
 * drawables held by the nested Resources class, plus a call count taken from the map. Tapping the
 * call button starts a call to the row's number, and tapping the detail area opens
 * DeleteItemActivity with the calls for that number.
 */
package com.telvivik.broadsoftcalllogs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivik.broadsoftcalllogs.DeleteItemActivity;
import com.telvivik.broadsoftcalllogs.MainActivity;
import com.telvivik.broadsoftcalllogs.R;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@SuppressLint("NewApi")
public class CallLogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setCallLogList runs; after that the adapter holds
	 * the caller's list object itself.
	 */
	private ArrayList<Calllog> list = new ArrayList<Calllog>();
	private Context context;
	
	/**
	 * Call type codes returned by Calllog.getType(). The XML parser assigns them, and
	 * DeleteItemAdapter reuses them.
	 */
	public static final int PLACED_TYPE = 1;
	public static final int RECEIVED_TYPE = 2;
	public static final int MISSED_TYPE = 3;
	
	private Resources mResources;
	/**
	 * Phone number to every call with that number; may be null, in which case the count text is
	 * not set and a detail tap sends only the row's own call.
	 */
	private Map<String, ArrayList<Calllog>> map;
	
	public CallLogAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only swaps the two references and does not call notifyDataSetChanged itself.
	 */
	public void setCallLogList(ArrayList<Calllog> list, Map<String, ArrayList<Calllog>> map) {
		this.list = list;
		this.map = map;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder; 
		// Only a freshly inflated row looks up its child views, and the holder stored as the tag
		// lets a recycled row skip findViewById. mResources is also built here, and since the
		// first getView call always inflates, it is set before getCallTypeDrawable reads it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calllog_adapters, null);
			mResources = new Resources(this.context);
			holder = new ViewHolder();
			holder.callIcon = (ImageView) convertView.findViewById(R.id.callIcon);
			holder.countryCode = (TextView) convertView.findViewById(R.id.countryCode);
			holder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.callLogId = (TextView) convertView.findViewById(R.id.callLogId);
			holder.callCount = (TextView) convertView.findViewById(R.id.callCount);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		holder.callIcon.setBackground(getCallTypeDrawable(list.get(position).getType()));
		holder.countryCode.setText(String.valueOf(list.get(position).getCountryCode()));
		holder.phoneNumber.setText(list.get(position).getPhoneNumber());
		holder.name.setText(list.get(position).getName());
		holder.time.setText(list.get(position).getTime());
		holder.callLogId.setText(list.get(position).getCallLogId());
		if (this.map != null) {
			// The count is the size of the map's list for this row's number, e.g. three calls from
			// the same number show "3".
			holder.callCount.setText(String.valueOf(this.map.get(list.get(position).getPhoneNumber()).size()));
		}
		
		// Listeners are set on every bind, not only at inflation, so a recycled row's buttons act
		// on this call's position instead of the one the row showed before.
		holder.callbackBtn = (ImageButton) convertView.findViewById(R.id.secondary_action_icon);
		holder.callbackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uri.fromParts builds a tel: URI from the row's number.
				Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", list.get(position).getPhoneNumber(), null));
				context.startActivity(intent);
			}
		});
		
		holder.listViewDetail = (LinearLayout) convertView.findViewById(R.id.listViewDetail);
		holder.listViewDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DeleteItemActivity.class);
				// TITLE carries the phone number of the row that was tapped.
				intent.putExtra("TITLE", list.get(position).getPhoneNumber());
				// The map values are ArrayList, which is Serializable. Without a map the row stands
				// for its own call.
				intent.putExtra("DELETE", map != null
						? map.get(list.get(position).getPhoneNumber())
						: new ArrayList<Calllog>(Collections.singletonList(list.get(position))));
				intent.putExtra("adapter", true);
				
				context.startActivity(intent);
				// Sets MainActivity's static flag after the delete screen has been requested.
				MainActivity.isDelete = true;
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView callIcon;
		TextView countryCode;
		TextView phoneNumber;
		TextView name;
		TextView time;
		TextView callLogId;
		TextView callCount;
		ImageButton callbackBtn;
		LinearLayout listViewDetail;
	}
	
	/**
	 * Maps a Calllog type code to its icon; any code other than the three constants throws
	 * IllegalArgumentException, which fails getView for that row.
	 */
	private Drawable getCallTypeDrawable(int callType) {
        final Drawable drawable;
        switch (callType) {
            case PLACED_TYPE:
                drawable = mResources.placed;
                break;
            case RECEIVED_TYPE:
                drawable = mResources.received;
                break;
            case MISSED_TYPE:
            	drawable = mResources.missed;
            	break;
            default:
                throw new IllegalArgumentException("invalid call type: " + callType);
        }

        return drawable;
    }
	
	/**
	 * Loads the three call type icons from the context's resources each time a new row view is
	 * inflated.
	 */
	private static class Resources {
        /**
         * drawable for calllogdetail list item missed call notification
         */
        Drawable missed;
        /**
         * drawable for calllogdetail list item received call historical
         */
        Drawable received;
        /**
         * drawable for calllogdetail list item place call historical
         */
        Drawable placed;
        
        public Resources(Context context) {
        	android.content.res.Resources r = context.getResources();
        	
        	placed = r.getDrawable(R.drawable.icon_placed);
            received = r.getDrawable(R.drawable.icon_received);
            missed = r.getDrawable(R.drawable.icon_missed);
        }
	}

}
