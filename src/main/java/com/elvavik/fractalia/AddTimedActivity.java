/*
 * Screen for creating or editing a timed reminder, made of a 24-hour time picker, a title, a set
 * of weekdays and an on/off switch. Started with only a commondno extra it creates a reminder; a
 * title extra switches it to edit mode and preloads the time, week and command number. Saving
 * packs the state into a function-code 038 command (time as HHMM, an eight-character week string,
 * the title as hex UTF-16) and runs SendDataRunnable on a new thread. The runnable gets the
 * handler and the loading dialog, and the handler turns message codes into dialog and toast
 * updates, finishing the screen on success.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.NormalInputDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

public class AddTimedActivity extends Activity implements View.OnClickListener {

	private TimePicker timePicker;
	/**
	 * Chosen time as four digits HHMM, so 07:05 is "0705"; it starts at the current time and then
	 * follows the picker.
	 */
	private String time;
	private Calendar calendar;
	private int hour;
	private int minute;
	private TextView cancel,save,title,week;
	/**
	 * Reminder switch; when off, week character 0 is saved as '0'.
	 */
	private boolean isOpen=true;
	private ImageButton status;
	/**
	 * One flag per weekday in dialog order, index 0 Sunday to 6 Saturday, all true by default; the
	 * multi-choice dialog writes into this array directly.
	 */
	private boolean[] selected = {true,true,true,true,true,true,true};
	/**
	 * Copy taken when the weekday dialog opens and put back on cancel.
	 */
	private boolean[] selected_save;
	/**
	 * Week string to send: chars[0] is the mode ('0' off, '1' every day, '2' chosen days) and
	 * chars[1..7] hold selected[0..6] as '1' or '0'.
	 */
	private char[] chars = new char[8];
	private SendDataRunnable run;
	private String commondno;
	private LoadingDialog dialog;
	private NormalInputDialog normalInputDialog;
	/**
	 * Values from the starting intent in edit mode; commondno_it wins over commondno when saving.
	 */
	private String title_it,time_it,week_it,commondno_it;
	private TextView timed_title;
	private RelativeLayout title_layout,week_layout;
	/**
	 * Codes: 1 shows the loading dialog, not cancelable by an outside touch; 2 stops it; 3 reports
	 * success and closes the screen; 4 is a password timeout; 5 shows msg.obj as text; 14 reports
	 * that the command is still running.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 显示对话框
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case 2:// 删除对话框
				dialog.setCanceledOnTouchOutside(true);
				dialog.stopLoading();
				break;
			case 3:
				// 执行成功
				Toast.makeText(AddTimedActivity.this,
						getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				finish();
				break;

			case 4:
				// 密码超时
				Toast.makeText(AddTimedActivity.this,
						getString(R.string.CheckPassWardActivity_password_timeouts),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				String str = (String) msg.obj;
				Toast.makeText(AddTimedActivity.this, str,
						Toast.LENGTH_LONG).show();
				break;
			case 14:
				// 执行中
				Toast.makeText(AddTimedActivity.this,
						getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.add_timed_reminder);
		initView();
	}

	private void initView() {
		dialog = new LoadingDialog(this);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Zero-padded so hours and minutes take two digits each: 9:05 gives "0905".
		time = Zerofill(String.valueOf(hour))+Zerofill(String.valueOf(minute));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
				time = Zerofill(String.valueOf(hour))+Zerofill(String.valueOf(minute));
				
			}
		});
		cancel = (TextView) findViewById(R.id.cancel);
		save = (TextView) findViewById(R.id.save);
		title = (TextView) findViewById(R.id.title);
		week = (TextView) findViewById(R.id.week);
		timed_title = (TextView) findViewById(R.id.timed_title);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		week_layout = (RelativeLayout) findViewById(R.id.week_layout);
		status = (ImageButton) findViewById(R.id.status);
		if(getIntent()!=null){
			if(getIntent().getStringExtra("commondno")!=null){
				commondno = getIntent().getStringExtra("commondno");
				// English locale shows a fixed example title, other locales the reminder label
				// plus the command number; edit mode below overwrites this title.
				if(Locale.getDefault().getLanguage().equals("en")){
                     title.setText("Example: Time for getting up");
				}else {					
					title.setText(getString(R.string.TimedReminderActivity_title)+" "+commondno);					
				}
			}
		}
		if(getIntent()!=null){
			// The title extra marks edit mode; time is read as four digits HHMM and week as the
			// eight-character string built on save.
			if(getIntent().getStringExtra("title")!=null){
				title_it = getIntent().getStringExtra("title");
				time_it = getIntent().getStringExtra("time");
				week_it = getIntent().getStringExtra("week");
				commondno_it = getIntent().getStringExtra("commondno");
				timed_title.setText(R.string.AddTimedActivity_edit);
				title.setText(title_it);
				char[] mweek = week_it.toCharArray();
				// Mode '1' keeps the default all-true selection; for other modes the switch
				// follows whether the mode is '0' and the day flags are rebuilt from the string.
				if(mweek[0]=='1'){//每天
					week.setText(R.string.AddTimedActivity_every_day);
					status.setBackground(getResources().getDrawable(R.drawable.on));
					isOpen = true;
				}else{
					if(mweek[0]=='0'){
						status.setBackground(getResources().getDrawable(R.drawable.off));
						isOpen = false;
					}else {
						status.setBackground(getResources().getDrawable(R.drawable.on));
						isOpen = true;
					}
					StringBuffer sb = new StringBuffer();
					selected = new boolean[]{false,false,false,false,false,false,false};;
					// Characters 2..7 map to selected[1..6] with labels _1 to _6, and character 1
					// (selected[0]) is appended last with label _7; "20100001" sets indices 1 and
					// 6 and gives the _1 and _6 labels.
					for (int j = 2;j<mweek.length;j++) {
						if(mweek[j]=='1'){
							selected[j-1]=true;
							switch (j) {
							case 2:
								sb.append(getString(R.string.AddTimedActivity_1));
								break;
							case 3:
								sb.append(getString(R.string.AddTimedActivity_2));
								break;
							case 4:
								sb.append(getString(R.string.AddTimedActivity_3));
								break;
							case 5:
								sb.append(getString(R.string.AddTimedActivity_4));
								break;
							case 6:
								sb.append(getString(R.string.AddTimedActivity_5));
								break;
							case 7:
								sb.append(getString(R.string.AddTimedActivity_6));
								break;							
							default:
								break;
							}
							sb.append(" ");
						}
					}
					if(mweek[1]=='1'){
						selected[0]=true;
						sb.append(getString(R.string.AddTimedActivity_7));
					}
					String week_tv = sb.toString();
					// Removes the trailing space that remains when character 1 is not set.
					if(week_tv.charAt(week_tv.length()-1)==' '){
						week_tv = week_tv.substring(0, week_tv.length()-1);
					}
					// Six spaces mean seven labels, which is every day, so the every-day text is
					// shown instead.
					if((week_tv.length()-week_tv.replace(" ", "").length())==6){
						week.setText(R.string.AddTimedActivity_every_day);
					}else {
						week.setText(week_tv);
					}					
				}
				// "0730" gives hour 7 and minute 30; time keeps the string as given.
				String[] mtime = {time_it.substring(0, 2),time_it.substring(2, 4)};
				timePicker.setCurrentHour(Integer.valueOf(mtime[0]));
				timePicker.setCurrentMinute(Integer.valueOf(mtime[1]));
				time = time_it;
			}
		}
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		title_layout.setOnClickListener(this);
		week_layout.setOnClickListener(this);
		status.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			// The mode character comes from the switch and from whether the week label reads as
			// every day, not from counting the flags.
			if(!isOpen){				
				chars[0]='0';
			}else {
				if(week.getText().toString().equals(getString(R.string.AddTimedActivity_every_day))){
					chars[0]='1';
				}else {				
					chars[0]='2';					
				}
			}
			
			// Switch on with only Monday and Saturday chosen (selected[1] and selected[6]) gives
			// week "20100001".
			for ( int i = 0;i<selected.length;i++) {
				if(selected[i]){
					chars[i+1]='1';
				}else{
					chars[i+1]='0';
				}
			}
			ConfigData cd = new ConfigData();
			cd.setCmddata(new CmdData());
			cd.getCmddata().setFuncationCode("038");
			// Edit mode reuses the command number of the reminder being edited.
			if(commondno_it!=null){
				cd.getCmddata().setCommondno(commondno_it);
			}else {
			    cd.getCmddata().setCommondno(commondno);
			}
			cd.getCmddata().setWeek(String.valueOf(chars));
			cd.getCmddata().setTime(time);
			// The title is sent as hex UTF-16, so "Up" becomes "00550070".
			cd.getCmddata().setName(string2Unicode(title.getText().toString().trim()));
			run = new SendDataRunnable(this, handler, dialog, cd);
			// Sending runs off the UI thread, and results come back only through the handler.
			new Thread(run).start();
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.status:
			if(isOpen){
				status.setBackground(getResources().getDrawable(R.drawable.off));
				isOpen=false;
			}else {
				status.setBackground(getResources().getDrawable(R.drawable.on));
				isOpen=true;
			}
			break;
		case R.id.title_layout:
			normalInputDialog = new NormalInputDialog(this);
			final EditText editText = normalInputDialog.getEditText();
			editText.setText(title.getText().toString());
		  	normalInputDialog.setHint(getString(R.string.AddTimedActivity_title));
		  	normalInputDialog.setCanceledOnTouchOutside(false);
			normalInputDialog.setOnPositiveListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Empty input shows a warning and leaves the dialog open; otherwise the text
					// becomes the title.
					if(editText.getText().toString().equals("")){
						Toast.makeText(AddTimedActivity.this, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
					}else {
						title.setText(editText.getText().toString());
						normalInputDialog.dismiss();
					}
					
				}
			});
			normalInputDialog.setOnNegativeListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					normalInputDialog.dismiss();
				}
			});
			normalInputDialog.show();
			break;
		case R.id.week_layout:
			final String[] items = { getString(R.string.TimedReminderActivity_sunday),
					getString(R.string.TimedReminderActivity_monday),
					getString(R.string.TimedReminderActivity_tuesday),
					getString(R.string.TimedReminderActivity_wednesday),
					getString(R.string.TimedReminderActivity_thursday),
					getString(R.string.TimedReminderActivity_friday),
					getString(R.string.TimedReminderActivity_saturday) };
			// The backup is needed because the multi-choice dialog edits selected in place, which
			// is also why the click listener below is empty.
			selected_save = new boolean[7];
			System.arraycopy(selected, 0, selected_save, 0, 7);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.AddTimedActivity_repeat);
			builder.setCancelable(false);
			builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						
				}
			});
			builder.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rebuilds the week label in the same order as the edit-mode parser: indices
					// 1..6 with labels _1 to _6, then Sunday (index 0) last with _7.
					StringBuffer sb = new StringBuffer();
					for (int j = 1;j<selected.length;j++) {
						if(selected[j]){
							switch (j) {
							case 1:
								sb.append(getString(R.string.AddTimedActivity_1));
								break;
							case 2:
								sb.append(getString(R.string.AddTimedActivity_2));
								break;
							case 3:
								sb.append(getString(R.string.AddTimedActivity_3));
								break;
							case 4:
								sb.append(getString(R.string.AddTimedActivity_4));
								break;
							case 5:
								sb.append(getString(R.string.AddTimedActivity_5));
								break;
							case 6:
								sb.append(getString(R.string.AddTimedActivity_6));
								break;							
							default:
								break;
							}
							sb.append(" ");
						}
					}
					if(selected[0]){
						sb.append(getString(R.string.AddTimedActivity_7));
					}
					String week_tv = sb.toString().trim();
					// With no day chosen it warns and keeps the dialog open, so a day has to be
					// picked or the dialog cancelled.
					if(week_tv.equals("")){
						Toast.makeText(AddTimedActivity.this, R.string.AddTimedActivity_select_null, Toast.LENGTH_LONG).show();
						no_close(dialog);										
					}else {
						if((week_tv.length()-week_tv.replace(" ", "").length())==6){
							week.setText(R.string.AddTimedActivity_every_day);
						}else {
							week.setText(week_tv);
						}
						// Restores the showing state so the dialog really closes, which is needed
						// after an earlier no_close on the same dialog.
						close(dialog);
					}
				}
			});
			builder.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Drops the in-place edits by switching to the copy taken when the dialog
					// opened.
					selected = selected_save;
					close(dialog);
				}
			});
			builder.create().show();
			break;
		}
	}
	
	
	/**
	 * Encodes each UTF-16 char as four uppercase hex digits; a char never exceeds FFFF, so padLeft
	 * only adds zeros. A character outside the BMP becomes two groups, one per surrogate, and an
	 * empty input returns an empty string.
	 */
	public String string2Unicode(String string) {
	    StringBuffer unicode = new StringBuffer();
	    for (int i = 0; i < string.length(); i++) {
	        char c = string.charAt(i);
	        unicode.append(padLeft(Integer.toHexString(c), 4, "0"));
	    }
	    return unicode.toString().toUpperCase(); 
	}
	
	
	/**
	 * Left-pads oriStr with alexin until it is len characters long.
	 * @param oriStr
	 * @param len
	 * @param alexin
	 * @return
	 */
	private String padLeft(String oriStr, int len, String alexin) {
	    // Prepends alexin len - strlen times; a string already len or longer comes back unchanged,
	    // and an alexin longer than one character makes the result longer than len.
	    String str = "";
	    int strlen = oriStr.length();
	    if (strlen < len) {
	        for (int i = 0; i < len - strlen; i++) {
	            str = alexin + str;
	        }
	    }
	    str = str + oriStr;
	    return str;
	}
	
	/**
	 * Adds one leading zero to a one-character value: "7" becomes "07", while "12" stays as it is.
	 */
	public String Zerofill(String time) {
		if (time.length() < 2) {
			time = "0" + time;
		}
		return time;
	}
	
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	/**
	 * Sets the mShowing field declared on the dialog's direct superclass to false through
	 * reflection, so dismissing does nothing and the dialog stays on screen; any reflection
	 * failure is printed and swallowed.
	 */
	private void no_close(DialogInterface dialog){
		try {
			 Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			 field.setAccessible(true);
			 field.set(dialog,false);
			 dialog.dismiss();
			}catch(Exception e) {
			 e.printStackTrace();
			}
	}
	/**
	 * Sets mShowing back to true before dismiss so the dialog actually closes; this undoes
	 * no_close.
	 */
	private void close(DialogInterface dialog){
		try {
			 Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			 field.setAccessible(true);
			 field.set(dialog,true);
			 dialog.dismiss();
			}catch(Exception e) {
			 e.printStackTrace();
			}
	}

}
