package com.elvavik.fractalia;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.elvavik.fractalia.service.NumChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens so they can be closed together, holds the app's
 * shared settings, and tells the screens that count alarms when a new message arrives.
 */
public class Zksmart extends Application {

	public static Zksmart zksmart;

	private List<Activity> activitys = new ArrayList<Activity>();
	private SharedPreferences share;

	@Override
	public void onCreate() {
		super.onCreate();
		zksmart = this;
		share = getSharedPreferences("zksmart", Context.MODE_PRIVATE);
		// 新消息到达时，通知界面刷新角标
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (Activity activity : activitys) {
					if (activity instanceof NumChangeListener && !activity.isFinishing()) {
						((NumChangeListener) activity).notifyNum();
					}
				}
			}
		}, new IntentFilter("new_message"));
	}

	/** 记录打开的界面 */
	public void addActivitys(Activity activity) {
		activitys.add(activity);
	}

	/** 关闭所有记录的界面 */
	public void cancel() {
		for (Activity activity : activitys) {
			activity.finish();
		}
		activitys.clear();
	}

	/** 读取保存的值，未保存时为 null */
	public String getShareVlues(String key) {
		return share.getString(key, null);
	}

	/** 保存一个值 */
	public void editShare(String key, String value) {
		share.edit().putString(key, value).commit();
	}
}
