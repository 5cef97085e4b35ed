package com.elvavik.fractalia.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvavik.fractalia.ConfigActivity;
import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.LoadingDialog;

import java.util.List;

/**
 * @desc 网关设置适配器: one row per setting. Every row shows its title; an option (type "4")
 * shows whether it is the selected one (status "1"), and an on/off setting (type "3") shows a
 * switch that sends its command. Taps on the other rows are ConfigActivity's.
 */
public class ConfigAdapter extends BaseAdapter {

    private ConfigActivity activity;
    private Handler handler;
    private List<ConfigData> data;
    private LoadingDialog dialog;
    private LayoutInflater inflater;

    public ConfigAdapter(ConfigActivity activity, Handler handler,
                         List<ConfigData> data, LoadingDialog dialog) {
        this.activity = activity;
        this.handler = handler;
        this.data = data;
        this.dialog = dialog;
        inflater = activity.getLayoutInflater();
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
            convertView = inflater.inflate(R.layout.adapter_config_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.config_title);
            vh.selected = (RadioButton) convertView.findViewById(R.id.config_selected);
            vh.on_off = (ImageView) convertView.findViewById(R.id.config_switch);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final ConfigData cd = data.get(position);
        vh.title.setText(cd.getCmdtitle());
        if ("4".equals(cd.getType())) {
            vh.selected.setVisibility(View.VISIBLE);
            vh.selected.setChecked("1".equals(cd.getStatus()));
        } else {
            vh.selected.setVisibility(View.GONE);
        }
        if ("3".equals(cd.getType())) {
            vh.on_off.setVisibility(View.VISIBLE);
            // The switch is on when the command's data is "1".
            if ("1".equals(cd.getCmddata().getData())) {
                vh.on_off.setImageResource(R.drawable.on);
            } else {
                vh.on_off.setImageResource(R.drawable.off);
            }
            vh.on_off.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The new state goes into the setting itself, so ConfigActivity saves it on
                    // success and reloads the saved one on failure.
                    String value = "1".equals(cd.getCmddata().getData()) ? "0" : "1";
                    cd.getCmddata().setData(value);
                    SendDataRunnable run = new SendDataRunnable(activity, handler, dialog, cd);
                    new Thread(run).start();
                    notifyDataSetChanged();
                }
            });
        } else {
            vh.on_off.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public RadioButton selected;
        public ImageView on_off;
    }
}
