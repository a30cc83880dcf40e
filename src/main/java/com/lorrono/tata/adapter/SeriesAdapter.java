/*
 * Shows a two-level selection list held as JSON, where each row object has a "title", an integer
 * "selected" flag and a "data" array of child objects with "name" and "selected". Binding draws
 * the row title and inflates one text view per child into the row's container, styling each by its
 * flag. Taps go to the registered click listener with the tapped view and its JSON object.
 * update_parent and update_filter then flip the flags and refresh the list, and child views carry
 * their row and child indices as tags for update_filter to read back.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.R;

public class SeriesAdapter extends  RecyclerView.Adapter<SeriesAdapter.RecyclerViewHolder>{
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * The adapter's own array. The constructor, setData and append copy entries into it, but
     * prepend swaps in a new array, so a reference taken earlier from getData stops tracking the
     * list after prepend.
     */
    private JSONArray mData = new JSONArray();
    private JSONObject mfilter=new JSONObject();
    private LayoutInflater mInflater;
    private ViewGroup mViewGroup;
    private final Context mContext;


    /**
     * Copies the given entries into the internal array, and a null array leaves the list empty.
     */
    public SeriesAdapter(Context context, JSONArray mData) {
        if (mData!=null) {
            this.mData.fluentAddAll(mData);
        }
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and then copies, so a null argument gives an empty list, followed by a full refresh.
     */
    public void setData(JSONArray mData) {
        this.mData.clear();
        if (mData!=null) {
            this.mData.fluentAddAll(mData);
        }
        notifyDataSetChanged();
    }
    public JSONObject getMfilter() {
        return mfilter;
    }
    public JSONArray getData() {
        return mData;
    }
    /**
     * Sets the flag to 0 on every row and every child, so each row must hold a non-null "data"
     * array or the inner size call throws.
     */
    public void clear_filter(JSONArray parade) {
        Integer val=Integer.valueOf(0);
        for (int i=0;i<mData.size();i++){
            mData.getJSONObject(i).put("selected",val);
            JSONArray inner = mData.getJSONObject(i).getJSONArray("data");
            for (int j=0;j<inner.size();j++) {
                mData.getJSONObject(i).getJSONArray("data").getJSONObject(j).put("selected",val);
            }

        }
        notifyDataSetChanged();
    }
    /**
     * Reads the row index from the R.id.name tag and the child index from the R.id.val tag, both
     * set in blind_mod1, then clears the row flag and toggles the child: 1 becomes 0 and anything
     * else becomes 1. Other children keep their flags, so several children of one row can be
     * selected together, and each child needs a "selected" value or unboxing throws.
     */
    public void update_filter(View view) {
        int i=(int)view.getTag(R.id.name);
        int j=(int)view.getTag(R.id.val);

        //重置其它选择
        mData.getJSONObject(i).put("selected",Integer.valueOf(0));

        int stat=mData.getJSONObject(i).getJSONArray("data").getJSONObject(j).getInteger("selected");
        int new_stat=stat==1?0:1;
        mData.getJSONObject(i).getJSONArray("data").getJSONObject(j).put("selected",new_stat);
        notifyDataSetChanged();

    }
    /**
     * Toggles the row flag and clears every child flag. Together with update_filter, this keeps a
     * row's own flag and its children's flags from being set at the same time.
     */
    public void update_parent(View view,int i) {
        JSONObject parade=mData.getJSONObject(i);
        int stat=parade.getInteger("selected");
        int new_stat=stat==1?0:1;
        mData.getJSONObject(i).put("selected",new_stat);
        //重置其它选择
        JSONArray child = parade.getJSONArray("data");
        for (int j=0;j<child.size();j++){
            mData.getJSONObject(i).getJSONArray("data").getJSONObject(j).put("selected",Integer.valueOf(0));
        }
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved does not rebind the rows that shift up, so their R.id.name tags can keep
     * old positions until a tap rewrites them from getAdapterPosition.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * getItemLayoutId ignores the type, so every type inflates the same layout.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int identifier = getItemLayoutId(viewType);
        mViewGroup = parent;
        Log.e("morgan","viewType = "+identifier);
        Log.e("morgan","identifier = "+identifier);
        View itemView =mInflater.inflate(getItemLayoutId(viewType),parent,false);

        RecyclerViewHolder viewHolder = new RecyclerViewHolder(itemView);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Log.e("morgan","mod = "+mData.getJSONObject(position).getIntValue("mod"));
        Log.e("morgan","position = "+position);
        blind_mod1(holder,position, mData.getJSONObject(position));
    }
    /**
     * The row object must carry "selected", because unboxing a missing value throws.
     */
    public void blind_mod1(final RecyclerViewHolder holder, final int position, JSONObject item) {
        holder.section_title.setText(item.getString("title"));
        int stat=item.getInteger("selected");
        set_parent_style(holder.section_title,stat);
        // mClickListener must be set before the title is tapped, since it is called without a null
        // check.
        holder.section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.section_title, holder.getLayoutPosition(),item);
            }
        });

        // Holders are recycled, so without this the child views of earlier rows would pile up in
        // the container.
        holder.section_select.removeAllViews();

        if (item.containsKey("data")&&item.getJSONArray("data")!=null){

            JSONArray series = item.getJSONArray("data");
            for (int i=0;i<series.size();i++) {
                JSONObject logo = series.getJSONObject(i);
                // Inflating with a null parent drops the layout parameters of the XML root, so the
                // container applies its own defaults when the view is added.
                View v = View.inflate(mContext, R.layout.item_list_drop_down, null);
                TextView text = (TextView)v.findViewById(R.id.text);
                text.setText(logo.getString("name"));
                set_style(text,logo.getInteger("selected"));
                text.setTag(R.id.name,Integer.valueOf(position));
                text.setTag(R.id.val,Integer.valueOf(i));

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, and the row tag is refreshed to
                        // match it. The click listener must be set before any tap.
                        text.setTag(R.id.name,Integer.valueOf(holder.getAdapterPosition()));
                        mClickListener.onItemClick(text, holder.getLayoutPosition(),logo);
                    }
                });
                holder.section_select.addView(v);
            }
        }

    }

    /**
     * A flag of 1 gives the theme color and a check icon, and any other value gives the plain
     * color and no icon.
     */
    private void set_parent_style(TextView itemView, int data) {
        if (data==1) {
            itemView.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            itemView.setCompoundDrawablesWithIntrinsicBounds(null,null,mContext.getResources().getDrawable(R.mipmap.drop_down_checked),null);
        }else {
            itemView.setTextColor(mContext.getResources().getColor(R.color.colorto));
            itemView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    /**
     * Works the same as set_parent_style but uses a different unselected color for child entries.
     */
    private void set_style(TextView itemView, int data) {
        if (data==1) {
            itemView.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            itemView.setCompoundDrawablesWithIntrinsicBounds(null,null,mContext.getResources().getDrawable(R.mipmap.drop_down_checked),null);
        }else {
            itemView.setTextColor(mContext.getResources().getColor(R.color.drop_down_unselected));
            itemView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //这是一个自己定义的添加数据的方法，具体看需求
    public void add(int position, JSONObject data) {
        mData.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Discards the current entries and installs a fresh array holding the entries of data,
     * followed by a full refresh.
     */
    public void prepend(JSONArray data) {

        //这是一个自己定义的添加数据的方法，具体看需求
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }
    /**
     * Adds the entries at the end and refreshes every row.
     */
    public void append(JSONArray data) {

        //这是一个自己定义的添加数据的方法，具体看需求
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does the same as remove, with the same stale-tag effect on later rows.
     */
    public void delete(int position) {
        //这是一个自己定义的删除数据的方法，具体看需求
        mData.remove(position);
        notifyItemRemoved(position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener (OnItemLongClickListener listener){

        this.mLongClickListener =listener;
    }
    public interface OnItemClickListener {
        //自己定义的接口，实现点击事件的回调
        void onItemClick(View view,int position,JSONObject data);
    }

    public interface OnItemLongClickListener {
        //自己定义的接口，实现长按事件的回调
        void onItemLongClick(View view, int position);
    }

    /**
     * The type is the row's "mod" integer, which is 0 when the key is absent.
     */
    @Override
    public int getItemViewType(int position) {
        //在这里面根据不同的position返回不同的值，作为不同的viewtype返回出去
        return mData.getJSONObject(position).getIntValue("mod");
    }

    /**
     * 这个要不要都可以，不过为了结构清晰，有时需要单独处理点不同的布局初始化
     */
    public int getItemLayoutId(int viewType){
        return R.layout.hot_brands_normal2;
    }


    /**
     * Looks up the child views once per inflated row so that binding can reuse them.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView  section_title;
        private LinearLayout item_hotbrand;
        private LinearLayout section_select;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            section_title = (TextView)itemView.findViewById(R.id.section_title);
            item_hotbrand = itemView.findViewById(R.id.item_hotbrand);
            section_select = itemView.findViewById(R.id.section_select);
        }


    }
}
