/*
 * Asks the user to confirm that the phone is on the right Wi-Fi network before setup goes on, and
 * shows the current SSID. The "mode" extra decides where a yes leads: "cable" opens
 * CableProvingActivity and any other case opens RouteProvingActivity. A no opens the system Wi-Fi
 * settings, or the general settings on older releases.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ConnetHintActivity extends Activity implements OnClickListener {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private TextView tv_ssid;
    private Button yes, no;
    /**
     * Stays false when the intent carries no "mode" extra.
     */
    private boolean isCable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Zksmart zksmart = (Zksmart) getApplication();
        zksmart.addActivitys(this);
        setContentView(R.layout.activity_connet_hint);
        if (getIntent() != null) {
            // Only a non-null extra changes the flag, and "cable" must match exactly, case
            // included.
            if (getIntent().getStringExtra("mode") != null) {
                if ("cable".equals(getIntent().getStringExtra("mode"))) {
                    isCable = true;
                } else {
                    isCable = false;
                }
            }
        }

        initView();
    }

    private void initView() {
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        tv_ssid = (TextView) findViewById(R.id.textViewSSID);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than onCreate, so the SSID is read again each time the screen
        // returns, for example after the Wi-Fi settings opened by the no button.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        tv_ssid.setText(getResources().getText(R.string.activity_connect_xml_ssid) + wifiInfo.getSSID());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.connet_hint, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent it = null;
        switch (v.getId()) {
            case R.id.yes:
                // The cable path breaks out early so that a single tap starts only one screen.
                if (isCable) {
                    it = new Intent(this, CableProvingActivity.class);
                    startActivity(it);
                    break;
                }
                it = new Intent(this, RouteProvingActivity.class);
                startActivity(it);
                break;
            case R.id.no:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { // 3.0以上打开WiFi设置界面，否则打开系统设置界面
                    it = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(it);
                } else {
                    // GINGERBREAD_MR1 is API level 10, so level 10 and below get the general
                    // settings screen instead.
                    it = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(it);
                }
                break;
            default:
                break;

        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
