/*
 * Shows a date-and-time picker dialog made of five looping wheels and, on OK, sends the chosen
 * moment through a SendDataRunnable. dateTimePicKDialog seeds the selected year, month, day, hour
 * and minute strings from the current clock. init then fills each wheel and installs listeners
 * that overwrite those strings as the user scrolls. Year and month changes recompute the leap-year
 * flag and rebuild the day wheel through changeLeapYear and dayChange. The OK button joins the
 * strings with the current second into one yyyyMMddHHmmss string, stores it in the ConfigData's
 * command data and starts the runnable on a new thread.
 */
package com.elvavik.fractalia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.WheelView.LoopView;
import com.elvavik.fractalia.view.WheelView.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeDialog {
	private Activity activity;
	/**
	 * Wheels are looked up again in a freshly inflated layout on every dateTimePicKDialog call, so
	 * init must not run before that lookup.
	 */
	private LoopView year, month, day, hour, minute;
	private ArrayList<String> year_data, month_data, day_data, hour_data,
			minute_data;
	private int layout;
	/**
	 * Current selections as zero-padded strings; they are concatenated unchanged into the result,
	 * so each must keep its fixed width (year four digits, the others two).
	 */
	private String n_year, n_month, n_day, n_hour, n_minute;
	private boolean isLeapYear = false; // 是闰年
	private int day_max; // 当月最大天数
	private AlertDialog ad;

	public DateTimeDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Picks a layout for the locale, reads the current time into the selection fields, builds the
	 * wheels and shows the dialog; the shown dialog is also kept in ad and returned.
	 */
	public AlertDialog dateTimePicKDialog(final ConfigData cd,
			final SendDataRunnable r) {
		if (Locale.getDefault().getLanguage().equals("zh")) {
			layout = R.layout.date_dialog_zh;
		} else if (Locale.getDefault().getLanguage().equals("en")) {
			layout = R.layout.date_dialog_en;
		} else {
			layout = R.layout.date_dialog;
		}
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(layout, null);
		year = (LoopView) dateTimeLayout.findViewById(R.id.year);
		month = (LoopView) dateTimeLayout.findViewById(R.id.month);
		day = (LoopView) dateTimeLayout.findViewById(R.id.day);
		hour = (LoopView) dateTimeLayout.findViewById(R.id.hour);
		minute = (LoopView) dateTimeLayout.findViewById(R.id.minute);
		Calendar calendar = Calendar.getInstance();
		n_year = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so March (2) becomes "03".
		n_month = padleft(String.valueOf(calendar.get(Calendar.MONTH) + 1));
		n_day = padleft(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		n_hour = padleft(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
		n_minute = padleft(String.valueOf(calendar.get(Calendar.MINUTE)));
		// Must run before init, because init calls dayChange, which reads isLeapYear to size
		// February.
		changeLeapYear();
		init();
		ad = new AlertDialog.Builder(activity)
				.setView(dateTimeLayout)
				.setPositiveButton(
						activity.getString(R.string.common_datetime_xml_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								Calendar m_calendar = Calendar.getInstance();
								// For example, 2024-03-05 09:07 picked at second 42 gives
								// "20240305090742"; the seconds always come from the clock at the
								// moment OK is pressed.
								String date = n_year + n_month + n_day + n_hour
										+ n_minute
										+ padleft(String.valueOf(m_calendar
												.get(Calendar.SECOND)));
								cd.getCmddata().setData(date);
								r.setConfigData(cd);
								// A new thread is started for each OK press, with cd already
								// holding the date string.
								new Thread(r).start();
							}
						})
				.setNegativeButton(
						activity.getString(R.string.HomesDetailActivity_cancel), null)
				.show();
		return ad;
	}

	/*
	 * 初始化各类数据
	 */
	public void init() {
		year_data = new ArrayList<String>();
		// 201 entries, 1900 to 2100; the wheel index of a year is year − 1900, so 2024 sits at
		// 124.
		for (int i = 1900; i <= 2100; i++) {
			year_data.add("" + i);
		}
		year.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// A year change can flip February between 28 and 29 days, so the leap flag and the
				// day list are both recomputed.
				n_year = year_data.get(index);
				changeLeapYear();
				dayChange();
				day.smoothScroll(LoopView.ACTION.DAGGLE);
			}
		});
		year.setItems(year_data);
		year.setInitPosition(Integer.valueOf(n_year) - 1900);
		year.setTextSize(25f);
		month_data = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			month_data.add(padleft(String.valueOf(i)));
		}
		month.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				n_month = month_data.get(index);
				dayChange();
				day.smoothScroll(LoopView.ACTION.DAGGLE);
			}
		});
		month.setItems(month_data);
		month.setInitPosition(Integer.valueOf(n_month) - 1);
		month.setTextSize(25f);
		day_data = new ArrayList<String>();
		day.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				n_day = day_data.get(index);
			}
		});
		// Fills day_data and hands it to the wheel in place of a setItems call; it needs n_month
		// and isLeapYear already set.
		dayChange();
		day.setInitPosition(Integer.valueOf(n_day) - 1);
		day.setTextSize(25f);
		hour_data = new ArrayList<String>();
		for (int i = 0; i <= 23; i++) {
			hour_data.add(padleft(String.valueOf(i)));
		}
		hour.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				n_hour = hour_data.get(index);
			}
		});
		hour.setItems(hour_data);
		// Hour and minute lists start at "00", so the numeric value is also the index.
		hour.setInitPosition(Integer.valueOf(n_hour));
		hour.setTextSize(25f);
		minute_data = new ArrayList<String>();
		for (int i = 0; i <= 59; i++) {
			minute_data.add(padleft(String.valueOf(i)));
		}
		minute.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				n_minute = minute_data.get(index);
			}
		});
		minute.setItems(minute_data);
		minute.setInitPosition(Integer.valueOf(n_minute));
		minute.setTextSize(25f);

	}

	/*
	 * 一位数字补零操作
	 */
	private String padleft(String time) {
		// Only prepends one "0": "7" becomes "07", two-digit strings are unchanged.
		return time.length() < 2 ? "0" + time : time;
	}

	/*
	 * 根据月份重建日期列表
	 */
	private void dayChange() {
		// Month lengths: 31 for these seven months, 28 or 29 for "02" by the leap flag, 30
		// otherwise.
		if (n_month.equals("01") || n_month.equals("03")
				|| n_month.equals("05") || n_month.equals("07")
				|| n_month.equals("08") || n_month.equals("10")
				|| n_month.equals("12")) {
			day_max = 31;
		} else if (n_month.equals("02")) {
			if (isLeapYear) {
				day_max = 29;
			} else {
				day_max = 28;
			}
		} else {
			day_max = 30;
		}
		// The same list object is cleared and refilled rather than replaced, because the day
		// listener reads day_data by index.
		if (day_data.size() != 0) {
			day_data.clear();
		}
		for (int i = 1; i <= day_max; i++) {
			day_data.add(padleft(String.valueOf(i)));
		}
		day.setItems(day_data);
	}

	/*
	 * 判断是否为闰年
	 */
	private void changeLeapYear() {
		// Gregorian rule: 2024 is leap (divisible by 4, not 100), 1900 is not (divisible by 100,
		// not 400), 2000 is (divisible by 400).
		if (Integer.valueOf(n_year) % 4 == 0) {
			if (Integer.valueOf(n_year) % 100 == 0) {
				if (Integer.valueOf(n_year) % 400 == 0) {
					isLeapYear = true;
				} else {
					isLeapYear = false;
				}
			} else {
				isLeapYear = true;
			}
		} else {
			isLeapYear = false;
		}
	}

}
