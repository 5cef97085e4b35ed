/*
 * Binds a list of DeviceTypeList entries to tiles from adapter_device_tile, reusing views through
 * a ViewHolder in the tag. The list is held by reference and returned by getDtl, so the caller can
 * change entries in place, such as their alarm counts, then call notifyDataSetChanged to redraw
 * icons, names and badges.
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
import com.elvavik.fractalia.entity.DeviceTypeList;
import com.elvavik.fractalia.view.DrawCircle;

import java.util.List;

/**
 * @desc 网关设备类型适配器: one tile per device type, with its icon, name and alarm badge.
 */
public class HomeDeviceAdapter extends BaseAdapter {

    private List<DeviceTypeList> dtl;
    private LayoutInflater inflater;

    public HomeDeviceAdapter(Context context, List<DeviceTypeList> dtl) {
        this.dtl = dtl;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list the tiles show (the one given to the constructor).
     */
    public List<DeviceTypeList> getDtl() {
        return dtl;
    }

    @Override
    public int getCount() {
        return dtl.size();
    }

    @Override
    public Object getItem(int position) {
        return dtl.get(position);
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
            convertView = inflater.inflate(R.layout.adapter_device_tile, null);
            vh.img = (ImageView) convertView.findViewById(R.id.tile_img);
            vh.name = (TextView) convertView.findViewById(R.id.tile_name);
            vh.num_msg = (DrawCircle) convertView.findViewById(R.id.num_msg);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DeviceTypeList d = dtl.get(position);
        // getImgid is used as a drawable resource id.
        vh.img.setImageResource(d.getImgid());
        vh.name.setText(d.getDeviceName());
        // The same badge rule as ControlAdapter: hidden at 0, "···" at 100 or more.
        if (Integer.valueOf(d.getDevicealarmnum()) == 0) {
            // INVISIBLE rather than GONE, so hiding the badge does not move the icon or name.
            vh.num_msg.setVisibility(View.INVISIBLE);
        } else if (Integer.valueOf(d.getDevicealarmnum()) >= 100) {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber("···");
        } else {
            vh.num_msg.setVisibility(View.VISIBLE);
            // Below 100 the string itself is shown, not the parsed value, so "07" would appear as
            // "07".
            vh.num_msg.setNumber(d.getDevicealarmnum());
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView img;
        public TextView name;
        public DrawCircle num_msg;
    }
}
