/*
 * Binds the devices of one type to tiles from adapter_device_tile, reusing views through a
 * ViewHolder in the tag. The type code given at construction picks a single icon for every tile
 * through getTypeSouce, except the entry with id "000", which gets the add icon. Each tile also
 * shows the device's title and an alarm badge.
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
import com.elvavik.fractalia.entity.Device;
import com.elvavik.fractalia.view.DrawCircle;

import java.util.List;

/**
 * @desc 某一类型的设备适配器: one tile per device of the type deviceno, with the type's icon,
 * the device's title and its alarm badge. The device with id "000" is the add tile.
 */
public class HomeDeviceTypeAdapter extends BaseAdapter {

    private List<Device> data;
    private LayoutInflater inflater;
    /**
     * Only used to pick the icon; it is fixed for the adapter's life.
     */
    private String deviceno;

    public HomeDeviceTypeAdapter(Context context, List<Device> data, String deviceno) {
        this.data = data;
        this.deviceno = deviceno;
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
            convertView = inflater.inflate(R.layout.adapter_device_tile, null);
            vh.img = (ImageView) convertView.findViewById(R.id.tile_img);
            vh.name = (TextView) convertView.findViewById(R.id.tile_name);
            vh.num_msg = (DrawCircle) convertView.findViewById(R.id.num_msg);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Device d = data.get(position);
        // equals is called on the id, so every device, add tile included, must have a non-null id.
        if (d.getDeviceid().equals("000")) {
            vh.img.setImageResource(R.drawable.device_add);
        } else {
            // Every device tile of this adapter gets the same icon, since the code does not change
            // per row.
            vh.img.setImageResource(getTypeSouce(deviceno));
        }
        vh.name.setText(d.getTitle());
        // The same badge rule as ControlAdapter: hidden at 0, "···" at 100 or more.
        if (Integer.valueOf(d.getDevicealarmnum()) == 0) {
            vh.num_msg.setVisibility(View.INVISIBLE);
        } else if (Integer.valueOf(d.getDevicealarmnum()) >= 100) {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber("···");
        } else {
            vh.num_msg.setVisibility(View.VISIBLE);
            vh.num_msg.setNumber(d.getDevicealarmnum());
        }
        return convertView;
    }

    /**
     * The icon of a device type, as on the gateway's screen (HomesDetailActivity); unknown codes
     * get the SOS icon.
     */
    private int getTypeSouce(String code) {
        // The fallback for any code not matched below.
        int i = R.drawable.sos;
        // Codes are compared as exact strings, so "6" or "006" does not match "06" and "0d" does
        // not match "0D"; each of these gets the SOS icon.
        if ("06".equals(code)) {
            i = R.drawable.fire;
        } else if ("018".equals(code)) {
            i = R.drawable.medical;
        } else if ("019".equals(code)) {
            i = R.drawable.flood;
        } else if ("05".equals(code)) {
            i = R.drawable.window;
        } else if ("09".equals(code)) {
            i = R.drawable.man;
        } else if ("03".equals(code)) {
            i = R.drawable.gas;
        } else if ("0D".equals(code)) {
            i = R.drawable.more;
        } else if ("014".equals(code)) {
            i = R.drawable.remote;
        }
        return i;
    }

    private class ViewHolder {
        public ImageView img;
        public TextView name;
        public DrawCircle num_msg;
    }
}
