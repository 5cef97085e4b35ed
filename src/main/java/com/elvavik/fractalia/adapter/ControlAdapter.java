/*
 * Binds each Control device of one gateway to a row that shows its socket image, switch button
 * state, electrical readings, climate values and alarm badge, and wires the row's actions. Display
 * state comes from a GWStatus record cached under "switch" plus gateway id plus device id when
 * that record is at most 20 seconds old, and from the Control's own device status otherwise.
 * Tapping the button sends an on/off command on a background thread through SendDataRunnable and
 * posts message 9 to the handler with the device id and its expected new status. Tapping the row
 * clears its warnings and opens the warning records, and on hosts a long press opens a
 * rename/delete dialog.
 */
package com.elvavik.fractalia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.WaringRecordActivity;
import com.elvavik.fractalia.Zksmart;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Control;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.DrawCircle;
import com.elvavik.fractalia.view.InputDialog;
import com.elvavik.fractalia.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @desc 设备适配器
 */
public class ControlAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private LoadingDialog dialog;
    /**
     * Runnable used to send commands: the constructor creates one without a command, runCd
     * replaces it with one carrying cd, and the long-press delete flow uses whichever instance
     * this field holds at that moment.
     */
    private SendDataRunnable run;
    private List<Control> data;
    private ConfigData configData;
    /**
     * Caller's handler; this adapter posts an empty message 0 after clearing a row's alarms and
     * message 9 with a {deviceid, status} array after each switch command.
     */
    private Handler handler;
    private String gwid;
    private DBManager dbManager;

    /**
     * Switch command template shared by all rows, with function code "037"; each button tap
     * overwrites its command number and data before sending.
     */
    private ConfigData cd;
    /**
     * Last status record read while binding a row; overwritten on every getView call.
     */
    private GWStatus switchStatus;
    /**
     * Last status record read on a button tap; overwritten on every tap.
     */
    private GWStatus btSwitchStatus;

    public ControlAdapter(Context context, List<Control> data, Handler handler,
                          LoadingDialog dialog, String gwid) {
        super();
        this.context = context;
        this.data = data;
        this.handler = handler;
        this.dialog = dialog;
        this.gwid = gwid;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbManager = new DBManager(context);

        run = new SendDataRunnable(context, handler, dialog);
        cd = new ConfigData();
        cd.setCmddata(new CmdData());
        cd.getCmddata().setFuncationCode("037");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_control, null);
            vh.control_img = (ImageView) view.findViewById(R.id.control_img);
            vh.control_bt = (ImageButton) view.findViewById(R.id.control_bt);
            vh.name = (TextView) view.findViewById(R.id.name);
            vh.voltage = (TextView) view.findViewById(R.id.voltage);
            vh.current = (TextView) view.findViewById(R.id.current);
            vh.power = (TextView) view.findViewById(R.id.power);
            vh.temperature = (TextView) view.findViewById(R.id.temperature);
            vh.humidity = (TextView) view.findViewById(R.id.humidity);
            vh.num_msg = (DrawCircle) view.findViewById(R.id.num_msg);
            vh.control_layout = (LinearLayout) view
                    .findViewById(R.id.control_layout);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final Control ctl = data.get(i);
        // Looks up the cached switch state for this device under the key "switch" + gateway id +
        // device id.
        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
        // The cache is used only if it has a time that gettime reports at most 20 seconds old;
        // e.g. stamped 10:00:05 and drawn at 10:00:20 gives 15, so the cache wins, while at
        // 10:00:30 it gives 25 and the Control's own status is used.
        if (switchStatus != null&&switchStatus.getTime()!=null&&gettime(switchStatus.getTime())<=20) {
            // Only type "0F" rows get a socket image: "unuse" shows off, "use", "open", "close" or
            // "5" show on, and any other status shows the low image.
            if (ctl.getType().equals("0F")) {
                if (switchStatus.getStatus().equals("unuse")) {
                    vh.control_img.setImageResource(R.drawable.socket_off);
                } else if (switchStatus.getStatus().equals("use")
                        || switchStatus.getStatus().equals("open")
                        || switchStatus.getStatus().equals("close")
                        || switchStatus.getStatus().equals("5")) {
                    vh.control_img.setImageResource(R.drawable.socket_on);
                } else {
                    vh.control_img.setImageResource(R.drawable.socket_low);
                }
            }
            // The button shows on only for "open" or "6"; every other status, including "close",
            // gets the off background.
            if (switchStatus.getStatus().equals("open")
                    || switchStatus.getStatus().equals("6")) {
                vh.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                vh.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        } else {
            // Same image and button mapping as above, applied to the status carried by the Control
            // itself.
            if (ctl.getType().equals("0F")) {
                if (ctl.getDevicestatus().equals("unuse")) {
                    vh.control_img.setImageResource(R.drawable.socket_off);
                } else if (ctl.getDevicestatus().equals("use")
                        || ctl.getDevicestatus().equals("open")
                        || ctl.getDevicestatus().equals("close")
                        || ctl.getDevicestatus().equals("5")) {
                    vh.control_img.setImageResource(R.drawable.socket_on);
                } else {
                    vh.control_img.setImageResource(R.drawable.socket_low);
                }
            }
            if (ctl.getDevicestatus().equals("open")
                    || ctl.getDevicestatus().equals("6")) {
                vh.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                vh.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        }

        vh.name.setText(ctl.getTitle());
        // Readings are numeric strings parsed with Double.valueOf; zero prints as a bare "0V",
        // other values print in Double form, so "220" becomes "220.0V". Current and power follow
        // the same rule.
        if (Double.valueOf(ctl.getVoltage()) == 0) {
            vh.voltage.setText("0V");
        } else {
            vh.voltage.setText(Double.valueOf(ctl.getVoltage()) + "V");
        }
        if (Double.valueOf(ctl.getCurrent()) == 0) {
            vh.current.setText("0A");
        } else {
            vh.current.setText(Double.valueOf(ctl.getCurrent()) + "A");
        }
        if (Double.valueOf(ctl.getPower()) == 0) {
            vh.power.setText("0W");
        } else {
            vh.power.setText(Double.valueOf(ctl.getPower()) + "W");
        }
        // Temperature and humidity are not parsed: a null value shows the text "null", otherwise
        // the unit is appended to the string as given.
        if (ctl.getTemperature() == null){
            vh.temperature.setText("null");
        }else {
            vh.temperature.setText(ctl.getTemperature() + "°C");
        }
        if (ctl.getHumidity() == null){
            vh.humidity.setText("null");
        }else {
            vh.humidity.setText(ctl.getHumidity() + "%");
        }
        // Alarm badge: "0" hides it while keeping its space, 100 or more shows "···", and 1 to 99
        // shows the count string as given, e.g. "7".
        if (Integer.valueOf(ctl.getDevicealarmnum()) == 0) {
            vh.num_msg.setVisibility(View.INVISIBLE);
        } else if (Integer.valueOf(ctl.getDevicealarmnum()) >= 100) {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber("···");
        } else {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber(ctl.getDevicealarmnum());
        }

        vh.control_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Points the shared command at this device before the data value is chosen.
                cd.getCmddata().setCommondno(ctl.getDeviceid());
                // Re-reads the cached status at tap time, so a record written after the row was
                // drawn still decides the toggle; the same 20-second freshness rule applies.
                btSwitchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
                if (btSwitchStatus != null
                        && btSwitchStatus.getTime() != null
                        && gettime(btSwitchStatus.getTime()) <= 20) {
                    // Toggle table: "open" sends "0" and expects "close"; "close", "use", "5" or
                    // "unuse" send "1" and expect "open"; "6" sends "0" and expects "7"; "low",
                    // "7" or "8" send "1" and expect "6". Any other status sends nothing.
                    if (btSwitchStatus.getStatus().equals("open")) {
                        runCd("0", ctl.getDeviceid(), "close");
                    } else if (btSwitchStatus.getStatus().equals("close")
                            || btSwitchStatus.getStatus().equals("use")
                            || btSwitchStatus.getStatus().equals("5")
                            || btSwitchStatus.getStatus().equals("unuse")) {
                        runCd("1", ctl.getDeviceid(), "open");
                    } else if (btSwitchStatus.getStatus().equals("6")) {
                        runCd("0", ctl.getDeviceid(), "7");
                    } else if (btSwitchStatus.getStatus().equals("low")
                            || btSwitchStatus.getStatus().equals("7")
                            || btSwitchStatus.getStatus().equals("8")) {
                        runCd("1", ctl.getDeviceid(), "6");
                    }
                } else {
                    // Same toggle table, driven by the Control's own status when the cache is
                    // missing or stale.
                    if (ctl.getDevicestatus().equals("open")) {
                        runCd("0", ctl.getDeviceid(), "close");
                    } else if (ctl.getDevicestatus().equals("close")
                            || ctl.getDevicestatus().equals("use")
                            || ctl.getDevicestatus().equals("5")
                            || ctl.getDevicestatus().equals("unuse")) {
                        runCd("1", ctl.getDeviceid(), "open");
                    } else if (ctl.getDevicestatus().equals("6")) {
                        runCd("0", ctl.getDeviceid(), "7");
                    } else if (ctl.getDevicestatus().equals("low")
                            || ctl.getDevicestatus().equals("7")
                            || ctl.getDevicestatus().equals("8")) {
                        runCd("1", ctl.getDeviceid(), "6");
                    }
                }

            }
        });
        vh.control_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Deletes stored warnings for this gateway, type number and device, zeroes the
                // in-memory count and posts message 0 so the handler can redraw, then opens
                // WaringRecordActivity with the gateway id and device type.
                dbManager.deleteWaringById(gwid, ctl.getTypeno(),
                        ctl.getDeviceid());
                ctl.setDevicealarmnum("0");
                handler.sendEmptyMessage(0);
                Intent intent = new Intent(context, WaringRecordActivity.class);
                Bundle b = new Bundle();
                b.putString("gwid", gwid);
                b.putString("type", ctl.getType());
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
        // The long-press editor is registered only when the shared value "isHost" equals "1".
        if (Zksmart.zksmart.getShareVlues("isHost").equals("1")) {
            vh.control_layout
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Builds a type "8" config request for this device: command number is
                            // the device id, data is sensor code followed by type, function code
                            // is the type number, and bool is "1".
                            configData = new ConfigData();
                            final CmdData cmdData = new CmdData();
                            cmdData.setBool("1");
                            cmdData.setCommondno(ctl.getDeviceid());
                            cmdData.setData(ctl.getSensorcode()
                                    + ctl.getType());
                            cmdData.setFuncationCode(ctl.getTypeno());
                            cmdData.setTitle(ctl.getTitle());
                            configData.setCmdtitle(ctl.getDeviceid());
                            configData.setType("8");
                            configData.setCmddata(cmdData);
                            final InputDialog inputDialog = new InputDialog(
                                    context);
                            // Shows the dialog's delete button; confirming in the dialog_del alert
                            // marks the runnable as a delete, clears data, type, name and bool on
                            // the command, sends it on a new thread and closes the input dialog,
                            // while cancel only dismisses the alert.
                            final ImageButton delete = inputDialog.getDelete();
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    View mview = inflater.inflate(
                                            R.layout.dialog_del, null);
                                    new AlertDialog.Builder(context)
                                            .setView(mview)
                                            .setPositiveButton(
                                                    context.getString(R.string.HomesDetailActivity_ok),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialogInterface,
                                                                int which) {
                                                            run.setDel(true);
                                                            configData
                                                                    .getCmddata()
                                                                    .setData(
                                                                            null);
                                                            configData
                                                                    .getCmddata()
                                                                    .setType(
                                                                            null);
                                                            configData
                                                                    .getCmddata()
                                                                    .setName(
                                                                            null);
                                                            configData
                                                                    .getCmddata()
                                                                    .setBool(
                                                                            null);
                                                            run.setConfigData(configData);
                                                            new Thread(run)
                                                                    .start();
                                                            inputDialog
                                                                    .dismiss();
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    context.getString(R.string.HomesDetailActivity_cancel),
                                                    null).create().show();

                                }
                            });
                            // The dialog gets the request and the current runnable, is prefilled
                            // with the title and bool, then opened; returning true consumes the
                            // long press so the row's click does not also fire.
                            inputDialog.init(configData, run);
                            inputDialog.setInput(cmdData.getTitle());
                            inputDialog.setBool(cmdData.getBool());
                            inputDialog.open();
                            return true;
                        }
                    });
        }

        return view;
    }

    /**
     * Writes the on/off value into cd, wraps it in a new SendDataRunnable started on its own
     * thread, then posts message 9 without waiting for the send; e.g. runCd("1", "03", "open")
     * sends data "1" and gives the handler obj {"03", "open"}.
     */
    private void runCd(String data, String deviceid, String status) {
        cd.getCmddata().setData(data);
        run = new SendDataRunnable(context, handler, dialog, cd);
        new Thread(run).start();
        Message message = new Message();
        message.what = 9;
        String[] ms = {deviceid, status};
        message.obj = ms;
        handler.sendMessage(message);
    }

    private class ViewHolder {
        public ImageView control_img;
        public TextView name;
        public TextView voltage;
        public TextView current;
        public TextView power;
        public TextView temperature;
        public TextView humidity;
        public DrawCircle num_msg;
        public ImageButton control_bt;
        public LinearLayout control_layout;
    }

    /**
     * Returns whole seconds elapsed from time to now, both in "yyyy-MM-dd HH:mm:ss"; formatting
     * and re-parsing now drops milliseconds. If parsing fails the result is 0, and a future time
     * gives a negative value; callers' "<= 20" test treats both as fresh.
     */
    private long gettime(String time) {
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = d.format(new Date());
        long l = 0;
        try {
            l = (d.parse(nowtime).getTime() - d.parse(time).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

}
