/*
 * Lists filter options in a BaseAdapter and tracks the user's chosen filters in a JSON object.
 * Rows come from the caller's array, each drawn with a radio icon that is on when its selected
 * field is 1, and taps on the title, icon or delete button all go to one listener with the row's
 * item. Separately, update_filter toggles a value read from a clicked view's tags into mfilter,
 * keeping category ids under cat and other choices grouped by type under meta; getMfilter exposes
 * that object and clear_filter resets it.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

import java.util.Arrays;

public class ProductFilterAdapter extends BaseAdapter {
    private JSONArray list = new JSONArray();
    /**
     * Chosen filters, shaped like {cat:[3,5], meta:{color:[red]}}; the constructor's mf replaces
     * this default.
     */
    private JSONObject mfilter = new JSONObject();
    private int checkItemPosition = 0;
    private Context context;


    /**
     * Keeps the caller's list and mf themselves rather than copies, so clear and update_filter
     * change the caller's objects.
     */
    public ProductFilterAdapter(Context context, JSONArray list, JSONObject mf) {
        this.context = context;
        this.list = list;
        this.mfilter=mf;
    }

    public JSONObject getMfilter() {
        return mfilter;
    }

    /**
     * 清除已选
     *
     */

    public void clear_filter() {
        // A new object is assigned, so a reference obtained earlier from getMfilter keeps the old
        // choices and no longer follows later updates.
        this.mfilter=new JSONObject();


        notifyDataSetChanged();
    }


    /**
     * The view must carry a String type under R.id.name and the value under R.id.val: an Integer
     * when type is cat, a String otherwise; a missing name tag leaves type null and the equals
     * call throws.
     */
    public void update_filter(View view) {
        String type=(String) view.getTag(R.id.name);
        JSONArray tmp = new JSONArray();
        if (type.equals("cat")) {
            int val=(int)view.getTag(R.id.val);
            if (mfilter.containsKey("cat")) {
                JSONArray checked=mfilter.getJSONArray("cat");
                // Toggle: a value already present is removed, otherwise appended; with cat [3,5],
                // clicking 5 gives [3] and clicking 7 gives [3,5,7].
                if (Arrays.asList(checked.toArray()).contains(val)) {
                    for (int i=0;i<checked.size();i++) {
                        if (val == checked.getInteger(i)) {
                            checked.remove(i);
                        }
                    }
                } else {
                    checked.add(val);
                }
                mfilter.put("cat",checked);
            } else {
                // The first category click creates the list, e.g. {cat:[3]}.
                tmp.add(val);
                mfilter.put("cat",tmp);
            }

        } else {
            // Other values toggle the same way inside meta, one array per type; from empty, a
            // color tag red gives {meta:{color:[red]}} and a second click on it leaves
            // {meta:{color:[]}}.
            if (mfilter.containsKey("meta")) {
                JSONObject metas=mfilter.getJSONObject("meta");
                String name=(String)view.getTag(R.id.val);
                if (metas.containsKey(type)) {

                    JSONArray checked = metas.getJSONArray(type);

                    if (Arrays.asList(checked.toArray()).contains(name)) {
                        for (int i = 0; i < checked.size(); i++) {
                            if (TextUtils.equals(name, checked.getString(i))) {
                                checked.remove(i);
                            }
                        }
                    } else {
                        checked.add(name);
                    }

                    metas.put(type,checked);
                    mfilter.put("meta",metas);
                } else {
                    tmp.add(name);
                    metas.put(type,tmp);
                    mfilter.put("meta",metas);
                }

            } else {
                String name=(String)view.getTag(R.id.val);
                tmp.add(name);
                JSONObject metas=new JSONObject();
                metas.put(type,tmp);
                mfilter.put("meta",metas);
            }

        }
        System.out.println(mfilter);
        // Redraws rows, though fillValue reads only list, so a row's look does not depend on
        // mfilter.
        notifyDataSetChanged();
    }



    public JSONArray getData() {
        return list;
    }

    /**
     * 清除已选数
     *
     */

    public void clear() {
        // Sets selected to 0 on every row, unchecking all radios; mfilter is left as it was.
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
        // Returns null rather than a row; the row objects are reachable through getData and the
        // listener's item argument.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already has its ViewHolder in its tag, which saves the findViewById
        // lookups; a new row gets one stored the same way.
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

    /**
     * Each row's item must hold selected: getInteger returns an Integer that is unboxed for the ==
     * 1 test, so a missing key throws.
     */
    private void fillValue(final int position, final ViewHolder viewHolder) {
        final JSONObject item = list.getJSONObject(position);
        viewHolder.title.setText(item.getString("post_title"));
        if (item.getInteger("selected") == 1) {

            viewHolder.title.setTextColor(context.getResources().getColor(R.color.colorTitle));
            viewHolder.icon_radio.setTextColor(context.getResources().getColor(R.color.colorTitle));
            viewHolder.icon_radio.setText(R.string.radioon);
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.colorTxt));
            viewHolder.icon_radio.setTextColor(context.getResources().getColor(R.color.colorTxt));
            viewHolder.icon_radio.setText(R.string.radio);
        }

        // Listeners are set anew on every bind so the captured position and item match this row
        // even when the view is recycled; mClickListener must be set before any tap.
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
