/*
 * Shows the settings screen, a list whose entries come from Configuras.getFirstConfig and are
 * drawn by ConfiguraAdapter under a title bar whose close button ends the activity. The screen
 * also hands itself to the Zksmart application object and reports resume and pause to the
 * analytics agent.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.elvavik.fractalia.adapter.ConfiguraAdapter;
import com.elvavik.fractalia.entity.Configuras;
import com.elvavik.fractalia.entity.SettingConfigure;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ConfigureActivity extends Activity {
    private ListView lv_config;
    private ConfiguraAdapter adapter;
    private Titlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Zksmart zksmart = (Zksmart) getApplication();
        // Hands this activity to the application object through addActivitys, as the other screens
        // here do.
        zksmart.addActivitys(this);
        setContentView(R.layout.activity_configure);
        initView();
    }

    private void initView() {
        titlebar = (Titlebar) findViewById(R.id.wireless_title);
        titlebar.setTitle(getString(R.string.ConfigActivity_settings));
        titlebar.setListener(new ClickListener() {

            @Override
            public void close() {
                ConfigureActivity.this.finish();
            }
        });
        // The entries are read once at creation, so the list shows what getFirstConfig returned at
        // that moment until the screen is created again.
        List<SettingConfigure> list = new Configuras(this).getFirstConfig();
        adapter = new ConfiguraAdapter(this, list);
        lv_config = (ListView) findViewById(R.id.lv_config);
        lv_config.setAdapter(adapter);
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
