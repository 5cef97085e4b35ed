/*
 * Binds a list of Alert records to rows from adapter_alarm, caching each row's views in a
 * ViewHolder kept as the view's tag so recycled rows skip the lookups. In select mode each row's
 * tick box is shown, and its state is read from and written back into the alert's status, so the
 * screen finds the ticked records by scanning the same list it passed in. The list is held by
 * reference, and setSelectStates does not redraw, so the caller calls notifyDataSetChanged after
 * changing either.
 */
package com.elvavik.fractalia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.Alert;
import com.elvavik.fractalia.http.HttpResponseListener;

import java.util.List;

/**
 * @desc 报警记录适配器: title, content and time of each record, with a tick box in select mode
 * that ticks the record.
 */
public class AlarmAdapter extends BaseAdapter {

    private List<Alert> data;
    private LayoutInflater inflater;
    /**
     * False at start, so the tick boxes stay hidden until setSelectStates(true) and a redraw.
     */
    private boolean selectStates = false;

    /**
     * The session id, listener and handler are the screen's; the rows need none of them.
     */
    public AlarmAdapter(Context context, List<Alert> data, String sid,
                        HttpResponseListener listener, Handler handler) {
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows (true) or hides the rows' tick boxes.
     */
    public void setSelectStates(boolean selectStates) {
        this.selectStates = selectStates;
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
            // With no parent given, the row root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.adapter_alarm, null);
            vh.check = (CheckBox) convertView.findViewById(R.id.alarm_check);
            vh.title = (TextView) convertView.findViewById(R.id.alarm_title);
            vh.content = (TextView) convertView.findViewById(R.id.alarm_content);
            vh.time = (TextView) convertView.findViewById(R.id.alarm_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Alert alert = data.get(position);
        vh.title.setText(alert.getTitle());
        vh.content.setText(alert.getContent());
        vh.time.setText(alert.getPublishtime());
        vh.check.setVisibility(selectStates ? View.VISIBLE : View.GONE);
        // The tick comes from the bound alert, never from the recycled view, so a reused row does
        // not carry another record's tick.
        vh.check.setChecked(alert.getStatus());
        // A click listener rather than a change listener, so the setChecked call above writes
        // nothing back; it is set on every bind so it targets the alert now bound.
        vh.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked is the new
                // state.
                alert.setStatus(((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public CheckBox check;
        public TextView title;
        public TextView content;
        public TextView time;
    }
}
