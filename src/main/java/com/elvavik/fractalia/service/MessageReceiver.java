/*
 * Handles Mi Push callbacks. An arriving notification is announced with a "new_message" broadcast.
 * Its payload is decoded and saved as a Hint through DBManager, and for warnings also as a
 * Warning, and an alarm is then routed to LockActivity. Command results for set-alias and other
 * commands are recorded through Zksmart.zksmart.editShare. The fields are reused across calls;
 * trigger, set while parsing, is read afterwards to build the alarm intent.
 */
package com.elvavik.fractalia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.elvavik.fractalia.LockActivity;
import com.elvavik.fractalia.MsgActivity;
import com.elvavik.fractalia.Zksmart;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.Hint;
import com.elvavik.fractalia.entity.Warning;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 接受小米云通道消息并发出通知；
*/
public class MessageReceiver extends PushMessageReceiver {
	private Warning warning;
    private Hint hint;
    private DBManager dbManager;
	private String trigger;
	private String id;



	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		super.onReceivePassThroughMessage(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
		KeyguardManager km= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        Intent mIntent = new Intent("new_message");
		mIntent.putExtra("title",message.getTitle());
		context.sendBroadcast(mIntent);
		hint=new Hint();
		dbManager=new DBManager(context);
		warning=new Warning();
		try {
			// The message content is JSON whose "data" string is Base64; decoding it yields a
			// second JSON object with id, gwid, type, title, content and an "extend" object.
			JSONObject jsonObject=new JSONObject(message.getContent());
			String content=jsonObject.getString("data");
			String decodedJson = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
			JSONObject js = new JSONObject(decodedJson);
			JSONObject jo=js.getJSONObject("extend");
			id=String.valueOf(js.getInt("id"));
			hint.setGwid(js.getString("gwid"));
			hint.setId(js.getInt("id"));
			hint.setType(js.getString("type"));
			hint.setTitle(js.getString("title"));
			hint.setContent(js.getString("content"));
			hint.setExtend(js.getString("extend"));
			// Publish time is the local receive time, not a value taken from the payload.
			hint.setPublishtime(getTime());
			trigger=jo.getString("trigger");
			// The extend object's trigger is stored as the hint's gateway name and reused below in
			// the alarm extras.
			hint.setGwname(trigger);
			// Storage happens only when dbManager.msgId(id) returns true for this id.
			if(dbManager.msgId(id)){
				dbManager.insertHint(hint);
				// A Warning is also recorded only for type "warning" with a non-empty deviceid,
				// copying deviceid, deviceno and typeno from extend.
				if(hint.getType().equals("warning")&&!"".equals(jo.getString("deviceid"))&&jo.getString("deviceid")!=null){
					warning.setDeviceid(jo.getString("deviceid"));
					warning.setGwid(hint.getGwid());
					warning.setDeviceno(jo.getString("deviceno"));
					warning.setTypeno(jo.getString("typeno"));
					dbManager.insertWarning(warning);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If LockActivity is already on top it is told by broadcast; else, if the keyguard is
		// locked, LockActivity is launched; otherwise no alarm screen is shown.
		if(isForeground(context,LockActivity.class.getName())) {
			Intent intent=new Intent("alarmIntent");
			intent.putExtra("title", message.getTitle());
			intent.putExtra("trigger", trigger);
			intent.putExtra("time", getTime());
			intent.putExtra("sound_uri",(String)message.getExtra().get("sound_uri"));
			context.sendBroadcast(intent);
		}else if(km.inKeyguardRestrictedInputMode()){
			Intent intent=new Intent(context,LockActivity.class);
			intent.putExtra("title", message.getTitle());
			intent.putExtra("trigger", trigger);
			intent.putExtra("time", getTime());
			intent.putExtra("sound_uri",(String)message.getExtra().get("sound_uri"));
			// NEW_TASK is required because startActivity is called from a receiver Context rather
			// than an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	/**
	 * 判断当前应用程序处于前台还是后台
     *
     */
	private boolean isForeground(Context context, String className) {
		// Compares the class name of the top activity of the most recent running task; a null
		// context or empty name gives false.
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime(){

		// Formats the current time as 24-hour HH:mm:ss, for example 14:05:09, with no date part.
		Date date= new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(date);
	}

	  @Override
	    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
			// 通知推送点击
			Intent intent = new Intent(context, MsgActivity.class);
			// Tapping the notification opens MsgActivity in a new task, which is needed outside an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			super.onNotificationMessageClicked(context, message);
  	   }


	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		super.onCommandResult(context, message);
		// For set-alias, result code 0 stores "success" under MiPushResultCode; any other code
		// stores the failure reason.
		if( "set-alias".equals(message.getCommand())){
			if(message.getResultCode() == 0){

				Zksmart.zksmart.editShare("MiPushResultCode","success");
			}
			else{
				Zksmart.zksmart.editShare("MiPushResultCode",message.getReason());
			}
		}
		else if (message.getCommand().equals("register")||message.getCommand().equals("accept-time")) {
			// register and accept-time results need no handling
		}else{
			// Commands other than set-alias, register and accept-time store their reason under the
			// same key.
			Zksmart.zksmart.editShare("MiPushResultCode",message.getReason());
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		super.onReceiveMessage(context, message);

	}

}
