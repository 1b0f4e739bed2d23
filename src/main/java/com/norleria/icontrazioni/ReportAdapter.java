/*
 * Turns each stored contraction into a listitem_report row, filling in date, time of day,
 * duration, frequency and intensity with AppUtils's formatters.
 */
package com.norleria.icontrazioni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Report rows: date, time, duration, frequency and intensity of each contraction.
 */
public class ReportAdapter extends ArrayAdapter<Contraction> {

	public ReportAdapter(Context context, List<Contraction> contractions) {
		super(context, R.layout.listitem_report, contractions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Fonts are applied only when a row is inflated; a recycled convertView keeps the typeface
		// it already has.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.listitem_report, parent, false);
			((OBApp) getContext().getApplicationContext()).getFontManager().applyTypeface(row);
		}
		Contraction c = getItem(position);

		((TextView) row.findViewById(R.id.reportDate)).setText(AppUtils.formatDate(c.getStartTime()));
		((TextView) row.findViewById(R.id.reportTime)).setText(AppUtils.formatTime(c.getStartTime()));
		((TextView) row.findViewById(R.id.reportDuration)).setText(AppUtils.formatDuration(c.getDuration()));
		((TextView) row.findViewById(R.id.reportFrequency)).setText(AppUtils.formatTime(c.getFrequency()));
		((TextView) row.findViewById(R.id.reportIntensity)).setText(String.valueOf(c.getIntensity()));
		return row;
	}
}
