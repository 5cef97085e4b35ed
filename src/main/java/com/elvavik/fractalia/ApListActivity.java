/*
 * Lists the Wi-Fi access points a module can join, and hands the chosen one, with a typed
 * password, to GatewayProvingActivity. The isNew extra picks the source. For a new module, a scan
 * command goes over TCP and the module's text reply is parsed. Otherwise the phone's own scan
 * results are read. Both paths fill mdata and then send handler message 0, which copies mdata into
 * data, the list the adapter shows, on the main thread; messages 1 and 2 end loading with a
 * Wi-Fi-off or a timeout toast.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvavik.fractalia.adapter.ApListAdapter;
import com.elvavik.fractalia.entity.Ap;
import com.elvavik.fractalia.utils.TcpPacket;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.NormalInputDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ApListActivity extends Activity {
	private ListView ap_list;
	private ApListAdapter adapter;
	/**
	 * Bound to the adapter and changed only in handler case 0, right before notifyDataSetChanged.
	 */
	private List<Ap> data;
	/**
	 * Staging list filled by getOldData or Jiexi; its entries reach the screen only when handler
	 * case 0 copies them into data.
	 */
	private List<Ap> mdata;
	private NormalInputDialog normalInputDialog;
	private WifiManager manager;
	private LoadingDialog dialog;
	private String ip_address;
	private String mac_address;
	/**
	 * Read from the intent and passed on unchanged to GatewayProvingActivity, like ip_address,
	 * mac_address and flag.
	 */
	private int ssid_saved;
	private String result;
	private Socket socket;
	/**
	 * Chooses the data source and the scale getLevel uses, and keeps the refresh button visible
	 * when true.
	 */
	private boolean isNew = false;
	private ImageView refresh;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(ApListActivity.this);
		setContentView(R.layout.activity_ap_list);
		manager = (WifiManager) getSystemService(Activity.WIFI_SERVICE);
		// Requests a system scan; only the old-module path reads scan results, three seconds later
		// in getOldData.
		manager.startScan();
		// The other extras are read only when an ip is given; without one, isNew stays false and
		// the phone scan path runs.
		if(getIntent().getExtras().getString("ip")!=null){
			ip_address = getIntent().getExtras().getString("ip");
			mac_address = getIntent().getExtras().getString("mac");
			ssid_saved = getIntent().getIntExtra("ssid_saved", 0);
			flag = getIntent().getExtras().getString("flag");
			isNew = getIntent().getBooleanExtra("isNew",false);//判断是否是新添加的模块
		}
		dialog = new LoadingDialog(this);
		data = new ArrayList<Ap>();
		mdata = new ArrayList<Ap>();
		ap_list = (ListView) findViewById(R.id.ap_list);
		refresh = (ImageView) findViewById(R.id.refresh);
		if(!isNew){
			refresh.setVisibility(ImageView.GONE);//如果不是新添加模块，隐藏刷新按钮
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNewData();
			}
		});
		adapter = new ApListAdapter(ApListActivity.this, data);
		ap_list.setAdapter(adapter);
		ap_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				normalInputDialog=new NormalInputDialog(ApListActivity.this);
				final EditText editText = normalInputDialog.getEditText();
				normalInputDialog.setHint(ApListActivity.this.getString(R.string.ApListActivity_input_pw_1)+data.get(position).getSsid()+ApListActivity.this.getString(R.string.ApListActivity_input_pw_2));
				normalInputDialog.setCanceledOnTouchOutside(false);
				normalInputDialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an empty field is refused, and the dialog stays open; any other
						// text, even spaces, is accepted.
						if(editText.getText().toString().equals("")){
							Toast.makeText(ApListActivity.this, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
						}else{
							// Sends the chosen SSID and password together with the ip, mac,
							// ssid_saved and flag values read in onCreate; the dialog closes after
							// the next activity is started.
							Intent intent = new Intent(ApListActivity.this,GatewayProvingActivity.class);
							intent.putExtra("ssid", data.get(position).getSsid());
							intent.putExtra("password", editText.getText().toString());
							intent.putExtra("ssid_saved", ssid_saved);
							intent.putExtra("ip", ip_address);
							intent.putExtra("mac", mac_address);
							intent.putExtra("flag", flag);
							startActivity(intent);
							normalInputDialog.dismiss();
						}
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
		});
		
		/*
		 * 判断是旧模块还是新增模块
		 */
		if(isNew){
			//新增的模块，发送指令获取模块附近AP
			handler.postDelayed(runGetNewData,500);//需要延迟下
		}else{
			//旧模块，延时3000毫秒后读取本机扫描结果
			dialog.startLoading();
			// The scan requested above runs during this wait; getOldData then reads whatever
			// results the system holds, on the main thread.
			handler.postDelayed(getOldData,3000);
		}
	}
	
	/**
	 * 发送指令获取模块附近的AP
	 */
	private void getNewData(){
		//弹出载入框
		dialog.startLoading();
		//扫描指令转换为byte数组
		byte[] datas = new TcpPacket(ApListActivity.this,mac_address,"203.0.113.10").getHexScanBytes().toByteArray();
		// Socket work runs off the main thread; Jiexi fills mdata from this thread, and the screen
		// changes only through handler messages.
		new Thread(){
			public void run() {
				try {
					//建立socket对象，发送指令
					socket = new Socket(ip_address,25000);
					// Each blocking read may wait 15 seconds; on expiry a SocketTimeoutException,
					// being an IOException, reaches the second catch, and message 2 shows the
					// timeout toast.
					socket.setSoTimeout(15000);
					OutputStream os = socket.getOutputStream();
					
					os.write(datas);
					//接收返回文本信息，并解析
					InputStream is = socket.getInputStream();
					// The module closes the connection after its reply, which may come in
					// several segments: read it all.
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int n;
					while ((n = is.read(buffer)) != -1) {
						reply.write(buffer, 0, n);
					}
					// Uses the default charset; NUL bytes come through as NUL characters, which
					// Jiexi splits on.
					result = reply.toString();
					Jiexi(result);//解析收到的文本信息
					
					os.close();
					is.close();
					socket.close();
					socket = null;
				} catch (UnknownHostException e) {
					try {
						if(socket != null){
							socket.close();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if(socket != null){
							socket.close();
							socket = null;
						}
						handler.sendEmptyMessage(2);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	Runnable getOldData = new Runnable() {
		
		@Override
		public void run() {
			// A null or empty list is reported as message 1, the Wi-Fi-off toast.
			List<ScanResult> scanResults = manager.getScanResults();
			if(scanResults!=null && scanResults.size()>0){
				mdata.clear();
				for(int i = 0; i<scanResults.size(); i++){
					Ap ap = null;
					// Entries named alarm-system are left out here and in Jiexi, and leave no gap
					// in mdata.
					if(!scanResults.get(i).SSID.equals("alarm-system")){
						ap = new Ap();
						ap.setSsid(scanResults.get(i).SSID);
						// Capabilities containing "WPA" or "WEP" are shown as locked; everything
						// else is shown as open.
						if(scanResults.get(i).capabilities.contains("WPA") || scanResults.get(i).capabilities.contains("WEP")){
							ap.setSecurity("lock");
						}else{
							ap.setSecurity("open");
						}
						// ScanResult.level is a negative dBm value, so abs turns -65 into 65,
						// which the old scale in getLevel maps to 3.
						ap.setIndicator(getLevel(Math.abs(scanResults.get(i).level)));
						mdata.add(ap);
					}
				}
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	Runnable runGetNewData = new Runnable() {
		
		@Override
		public void run() {
			getNewData();
		}
	};
	
	/**
	 * 
	 * @param： old    >80  : 1
	 * 				  71-80: 2
	 * 				  61-70: 3
	 * 				  51-60: 4
	 * 				  <=50 : 5
	 * 				    
	 * 			new      0-19: 1
	 * 				 20-39: 2
	 * 				 40-59: 3
	 * 				 60-79: 4
	 * 				 其他  : 5
	 * 
	 * @param level
	 * @return
	 */
	private int getLevel(int level) {
		// Maps a number to an indicator from 1 to 5. With isNew, higher values give higher
		// indicators: 45 falls in 40-59 and gives 3, and anything outside 0-79, negatives
		// included, gives 5. Otherwise higher values give lower indicators: 85 gives 1, 55 gives
		// 4, and 50 or less gives 5.
		int result = 1;
		if(isNew){
			if(level >= 0 && level < 20){
				result = 1;
			}else if(level >=20 && level < 40){
				result = 2;
			}else if(level >=40 && level < 60){
				result = 3;
			}else if(level >=60 && level < 80){
				result = 4;
			}else{
				result = 5;
			}
		}else{
			if(level>80){
				result = 1;
			}else if(level>70){
				result = 2;
			}else if(level>60){
				result = 3;
			}else if(level>50){
				result = 4;
			}else{
				result = 5;
			}
		}
		return result;
	}
	
	/**
	 * 解析接收到的文本信息
	 * @param result
	 */
	private void Jiexi(String result) {
		// Each NUL-separated segment of the reply is handled as one line.
		String[] split=result.split(new String(new byte[]{0x00}));
		int line = 0;
		for(int i = 0; i<split.length; i++){
			// The last segment holding the header wins; if none holds it, line stays 0 and rows
			// are read from the second segment on.
			if(split[i].contains("Ch,SSID,BSSID,Security,Indicator")){
				line = i;
			}
		}
		if(line >= 0){
			mdata.clear();
			for(int i=(line+1);i<split.length;i++){
				char[] bytes = split[i].toCharArray();
				int j=0;
				for(int k=0;k<bytes.length;k++){
					if(bytes[k] == ',')
						j++;
				}
				// Only rows with exactly four commas, five fields, are used, so an SSID containing
				// a comma drops its row. The row 6,AP1,x,OPEN/NONE,45 becomes open network AP1
				// with indicator 3.
				if(j == 4){
					String[] strings = split[i].split(",");//返回结果:无线通道，SSID,无线网卡的MAC信息,安全实现方式,当前信号强度
					if(!strings[1].equals("alarm-system")){
						Ap ap = new Ap();
						ap.setSsid(strings[1]);
						// Any security text other than exactly OPEN/NONE is shown as locked.
						if(strings[3].equals("OPEN/NONE")){
							ap.setSecurity("open");
						}else{
							ap.setSecurity("lock");
						}
						ap.setIndicator(getLevel(Integer.valueOf(strings[4])));
						mdata.add(ap);
					}
				}
			}
		}
		// Sent even when no rows matched, so loading ends and the list is shown empty.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 处理UI更新
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取数据成功
				dialog.stopLoading();
				data.clear();
				data.addAll(mdata);
				adapter.notifyDataSetChanged();
				break;
			case 1://wifi 未开启
				dialog.stopLoading();
				Toast.makeText(ApListActivity.this, R.string.ApListActivity_wifi_off, Toast.LENGTH_LONG).show();
				break;
				
			case 2: //网络超时
				dialog.stopLoading();
				Toast.makeText(ApListActivity.this, R.string.ApListActivity_wifi_timeout, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
