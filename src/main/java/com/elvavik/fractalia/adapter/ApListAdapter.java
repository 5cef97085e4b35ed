/*
 * Binds a list of Ap entries to rows from adapter_ap, reusing recycled rows through a ViewHolder
 * kept in the view's tag. Each bind sets all three views from the entry, so nothing from a row's
 * earlier entry stays visible. The adapter sets no listeners of its own.
 */
package com.elvavik.fractalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.Ap;

import java.util.List;

/**
 * @desc 可连接的AP列表适配器: SSID, a lock for a secured network, and 1 to 5 signal bars.
 */
public class ApListAdapter extends BaseAdapter {

    private List<Ap> data;
    private LayoutInflater inflater;

    public ApListAdapter(Context context, List<Ap> data) {
        this.data = data;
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
            convertView = inflater.inflate(R.layout.adapter_ap, null);
            vh.ssid = (TextView) convertView.findViewById(R.id.ap_ssid);
            vh.lock = (ImageView) convertView.findViewById(R.id.ap_lock);
            vh.level = (ImageView) convertView.findViewById(R.id.ap_level);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Ap ap = data.get(position);
        vh.ssid.setText(ap.getSsid());
        // ApListActivity marks a secured network "lock" and an open one "open".
        if ("lock".equals(ap.getSecurity())) {
            vh.lock.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift between
            // secured and open networks.
            vh.lock.setVisibility(View.INVISIBLE);
        }
        // Bars 1 to 5, weakest first.
        switch (ap.getIndicator()) {
        case 1:
            vh.level.setImageResource(R.drawable.wifi0);
            break;
        case 2:
            vh.level.setImageResource(R.drawable.wifi_1);
            break;
        case 3:
            vh.level.setImageResource(R.drawable.wifi_2);
            break;
        case 4:
            vh.level.setImageResource(R.drawable.wifi_3);
            break;
        // Every indicator outside 1 to 4 lands here: 5 shows full bars, but so do 0, negatives and
        // anything above 5.
        default:
            vh.level.setImageResource(R.drawable.wifi4);
            break;
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView ssid;
        public ImageView lock;
        public ImageView level;
    }
}
