/*
 * Shows a fixed list of calls as rows with a checkbox, for choosing entries to delete. The checked
 * state lives in a static map from row position to Boolean rather than in the views, so it
 * survives row recycling and other classes can read or replace it through the static getter and
 * setter. Each new adapter replaces that map and marks every position unchecked. Row icons use the
 * same three call type codes as CallLogAdapter.
 */
package com.telvivik.broadsoftcalllogs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.broadsoftcalllogs.R;
import com.telvivik.broadsoftcalllogs.utils.Calllog;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class DeleteItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Calllog> mList;
	private LayoutInflater mInflater;
	private Resources mResources;
	
	/**
	 * One map shared by all instances; each constructor replaces it, and its keys are list
	 * positions.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	
	public DeleteItemAdapter(Context context, ArrayList<Calllog> list) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// Runs after the map is created and puts false for positions 0 to size minus one, e.g. a
		// list of 4 calls gets keys 0, 1, 2 and 3.
		initSelection();
	}

	private void initSelection(){
        for(int i=0; i < mList.size(); i++) {
                getIsSelected().put(i,false);
        }
	}
	  
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Only a new row looks up its views and keeps them in a holder tag; mResources is built
		// here, and the first getView call always inflates, so it is set before
		// getCallTypeDrawable reads it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.delete_item_adapter, null);
			mResources = new Resources(this.mContext);
			holder = new ViewHolder();
			holder.callIcon = (ImageView)convertView.findViewById(R.id.delete_item_callIcon);
			holder.name = (TextView) convertView.findViewById(R.id.delete_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.delete_item_number);
			holder.time = (TextView) convertView.findViewById(R.id.delete_item_time);
			holder.id = (TextView) convertView.findViewById(R.id.delete_item_callLogId);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_delete_cb);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.callIcon.setBackground(getCallTypeDrawable(mList.get(position).getType()));
		holder.name.setText(mList.get(position).getName());
		holder.number.setText(mList.get(position).getPhoneNumber());
		holder.time.setText(mList.get(position).getTime());
		holder.id.setText(mList.get(position).getCallLogId());
		// The box is set from the map on every bind, so a recycled row shows the state of its
		// current position; the map must hold an entry for each position.
		holder.cb.setChecked(getIsSelected().get(position));
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView callIcon;
		TextView name;
		TextView number;
		TextView time;
		TextView id;
		/**
		 * Public, unlike the other fields, so code outside this class can reach the checkbox
		 * through the holder kept in the row's tag.
		 */
		public CheckBox cb;
	}
	
	public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
	}
	
	/**
	 * Replaces the shared map; the new map needs a key for every position shown, since getView
	 * reads it for each row.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DeleteItemAdapter.isSelected = isSelected;
	}
	
	/**
	 * Uses CallLogAdapter's type codes; any other code throws IllegalArgumentException.
	 */
	private Drawable getCallTypeDrawable(int callType) {
        final Drawable drawable;
        switch (callType) {
            case CallLogAdapter.PLACED_TYPE:
                drawable = mResources.placed;
                break;
            case CallLogAdapter.RECEIVED_TYPE:
                drawable = mResources.received;
                break;
            case CallLogAdapter.MISSED_TYPE:
            	drawable = mResources.missed;
            	break;
            default:
                throw new IllegalArgumentException("invalid call type: " + callType);
        }

        return drawable;
    }
	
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
