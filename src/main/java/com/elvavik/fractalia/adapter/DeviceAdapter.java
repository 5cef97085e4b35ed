/*
 * Binds each gateway GWList to a row of a caller-chosen layout showing name, days, address,
 * temperature, humidity, online state, a host-only settings icon, a warning badge and an arm-state
 * icon. The arm icon uses the GWStatus cached under the plain gateway id when it is at most 20
 * seconds old and falls back to the gateway's device status otherwise. Tapping settings starts a
 * config download, stores the gateway's id, MAC and host flag in shared values and opens
 * ConfigActivity.
 */
package com.elvavik.fractalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavik.fractalia.ConfigActivity;
import com.elvavik.fractalia.R;
import com.elvavik.fractalia.Zksmart;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.GWList;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.service.DownLoadConfigService;
import com.elvavik.fractalia.view.DrawCircle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @desc 设备列表适配器
 */
public class DeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<GWList> data;
    private LayoutInflater inflater;
    private DBManager dbManager;

    /**
     * Layout resource inflated for every new row, chosen by the caller; it needs every id looked
     * up in getView.
     */
    private int resouce;

    public DeviceAdapter(Context context, List<GWList> data, int resource) {
        mContext = context;
        this.data = data;
        resouce = resource;
        dbManager = new DBManager(context);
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
        // Every row reports id 0, so items are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(resouce, null);
            vh.iv_home = (ImageView) convertView.findViewById(R.id.iv_home);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.days = (TextView) convertView.findViewById(R.id.days);
            vh.temp = (TextView) convertView.findViewById(R.id.temp);
            vh.address = (TextView) convertView.findViewById(R.id.address);
            vh.alarmNum = (TextView) convertView.findViewById(R.id.dev_waring_num);
            vh.dev_afs = (ImageView) convertView.findViewById(R.id.dev_afs);
            vh.dev_set = (ImageView) convertView.findViewById(R.id.dev_set);
            vh.dev_waring = (RelativeLayout) convertView.findViewById(R.id.dev_waring);
            vh.humidity = (TextView) convertView.findViewById(R.id.humidity);
            vh.online = (TextView) convertView.findViewById(R.id.tv_online);
            vh.num_msg = (DrawCircle) convertView.findViewById(R.id.num_msg);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final GWList dev = data.get(position);
        // Cache key is the plain gateway id, unlike device switch records, which carry a "switch"
        // prefix.
        GWStatus gwStatus = dbManager.getGWStatus(String.valueOf(dev.getId()));
        vh.name.setText(dev.getDevicename());
        vh.days.setText(dev.getDays() + mContext.getString(R.string.ActivityDevices_day));
        vh.address.setText(dev.getAddress());
        // "254.0°" and a bare "°" count as no reading and show "null"; other values are trimmed
        // and get "C" appended, so "23.5°" becomes "23.5°C".
        if (dev.getTemperature() == null || dev.getTemperature().equals("254.0°") || dev.getTemperature().equals("°")) {
            vh.temp.setText("null");
        } else {
            vh.temp.setText(dev.getTemperature().trim() + "C");
        }
        // Humidity "254.0" likewise shows "null"; other values get "%" appended.
        if (dev.getHumidity() == null || dev.getHumidity().equals("254.0")) {
            vh.humidity.setText("null");
        } else {
            vh.humidity.setText(dev.getHumidity() + "%");
        }
        // Online flag "1" hides the offline label and shows the home icon; any other value,
        // including null, shows the label and the home_off icon.
        if ("1".equals(dev.getIsonline())) {
            vh.online.setVisibility(View.GONE);
            vh.iv_home.setBackgroundResource(R.drawable.home);
        } else {
            vh.online.setVisibility(View.VISIBLE);
            vh.iv_home.setBackgroundResource(R.drawable.home_off);
        }
        // The settings icon is visible only for host flag "1".
        if ("1".equals(dev.getIsHost())) {
            vh.dev_set.setVisibility(View.VISIBLE);
        } else {
            vh.dev_set.setVisibility(View.GONE);
        }
        vh.dev_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts for any host flag other than "0": starts the config download for this
                // gateway, then writes gwid, gwMac and isHost to shared values before opening
                // ConfigActivity.
                if (!"0".equals(dev.getIsHost())) {
                    DownLoadConfigService dc = new DownLoadConfigService();
                    dc.start(mContext, String.valueOf(dev.getId()));
                    Zksmart.zksmart.editShare("gwid", String.valueOf(dev.getId()));
                    Zksmart.zksmart.editShare("gwMac", dev.getGwmac());
                    Zksmart.zksmart.editShare("isHost",
                            dev.getIsHost());
                    Intent intent = new Intent(mContext, ConfigActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        // Badge from the stored warning count, queried again in each branch: 0 hides it, 100 or
        // more shows "···", otherwise the count, e.g. 12 shows "12".
        if (dbManager.getWarnings(String.valueOf(dev.getId())).size() == 0) {
            vh.num_msg.setVisibility(View.INVISIBLE);
        } else if (dbManager.getWarnings(String.valueOf(dev.getId())).size() >= 100) {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber("···");
        } else {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber("" + dbManager.getWarnings(String.valueOf(dev.getId())).size());
        }
        // Fresh cache maps "close", "open" and "open_athome" to afs, afs_a and afs_b; otherwise
        // device status "0", "1" and "2" map to the same icons. Any other value leaves the icon as
        // it was, which on a recycled row is the previous item's.
        if (gwStatus != null && gwStatus.getTime() != null && gettime(gwStatus.getTime()) <= 20) {
            if (gwStatus.getStatus().equals("close")) {
                vh.dev_afs.setImageResource(R.drawable.afs);
            } else if (gwStatus.getStatus().equals("open")) {
                vh.dev_afs.setImageResource(R.drawable.afs_a);
            } else if (gwStatus.getStatus().equals("open_athome")) {
                vh.dev_afs.setImageResource(R.drawable.afs_b);
            }
        } else {
            if ("0".equals(dev.getDevicestatus())) {
                vh.dev_afs.setImageResource(R.drawable.afs);
            } else if ("1".equals(dev.getDevicestatus())) {
                vh.dev_afs.setImageResource(R.drawable.afs_a);
            } else if ("2".equals(dev.getDevicestatus())) {
                vh.dev_afs.setImageResource(R.drawable.afs_b);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView days;
        public TextView temp;
        public TextView humidity;
        public TextView address;
        public RelativeLayout dev_waring;
        public ImageView dev_set;
        public ImageView dev_afs;
        public TextView alarmNum;
        public ImageView iv_home;
        public Button btn;
        public TextView online;
        public DrawCircle num_msg;
    }

    /**
     * Returns whole seconds from time to now in "yyyy-MM-dd HH:mm:ss"; a parse failure returns 0
     * and a future time a negative value, both passing the "<= 20" freshness test.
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

    public List<GWList> getData() {
        return data;
    }

    /**
     * Replaces only the list reference; the rows show the new items once the adapter is told its
     * data changed.
     */
    public void setData(List<GWList> data) {
        this.data = data;
    }
}
