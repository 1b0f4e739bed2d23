/*
 * Shows the contraction count, average duration and average frequency for four windows ending now:
 * 30 minutes, 60 minutes, 12 hours and 24 hours. onCreateView maps the id table into averageViews,
 * one row per window. updateAverages, called by the host activity, fills columns 1 to 3 of each
 * row and leaves the title in column 0 untouched.
 */
package com.norleria.icontrazioni;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class FragmentAverages extends Fragment {

	final int[][] averageIds = {
			{ R.id.tv30mAverageTitle, R.id.tv30mAverageContractions, R.id.tv30mAverageDuration, R.id.tv30mAverageFrequency },
			{ R.id.tv60mAverageTitle, R.id.tv60mAverageContractions, R.id.tv60mAverageDuration, R.id.tv60mAverageFrequency },
			{ R.id.tv12hAverageTitle, R.id.tv12hAverageContractions, R.id.tv12hAverageDuration, R.id.tv12hAverageFrequency },
			{ R.id.tv24hAverageTitle, R.id.tv24hAverageContractions, R.id.tv24hAverageDuration, R.id.tv24hAverageFrequency } };

	TextView[][] averageViews = new TextView[4][4];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_averages, container, false);

		for (int i = 0; i < averageIds.length; i++)
			for (int j = 0; j < averageIds[i].length; j++)
				averageViews[i][j] = (TextView) view.findViewById(averageIds[i][j]);

		((OBApp)getActivity().getApplication()).getFontManager().applyTypeface(view);

		return view;
	}
	
	/**
	 * Relies on the list being ordered newest first: each window counts from the head of the list
	 * and stops at the first entry older than its cutoff. Averages use integer division and stay 0
	 * for an empty window; for example, durations of 40, 50 and 61 inside 30 minutes give 151 / 3
	 * = 50. It must run after onCreateView, because it writes to the views found there.
	 */
	public void updateAverages(List<Contraction> contractions) {
		// offsets add up, giving cutoffs of 30 min, 60 min, 12 h and 24 h
		int[] minutesOffset = new int[]{ -30, -30, -660, -720 };
		Calendar timeCutoff = Calendar.getInstance();

		for (int i = 0; i < averageViews.length; i++) {
			timeCutoff.add(Calendar.MINUTE, minutesOffset[i]);

			int countContractions = 0;
			int sumDuration = 0;
			int sumFrequency = 0;
			int duration = 0;
			int frequency = 0;
			Contraction contrazione = null;
			int j = 0;
			// stop at the first contraction older than the cutoff
			for (; (j < contractions.size()); j++) {
				contrazione = contractions.get(j);
				if (contrazione.getStartTime().before(timeCutoff))
					break;
				countContractions++;
				sumDuration += contrazione.getDuration();
				sumFrequency += contrazione.getFrequency();
			}

			if (j > 0) {
				duration = sumDuration / j;
				frequency = sumFrequency / j;
			}

			averageViews[i][1].setText(String.valueOf(countContractions));
			averageViews[i][2].setText(AppUtils.formatDuration(duration));
			averageViews[i][3].setText(AppUtils.formatDuration(frequency));
		}

	}

}
