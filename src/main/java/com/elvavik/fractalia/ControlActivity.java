/*
 * Shows the devices under the current gateway and keeps the list fresh by polling: initData asks
 * ConnetionTools for the device list with function code 036, and a Timer repeats that every ten
 * seconds until the screen closes. Replies arrive in response, which parses the JSON into mdata
 * and posts message 8 so the visible list is swapped on the handler's thread. The same handler
 * drives both loading dialogs and the switch flow, where message 9 records a pending device status
 * and message 3 applies and stores it. A host user can add a device by scanning a barcode, and it
 * gets the lowest free number. Per-device alarm counts come from the local database.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.adapter.ControlAdapter;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Control;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.ControlList;
import com.elvavik.fractalia.service.NumChangeListener;
import com.elvavik.fractalia.utils.CheckCamera;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.AddListener;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.InputDialog;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;
import com.zbar.lib.CaptureActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ControlActivity extends Activity implements HttpResponseListener, NumChangeListener {
    private Titlebar titlebar;
    /**
     * The list the adapter draws; its contents are replaced only in message 8, from mdata.
     */
    private List<Control> data;
    private ControlAdapter adapter;
    private ListView control_list;
    private SendDataRunnable run;
    private LoadingDialog loadingDialog;
    /**
     * Set by message 9 and cleared by messages 3, 4, 5 and 14; while it is set, a success message
     * writes switchStatus to the device with id controlid.
     */
    private boolean isSwitch = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String switchStatus, controlid;
    private DBManager dbManager;
    private Timer timer;
    private String Commondno;
    private ConfigData cd, configData;
    /**
     * Staging list filled in response and copied into data by message 8.
     */
    private List<Control> mdata;
    /**
     * dialog covers the first list load and is closed by message 7, 8 or 10; loadingDialog covers
     * commands sent through run and the adapter.
     */
    private LoadingDialog dialog;
    private String gwid;
    /**
     * Runs on the Timer's background thread; initData itself touches no views and only starts a
     * request or posts message 10.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            initData();
        }
    };
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                    break;
                case 2:
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.stopLoading();
                    break;
                case 3:
                    if (isSwitch) {
                        // Every entry whose device id equals controlid gets the new status, with
                        // the ids compared as strings.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getDeviceid().equals(controlid)) {
                                data.get(i).setDevicestatus(switchStatus);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The change is also written to the local database with a timestamp (see
                        // save).
                        save(switchStatus, controlid);
                        isSwitch = false;
                    }
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            initData();
                        }
                    };
                    // The list is loaded again one second after any success message, whether or
                    // not a switch was pending.
                    handler.postDelayed(runnable, 1000);
                    Toast.makeText(ControlActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    if (isSwitch) {
                        isSwitch = false;
                    }
                    Toast.makeText(ControlActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    if (isSwitch) {
                        isSwitch = false;
                    }
                    // For this failure the reason text arrives in msg.obj as a String.
                    String reson = (String) msg.obj;
                    Toast.makeText(ControlActivity.this, reson, Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    dialog.stopLoading();
                    break;
                case 8:
                    dialog.stopLoading();
                    // Replacing the contents rather than the list object keeps the adapter bound
                    // to the same list.
                    data.clear();
                    data.addAll(mdata);
                    // Alarm counts are worked out for the new entries before the adapter redraws.
                    setNum();
                    adapter.notifyDataSetChanged();
                    break;
                case 9:
                    isSwitch = true;
                    // The payload is a String array with the device id first and the new status
                    // second.
                    String ms[] = (String[]) msg.obj;
                    switchStatus = ms[1];
                    controlid = ms[0];
                    break;
                case 10:
                    dialog.stopLoading();
                    Toast.makeText(ControlActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    if (isSwitch) {
                        isSwitch = false;
                    }
                    loadingDialog.stopLoading();
                    Toast.makeText(ControlActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Zksmart zksmart = (Zksmart) getApplication();
        zksmart.addActivitys(this);
        setContentView(R.layout.activity_control);
        dialog = new LoadingDialog(this);
        loadingDialog = new LoadingDialog(this);
        // The first-load dialog is shown before the request starts.
        dialog.startLoading();
        run = new SendDataRunnable(this, handler, loadingDialog);
        // The gateway id comes from the application's shared values and is used both for the list
        // request and for the keys in save.
        gwid = Zksmart.zksmart.getShareVlues("gwid");
        dbManager = new DBManager(this);
        initData();
        initView();
    }

    private void initData() {
        // Without a network no request is made, and message 10 reports the error.
        boolean flag = new NetworkCheck(this).checkNet(this);
        if (flag) {
            ConnetionTools tools = ConnetionTools.instean(this);
            tools.setListener(this);
            // This screen is set as the listener, so the replies reach response below.
            tools.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), gwid, "036");
        } else {
            handler.sendEmptyMessage(10);
        }

    }

    private void initView() {
        // These preferences give the gwid and deviceno used for the alarm-count lookups, and both
        // default to "0".
        preferences = getSharedPreferences("GWid", Context.MODE_PRIVATE);
        editor = preferences.edit();
        control_list = (ListView) findViewById(R.id.control_list);
        data = new ArrayList<Control>();
        mdata = new ArrayList<Control>();
        adapter = new ControlAdapter(this, data, handler, loadingDialog, gwid);
        control_list.setAdapter(adapter);
        timer = new Timer();
        titlebar = (Titlebar) findViewById(R.id.control_title);
        titlebar.setTitle(getString(R.string.HomesDetailActivity_intelligent_control));
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                if (timer != null) {
                    timer.cancel();
                }
                ControlActivity.this.finish();
            }
        });
        // Only a user whose isHost value is "1" sees the add button.
        if (Zksmart.zksmart.getShareVlues("isHost").equals("1")) {
            titlebar.setAddVisibility(View.VISIBLE);
        }
        titlebar.setAddListener(new AddListener() {

            @Override
            public void add() {
                // At exactly 24 devices the add is refused, before the camera check.
                if (data.size() == 24) {
                    Toast.makeText(ControlActivity.this, R.string.FamailyDoorActivity_full, Toast.LENGTH_LONG).show();
                    return;
                }
                CheckCamera checkCamera = new CheckCamera();
                boolean bool = checkCamera.isCameraCanUse();
                if (!bool) {
                    Toast.makeText(ControlActivity.this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ControlActivity.this, CaptureActivity.class);
                // Request code 0 routes the scan result back to onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
            }
        });
        // The first run is immediate and then repeats every 10000 ms, so together with the
        // initData call in onCreate, two list requests go out at start.
        timer.schedule(timerTask, Calendar.getInstance().getTime(), 10000);
    }

    private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GETUID_BY_SCAN_BARCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner may return the code under SCAN_RESULT or, failing that, under
                    // "result" in the extras; with neither, nothing happens.
                    String sn = data.getStringExtra("SCAN_RESULT");

                    if (sn == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            sn = bundle.getString("result");
                        }
                    }

                    if (sn != null) {
                        // 长条码只保留大写字母和数字
                        if (sn.length() > 20) {
                            String temp = "";
                            for (int t = 0; t < sn.length(); t++) {
                                // Example: the 22-character "SN:ABC-123-def-456-XYZ" becomes
                                // "SNABC123456XYZ", because lowercase letters and punctuation are
                                // dropped; codes of 20 characters or fewer are kept as they are.
                                if (sn.substring(t, t + 1).matches("[A-Z0-9]{1}")) {
                                    temp += sn.substring(t, t + 1);
                                }
                            }
                            sn = temp;
                        }

                        InputDialog inputDialog = new InputDialog(this);
                        // The config carries the scanned code as its data with bool "1"; the
                        // dialog then submits it through run and shows the new device number as
                        // its hint.
                        cd = getConfigData();
                        cd.getCmddata().setData(sn);
                        cd.getCmddata().setBool("1");
                        inputDialog.init(cd, run);
                        inputDialog.setHint(getCommondno());
                        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        inputDialog.open();
                    }
                }
                break;
        }
    }

    private ConfigData getConfigData() {
        ConfigData configData = new ConfigData();
        Commondno = getCommondno();
        configData.setCmdtitle(Commondno);
        // Every device added here gets type 8 and function code 036; its name and title add the
        // number to the screen's label, for example the label followed by 003.
        configData.setType("8");
        CmdData cmd = new CmdData();
        cmd.setCommondno(Commondno);
        cmd.setFuncationCode("036");
        cmd.setName(getString(R.string.HomesDetailActivity_intelligent_control) + Commondno);
        cmd.setTitle(getString(R.string.HomesDetailActivity_intelligent_control) + Commondno);
        configData.setCmddata(cmd);
        return configData;
    }

    // 取最小的空闲编号，补零到三位
    private String getCommondno() {
        // Device ids must parse as integers, because a non-numeric id throws NumberFormatException
        // here.
        List<Integer> commondno = new ArrayList<Integer>();
        String mCommondno = null;
        for (Control d : data) {
            commondno.add(Integer.valueOf(d.getDeviceid()));
        }
        Collections.sort(commondno);
        // Traces: ids 1, 2, 4 have a gap after 2, giving 003; ids 2, 3 give 001 because 1 is free;
        // ids 1, 2, 3 have no gap, so the last plus one gives 004; an empty list gives 001.
        for (int j = 0; j < commondno.size() - 1; j++) {
            if ((commondno.get(j + 1) - commondno.get(j)) >= 2) {
                mCommondno = padLeft(String.valueOf((commondno.get(j) + 1)));
                break;
            }
        }
        if (0 == commondno.size() || commondno.get(0) != 1) {
            mCommondno = padLeft("1");
        } else {
            if (null == mCommondno) {
                mCommondno = padLeft(String.valueOf((commondno.get(commondno.size() - 1) + 1)));
            }
        }
        return mCommondno;
    }

    private String padLeft(String s) {
        // One-digit values get two zeros and two-digit values get one: 7 becomes 007 and 12
        // becomes 012.
        return s.length() == 2 ? "0" + s : "00" + s;
    }

    public void save(String status, String controlid) {
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = d.format(new Date());
        GWStatus gwStatus = new GWStatus();
        // The key joins the prefix switch, the gateway id and the device id, so rows for the same
        // device on the same gateway share one key.
        gwStatus.setGwid("switch" + gwid + controlid);
        gwStatus.setStatus(status);
        gwStatus.setTime(nowtime);
        dbManager.insertGWStatus(gwStatus);

    }

    @Override
    public void response(int respons, String body, int flag) {
        if (respons == 200) {
            // Only replies tagged with flag 14 are parsed; a 200 reply with another flag changes
            // nothing.
            if (flag == 14) {
                Type type = new TypeToken<ControlList>() {
                }.getType();
                Gson gson = new Gson();
                ControlList controlList = gson.fromJson(body, type);
                // Only a result of 1 replaces the list. Another result, like a non-200 reply,
                // only closes the loading dialog.
                if (controlList.getResult() == 1) {
                    mdata.clear();
                    for (Control c : controlList.getData()) {
                        // mdata is filled here and reaches data only when message 8 runs on the
                        // handler's thread.
                        mdata.add(c);
                    }
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(7);
                }
            }
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onBackPressed() {
        // The timer is cancelled here and again in onDestroy; cancelling a Timer a second time has
        // no effect.
        if (timer != null) {
            timer.cancel();
        }
        ControlActivity.this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, its polling ends with it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        // Alarm counts are refreshed whenever the screen comes back, so they include warnings
        // stored while it was hidden.
        notifyNum();
        super.onRestart();
    }

    protected void onResume() {
        notifyNum();
        super.onResume();
    }

    @Override
    public void notifyNum() {
        String args[] = new String[3];
        // The lookup arguments are gateway id, device number and device id, in that order, and the
        // first two are the same for every row.
        args[0] = preferences.getString("gwid", "0");
        args[1] = preferences.getString("deviceno", "0");
        for (int i = 0; i < data.size(); i++) {
            args[2] = data.get(i).getDeviceid();
            data.get(i).setDevicealarmnum(dbManager.getWarningsByArgs(args).size() + "");
        }
        // The counts are updated first, and then message 0 redraws the list.
        handler.sendEmptyMessage(0);
    }

    private void setNum() {
        // The same count refresh as notifyNum but without posting a redraw, because message 8
        // calls it and redraws the list itself.
        String args[] = new String[3];
        args[0] = preferences.getString("gwid", "0");
        args[1] = preferences.getString("deviceno", "0");
        for (int i = 0; i < data.size(); i++) {
            args[2] = data.get(i).getDeviceid();
            data.get(i).setDevicealarmnum(dbManager.getWarningsByArgs(args).size() + "");
        }
    }
}
