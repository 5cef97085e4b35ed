/*
 * Binds reminders to rows showing title, "HH:mm" time, a day summary and an on/off switch,
 * decoding the type and sensorcode strings on each bind. A tap on the switch builds a command with
 * function code "038" carrying the toggled week mask and sends it through SendDataRunnable on a
 * new thread, handing over the screen's handler and loading dialog. The bound Device is not
 * changed by the tap, so the switch image stays until the screen changes the list and the row is
 * bound again.
 */
package com.elvavik.fractalia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Device;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.DialogFactory;
import com.elvavik.fractalia.view.LoadingDialog;

import java.util.List;

/**
 * @desc 定时提醒适配器: one row per reminder. A reminder carries its time "HHmm" in type and
 * its week mask in sensorcode, in AddTimedActivity's format: char 0 the mode ('0' off, '1'
 * every day, '2' chosen days), chars 1..7 Sunday..Saturday.
 */
public class TimedReminderAdapter extends BaseAdapter {

    private Context context;
    private List<Device> data;
    private Handler handler;
    private LoadingDialog dialog;
    private LayoutInflater inflater;

    public TimedReminderAdapter(Context context, List<Device> data, Handler handler,
                                LoadingDialog dialog) {
        this.context = context;
        this.data = data;
        this.handler = handler;
        this.dialog = dialog;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_timed_reminder, null);
            vh.title = (TextView) convertView.findViewById(R.id.reminder_title);
            vh.time = (TextView) convertView.findViewById(R.id.reminder_time);
            vh.week = (TextView) convertView.findViewById(R.id.reminder_week);
            vh.status = (ImageView) convertView.findViewById(R.id.reminder_switch);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Device d = data.get(position);
        // getWeekText reads char 0, char 1 and chars 2 onward against six labels, so the mask must
        // hold up to eight chars: the mode then seven days.
        final char[] mweek = d.getSensorcode().toCharArray();
        vh.title.setText(d.getTitle());
        // The type must start with four digits "HHmm"; e.g. "0730" shows "07:30", and fewer than
        // four chars throws StringIndexOutOfBoundsException.
        vh.time.setText(d.getType().substring(0, 2) + ":" + d.getType().substring(2, 4));
        vh.week.setText(getWeekText(mweek));
        // Both '1' and '2' show the switch on; only '0' shows it off.
        if (mweek[0] == '0') {
            vh.status.setImageResource(R.drawable.off);
        } else {
            vh.status.setImageResource(R.drawable.on);
        }
        vh.status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Off turns on as every day when all seven days are chosen, else as chosen days;
                // on turns off. The days stay as they are.
                char[] week = mweek.clone();
                // Working on a clone leaves mweek as bound, so two taps before a rebind send the
                // same toggle. For example "01111111" becomes "11111111", "00100010" becomes
                // "20100010", and "21111111" becomes "01111111".
                if (week[0] == '0') {
                    week[0] = String.valueOf(week).substring(1).equals("1111111") ? '1' : '2';
                } else {
                    week[0] = '0';
                }
                ConfigData cd = new ConfigData();
                cd.setCmddata(new CmdData());
                cd.getCmddata().setFuncationCode("038");
                // The reminder is addressed by its device id, and the time goes out unchanged from
                // type.
                cd.getCmddata().setCommondno(d.getDeviceid());
                cd.getCmddata().setWeek(String.valueOf(week));
                cd.getCmddata().setTime(d.getType());
                // The title goes as hex UTF-16 units, as AddTimedActivity sends it.
                cd.getCmddata().setName(new DialogFactory(context).string2Unicode(d.getTitle()));
                SendDataRunnable run = new SendDataRunnable(context, handler, dialog, cd);
                // Runs off the main thread; the screen's handler and dialog go with it.
                new Thread(run).start();
            }
        });
        return convertView;
    }

    /**
     * The days as AddTimedActivity shows them: "Every day" for mode '1' or all seven days,
     * else the chosen days Monday first, Sunday last.
     */
    private String getWeekText(char[] mweek) {
        // Mode '1' returns at once whatever the day chars say.
        if (mweek[0] == '1') {
            return context.getString(R.string.AddTimedActivity_every_day);
        }
        // Six labels, Monday to Saturday, read from chars 2 to 7 by index j - 2; Sunday, char 1,
        // is appended after the loop so the text reads Monday first.
        int[] labels = {R.string.AddTimedActivity_1, R.string.AddTimedActivity_2,
                R.string.AddTimedActivity_3, R.string.AddTimedActivity_4,
                R.string.AddTimedActivity_5, R.string.AddTimedActivity_6};
        StringBuffer sb = new StringBuffer();
        // For example "21000101" has chars 5 and 7 set, giving AddTimedActivity_4 and
        // AddTimedActivity_6, then AddTimedActivity_7 for char 1.
        for (int j = 2; j < mweek.length; j++) {
            if (mweek[j] == '1') {
                sb.append(context.getString(labels[j - 2]));
                sb.append(" ");
            }
        }
        if (mweek[1] == '1') {
            sb.append(context.getString(R.string.AddTimedActivity_7));
        }
        // trim drops the space left after the last weekday when Sunday is not chosen; no day
        // chosen gives "".
        String week_tv = sb.toString().trim();
        // n labels leave n - 1 spaces after trim, so six spaces means all seven days, shown as
        // "Every day" even under mode '2' or '0'.
        if ((week_tv.length() - week_tv.replace(" ", "").length()) == 6) {
            return context.getString(R.string.AddTimedActivity_every_day);
        }
        return week_tv;
    }

    private class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView week;
        public ImageView status;
    }
}
