package com.android.ydl.duefun.view.widget.wheelview;

import android.view.View;

import com.android.ydl.duefun.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Binds the wheels year, month, day, hours and min of a picker view (dlg_date_picker) to a date;
 * the day wheel follows the month and leap years.
 */
public class DatePicker {

	private static int START_YEAR = 1900;
	private static int END_YEAR = 2100;

	/** Screen height in px; when set, the wheels' text is sized from it. */
	public int screenheight;

	private final WheelView wvYear;
	private final WheelView wvMonth;
	private final WheelView wvDay;
	private final WheelView wvHours;
	private final WheelView wvMins;
	/** The first year on the year wheel. */
	private int startYear = START_YEAR;

	/** The last year on the year wheel of pickers set up from now on. */
	public static void setEND_YEAR(int endYear) {
		END_YEAR = endYear;
	}

	/** The hour and minute wheels are hidden unless hasTime. */
	public DatePicker(View pickerView, boolean hasTime) {
		wvYear = (WheelView) pickerView.findViewById(R.id.year);
		wvMonth = (WheelView) pickerView.findViewById(R.id.month);
		wvDay = (WheelView) pickerView.findViewById(R.id.day);
		wvHours = (WheelView) pickerView.findViewById(R.id.hours);
		wvMins = (WheelView) pickerView.findViewById(R.id.min);
		if (!hasTime) {
			wvHours.setVisibility(View.GONE);
			wvMins.setVisibility(View.GONE);
		}
	}

	/** Sets the wheels to the date at midnight; month0 counts from 0. */
	public void initDateTimePicker(int year, int month0, int day) {
		initDateTimePicker(year, month0, day, 0, 0);
	}

	/**
	 * Fills the wheels and sets them to the given date and time; month0 counts from 0. The year
	 * wheel runs from START_YEAR to END_YEAR, widened to take in year.
	 */
	public void initDateTimePicker(int year, int month0, int day, int hour, int minute) {
		if (screenheight > 0) {
			int size = screenheight / 100 * 3;
			wvYear.TEXT_SIZE = wvMonth.TEXT_SIZE = wvDay.TEXT_SIZE = size;
			wvHours.TEXT_SIZE = wvMins.TEXT_SIZE = size;
		}
		startYear = Math.min(START_YEAR, year);
		wvYear.setAdapter(numbers(startYear, Math.max(END_YEAR, year)));
		wvYear.setCurrentItem(year - startYear);
		wvMonth.setAdapter(numbers(1, 12));
		wvMonth.setCurrentItem(month0);
		updateDays();
		wvDay.setCurrentItem(day - 1);
		wvHours.setAdapter(numbers(0, 23));
		wvHours.setCurrentItem(hour);
		wvMins.setAdapter(numbers(0, 59));
		wvMins.setCurrentItem(minute);

		WheelView.OnItemChangedListener l = new WheelView.OnItemChangedListener() {
			@Override
			public void onItemChanged(WheelView wheel, int oldItem, int newItem) {
				updateDays();
			}
		};
		wvYear.setOnItemChangedListener(l);
		wvMonth.setOnItemChangedListener(l);
	}

	/** Gives the day wheel as many days as the chosen month has. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		wvDay.setAdapter(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private static ArrayWheelAdapter<String> numbers(int from, int to) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format("%02d", from + i);
		}
		return new ArrayWheelAdapter<String>(items);
	}

	/** The date and time on the wheels (midnight when the time wheels are hidden). */
	public Date getTime() throws ParseException {
		String s = (startYear + wvYear.getCurrentItem()) + "-" + (wvMonth.getCurrentItem() + 1)
				+ "-" + (wvDay.getCurrentItem() + 1) + " " + wvHours.getCurrentItem() + ":"
				+ wvMins.getCurrentItem();
		return new SimpleDateFormat("yyyy-M-d H:m").parse(s);
	}
}
