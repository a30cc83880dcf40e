/*
 * Shows a JSON array of rows as a list. Each row has a "name" label, optionally bold at 16sp when
 * "title" is 1, followed by one wide_table cell per string in its "value" array. Each holder
 * records the label's default typeface and size when it is created, and every bind resets to them
 * so styling from a recycled row never carries over. setDatas and setUnique replace state and
 * rebind everything.
 */
package com.lorrono.tata.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.R;
import com.lorrono.tata.view.AnimateScrollView;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.AdapterViewHolder> {

    private JSONArray datas;
    private RecyclerView recyclerView;
    private int unique = 0;


    public TabAdapter(JSONArray datas, RecyclerView recyclerView,int unique) {
        this.datas = datas;
        this.unique = unique;
        this.recyclerView = recyclerView;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout's own root layout parameters are not applied, and
        // RecyclerView supplies its defaults.
        View inflate = View.inflate(parent.getContext(), R.layout.wide_item, null);

        return new AdapterViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        JSONObject jo = datas.getJSONObject(position);

        // Removes the cells added for whichever row this holder showed before.
        holder.tab_root.removeAllViews();
        holder.textView.setText(jo.getString("name"));
        // Restores the defaults first, so a bold 16 size left by an earlier title row does not
        // stick.
        holder.textView.setTypeface(holder.defaultTypeface);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        if (jo.containsKey("title")) {
            if (jo.getInteger("title") != null) {
                if (jo.getInteger("title") == 1) {
                    holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
                    // setTextSize without a unit reads 16 as sp.
                    holder.textView.setTextSize(16);
                }
            }
        }
        if (jo.containsKey("value")) {
            if (jo.getJSONArray("value") != null) {
                JSONArray content = jo.getJSONArray("value");
                if (content != null) {
                    // One cell per element, each converted to text. An empty array leaves the row
                    // with no cells.
                    for (int i = 0; i < content.size(); i++) {
                        View inflatetable = View.inflate(holder.tab_root.getContext(), R.layout.wide_table, null);
                        TextView text = inflatetable.findViewById(R.id.wide_content);
                        text.setText(content.getString(i));
                        text.setTextColor(holder.tab_root.getContext().getResources().getColor(R.color.colorTxt));
                        holder.tab_root.addView(inflatetable);
                    }
                }
            }
        }
    }

    public void setUnique(int i){
        // Stores the new value and rebinds every row.
        this.unique = i;
        this.notifyDataSetChanged();
    }
    public void setDatas(JSONArray jd){
        // The data is swapped and the whole list rebound so no rows from the old array stay on
        // screen.
        this.datas = jd;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Fills items[0] to items[rid-1] with fresh cells after clearing the row, so items must hold
     * at least rid slots.
     */
    private void addRow(LinearLayout row, TextView[] items, int rid) {
        row.removeAllViews();
        for (int i = 0; i<rid;i++ ) {
            View inflate = View.inflate(row.getContext(), R.layout.wide_table, null);
            items[i] = (TextView) inflate.findViewById(R.id.wide_content);
            row.addView(inflate);
        }
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        Typeface defaultTypeface;
        float defaultTextSize;

        LinearLayout tab_root;
        AnimateScrollView anScrView;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);
            defaultTypeface = textView.getTypeface();
            // Read from the inflated layout before any bind, so these are the layout's own values.
            defaultTextSize = textView.getTextSize();
            anScrView = (AnimateScrollView) itemView.findViewById(R.id.scrollView);
            tab_root = (LinearLayout) itemView.findViewById(R.id.tab_root);
            // The scroll view carries the owning RecyclerView as its tag.
            anScrView.setTag(recyclerView);
        }
    }
}
