/*
 * Lets the user change a password: three masked fields take the old password and the new one
 * twice, and the confirm button checks that the two new entries match, are not empty and are at
 * most six characters. A passing check packs the old password as item 1 and the new one as item 2
 * under function code 030 into the one SendDataRunnable, which then runs on a fresh thread. The
 * handler given to that runnable turns numbered messages into loading-dialog changes and result
 * toasts, and it closes the screen on success.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.GateWayData;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 */
public class CheckPassWardActivity extends Activity implements OnClickListener {
    private EditText et_org, et_new, et_again;
    private Button btn_check, btn_not;
    private ConfigData cd;
    private GateWayData oldPasswordData, newPasswordData;
    private Titlebar titlebar;
    private LoadingDialog dialog;
    private SendDataRunnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_ps);
        dialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        oldPasswordData = new GateWayData();
        newPasswordData = new GateWayData();
        titlebar = (Titlebar) findViewById(R.id.check_ps_title);
        titlebar.setTitle(getString(R.string.ChangePassWardActivity_change_password));
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                CheckPassWardActivity.this.finish();
            }
        });
        et_org = (EditText) findViewById(R.id.et_org);
        et_new = (EditText) findViewById(R.id.et_new);
        et_again = (EditText) findViewById(R.id.et_again);
        et_org.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btn_check = (Button) findViewById(R.id.btn_check);
        btn_not = (Button) findViewById(R.id.btn_not);
        btn_check.setOnClickListener(this);
        btn_not.setOnClickListener(this);
        // The runnable is built once with this screen's handler and loading dialog, and every
        // submit reuses it.
        runnable = new SendDataRunnable(this, handler, dialog);
        cd = new ConfigData();
        cd.setCmddata(new CmdData());
        cd.getCmddata().setFuncationCode("030");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_not:
                finish();
                break;
            case R.id.btn_check:
                String new_ps = et_new.getText().toString().trim();
                String again_ps = et_again.getText().toString().trim();
                // Both values are trimmed before the comparison, so "abc " and "abc" count as a
                // match; an empty repeat, or a new value that differs from it, gets the
                // input-error toast.
                if (new_ps.equals(again_ps) && !"".equals(again_ps)) {
                    // Only the upper bound can fail here, since the outer check already rules out
                    // an empty string: "1234567" (7 characters) shows the length toast and sends
                    // nothing.
                    if (new_ps.length() < 1 || new_ps.length() > 6) {
                        Toast.makeText(this, getString(R.string.ChangePassWardActivity_password_length_6), Toast.LENGTH_LONG).show();
                        break;
                    }
                    ConfigData cd = new ConfigData();
                    // Item numbers keep the two values apart, with 1 for the old password and 2
                    // for the new one; the old password is sent trimmed, with no checks of its
                    // own.
                    oldPasswordData.setCommondno("1");
                    newPasswordData.setCommondno("2");
                    oldPasswordData.setData(et_org.getText().toString().trim());
                    newPasswordData.setData(new_ps);
                    cd.setCmddata(new CmdData());
                    cd.getCmddata().setFuncationCode("030");
                    runnable.setConfigData(cd);
                    // Clearing first keeps only this submit's two items in the runnable's list,
                    // however many times the button is pressed.
                    runnable.getTools().getMutilData().clear();
                    runnable.getTools().addMutilData(oldPasswordData);
                    runnable.getTools().addMutilData(newPasswordData);
                    // The send runs off the main thread, so its outcome shows up only through the
                    // handler messages below.
                    new Thread(runnable).start();
                } else {
                    Toast.makeText(this, getString(R.string.ChangePassWardActivity_password_input_error), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.startLoading();
                    break;
                case 2:
                    dialog.stopLoading();
                    break;
                case 3:
                    dialog.stopLoading();
                    Toast.makeText(CheckPassWardActivity.this, getString(R.string.CheckPassWardActivity_change_password_successfully), Toast.LENGTH_LONG).show();
                    // Only success closes the screen; on the other outcomes it stays open so the
                    // user can try again.
                    finish();
                    break;
                case 4:
                    dialog.stopLoading();
                    Toast.makeText(CheckPassWardActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(CheckPassWardActivity.this, getString(R.string.CheckPassWardActivity_password_change_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired here and in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
