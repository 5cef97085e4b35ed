/*
 * Collects a gateway phone number and password, then lets the user continue in one of three ways.
 * Two buttons open the first-SMS screen or the APN screen, passing both values as extras. The
 * third sends an SMS to the gateway directly from here and shows a loading dialog while it is
 * sent. Every action first checks that both fields are non-empty.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.fractalia.utils.SendSms;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

/**
 * GPRS短信配置
 */
public class GprsSettingsActivity extends Activity implements View.OnClickListener {
    private Titlebar titlebar;
    private EditText gwNumber;
    private EditText gwPassword;
    private Button btnFirstSms;
    private Button btnApn;
    private Button btnGprs;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Zksmart smart = (Zksmart) getApplication();
        smart.addActivitys(GprsSettingsActivity.this);
        setContentView(R.layout.activity_gprs_settings);
        dialog = new LoadingDialog(GprsSettingsActivity.this);
        initView();
    }

    private void initView() {
        titlebar = (Titlebar) findViewById(R.id.settings_title);
        titlebar.setTitle(getString(R.string.GprsSettingsActivity_sms_settings));
        // Closing from the title bar just finishes this screen.
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                finish();
            }
        });

        gwNumber = (EditText) findViewById(R.id.gwNumber);
        gwPassword = (EditText) findViewById(R.id.gwPassword);
        btnFirstSms = (Button) findViewById(R.id.btnFirstSms);
        btnApn = (Button) findViewById(R.id.btnApn);
        btnGprs = (Button) findViewById(R.id.btnGprs);

        btnFirstSms.setOnClickListener(this);
        btnApn.setOnClickListener(this);
        btnGprs.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both checks run before the switch, so all three buttons require a number and a password.
        // The text is not trimmed, so input made only of spaces passes.
        if(gwNumber.getText().toString().equals("")){
            Toast.makeText(GprsSettingsActivity.this,R.string.SetFirstSmsActivity_gw_number_not_null,Toast.LENGTH_SHORT).show();
            return;
        }
        if(gwPassword.getText().toString().equals("")){
            Toast.makeText(GprsSettingsActivity.this,R.string.SetFirstSmsActivity_gw_password_not_null,Toast.LENGTH_SHORT).show();
            return;
        }

        switch (view.getId()) {
            case R.id.btnFirstSms:
                // SetFirstSmsActivity and SetApnActivity each receive the raw text under the
                // "gw_number" and "gw_password" keys.
                Intent btnFirstSmsIntent = new Intent(GprsSettingsActivity.this, SetFirstSmsActivity.class);
                btnFirstSmsIntent.putExtra("gw_number", gwNumber.getText().toString());
                btnFirstSmsIntent.putExtra("gw_password", gwPassword.getText().toString());
                startActivity(btnFirstSmsIntent);
                break;
            case R.id.btnApn:
                Intent btnApnIntent = new Intent(GprsSettingsActivity.this, SetApnActivity.class);
                btnApnIntent.putExtra("gw_number", gwNumber.getText().toString());
                btnApnIntent.putExtra("gw_password", gwPassword.getText().toString());
                startActivity(btnApnIntent);
                break;
            case R.id.btnGprs:
                // The loading dialog is shown first and then handed to SendSms along with this
                // activity.
                dialog.setHint(getString(R.string.oen_gprs_netwrok) + "...");
                dialog.startLoading();
                // The SMS body is the password followed by "APN", so password "1234" becomes
                // "1234APN". It is sent to the number typed in gwNumber.
                String openPswMsg = gwPassword.getText().toString() + "APN";
                SendSms sendSms = new SendSms(GprsSettingsActivity.this, dialog);
                sendSms.sendSMS(gwNumber.getText().toString(), openPswMsg);
                break;
            default:
                break;
        }
    }
}
