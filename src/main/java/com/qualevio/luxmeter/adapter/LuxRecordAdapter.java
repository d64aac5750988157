/*
 * Lists saved lux measurement records and lets the user delete a record or toggle its download
 * flag. Rows reuse views through a ViewHolder, and each bind attaches new delete and check
 * listeners that capture the row position. Deleting removes the record from the database through
 * DatabaseFactory and from the list that the adapter shares with its caller. Toggling flips the
 * record's download flag, and in download mode a check image shows that flag.
 */
package com.qualevio.luxmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.util.LuxUiUtil;

import java.util.ArrayList;

public class LuxRecordAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * The caller's list is held directly, so removals made here also change the caller's list.
	 */
	private ArrayList<Luxinfo> luxinfos;

	private boolean isDownloadMode = false;
	public boolean isDownloadMode() {
		return isDownloadMode;
	}

	/**
	 * Does not refresh the rows; the caller must call notifyDataSetChanged for the check images to
	 * appear or hide.
	 */
	public void setDownloadMode(boolean isDownloadMode) {
		this.isDownloadMode = isDownloadMode;
	}

	public LuxRecordAdapter(Context context, ArrayList<Luxinfo> luxinfos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.luxinfos = luxinfos;
	}

	@Override
	public int getCount() {
		return luxinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return luxinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only when no recycled row is passed in; otherwise
		// the holder is taken from the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lux_item_layout, null);
			holder.lux_title = convertView.findViewById(R.id.lux_title);
			holder.min_content = convertView.findViewById(R.id.min_content);
			holder.max_content = convertView.findViewById(R.id.max_content);
			holder.average_content = convertView.findViewById(R.id.average_content);
			holder.total_content = convertView.findViewById(R.id.total_content);
			holder.record_time_start = convertView.findViewById(R.id.record_time_start);
			holder.record_time_end = convertView.findViewById(R.id.record_time_end);
			holder.save_time = convertView.findViewById(R.id.save_time);
			holder.lux_record_delete = convertView.findViewById(R.id.lux_record_delete);
			holder.lux_check = convertView.findViewById(R.id.lux_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		holder.lux_title.setText(luxinfos.get(position).getName());
		// Concatenating with an empty string passes a String, so setText never treats the value as
		// a resource ID.
		holder.min_content.setText(luxinfos.get(position).getLuxmin() + "");
		holder.max_content.setText(luxinfos.get(position).getLuxmax() + "");
		holder.average_content.setText(luxinfos.get(position).getLuxaverage() + "");
		holder.total_content.setText(luxinfos.get(position).getLuxtotal() + "");
		// Start and end times are formatted and inserted into string templates, while the save
		// time is shown formatted without a template.
		holder.record_time_start.setText(context.getResources().getString(R.string.str_start_time, LuxUiUtil.formatDateTime(luxinfos.get(position).getStarttime())));
		holder.record_time_end.setText(context.getResources().getString(R.string.str_end_time, LuxUiUtil.formatDateTime(luxinfos.get(position).getEndtime())));
		holder.save_time.setText(LuxUiUtil.formatDateTime(luxinfos.get(position).getSavetime()));
		// Listeners are rebuilt on every bind, so a recycled row acts on its current position
		// rather than an old one.
		holder.lux_record_delete.setOnClickListener(new DeleteListener(position));
		holder.lux_check.setOnClickListener(new CheckListener(position));
		if (isDownloadMode) {
			holder.lux_check.setVisibility(View.VISIBLE);
		} else {
			holder.lux_check.setVisibility(View.GONE);
		}
		// The check image always matches the record's flag, even while it is hidden outside
		// download mode.
		if (luxinfos.get(position).isDownload()) {
			holder.lux_check.setImageResource(R.drawable.check_on);
		} else {
			holder.lux_check.setImageResource(R.drawable.check_off);
		}
		return convertView;
	}
	
	class DeleteListener implements View.OnClickListener {

		int position;
		
		DeleteListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Skips the click when the captured position no longer exists in the list.
			if (luxinfos == null || position >= luxinfos.size()) {
				return;
			}
			// The record is deleted from the database before it leaves the list; the refresh then
			// rebinds rows, so later rows get listeners with their shifted positions.
			DatabaseFactory.get(context).getLuxinfoDao().delete(luxinfos.get(position));
			luxinfos.remove(position);
			notifyDataSetChanged();
		}
        
	}
	
	class CheckListener implements View.OnClickListener {

		int position;
		
		CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (luxinfos == null || position >= luxinfos.size()) {
				return;
			}
			// Flips the flag in memory only; nothing is written to the database here.
			luxinfos.get(position).setDownload(!luxinfos.get(position).isDownload());
			notifyDataSetChanged();
		}

	};
	
	/**
	 * Caches a row's child views in its tag, so each inflated row looks them up with findViewById
	 * only once.
	 */
	class ViewHolder {

		TextView lux_title;
		TextView min_content;
		TextView max_content;
		TextView average_content;
		TextView total_content;
		
		TextView record_time_start;
		TextView record_time_end;
		TextView save_time;
		
		ImageView lux_record_delete;
		ImageView lux_check;
	}


}
