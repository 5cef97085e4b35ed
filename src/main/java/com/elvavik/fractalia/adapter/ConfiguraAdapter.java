/*
 * Supplies list rows for SettingConfigure entries, inflating one adapter_config row per item and
 * showing each entry's command title. New rows cache their child views in a ViewHolder stored as
 * the row's tag, so recycled rows skip the id lookups.
 */
package com.elvavik.fractalia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.SettingConfigure;

import java.util.List;

public class ConfiguraAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView; setList only swaps this reference and
     * does not itself refresh the list view.
     */
    List<SettingConfigure> list = null;
    Context context = null;
    LayoutInflater inflater = null;
    private SharedPreferences pePreferences;

    public List<SettingConfigure> getList() {
        return list;
    }

    public void setList(List<SettingConfigure> list) {
        this.list = list;
    }

    private SharedPreferences.Editor editor;
    private int number;

    /**
     * Opens the private "Language" preferences and reads the stored "language" int, which is 0
     * when the key has never been written.
     */
    public ConfiguraAdapter(Context context, List<SettingConfigure> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pePreferences = context.getSharedPreferences("Language",
                context.MODE_PRIVATE);
        editor = pePreferences.edit();
        number = pePreferences.getInt("language", 0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so one is inflated and its
        // children are cached in a ViewHolder tag; otherwise the cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_config, null);
            viewHolder.iv_config = (ImageView) convertView
                    .findViewById(R.id.iv_config);
            viewHolder.tv_config = (TextView) convertView
                    .findViewById(R.id.tv_config);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the title text is rebound for each position; the image view keeps whatever the
        // layout gives it.
        viewHolder.tv_config.setText(list.get(position).getCmdTitle());

        return convertView;
    }

    class ViewHolder {
        ImageView iv_config;
        TextView tv_config;
    }

}
