package com.elvavik.fractalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavik.fractalia.MsgDetailActivity;
import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.Hint;
import com.elvavik.fractalia.entity.HintData;
import com.elvavik.fractalia.http.HttpResponseListener;

import java.util.List;

/**
 * @desc 事件列表适配器: title, content and time of each message, with a tick box in select
 * mode. A tap ticks the row in select mode; otherwise a tap on a video message (type "video")
 * opens its detail.
 */
public class MsgAdapter extends BaseAdapter {

    private Context context;
    private List<HintData> data;
    private int resource;
    private LayoutInflater inflater;
    private boolean selectStates = false;

    /**
     * The handler and listener are the screen's; the rows need neither.
     *
     * @param resource the row layout
     */
    public MsgAdapter(Context context, Handler handler, List<HintData> data, int resource,
                      HttpResponseListener listener) {
        this.context = context;
        this.data = data;
        this.resource = resource;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // The layout comes from the constructor and must contain every id looked up below.
            convertView = inflater.inflate(resource, null);
            vh.check = (CheckBox) convertView.findViewById(R.id.msg_check);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.content = (TextView) convertView.findViewById(R.id.msg_content);
            vh.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final HintData hd = data.get(position);
        vh.title.setText(hd.getTitle());
        vh.content.setText(hd.getContent());
        vh.time.setText(hd.getPublishtime());
        vh.check.setVisibility(selectStates ? View.VISIBLE : View.GONE);
        vh.check.setChecked(hd.getStatus());
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectStates) {
                    hd.setStatus(!hd.getStatus());
                    notifyDataSetChanged();
                } else if ("video".equals(hd.getType())) {
                    Hint hint = new Hint();
                    hint.setId(Integer.valueOf(hd.getId()));
                    hint.setType(hd.getType());
                    hint.setTitle(hd.getTitle());
                    hint.setContent(hd.getContent());
                    hint.setPublishtime(hd.getPublishtime());
                    Intent intent = new Intent(context, MsgDetailActivity.class);
                    intent.putExtra("msg", hint);
                    context.startActivity(intent);
                }
            }
        });
        // A row that takes taps keeps them from the list, so a long press is handed to the list's
        // own long-press listener (MsgActivity's, which starts select mode).
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AdapterView<?> list = (AdapterView<?>) parent;
                return list.getOnItemLongClickListener() != null
                        && list.getOnItemLongClickListener().onItemLongClick(list, v, position,
                        getItemId(position));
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
