/*
 * Walks the user through binding a GPRS gateway. It first asks whether GPRS is already open and
 * offers the SMS settings screen if not. The user gives a 12- or 15-character ID, typed or
 * scanned, and a password. Start sends a password query to the gateway on a worker thread. The
 * shared handler then receives the results on the main thread. If the password matches, it sends a
 * second command after one second. A later reply schedules a time sync, and the user moves on to
 * SetNameActivity. The fields gwMac, configData and runnable are overwritten at each step.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.CheckCamera;
import com.elvavik.fractalia.utils.MACTools;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.LoadingDialog;
import com.zbar.lib.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * GPRS配网
 */
public class GprsProvingActivity extends Activity implements View.OnClickListener {
    private EditText gwIEM;
    private EditText gw_psd;
    private CheckBox display_pwd;
    private Button qr_scan;
    private Button start;
    private Button cancel;

    /**
     * Passed to startActivityForResult and checked again in onActivityResult, so the scanner's
     * result can be told apart from other results.
     */
    private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

    private LoadingDialog loadingDialog;
    /**
     * The 12-character gateway ID taken from gwIEM when Start is pressed; every later command and
     * SetNameActivity use this same value.
     */
    private String gwMac;
    private ConfigData configData;
    /**
     * Points to the most recently started sender; each new command replaces it.
     */
    private SendDataRunnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Zksmart smart = (Zksmart) getApplication();
        smart.addActivitys(this);
        setContentView(R.layout.activity_gprs_proving);
        initView();
        View dialogview = getLayoutInflater().inflate(R.layout.dialog_hint,null);
        TextView textView = (TextView) dialogview.findViewById(R.id.dialog_hint);
        textView.setText(R.string.SelectModeActivity_is_open_gprs);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button has no listener, so it only closes the dialog. The negative button
        // opens GprsSettingsActivity without finishing this screen. Because the dialog cannot be
        // cancelled, the user must pick one of the two.
        builder.setCancelable(false).setView(dialogview).setPositiveButton(R.string.SelectModeActivity_yes,null).setNegativeButton(R.string.SelectModeActivity_no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(GprsProvingActivity.this,GprsSettingsActivity.class);
                startActivity(intent);
            }
        }).create().show();

    }

    private void initView() {
        loadingDialog = new LoadingDialog(GprsProvingActivity.this);
        gwIEM = (EditText) findViewById(R.id.gwIEM);
        gw_psd = (EditText) findViewById(R.id.gw_psd);
        // Masked from the start, which matches the checkbox being unchecked.
        gw_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        display_pwd = (CheckBox) findViewById(R.id.display_pwd);
        qr_scan = (Button) findViewById(R.id.qr_scan);
        start = (Button) findViewById(R.id.start);
        cancel = (Button) findViewById(R.id.cancel);

        start.setOnClickListener(this);
        cancel.setOnClickListener(this);
        qr_scan.setOnClickListener(this);
        display_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //显示密码
                if (display_pwd.isChecked()) {
                    // HideReturnsTransformationMethod shows the characters in plain text.
                    gw_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //隐藏密码
                } else {
                    gw_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //扫描二维码
            case R.id.qr_scan:
                CheckCamera mycamera = new CheckCamera();
                // Checks that the camera can be used before starting the scanner; if not, only a
                // toast is shown.
                if (!mycamera.isCameraCanUse()){
                    Toast.makeText(GprsProvingActivity.this,getString(R.string.NoticeActivity_camera_no_permission),Toast.LENGTH_LONG).show();
                }else {
                    Intent intent1 = new Intent(GprsProvingActivity.this, CaptureActivity.class);
                    startActivityForResult(intent1, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
                }
                break;
            case R.id.start:
                NetworkCheck check = new NetworkCheck(GprsProvingActivity.this);
                if (!check.checkNet(GprsProvingActivity.this)) {
                    Toast.makeText(GprsProvingActivity.this, getString(R.string.RouteProvingActivity_network_error), Toast.LENGTH_LONG).show();
                //长度判断
                } else if (gwIEM.getText().toString().trim().length() != 12 && gwIEM.getText().toString().trim().length() != 15) {
                    Toast.makeText(GprsProvingActivity.this, R.string.GprsProvingActivity_imei_error, Toast.LENGTH_LONG).show();
                } else {
                    loadingDialog.startLoading();
                    // Touching outside does not close the loading dialog. Only the handler's
                    // result cases stop it.
                    loadingDialog.setCanceledOnTouchOutside(false);
                    //15位时取后12位作为网关MAC
                    if (gwIEM.getText().toString().trim().length()==15){
                        // substring(3,15) drops the first three characters, so "123456789012345"
                        // becomes "456789012345".
                        gwMac=gwIEM.getText().toString().trim().substring(3,15);
                    }else {
                        gwMac=gwIEM.getText().toString().trim();
                    }
                    configData=new ConfigData();
                    configData.setCmddata(new CmdData());
                    // Code "030" with setisPassword(true) starts the password step. The handler
                    // passed in receives the outcome.
                    configData.getCmddata().setFuncationCode("030");
                    //发送数据
                    runnable=new SendDataRunnable(GprsProvingActivity.this,handler,configData,gwMac);
                    runnable.setisPassword(true);
                    // The send runs on its own thread so the UI does not block. Results come back
                    // through handler.
                    new Thread(runnable).start();

                }
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * 扫描二维码
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for the scanner request with RESULT_OK. A cancelled scan leaves gwIEM
        // unchanged.
        if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK) {
            // Reads "SCAN_RESULT" first and falls back to the "result" key in the extras. The
            // field is filled only if one of them is found, and the user can still edit it.
            String result = data.getStringExtra("SCAN_RESULT");
            if (result == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                    result = bundle.getString("result");
            }
            if (result != null)
                gwIEM.setText(result);
        }
    }
    /**
     * 处理返回数据
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 20:
                    // Concatenating with "" turns any object in msg.obj into a String before
                    // getPassword extracts the digits.
                    String psd=getPassword(msg.obj+"");
                    // The comparison is exact after trimming the typed text, so an extra digit or
                    // a missing one counts as a mismatch.
                    if (gw_psd.getText().toString().trim().equals(psd)){
                        Runnable run=new Runnable() {
                            @Override
                            public void run() {
                                configData=new ConfigData();
                                configData.setCmddata(new CmdData());
                                configData.getCmddata().setFuncationCode("027");
                                configData.getCmddata().setCommondno("001");
                                configData.getCmddata().setData(MACTools.getMacAddress(GprsProvingActivity.this));
                                runnable= new SendDataRunnable(GprsProvingActivity.this, handler, configData, gwMac);
                                new Thread(runnable).start();
                            }
                        };
                        // After a one-second delay, sends code "027" with command "001" and this
                        // phone's MAC. It uses the same gwMac and handler, so its results also
                        // arrive here.
                        handler.postDelayed(run,1000);

                    }else {
                        // On a mismatch, the loading stops, the password field is cleared and a
                        // non-cancellable hint is shown. The user must press Start again.
                        loadingDialog.stopLoading();
                        gw_psd.setText("");
                        View dialogview = getLayoutInflater().inflate(R.layout.dialog_hint,null);
                        TextView textView = (TextView) dialogview.findViewById(R.id.dialog_hint);
                        textView.setText(R.string.ConfigActivity_incorrect_pw);
                        AlertDialog.Builder builder = new AlertDialog.Builder(GprsProvingActivity.this);
                        builder.setCancelable(false).setView(dialogview).setPositiveButton(getString(R.string.HomesDetailActivity_ok),null).create().show();
                    }
                    break;
                case 3:
                    // Runs setTime 500 ms later on the main thread.
                    handler.postDelayed(setTime,500);
                    break;
                case 14:
                    // Cases 14, 4 and 5 each stop the loading and show a toast.
                    loadingDialog.stopLoading();
                    Toast.makeText(GprsProvingActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    loadingDialog.stopLoading();
                    Toast.makeText(GprsProvingActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    loadingDialog.stopLoading();
                    // Case 5 casts msg.obj to String and shows it as the toast text.
                    String info=(String) msg.obj;
                    Toast.makeText(GprsProvingActivity.this,info,Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Skips index 0 and collects digits from index 1 up to the first non-digit. For example,
     * "A123456,x" yields "123456". A string of length 0 or 1, or one whose second character is not
     * a digit, yields "".
     */
    private String getPassword(String str){
        StringBuffer psd = new StringBuffer();
        char ch;
        for(int i=1;i<str.length();i++){
            ch=str.charAt(i);
            if (Character.isDigit(ch)){
                psd.append(ch);
            }else {
                break;
            }
        }
        return psd.toString();
    }
    /**
     * 设置时间
     */
    Runnable setTime = new Runnable() {
        @Override
        public void run() {
            // Produces 14 digits of local time, from year down to second.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date();
            String str = formatter.format(curDate);
            ConfigData configData = new ConfigData();
            configData.setCmddata(new CmdData());
            configData.getCmddata().setFuncationCode("007");
            configData.getCmddata().setData(str);
            // A fresh Handler is used, so replies to this "007" time command are not handled by
            // this activity. The screen moves on without waiting for them.
            runnable = new SendDataRunnable(GprsProvingActivity.this, new Handler(), configData, gwMac);
            new Thread(runnable).start();

            // 跳转到设置名称
            Intent homeIntent = new Intent(GprsProvingActivity.this, SetNameActivity.class);
            homeIntent.putExtra("isGprs",true);
            homeIntent.putExtra("gwMac",gwMac);
            startActivity(homeIntent);
            finish();
        }
    };
}
