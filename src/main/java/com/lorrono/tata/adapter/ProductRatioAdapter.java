/*
 * Lists selectable options in a BaseAdapter and keeps each option's choice in the option's own
 * selected field, with 1 meaning chosen. setCheckItem flips that field for one row, clear resets
 * every row to 0 and getSelected collects the ids of chosen rows, each change followed by a
 * redraw. getView reuses row views through a ViewHolder, and fillValue colours the title and radio
 * icon by the selected field and passes title, icon and delete taps to one listener.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class ProductRatioAdapter extends BaseAdapter {
    private JSONArray list = new JSONArray();
    private int checkItemPosition = 0;
    private Context context;


    /**
     * Stores the caller's array itself, so selection changes are written into the caller's
     * objects.
     */
    public ProductRatioAdapter(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 更新已选择的项
     *
     * @param position
     */


    public void setCheckItem(int position) {
        // Flips 1 to 0 and any other value to 1; selected must be present, because the returned
        // Integer is unboxed into it.
        int it=list.getJSONObject(position).getInteger("selected");
        if (it==1) {
            it=0;
        } else {
            it=1;
        }

        list.getJSONObject(position).put("selected",it);
        notifyDataSetChanged();
    }


    public JSONArray getSelected() {
        // Gathers ids in list order; for example
        // [{id:4,selected:1},{id:7,selected:0},{id:9,selected:1}] gives [4,9].
        JSONArray result= new JSONArray();
        for(int i=0;i<list.size();i++) {
            JSONObject item=list.getJSONObject(i);
            if (item.getInteger("selected")==1) {
                result.add(item.getInteger("id"));
            }
        }
        return result;
    }



    public JSONArray getData() {
        return list;
    }
    /**
     * 清除已选数
     *
     */

    public void clear() {
        // Writes 0 into every row's selected field, then redraws.
        for (int i=0;i< list.size();i++) {
            list.getJSONObject(i).put("selected", 0);
        }
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; rows are reached through getData or the listener's item argument.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the ViewHolder stored in a recycled row's tag instead of looking the views up
        // again.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.product_ratio_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        fillValue(position, viewHolder); //赋值
        return convertView;
    }

    private void fillValue(final int position, final ViewHolder viewHolder) {
        final JSONObject item = list.getJSONObject(position);
        viewHolder.title.setText(item.getString("post_title"));
        // Chosen rows use colorTitle and the radioon text, all others colorTxt and radio.
        if (item.getInteger("selected") == 1) {

            viewHolder.title.setTextColor(context.getResources().getColor(R.color.colorTitle));
            viewHolder.icon_radio.setTextColor(context.getResources().getColor(R.color.colorTitle));
            viewHolder.icon_radio.setText(R.string.radioon);
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.colorTxt));
            viewHolder.icon_radio.setTextColor(context.getResources().getColor(R.color.colorTxt));
            viewHolder.icon_radio.setText(R.string.radio);
        }

        // Listeners are set anew on each bind so position and item belong to the current row;
        // mClickListener must be set before a tap.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(viewHolder.title, position, item);
            }

        });
        viewHolder.icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(viewHolder.icon_radio, position, item);
            }
        });
        viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(viewHolder.btn_del, position, item);
            }
        });
    }

    static class ViewHolder {
        private TextView title;
        private IconView icon_radio, btn_del;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            icon_radio = (IconView) view.findViewById(R.id.icon_radio);
            btn_del = (IconView) view.findViewById(R.id.btn_del);
        }
    }

    private OnItemClickListener mClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, JSONObject item);
    }

}
