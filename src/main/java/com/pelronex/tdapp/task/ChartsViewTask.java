/*
 * Plots Radiant's lead over Dire in net gold or net XP for a live match, with the stat chosen from
 * a dropdown. setUpRunOnce wires the spinner and builds an empty chart through initChart. Each
 * runOnTick then appends only the live samples not yet plotted. Changing the selection rebuilds
 * the chart and replays every sample for the new stat. initChart must run before runOnTick, which
 * reads mChart and mTicks from it.
 */
package com.pelronex.tdapp.task;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Match;

import java.util.ArrayList;

public class ChartsViewTask extends MatchUpdateViewTask {
	private static String DEBUG_TAG = "ChartsViewTask";

	LineChart mChart;
	Spinner mChartDropdown;
	ArrayList<String> mTicks;
	ArrayList<Entry> mLineDataSetEntries;
	LineData mLineData;
	LineDataSet mLineDataSet;
	/**
	 * Dropdown position of the plotted stat: 0 is gold and 1 is XP; any other position adds no
	 * entries.
	 */
	int mSelectedStat;

	public ChartsViewTask(MatchFragment matchFragment) {
		super(matchFragment);
	}

	@Override
	public boolean shouldRun(int matchStatus) {
		if (matchStatus >= MatchFragment.STATE_PREGAME) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setUpRunOnce() {
		mChartDropdown = (Spinner) getView().findViewById(R.id.chart_dropdown);
		ArrayAdapter<CharSequence> chartAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.charts_array,
						R.layout.match_partial_table_dropdown);
		chartAdapter
				.setDropDownViewResource(R.layout.match_partial_table_dropdown_item);
		mChartDropdown.setAdapter(chartAdapter);

		mSelectedStat = 0;
		mChartDropdown
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// The spinner reports position 0 when it is set up; because mSelectedStat
						// already holds 0, this check keeps the fresh chart, and only a real
						// change resets it.
						if (mSelectedStat != position) {
							mSelectedStat = position;
							// Rebuilding discards the old entries, so the replay below starts
							// again from the seeded zero point instead of appending the new stat
							// after the old one.
							initChart();
							if (getMatch().getCore().getStatus() >= MatchFragment.STATE_PREGAME) {
								runOnTick(getMatch().getCore().getStatus());
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		initChart();
	}

	public void initChart() {

		mLineDataSetEntries = new ArrayList<>();

		mLineDataSet = new LineDataSet(mLineDataSetEntries, "");
		mLineDataSet.setLineWidth(2f);
		mLineDataSet.setCircleSize(0f);

		// Seeding one entry with label "0" makes the entry count start at 1, which runOnTick uses
		// as its first live index, so this zero point stands in for live sample 0.
		Entry startEntry = new Entry(0, 0);
		mLineDataSet.addEntry(startEntry);

		mTicks = new ArrayList<>();
		mTicks.add("0");

		ArrayList<LineDataSet> dataSets = new ArrayList<>();
		dataSets.add(mLineDataSet);

		// runOnTick appends one label to mTicks for every entry it adds, so labels and entries
		// stay the same length.
		mLineData = new LineData(mTicks, dataSets);

		LimitLine zeroLine = new LimitLine(0);
		zeroLine.setLineColor(getFragment().getResources().getColor(
				R.color.main));
		zeroLine.setLineWidth(2f);
		mLineData.addLimitLine(zeroLine);

		mChart = (LineChart) getView().findViewById(R.id.chart);

		mChart.setData(mLineData);

		mChart.setStartAtZero(false);
		mChart.setDescription("");
		mChart.setDrawBorder(false);
		mChart.setDrawYValues(false);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setDrawXLabels(false);

		// Grid/Background
		mChart.setDrawGridBackground(false);

		mChart.animateX(2500);

		mChart.setDrawLegend(false);

		mChart.getXLabels().setTextColor(
				getFragment().getResources().getColor(R.color.main));
		mChart.getYLabels().setTextColor(
				getFragment().getResources().getColor(R.color.main));
		mChart.setBackgroundColor(getFragment().getResources().getColor(
				R.color.background1));

		class NoDecimalFormatter implements ValueFormatter {

			@Override
			public String getFormattedValue(float value) {
				// The cast truncates toward zero, so 2499.8 shows as "2499" and -0.6 as "0".
				return ((int) value) + "";
			}

		}

		mChart.getYLabels().setFormatter(new NoDecimalFormatter());
	}

	@Override
	public void runOnTick(int matchStatus) {
		Match.Live liveData = getMatch().getLive();

		LineData newData = mChart.getData();
		LineDataSet currentDataSet = newData.getDataSetByIndex(0);

		if (mSelectedStat == 0) {
			currentDataSet.setColor(getFragment().getResources().getColor(
					R.color.gold));

			// Starting at the current entry count skips samples already plotted; with 3 entries
			// and 5 live ticks, indices 3 and 4 are added at x indices 3 and 4.
			for (int i = currentDataSet.getEntryCount(); i < getMatch()
					.getLive().getTicks().length; i++) {
				String tickDisplay = liveData.getTicks()[i].toString();

				mTicks.add(tickDisplay);

				// The y value is Radiant minus Dire, so a positive value means Radiant leads: net
				// gold 12000 against 9500 plots 2500, above the zero limit line.
				Entry entry = new Entry(liveData.getRadiant().getStats()
						.getNetGold()[i]
						- liveData.getDire().getStats().getNetGold()[i],
						currentDataSet.getEntryCount());
				newData.addEntry(entry, 0);
			}
		} else if (mSelectedStat == 1) {
			currentDataSet.setColor(getFragment().getResources().getColor(
					R.color.xp));

			for (int i = currentDataSet.getEntryCount(); i < getMatch()
					.getLive().getTicks().length; i++) {
				String tickDisplay = liveData.getTicks()[i].toString();

				mTicks.add(tickDisplay);

				Entry entry = new Entry(liveData.getRadiant().getStats()
						.getNetXp()[i]
						- liveData.getDire().getStats().getNetXp()[i],
						currentDataSet.getEntryCount());
				newData.addEntry(entry, 0);
			}
		}

		// Entries were added to the data directly, so the chart is told to recompute from it and
		// then redrawn.
		mChart.notifyDataSetChanged();
		mChart.invalidate();
	}

}
