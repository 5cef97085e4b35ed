/*
 * Splash screen that pages through two views with a circle indicator while it logs in over the
 * network using the device MAC address. The login reply arrives in response, which keeps the
 * session id in sid and in the application's shared values, and network failures become a toast
 * through the handler. The welcome button on the last page reads sid and the isfirst flag to pick
 * the next screen, so what a tap does depends on whether the login reply has already arrived.
 */
package com.elvavik.fractalia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.adapter.SplashAdapter;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.LoginRev;
import com.elvavik.fractalia.utils.MACTools;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ADActivity extends FragmentActivity  implements HttpResponseListener{

	private Button btn;
	private String sid;
	/**
	 * Created on the UI thread during construction, so messages posted from response are handled
	 * there; only code 21, the network-error toast, shows anything.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 21:
				// 网络错误
				Toast.makeText(ADActivity.this, getString(R.string.RouteProvingActivity_network_error), Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		initView();
	}
	
	private void initView(){
		// The listener is set before the login starts, so the reply reaches response, where code 2
		// is parsed as a login result.
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.login(MACTools.getMacAddress(this), this);
		View v = new View(this);
		v.setBackgroundResource(R.drawable.app_splash_01);
		View v2 = new View(this);
		v2.setBackgroundResource(R.drawable.app_splash_02);
		// Last pager page; it holds the welcome button, so the button is reached only after
		// swiping past the first image.
		View v3 = getLayoutInflater().inflate(R.layout.splash_pager, null);
		btn = (Button) v3.findViewById(R.id.btn_wel);
		btn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 	
						// No session and no isfirst flag means a first launch, which goes to
						// identity selection; with no session but the flag already set, neither
						// branch runs and the splash stays open.
						if(sid==null&&Zksmart.zksmart.getShareVlues("isfirst")==null){
							Intent intent = new Intent(ADActivity.this,SelectIdentityActivity.class);
							startActivity(intent);
							finish();
						}else if(sid!=null){
							Intent intent = new Intent(ADActivity.this,ActivityDevices.class);
							startActivity(intent);
							finish();
						}
						// Set after either branch, so any later tap without a session skips
						// identity selection.
						Zksmart.zksmart.editShare("isfirst","1");
					}
				});
		// Two pages in order: the first splash image, then the welcome page.
		List<View> views = new ArrayList<View>();
		views.add(v);
		views.add(v3);
		SplashAdapter sa = new SplashAdapter(views);
		ViewPager vp = (ViewPager) findViewById(R.id.s_pager);
		vp.setAdapter(sa);
		CirclePageIndicator cpi = (CirclePageIndicator) findViewById(R.id.s_indicator);
		cpi.setViewPager(vp);
		cpi.setCurrentItem(0);
	}
				 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ad, menu);
		return true;
	}

	/**
	 * Network callback: result 200 means cmd_result holds a JSON reply; any other result posts
	 * code 21 for the network-error toast.
	 */
	public void response(int result, String cmd_result, int code) {
		if (result==200) {
			Log.i("result", cmd_result);
			switch (code) {
			case 2:
				Type type = new TypeToken<LoginRev>(){}.getType();
				Gson g = new Gson();
				LoginRev login = g.fromJson(cmd_result, type);
				// Result 1 is a successful login; the sid is stored in shared values and also kept
				// locally for the welcome button.
				if(login.getResult()==1){
					Zksmart.zksmart.editShare("SID", login.getData().getSid());
					
					sid = login.getData().getSid();
					if(Zksmart.zksmart.getShareVlues("gwflag")!=null){
						handler.sendEmptyMessage(1);						
					}
				}else {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = login.getError();
					handler.sendMessage(msg);
					
				}
				break;

			default:
				break;
			}
		}else {
			handler.sendEmptyMessage(21);
		}
	}
	
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; the onResume and onPause calls have to stay paired.
		MobclickAgent.onResume(this);
		
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
