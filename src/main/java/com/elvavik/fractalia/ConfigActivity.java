/*
 * Shows one level of a gateway's settings tree as a list and turns taps on its rows into commands,
 * dialogs or deeper levels. The top level is opened without extras. It loads the saved
 * UserConfigs.json through ConfigDataTools and, once the cloud download reply arrives, patches
 * that file in the Synchronize runnable using device and gateway-status replies. Deeper levels get
 * their slice of the tree as Config JSON from the parent, built by getNextLev. Commands run on
 * SendDataRunnable threads that report back through the handler, whose message codes drive the
 * loading dialog, bookkeeping rows in DBManager and re-upload of the whole file. All network
 * replies arrive in response(), dispatched by flag, and fill deviceData and sgs, which the later
 * synchronization and level-3 navigation read.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.adapter.ConfigAdapter;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.Config;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Device;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.entity.SingleGwStatus;
import com.elvavik.fractalia.entity.TimeInfo;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.DeviceList;
import com.elvavik.fractalia.rev.Result;
import com.elvavik.fractalia.rev.SingleGwstatusRev;
import com.elvavik.fractalia.rev.SynchroRev;
import com.elvavik.fractalia.utils.ConfigAnalyze;
import com.elvavik.fractalia.utils.ConfigDataTools;
import com.elvavik.fractalia.utils.LanguageTool;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.DateTimeDialog;
import com.elvavik.fractalia.view.InputDialog;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.NormalInputDialog;
import com.elvavik.fractalia.view.SetTimeDialog;
import com.elvavik.fractalia.view.TimePickerDialog;
import com.elvavik.fractalia.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConfigActivity extends Activity implements HttpResponseListener{
	AlertDialog aDialog = null;
	private ListView listView;
	private Titlebar titlebar;
	private List<ConfigData> currentConfigData;//当前显示的信息	
	private List<ConfigData> localConfigData;// 本地编辑保存数据信息
	//当前配置层级的id
	private int id = 0;
	/**
	 * Replaced on every loading() call from a background thread. getNextLev and case 3 use
	 * whichever instance is current, so it must already be set when a row is tapped or a command
	 * succeeds.
	 */
	private ConfigDataTools dataTools;
	private ConfigAdapter configAdapter;
	private LoadingDialog dialog;
	private DBManager dbManager;
	private LanguageTool languageTool;
	/**
	 * Latest command runner. The language confirmation callbacks and case 20 read this field
	 * rather than a local, so starting another command before they run replaces what they start.
	 */
	SendDataRunnable runnable;
	private String nGwid;
	/**
	 * Set by message 6 and read by the next message 3, which records spray_open for "1" and
	 * spray_close for any other value. It is not cleared afterwards.
	 */
	private String spray;
	/**
	 * Case 3 of the handler reads cd_id to choose the key prefix and reads the first three entries
	 * of infos. In this class timing_flag is only ever cleared, never set.
	 */
	public static boolean timing_flag = false;//时间返回标记
	public static int cd_id;//时间标记对应的id
	public static List<TimeInfo> infos;//三个时间段
	/**
	 * Prebuilt reset command (function code 020). Case 20 fills its data with RESET only after the
	 * typed password matches the gateway's reply.
	 */
	private ConfigData configData;
	/**
	 * Prebuilt command (function code 030), sent with setisPassword(true) from the reset dialog.
	 * The password that case 20 compares is taken from that message's obj.
	 */
	private ConfigData configData_pw;
	/**
	 * The Confings preferences. In this class only a flag 15 reply writes to them, storing the
	 * result under "tag".
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	boolean isConfig = false;
	public boolean reset_settings_flag = false;//恢复出厂设置标记
	private EditText et;
	private NormalInputDialog normalInputDialog;
	private String gw_password;//网关密码
	private String input_pw;//输入的密码
	/**
	 * True only when the activity is opened without extras. In that case a non-empty download
	 * reply starts Synchronize.
	 */
	private boolean isFirst = false;
	/**
	 * Scratch list cleared and rebuilt by each SynchronizeWireless call.
	 */
	private List<ConfigData> data;
	/**
	 * Each flag 14 reply appends to this list. Synchronize and SynchronizeWireless match rows
	 * against it.
	 */
	private List<Device> deviceData;
	/**
	 * Last config list read by Synchronize. If the file yields no list, the previous one is kept.
	 */
	private List<ConfigData> local;
	private SetTimeDialog timeDialog;
	/**
	 * Gateway status from a flag 7 reply with result 1, and null until then. getIsNew then reports
	 * an older controller, and the spray row falls back only to the database record.
	 */
	private SingleGwStatus sgs;
	/**
	 * Comes from the intent at level 3, or is computed by getIsNew just before opening level 3.
	 * When it is false, initData drops rows 44, 50 and 51.
	 */
	private boolean isNew = false;
	
	/**
	 * Runs on the main thread and is handed to ConfigDataTools, ConfigAdapter and every
	 * SendDataRunnable. The message code selects the action, and most cases use the loading dialog
	 * created in onCreate.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// Showing or hiding a dialog on a finishing or destroyed activity fails, so the
				// activity state is checked first.
				if (isValidContext(ConfigActivity.this)) {
					dialog.startLoading();//显示对话框，并设置不能取消
				}
				break;
			case 2:
				if (isValidContext(ConfigActivity.this)) {
					dialog.stopLoading();//每次设置都要关闭loading
				}
				break;
			case 3:
				// A successful reset. ResetSettings rewrites the saved file with defaults and
				// uploads it before the confirmation dialog appears. The flag is then cleared so
				// the next success takes the normal path.
				if (reset_settings_flag) {
					ResetSettings();
					View mview = getLayoutInflater().inflate(R.layout.dialog_hint, null);
					TextView text = (TextView) mview.findViewById(R.id.dialog_hint);
					text.setText(R.string.ConfigActivity_reset_successful);
					new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
					.setView(mview)
					.setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create().show();
					reset_settings_flag = false;
				}else{
						// Any other success first records in the database the side effects the
						// command implies, then saves and uploads the file.
						if(spray != null){
							if(spray.equals("1")){
								save("spray_open");
							}else {
								save("spray_close");
							}
						}
						// Writes one database row per time slot. For example, cd_id 54 and slot 2
						// write key "<gwid>_disarm_2", whose time column is the slot's hour and
						// minute joined as strings.
						if(timing_flag){
							for(int i=0;i<3;i++){
								if(cd_id == 53){
									saveTiming(nGwid+"_arm_"+String.valueOf(i+1),infos.get(i).getHasSet(),infos.get(i).getHour()+infos.get(i).getMin());
								}else if(cd_id == 54){
									saveTiming(nGwid+"_disarm_"+String.valueOf(i+1),infos.get(i).getHasSet(),infos.get(i).getHour()+infos.get(i).getMin());
								}else{
									saveTiming(nGwid+"_homearm_"+String.valueOf(i+1),infos.get(i).getHasSet(),infos.get(i).getHour()+infos.get(i).getMin());
								}
							}
							timing_flag = false;
						}					
					// Saving and uploading touch the file and the network, so they run off the
					// main thread. The adapter refresh below happens at once and does not wait for
					// them.
					new Thread() {
						public void run() {
							dataTools.saveConfig();
							UploadConfig();
						}
					}.start();
					dialog.setHint(getString(R.string.ConfigActivity_running));
					Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
					configAdapter.notifyDataSetChanged();
				}
				
				break;
			case 4:
				// Timeout and failure both drop any pending reset or timing bookkeeping. They then
				// reload the list from the saved file, so rows show the stored state again.
				if (reset_settings_flag) {
					reset_settings_flag = false;
				}
				if (timing_flag) {
					timing_flag = false;
				}
				loading();
				dialog.setHint(getString(R.string.ConfigActivity_running));
				Toast.makeText(ConfigActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				if (reset_settings_flag) {
					reset_settings_flag = false;
				}
				if (timing_flag) {
					timing_flag = false;
				}
				loading();
				dialog.setHint(getString(R.string.ConfigActivity_running));
				Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				// Kept until the next success message, which turns it into a spray record.
				spray = msg.obj.toString();
				break;
			case 8:
				initData();//重新加载适配器，初始化处理数据
				break;
			case 11:
				// msg.obj is shown after the hint text with a percent sign, so a value of 40
				// displays as the text followed by 40%.
				dialog.setHint(getString(R.string.ConfigActivity_Execute_performed)+msg.obj+"%");
				break;
			case 14:
				dialog.stopLoading();
				Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;
			case 20:
				// msg.obj carries the gateway's reply, and getPassword keeps the digits after its
				// first character. Equality with the typed input decides whether the reset is
				// sent.
				gw_password = getPassword(msg.obj + "");
				if(gw_password.equals(input_pw)){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					normalInputDialog.dismiss();
					reset_settings_flag = true;
					// Only now does the reset command get its RESET data. The flag set just above
					// makes the next message 3 run ResetSettings instead of the normal save path.
					configData.getCmddata().setData("RESET");
					runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog,configData);
					runnable.setTime(refreshTime);
					runnable.setProgress(true);
					new Thread(runnable).start();
				}else{
					// On a mismatch the input is cleared and the password dialog stays open for
					// another try.
					et.setText("");
					View mview = getLayoutInflater().inflate(R.layout.dialog_hint, null);
					TextView text = (TextView) mview.findViewById(R.id.dialog_hint);
					text.setText(R.string.ConfigActivity_incorrect_pw);
					new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
					.setView(mview)
					.setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create().show();
				}
				break;
			case 21:
				// Posted when there is no network at start and for any non-200 reply. It stops the
				// loading dialog even if that dialog was never started.
				dialog.stopLoading();
				Toast.makeText(ConfigActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.activity_config);
		
		// Helpers, lists and the prebuilt commands are created before initView and before the
		// network requests, because the handler and response() use them as soon as replies arrive.
		dbManager = new DBManager(this);
		dialog = new LoadingDialog(this);
		timeDialog = new SetTimeDialog(this);
		languageTool = new LanguageTool(this);
		currentConfigData = new ArrayList<ConfigData>();
		localConfigData = new ArrayList<ConfigData>();
		data = new ArrayList<>();
		deviceData = new ArrayList<>();
		
		configData = new ConfigData();
		configData.setCmddata(new CmdData());
		configData.getCmddata().setFuncationCode("020");//恢复出厂设置
		
		configData_pw = new ConfigData();
		configData_pw.setCmddata(new CmdData());
		configData_pw.getCmddata().setFuncationCode("030");//设置密码
		
		preferences = getSharedPreferences("Confings", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		// Gateway id used in every request and in every database key this activity writes.
		nGwid = Zksmart.zksmart.getShareVlues("gwid");

		initView();
		
		// The three requests answer asynchronously in response(), keyed by flag. Without a
		// network, message 21 reports the error instead.
		if(new NetworkCheck(this).checkNet(this)){
			ConnetionTools con = ConnetionTools.instean(this);
			con.setListener(this);
			//获取云端信息,
			con.download(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config");				
			con.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), nGwid, "");
			//更新网关信息
			con.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"), nGwid);
		}
        else{
        	handler.sendEmptyMessage(21);
        }		
				
		
		// A parent level passes the tapped id and that id's children as Config JSON. This level
		// only filters and shows them, without reading the saved file.
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			isFirst = false;
			Type type = new TypeToken<Config>(){}.getType();
			Config config = new Gson().fromJson(getIntent().getExtras().getString("json"), type);			
			id = getIntent().getExtras().getInt("id");
			// Level 3 gets its own title and the isNew value the parent computed, which decides
			// whether rows 44, 50 and 51 stay visible.
			if(id==3){
				isNew = getIntent().getBooleanExtra("isnew", false);
				titlebar.setTitle(getString(R.string.ConfigActivity_advanced_settings));
			}
			currentConfigData = config.getConfig();
			dataTools = new ConfigDataTools(this, handler, localConfigData, currentConfigData, id);
			//执行命令无需处理，直接加载现有数据即可
			initData();		
			
		}
		else{//主界面进入
			// Top level. The loading dialog started here is closed by message 2 at the end of
			// Synchronize, while loading() fills the list from the saved file in the meantime.
			isFirst = true;
		if(new NetworkCheck(this).checkNet(this)){
				dialog.startLoading();//显示对话框，并设置不能取消
			}
			loading();
		}

	}
	
	/**
	 * 判断Dialog所关联的Activity是否处于可用状态
	 */
	private boolean isValidContext(Context c) {
	    Activity a = (Activity) c;
	    boolean isValid = true;
	    if (a.isDestroyed() || a.isFinishing()) {
	        Log.i("YXH","Activity is invalid. isDestoryed-->" + a.isDestroyed()+" isFinishing-->"+a.isFinishing());
	        isValid = false;
	    }
	    return isValid;
	}	

	private  void loading(){
		// A new list is filled off the UI thread; the adapter keeps showing the old one until
		// message 8 binds the new one.
		currentConfigData = new ArrayList<ConfigData>();
		new Thread(){
			public void run() {
				// The field is reassigned on this worker thread, so main-thread code that runs
				// before this line still sees the previous instance.
				dataTools = null;//清空后解引用
				dataTools = new ConfigDataTools(ConfigActivity.this, handler, localConfigData, currentConfigData, id);
				dataTools.localConfig();				
			};
		}.start();
	}
	
	/**
	 * Stamps the current time so Synchronize can prefer this record over the gateway's reported
	 * spray state for 20 seconds. The key is "spray" followed by the gateway id.
	 */
	public void save(String status) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = d.format(new Date());
		GWStatus gwStatus = new GWStatus();
		gwStatus.setGwid("spray"+nGwid);
		gwStatus.setStatus(status);
		gwStatus.setTime(nowtime);
		dbManager.insertGWStatus(gwStatus);
	}
	
	/**
	 * Unlike save, the time column holds the slot's time of day rather than a timestamp.
	 * Synchronize writes "9999" with status "0" for slots that were never set.
	 */
	private void saveTiming(String Id,String status,String time) {
		GWStatus gwStatus = new GWStatus();
		gwStatus.setGwid(Id);
		gwStatus.setStatus(status);
		gwStatus.setTime(time);
		dbManager.insertGWStatus(gwStatus);
	}
	
	/**
	 * Formats now with the same pattern and parses both strings, so the difference is in whole
	 * seconds: a time written 15 seconds ago gives 15. A parse failure leaves 0, which
	 * Synchronize's 20-second check treats as recent.
	 */
	private long gettime(String time){
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = d.format(new Date());
		long result = 0;
			try {
				result = (d.parse(nowtime).getTime() - d.parse(time).getTime())/1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * 获取真正的网关密码
	 * */
	private String getPassword(String s){
		// Skips the first character and collects the run of digits after it, stopping at the first
		// non-digit. So "P1234;" gives "1234", and a string of length 0 or 1 gives an empty
		// result.
		StringBuffer pwString = new StringBuffer();
		for(int i = 1;i < s.length();i++){
			char letter = s.charAt(i);
			if(!Character.isDigit(letter)){
				break;
			}else{
				pwString.append(letter);
			}
		}
		return pwString.toString();
	}

	/**
	 * Rows with the ids in the first list are always hidden; rows 44, 50 and 51 are hidden only
	 * when isNew is false. The i-- re-checks the same index after a removal, because the next
	 * element shifts into it.
	 */
	private void initData(){
		for(int i=0;i<currentConfigData.size();i++){
			if(currentConfigData.get(i).getId()==38
					||currentConfigData.get(i).getId()==4
					||currentConfigData.get(i).getId()==27
					||currentConfigData.get(i).getId()==1047
					||currentConfigData.get(i).getId()==1048
					||currentConfigData.get(i).getId()==1049
					||currentConfigData.get(i).getId()==1050
					||currentConfigData.get(i).getId()==391
					||currentConfigData.get(i).getId()==48
					||currentConfigData.get(i).getId()==45
					||currentConfigData.get(i).getId()==30){
				currentConfigData.remove(i);
				i--;
			}else if(!isNew&&(currentConfigData.get(i).getId()==44||currentConfigData.get(i).getId()==50||currentConfigData.get(i).getId()==51)){
				currentConfigData.remove(i);
				i--;
			}
		}
		// The fixed ordering needs at least 21 rows. After the older-controller removals the count
		// can drop below that, and then the rows keep their file order.
		if(id==3&&currentConfigData.size()>=21){
			paiXu(currentConfigData);
		}
		// A new adapter is built on every call, so it binds whatever list currentConfigData points
		// to at that moment.
		configAdapter = new ConfigAdapter(ConfigActivity.this, handler, currentConfigData, dialog);
		listView.setAdapter(configAdapter);
	}
	
	//给配置排序
	private void paiXu(List<ConfigData> cds){
		// Puts each known id at a fixed slot of a 21-element array and replaces the list contents
		// with it: id 37 goes first and id 39 last. Ids outside the 21 cases are dropped, a later
		// duplicate id overwrites an earlier one, and a slot whose id is absent stays null in the
		// list.
		ConfigData[] configDatas = new ConfigData[21];
		for(ConfigData cd : cds){
			switch (cd.getId()) {
			case 31:
				configDatas[19] = cd;//1
				break;
			case 32:
				configDatas[15] = cd;//2
				break;
			case 33:
				configDatas[16] = cd;//3
				break;
			case 34:
				configDatas[12] = cd;//4
				break;
			case 35:
				configDatas[5] = cd;//5
				break;
			case 36:
				configDatas[17] = cd;//6
				break;
			case 37:
				configDatas[0] = cd;//7
				break;
			case 39:
				configDatas[20] = cd;//8
				break;
			case 40:
				configDatas[6] = cd;//9
				break;
			case 41:
				configDatas[1] = cd;//10
				break;
			case 42:
				configDatas[7] = cd;//11
				break;
			case 43:
				configDatas[2] = cd;//12
				break;
			case 44:
				configDatas[18] = cd;//13
				break;
			case 46:
				configDatas[13] = cd;//14
				break;
			case 47:
				configDatas[14] = cd;//15
				break;
			case 50:
				configDatas[3] = cd;//16
				break;
			case 51:
				configDatas[11] = cd;//17
				break;
			case 53:
				configDatas[8] = cd;//18
				break;
			case 54:
				configDatas[9] = cd;//19
				break;
			case 55:
				configDatas[10] = cd;//20
				break;
			case 60:
				configDatas[4] = cd;//21
				break;
			}
		}
		cds.clear();
		cds.addAll(Arrays.asList(configDatas));		
	}
	
	/**
	 * 根据硬件信息中的日期判断是否是新版本
	 * */
	private void getIsNew(){
		// Reads a two-digit year from characters 14-15 and a month from characters 16-17 of a
		// 20-character hardware string. Year 16 with month 11 or later, or any later year, counts
		// as new: "1703" in those positions gives true, while "1610" gives false.
		if(sgs!=null&&sgs.getHardware()!=null){
			if(sgs.getHardware().length()==20){
				char[] chars = sgs.getHardware().toCharArray();
				int year = Integer.valueOf(String.valueOf(chars[14])+String.valueOf(chars[15]));
				int month = Integer.valueOf(String.valueOf(chars[16])+String.valueOf(chars[17]));
				if(year>16 || (year==16&&month>=11)){
					isNew = true;//最新
				}else{
					isNew= false;//老版本
				}
			}else{
				isNew= false;//老版本
			}
		}else{
			isNew = false;//老版本
		}
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.config_list);
		// Rows are routed first by their type string, then by id for the special cases inside each
		// type.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position,
					long rowId) {
				// The item comes straight from the adapter, so the edits made to cd below change
				// the row object the list shows.
				final ConfigData cd = (ConfigData) parent.getAdapter().getItem(position);
				Config config;
				
				if("1".equals(cd.getType())){//type=1 进入下一级
					if(cd.getId()==105){//进入修改密码页面
						Intent i = new Intent();
						i.setClass(ConfigActivity.this, CheckPassWardActivity.class);
						startActivity(i);
					}else if(cd.getId()==5){
						Intent i = new Intent();
						i.setClass(ConfigActivity.this, AboutGwActivity.class);
						if(sgs!= null && sgs.getHardware()!=null){
							i.putExtra("hardware", sgs.getHardware());
						}
						startActivity(i);
					}else{
						// The child level gets its rows from the saved file through getNextLev,
						// not from this level's filtered list.
						config = getNextLev(cd.getId());					
						Intent intent = new Intent(ConfigActivity.this,ConfigActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", cd.getId());//需要处理的id
						bundle.putString("json", new Gson().toJson(config));
						if(cd.getId()==3){
							// isNew is recomputed from the latest gateway status just before
							// opening level 3. A tap made before the flag 7 reply arrives
							// therefore passes false.
							getIsNew();
							bundle.putBoolean("isnew", isNew);//是否是新版本控制器
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}				
					
				}else if("2".equals(cd.getType())){
					// Only ids 1041 to 1046 open the phone-number dialog; other type 2 rows do
					// nothing.
					if(cd.getId()>=1041&&cd.getId()<=1046){//sms
						InputDialog d = new InputDialog(ConfigActivity.this);
						EditText editText = d.getEt();
						editText.setHint(R.string.ConfigActivity_mobile_number);
						runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog);
						d.init(cd, runnable);
						d.setInputType(InputType.TYPE_CLASS_PHONE);
						d.setHint(getString(R.string.ConfigActivity_input_sms));
						d.open();						
					}
				}else if("3".equals(cd.getType())){					
				}else if("4".equals(cd.getType())){
					// These rows get their command value from code rather than from the saved
					// data: id 14 sends 3, and so on up to id 17, which sends 6.
					switch (cd.getId()) {
					case 14:
						cd.getCmddata().setData("3");
						break;
					case 15:
						cd.getCmddata().setData("4");
						break;
					case 16:
						cd.getCmddata().setData("5");
						break;
					case 17:
						cd.getCmddata().setData("6");
						break;
					}
					if(cd.getId()==313
							||cd.getId()==383){//语音（音频第二选项默认男性）
						cd.getCmddata().setData("2");
					}
					runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog, cd);
					// Function code 013 rows need a confirmation. A second one is shown when the
					// tapped id differs from the app's current language setting. Both routes then
					// do the same steps as the plain branch below.
					if("013".equals(cd.getCmddata().getFuncationCode())){
						View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
						TextView t = (TextView) view.findViewById(R.id.dialog_hint);
						t.setText(getString(R.string.ConfigAdapter_change_language));
						new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
							.setView(view)
							.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {															
									if(!String.valueOf(cd.getId()).equals(languageTool.getLanguageEnv())){
								    	View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
										TextView t = (TextView) view.findViewById(R.id.dialog_hint);
										t.setText(getString(R.string.ConfigAdapter_rechange_language));
										aDialog = new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
												.setView(view)
												.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														for(int i=0;i<currentConfigData.size();i++){
															currentConfigData.get(i).setStatus(null);
														}
														if("013".equals(cd.getCmddata().getFuncationCode())){
															runnable.setTime(refreshTime);
															runnable.setProgress(true);
														}
														cd.setStatus("1");
														new Thread(runnable).start();
													}
												})
												.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create();
										aDialog.show();
									}else{
										for(int i=0;i<currentConfigData.size();i++){
											currentConfigData.get(i).setStatus(null);
										}
										if("013".equals(cd.getCmddata().getFuncationCode())){
											runnable.setTime(refreshTime);
											runnable.setProgress(true);
										}
										cd.setStatus("1");
										new Thread(runnable).start();
									}																		
								}
							})
							.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();
					}else{
						// Every row's status is cleared and only the tapped row's is set to 1, so
						// it is the only row marked as chosen.
						for(int i=0;i<currentConfigData.size();i++){
							currentConfigData.get(i).setStatus(null);
						}
						// Code 013 commands get the refreshTime window and a progress display;
						// other commands use the runnable's defaults.
						if("013".equals(cd.getCmddata().getFuncationCode())){
							runnable.setTime(refreshTime);
							runnable.setProgress(true);
						}
						cd.setStatus("1");
						new Thread(runnable).start();
					}
				}else if("5".equals(cd.getType())){
					runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog);
					// A row that already has a value opens the multi-slot time dialog, prefilled
					// from that value. An empty or null value opens the single time picker
					// instead.
					if(cd.getValue()!=null && !"".equals(cd.getValue())){
						timeDialog.initData(cd, runnable);
						timeDialog.setTimes(new ConfigDataTools(ConfigActivity.this, cd).getList());
						timeDialog.showDiadlog();
					}else{
						new TimePickerDialog(ConfigActivity.this, cd, runnable,nGwid).timePicketDialog();
					}					
				}else if("6".equals(cd.getType())){
					runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog);
					DateTimeDialog dateTimeDialog = new DateTimeDialog(ConfigActivity.this);
					dateTimeDialog.dateTimePicKDialog(cd, runnable);
				}else if("7".equals(cd.getType())){
					// Id 4 starts the reset flow: confirm, type the gateway password, then query
					// the gateway with configData_pw. Case 20 compares the two values before
					// sending the reset.
					if(cd.getId()==4){
						View mview = getLayoutInflater().inflate(R.layout.dialog_hint, null);
						TextView text = (TextView) mview.findViewById(R.id.dialog_hint);
						text.setText(R.string.ConfigActivity_reset_settings);
						new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
						.setView(mview)
						.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								normalInputDialog = new NormalInputDialog(ConfigActivity.this);
								et = normalInputDialog.getEditText();
								et.setHint(R.string.ConfigActivity_normal_dialog_hint);
								et.setInputType(InputType.TYPE_CLASS_NUMBER);
								et.setTransformationMethod(PasswordTransformationMethod.getInstance());
								normalInputDialog.setHint(getString(R.string.ConfigActivity_input_dialog_hint));
								normalInputDialog.setCanceledOnTouchOutside(false);
								normalInputDialog.setOnPositiveListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// input_pw is stored before the query thread starts, so it
										// is already set when case 20 compares it with the reply.
										input_pw = et.getText().toString().trim();
										runnable = new SendDataRunnable(ConfigActivity.this, handler, ConfigActivity.this.dialog, configData_pw);
										runnable.setisPassword(true);
										new Thread(runnable).start();
									}
								});
								normalInputDialog.setOnNegativeListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										normalInputDialog.dismiss();
									}
								});
								normalInputDialog.show();
							}
						})
						.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();
					}else{
						InputDialog d = new InputDialog(ConfigActivity.this);
						runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog);
						d.init(cd, runnable);
						d.setInputType(InputType.TYPE_CLASS_TEXT);
						d.setHint(getString(R.string.ConfigActivity_install_address));
						d.open();
					}
				} else if("8".equals(cd.getType())){
					// A row whose title equals the visual door bell string only shows a toast.
					// Every other type 8 row opens the wireless screen with the row and the
					// gateway id.
					if(getString(R.string.Configuras_host_visual_door_bell).equals(cd.getCmdtitle())){
						Toast.makeText(ConfigActivity.this, getString(R.string.HomesDetailActivity_enabled), Toast.LENGTH_LONG).show();
					}else{
						Intent intent = new Intent(ConfigActivity.this, WirelessActivity.class);
						Bundle bundle2 = new Bundle();
						bundle2.putSerializable("config", cd);
						bundle2.putString("nGwid", nGwid);
						intent.putExtras(bundle2);
						startActivity(intent);
					}					
				}
			}
		});
		titlebar = (Titlebar) findViewById(R.id.configtitle);		
		// onCreate may replace this title for level 3, which works because initView runs first.
		titlebar.setTitle(getString(R.string.ConfigActivity_settings));
		titlebar.setListener(new ClickListener() {			
			@Override
			public void close() {
				finish();
			}
		});
	}
	
	/***
	 * 
	 * 上传至云服务器
	 * 
	 * */
	public void UploadConfig() {
		// Sends the whole saved file, not just this level. If getJson returns an empty string, the
		// local JSON from the same helper is sent instead, and the reply comes back to response().
		String config = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getJson();
		if (config.equals("")) {
			config = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getlocalJson();
		}

		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.config(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config",
				config);
	}
	
	private void ResetSettings() {
		// Resets the status or command data of the listed ids in place. Every item, including
		// those without a case, is kept in the rewritten list.
		List<ConfigData> mcd = new ArrayList<ConfigData>();
		Config config = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();		
		List<ConfigData> local = config.getConfig();
		if (local != null && local.size() > 0) {
			for (ConfigData cd : local) {
				switch (cd.getId()) {
				case 11:
					cd.setStatus("");
					break;
				case 12:
					cd.setStatus("1");
					break;
				case 14:
					cd.setStatus("");
					break;
				case 15:
					cd.setStatus("");
					break;	
				case 16:
					cd.setStatus("");
					break;
				case 17:
					cd.setStatus("");
					break;
				case 32://声音开
					cd.getCmddata().setData("1");
					break;
				case 33://语言开
					cd.getCmddata().setData("1");
					break;
				case 34:
					cd.getCmddata().setData("1");
					break;
				case 35://消警模式
					cd.getCmddata().setData("0");
					break;
				case 36://暂停音乐
					cd.getCmddata().setData("0");
					break;
				case 37://暂停报警
					cd.getCmddata().setData("0");
					break;
				case 40://报警时间
					cd.getCmddata().setData("30");
					break;
				case 41://进入延时
					cd.getCmddata().setData("00");
					break;
				case 42://离开延时
					cd.getCmddata().setData("00");
					break;
				case 43://灵敏度
					cd.getCmddata().setData("90");
					break;
				case 46://时区
					cd.getCmddata().setData("085");
					break;
				case 47://夏令时
					cd.getCmddata().setData("1");
					break;
				case 48://气压喷射
					cd.getCmddata().setData("0");
					break;
				case 53://自动布防
					cd.setStatus(null);
					break;
				case 54://自动撤防
					cd.setStatus(null);
					break;
				case 55://自动在家布防
					cd.setStatus(null);
					break;
				case 60://压力报警开关
					cd.getCmddata().setData("1");
					break;
				case 311://设备语言――中文
					cd.setStatus("");
					break;
				case 312://设备语言――英文
					cd.setStatus("1");
					break;
				case 313://男性语音
					cd.setStatus("");
					break;
				}
				mcd.add(cd);
			}
		}		
		config.setConfig(mcd);
		// 保存所有更新的信息至本地缓存 同时显示当前完整信息
		try {
			// file
			File file = new File("sdcard/ZkSmart/file/UserConfigs.json");
			// The file is overwritten and then uploaded. A write failure is only logged, and the
			// upload still sends whatever the file holds.
			FileOutputStream os = new FileOutputStream(file);
			// 将数据转化json保存到本地
			byte[] bBytes = new Gson().toJson(config).getBytes();
			os.write(bBytes);
			os.close();
		} catch (Exception e) {
			Log.i("a", "error");
		}
		UploadConfig();
	}
	
	private ConfigData getConfigData(String body){
		Type type = new TypeToken<ConfigData>(){}.getType();
		return new Gson().fromJson(body, type);
	}
	
	/**
	 * Builds one row per slot in the range held in cd's value and overlays the matching cloud
	 * devices. The resulting commands are stored as JSON in cd's status, where the wireless screen
	 * can read them.
	 */
	public void SynchronizeWireless(ConfigData cd){
		data.clear();
		// value holds "start,end": "001,004" gives slots 001 to 004, each padded with zeros to the
		// width of the end string.
		String[] ints = cd.getValue().split(",");
		int start = Integer.parseInt(ints[0]);
		int end = Integer.parseInt(ints[1]);		
		for(int i = start ;i <= end ;i ++){
			ConfigData cd1 = new ConfigData();
			cd1.setType("8");
			String t = padLeft(String.valueOf(i), ints[1].length(), "0");
			cd1.setCmdtitle(t);
			CmdData cmd = new CmdData();
			cmd.setFuncationCode(cd.getCmddata().getFuncationCode());
			cmd.setCommondno(t);
			// Ids 21 to 30 get a localized default name followed by the slot number; any other id
			// reuses the row title.
			if(cd.getId()==21){
				cmd.setName(getString(R.string.Configuras_host_remote)+t);
			}else if(cd.getId()==22){
				cmd.setName(getString(R.string.Configuras_host_emergency_sos)+" "+t);
			}else if(cd.getId()==23){
				cmd.setName(getString(R.string.ConfigDataTools_detector)+" "+t);
			}else if(cd.getId()==24){
				cmd.setName(getString(R.string.ConfigDataTools_fire)+" "+t);
			}else if(cd.getId()==25){
				cmd.setName(getString(R.string.Configuras_host_medical_sos)+" "+t);
			}else if(cd.getId()==26){
				cmd.setName(getString(R.string.Configuras_host_water_detector)+" "+t);
			}else if(cd.getId()==27){
				cmd.setName(getString(R.string.Configuras_host_visual_door_bell)+" "+t);
			}else if(cd.getId()==28){
				cmd.setName(getString(R.string.HomesDetailActivity_intelligent_control)+" "+t);
			}else if(cd.getId()==29){
				cmd.setName(getString(R.string.Configuras_host_wireless_alarm)+" "+t);
			}else if(cd.getId()==30){
				cmd.setName(getString(R.string.Configuras_host_pepper_spray)+" "+t);
			}else{
				cmd.setName(cd.getCmdtitle()+" "+t);
			}
			cmd.setTitle(cmd.getName());
			cd1.setCmddata(cmd);
			data.add(cd1);
		}			
		// A device matches only when its type number equals this row's function code and its
		// device id equals the slot number.
		for(int i = 0 ;i< deviceData.size(); i++){
			Device d = deviceData.get(i);
			if(d.getTypeno().equals(cd.getCmddata().getFuncationCode())){
				for(int j = 0;j<data.size();j++){
					ConfigData c = data.get(j);
					if(d.getDeviceid().equals(c.getCmddata().getCommondno())){
						// data becomes the sensor code followed by the device type. name becomes
						// the title in string2Unicode's four-hex-digits-per-character form.
						data.get(j).getCmddata().setData(d.getSensorcode()+d.getType());
						data.get(j).getCmddata().setName(string2Unicode(d.getTitle()));
						// Type "016" devices carry their own luishou value when it is present; all
						// others get "0".
						if(d.getTypeno().equals("016") && d.getLuishou()!=null){
							data.get(j).getCmddata().setBool(d.getLuishou());
						}else{
							data.get(j).getCmddata().setBool("0");//不是遥控就是0
						}
						data.get(j).getCmddata().setTitle(d.getTitle());
						data.get(j).getCmddata().setCommondno(d.getDeviceid());
						data.get(j).getCmddata().setFuncationCode(d.getTypeno());
					}
				}
			}
		}
		// Only commands with a non-null name are serialized into the status.
		List<CmdData> cds = new ArrayList<>();
		for(int i=0;i<data.size();i++){
			ConfigData c = data.get(i);
			if(c.getCmddata().getName()!=null)
				cds.add(c.getCmddata());
		}
		String s = new Gson().toJson(cds);
		cd.setStatus(s);
	}

	/**
	 * Prepends alexin until the string reaches len, so padLeft("7", 3, "0") gives "007". An input
	 * already at least len long comes back unchanged.
	 */
	private String padLeft(String oriStr, int len, String alexin) {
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
	 * 中文转unicode
	 * 
	 * @param string
	 * @return
	 */
	public String string2Unicode(String string) {
		// Each char becomes its hex code padded to four digits and uppercased, so "Aé" gives
		// "004100E9". A Java char never exceeds FFFF, so every char takes exactly four digits.
		StringBuffer unicode = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			String unicodeStr = padLeft(Integer.toHexString(c) , 4 ,"0");
			unicode.append(unicodeStr);
		}
		return unicode.toString().toUpperCase();
	}
	
	
	/**
	 * 下一层梯次
	 * 当点击了一个configdata取出来 其parentid为下一层取值时条件
	 * */
	private Config getNextLev(int id) {
		// Re-reads the saved file and keeps the items whose parentid equals the tapped id, titling
		// each one through dataTools.
		List<ConfigData> cds = new ArrayList<ConfigData>();
		Config config = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
		List<ConfigData> local = config.getConfig();
		if (local != null && local.size() > 0) {
			for (ConfigData cd : local) {
				if (cd.getParentid()==id) {
					dataTools.setTitle(cd);
					cds.add(cd);
				}
			}
		}
		config.setConfig(cds);
		return config;
	}

	/**
	 * 获取网络回调信息
	 */
	@Override
	public void response(int code, String body, int flag) {
		// Any non-200 status posts message 21, whatever the flag. The flags below are tested one
		// after another, and each parses its own reply type.
		if(code == 200){
		if(flag == 15){//更新用户信息 		
			Type type = new TypeToken<Result>(){}.getType();
			Result rev = new Gson().fromJson(body, type);
			// Flag 15 stores the numeric result under "tag" and commits it at once.
			editor.putInt("tag", rev.getResult());
			editor.commit();
		}if(flag == 19){
			Type type = new TypeToken<SynchroRev>(){}.getType();
			SynchroRev rev = new Gson().fromJson(body, type);
			String bod = "";
			// bod starts as an empty string, so a missing inner data field takes the same path as
			// an empty one.
			if(rev!=null&&rev.getData()!=null&&rev.getData().getData()!=null){
				bod = rev.getData().getData();
			}
			// Only a reply with result 1 and a data object is acted on; anything else is ignored
			// silently.
			if(rev!=null&&rev.getResult()==1&&rev.getData()!=null){//data为null有异常
				// Nothing is stored in the cloud yet. The local file is saved and uploaded, then
				// the download is repeated so a later reply carries the uploaded body.
				if(bod.equals("")||bod.equals("null")){
					new Thread() {
						public void run() {
							dataTools.saveConfig();
							UploadConfig();
							ConnetionTools con = ConnetionTools.instean(ConfigActivity.this);
							con.setListener(ConfigActivity.this);
							con.download(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config");
						}
					}.start();
				}else{									
					try {
						// The cloud body is written in UTF-8 to config.json, then moved over
						// UserConfigs.json. An existing UserConfigs.json is deleted first, and the
						// helper is then re-initialized on the new file.
						File f = new File("sdcard/ZkSmart/file/config.json");
						if(!f.exists()){
							f.createNewFile();
						}
						FileOutputStream out = new FileOutputStream(f, true);
						out.write(bod.getBytes("utf-8"));//云端数据或者本地缓存数据
						out.close();
						File jsonfile = new File("sdcard/ZkSmart/file/UserConfigs.json");
                        if(!jsonfile.exists()){
							f.renameTo(jsonfile);									               
                        }else{          
							jsonfile.delete();
							f.renameTo(jsonfile);
							ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json");
                        }
                        // Only the top level runs Synchronize. It reads deviceData and sgs, so it
                        // works with whatever flag 14 and flag 7 replies have arrived by then.
                        if(isFirst){
                        	new Thread(Synchronize).start();
                        }
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}				
			}
		}if(flag == 14){
			Type type = new TypeToken<DeviceList>(){}.getType();
			DeviceList deviceList = new Gson().fromJson(body, type);
			if(deviceList!=null&&deviceList.getResult()==1){
				// Devices are appended rather than replaced, so every successful flag 14 reply
				// adds to the list.
				for(Device d : deviceList.getData()){
					deviceData.add(d);
				}			
			}			
		}if(flag == 7){
			Type type = new TypeToken<SingleGwstatusRev>(){}.getType();
			SingleGwstatusRev sgr = new Gson().fromJson(body, type);
			// Any result other than 1 keeps the previous sgs and shows the session toast.
			if(sgr.getResult()==1){
				sgs = sgr.getData();
			}else{
				RemainTools.showToast(ConfigActivity.this,getString(R.string.Toast_Session_Invalidation), Toast.LENGTH_SHORT);
			}
		}
		
		}else{
			handler.sendEmptyMessage(21);	
		} 
	}
	
	/**
	 * Runs on a worker thread. It adjusts the saved items using device, language, spray and timing
	 * data, then appends template rows for ids the file lacks. Finally it writes the file, uploads
	 * it and posts message 2.
	 */
	private Runnable Synchronize = new Runnable() {
		public void run() {
			List<ConfigData> mcd = new ArrayList<ConfigData>();
			DBManager dbManager = new DBManager(ConfigActivity.this);
			// The language is read once. Only a two-character value whose second character is a
			// digit selects a default language row.
			String language = dbManager.getLanguage(nGwid);//获取选中的语言选项
			Config config = ConfigAnalyze.init(ConfigActivity.this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
			if (config != null&&config.getConfig()!=null) {
				// If the file yields no list, local keeps the list from the previous run.
				local = config.getConfig();
			}
			if (local != null && local.size() > 0) {
				boolean control = false;
				boolean alarm = false;
				boolean Italian = false;
				boolean low_power = false;
				boolean door_not_close = false;
				boolean delay_time = false;
				boolean wireless_spray = false;
				int network = 0;// 0：默认没有 1:有网络设置 2：有gprs或wifi或智能网络
				for (ConfigData cd : local) {
					// A type 8 row has its status emptied, then rebuilt only if some device's type
					// number matches. A match means typeno equals id minus 7 (id 21 pairs with
					// 14), or one of the pairs 36/28, 35/29, 39/30.
					if(deviceData!=null && cd.getType().equals("8")){
						if(cd.getId()==28){
							cd.setValue("001,024");
						}
						cd.setStatus("");
						for(int i = 0;i< deviceData.size(); i++){
							if(Integer.valueOf(deviceData.get(i).getTypeno())==(cd.getId()-7) 
									|| (Integer.valueOf(deviceData.get(i).getTypeno())==36&&cd.getId()==28)
									|| (Integer.valueOf(deviceData.get(i).getTypeno())==35&&cd.getId()==29)
									|| (Integer.valueOf(deviceData.get(i).getTypeno())==39&&cd.getId()==30)){
								SynchronizeWireless(cd);
								break;
							}							
						}
					}else if(cd.getParentid()==1&&language!=null&&!language.equals("")&&language.length()==2&&Character.isDigit(language.charAt(1))){
						//根据已选择的语言，初始化选项默认值
						cd.setStatus(null);
						// A language row (parent 1) has its status cleared first, then set to 1
						// only when its id fits the stored language: "03" marks id 14 and "07"
						// marks id 18.
						switch (Integer.valueOf(language)) {
						case 1:
							if(cd.getId()==11)
							cd.setStatus("1");
							break;
						case 2:
							if(cd.getId()==12)
							cd.setStatus("1");
							break;
						case 3:
							if(cd.getId()==14)
							cd.setStatus("1");
							break;
						case 4:
							if(cd.getId()==15)
							cd.setStatus("1");
							break;
						case 5:
							if(cd.getId()==16)
							cd.setStatus("1");
							break;
						case 6:
							if(cd.getId()==17)
							cd.setStatus("1");
							break;
						case 7:
							if(cd.getId()==18)
							cd.setStatus("1");
							break;
						default:
							break;
						}
					}else if(cd.getId()==48){
						/**
						 * 初始化气压喷射，定时布防、撤防
						 * */
						GWStatus gwStatus = dbManager.getGWStatus("spray"+nGwid);
						// A spray state recorded by save within the last 20 seconds wins.
						// Otherwise the gateway's ejector value is used if known, and with neither
						// the data is left as read.
						if(gwStatus!=null&&gwStatus.getTime()!=null&&gettime(gwStatus.getTime())<=20){
							if(gwStatus.getStatus().equals("spray_open")){
							cd.getCmddata().setData("1");
							}else if(gwStatus.getStatus().equals("spray_close")){
							cd.getCmddata().setData("0");	
							}
						}else{
							if(sgs!=null&&sgs.getEjector()!=null){
								if(sgs.getEjector().equals("1")){
									cd.getCmddata().setData("1");
								}else{
									cd.getCmddata().setData("0");
								}
							}
						}									
					}else if(cd.getId()>=53&&cd.getId()<=55){
						// Saved timing JSON is copied into the database one row per slot, reading
						// the first three entries of the list.
						if(cd.getStatus()!=null&&!"".equals(cd.getStatus())){
						Type type = new TypeToken<List<TimeInfo>>(){}.getType();
						List<TimeInfo> infos = new Gson().fromJson(cd.getStatus(), type);
						for(int i =0;i<3;i++){
							if(cd.getId()==53){
								saveTiming(nGwid+"_arm_"+String.valueOf(i+1),infos.get(i).getHasSet(),infos.get(i).getHour()+infos.get(i).getMin());
							}else if(cd.getId()==54){
								saveTiming(nGwid+"_disarm_"+String.valueOf(i+1),infos.get(i).getHasSet(),infos.get(i).getHour()+infos.get(i).getMin());
							}else{
								saveTiming(nGwid+"_homearm_"+String.valueOf(i+1),infos.get(i).getHasSet(),infos.get(i).getHour()+infos.get(i).getMin());
							}
						}
						}else{
							// Without saved timing, each of the three slots is written as unset
							// with time "9999".
							for(int i =0;i<3;i++){
								if(cd.getId()==53){
									saveTiming(nGwid+"_arm_"+String.valueOf(i+1),"0","9999");
								}else if(cd.getId()==54){
									saveTiming(nGwid+"_disarm_"+String.valueOf(i+1),"0","9999");
								}else{
									saveTiming(nGwid+"_homearm_"+String.valueOf(i+1),"0","9999");
								}
							}
						}
					}
					//旧的范围值改为001,030
					if(cd.getId()==24&&"001,008".equals(cd.getValue())){
						cd.setValue("001,030");
					}
					// Every item is kept. The checks below note which ids were seen, so that
					// missing rows can be appended.
					mcd.add(cd);
					if (cd.getId() == 28) {
						control = true;// 智能控制
					} else if (cd.getId() == 29) {
						alarm = true;// 无线报警
					} else if (cd.getId() == 18) {
						Italian = true;
					} else if (cd.getId() == 50) {
						low_power = true;
					} else if (cd.getId() == 51) {
						door_not_close = true;
					} else if (cd.getId() == 44) {
						delay_time = true;
					} else if (cd.getId() == 39) {
						// Id 39 with command data counts as 1 and is rebuilt as a submenu below.
						// Without command data it counts as 2, and no network rows are added.
						if (cd.getCmddata()!=null) {
							network = 1;// 有网络设置
						}else{
							network = 2;
						}
					}else if(cd.getId()==30){
						wireless_spray =true;
					}
				}
				// Missing rows are built from JSON templates whose titles come from string
				// resources, and they are appended after the existing items.
				if (!control) {// 网关终端没有返回
					String body = "{\n" +
							"        \"type\": \"8\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.HomesDetailActivity_intelligent_control)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"036\",\"commondno\":null,\"type\":null,\"bool\":null,\"data\":null,\"name\":null}," +
							"\n        \"parentid\": 2,\n" +
							"        \"id\":28,\n" +
							"        \"value\":\"001,024\",\n" +
							"        \"status\":\"\"\n" +
							"      }";
					mcd.add(getConfigData(body));		
				}
				if (!alarm) {
					String body = "{\n" +
							"        \"type\": \"8\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.Configuras_host_wireless_alarm)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"035\",\"commondno\":null,\"type\":null,\"bool\":null,\"data\":null,\"name\":null}," +
							"\n        \"parentid\": 2,\n" +
							"        \"id\":29,\n" +
							"        \"value\":\"001,004\",\n" +
							"        \"status\":\"\"\n" +
							"      }";
					mcd.add(getConfigData(body));
				}
				// Id 18 is built directly rather than from JSON, and it is marked only when the
				// stored language is "07".
				if (!Italian) {
					ConfigData configData = new ConfigData();
					configData.setType("4");
					configData.setCmdtitle(getString(R.string.Configuras_host_italiano));
					CmdData cmdData = new CmdData();
					cmdData.setFuncationCode("013");
					cmdData.setData("7");
					configData.setCmddata(cmdData);
					configData.setParentid(1);
					configData.setId(18);
					if(language!=null&&language.equals("07")){
						configData.setStatus("1");
					}else{
						configData.setStatus("");
					}
					mcd.add(configData);
				}
				if(!low_power){
					String body = "{\n" +
							"        \"type\": \"3\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.Configuras_host_low_power)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"22\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null}," +
							"\n        \"parentid\": 3,\n" +
							"        \"id\":50,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"\"\n" +
							"      }";
					mcd.add(getConfigData(body));
				}
				if(!door_not_close){
					String body = "{\n" +
							"        \"type\": \"3\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.Configuras_host_door_not_close)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"23\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null}," +
							"\n        \"parentid\": 3,\n" +
							"        \"id\":51,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"\"\n" +
							"      }";
					mcd.add(getConfigData(body));
				}
				if(!delay_time){
					String body = "{\n" +
							"        \"type\": \"5\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.Configuras_host_reminder_delay_time)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"24\",\"type\":null,\"bool\":null,\"data\":\"10\",\"name\":null}," +
							"\n        \"parentid\": 3,\n" +
							"        \"id\":44,\n" +
							"        \"value\":\"01,99\",\n" +
							"        \"status\":\"\"\n" +
							"      }";
					mcd.add(getConfigData(body));
				}
				if(network!=2){// 没有完整的网络设置时补上
					String body = "{\n" +
							"        \"type\": \"1\",\n" +
							"        \"cmdtitle\": \""+ getString(R.string.Configuras_host_network_setting) +"\",\n" +
							"        \"cmddata\":null," +
							"\n        \"parentid\": 3,\n" +
							"        \"id\":39,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"\"\n" +
							"      }";
					String body0 = "{\n" +
							"        \"type\": \"4\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.Configuras_host_network_close)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"0\",\"name\":null}," +
							"\n        \"parentid\": 39,\n" +
							"        \"id\":391,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"\"\n" +
							"      }";
					String body1 = "{\n" +
							"        \"type\": \"4\",\n" +
							"        \"cmdtitle\": \"GPRS\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null}," +
							"\n        \"parentid\": 39,\n" +
							"        \"id\":392,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"\"\n" +
							"      }";
					String body2 = "{\n" +
							"        \"type\": \"4\",\n" +
							"        \"cmdtitle\": \"WIFI\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"2\",\"name\":null}," +
							"\n        \"parentid\": 39,\n" +
							"        \"id\":393,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"1\"\n" +
							"      }";
					String body3 = "{\n" +
							"        \"type\": \"4\",\n" +
							"        \"cmdtitle\": \""+getString(R.string.Configuras_host_network_smart)+"\",\n" +
							"        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"3\",\"name\":null}," +
							"\n        \"parentid\": 39,\n" +
							"        \"id\":394,\n" +
							"        \"value\":null,\n" +
							"        \"status\":\"\"\n" +
							"      }";					
					// With no id 39 at all, the submenu and children 392 to 394 are appended. With
					// an id 39 that carries command data, that row becomes a type 1 submenu and
					// the same three children are appended.
					if(network == 0){//在没有网络设置和无线参数时补上
					mcd.add(getConfigData(body));
					mcd.add(getConfigData(body1));
					mcd.add(getConfigData(body2));
					mcd.add(getConfigData(body3));
					}else if(network == 1){//有网络设置
						for(ConfigData cd : mcd){
							if(cd.getId()==39){
								cd.setType("1");
								cd.setCmdtitle(getString(R.string.Configuras_host_network_setting));
								cd.setCmddata(null);
							}
						}
						mcd.add(getConfigData(body1));
						mcd.add(getConfigData(body2));
						mcd.add(getConfigData(body3));
					}
				}
				if(!wireless_spray){
					String body = "{\n" +
							"      \"type\": \"8\",\n" +
							"      \"cmdtitle\": \""+getString(R.string.Configuras_host_wireless_pepper_spray)+"\",\n" +
							"      \"cmddata\": {\n" +
							"        \"funcationCode\": \"039\",\n" +
							"        \"commondno\": null,\n" +
							"        \"type\": null,\n" +
							"        \"bool\": null,\n" +
							"        \"data\": null,\n" +
							"        \"name\": null\n" +
							"      },\n" +
							"      \"parentid\": 2,\n" +
							"      \"id\": 30,\n" +
							"      \"value\": \"001,004\",\n" +
							"      \"status\": \"\"\n" +
							"    }";
					mcd.add(getConfigData(body));
				}
			}
			if(config!=null)
			config.setConfig(mcd);
			// 保存所有更新的信息至本地缓存 同时显示当前完整信息
			try {
				// file
				File file = new File("sdcard/ZkSmart/file/UserConfigs.json");
				FileOutputStream os = new FileOutputStream(file);
				// 将数据转化json保存到本地
				byte[] bBytes = new Gson().toJson(config).getBytes();
				os.write(bBytes);
				os.close();
			} catch (Exception e) {
				Log.i("a", "error");
			}
			// Message 2 closes the loading dialog started in onCreate for the top level.
			UploadConfig();
			handler.sendEmptyMessage(2);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to the analytics agent; onPause ends that report.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Always true here, so every return to this activity reloads the list from the saved file.
	 */
	private boolean isRefresh = true;
	/**
	 * Command window in milliseconds, handed to the runnables for language changes and the reset.
	 */
	final int refreshTime = 60000;//默认60s
	
	@Override
	protected void onRestart() {
		if(isRefresh){
			loading();//重启刷新
		}
		super.onRestart();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed() {
		// The loading dialog is dismissed before leaving so it does not outlive the activity.
		dialog.setCanceledOnTouchOutside(true);
		dialog.dismiss();
		super.onBackPressed();
	}

}
