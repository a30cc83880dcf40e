/*
 * Supplies a RecyclerView with related posts kept in a JSON array. Each item's cover_mod field
 * selects both the view type and the layout. The value 4 inflates an ad layout whose bind only
 * prints the item. Every other value inflates the related-post layout, which gets a title, a time,
 * a comment count and a cover sized from the screen width. The mutators change the array and then
 * notify the RecyclerView, and a click on a post row passes the item to the registered listener.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class RelatePostAdapter extends RecyclerView.Adapter<RelatePostAdapter.RecyclerViewHolder>{

    private int mRadius;
    //阴影的Alpha值
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private final Context mContext;
    private int screenwidth;
    /**
     * Items are copied in with fluentAddAll, so the adapter does not keep the caller's array.
     * prepend swaps this field for a new array.
     */
    private JSONArray mData = new JSONArray();

    /**
     * LayoutInflater是用来找res/layout/下的xml布局文件，并且实例化
     */
    private LayoutInflater mInflater;

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public RelatePostAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears first and then copies, so passing null empties the list. notifyDataSetChanged rebinds
     * every row.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Does the same as delete. An out-of-range position throws from the array's remove, and
     * notifyItemRemoved shifts the later rows up by one.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * RecyclerView需要一个ItemView时,创建ViewHolder并返回
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局传递出去
        int layId = getItemLayoutId(viewType);
        // Passes false for attachToRoot, because the RecyclerView adds the row itself.
        View view = mInflater.inflate(layId, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // getIntValue yields 0 when cover_mod is absent, and 0 falls into the post branch below.
        final int viewType = mData.getJSONObject(position).getIntValue("cover_mod");
        final JSONObject item = mData.getJSONObject(position);
        // Ad rows receive no text, no image and no click listener.
        if(viewType == 4){
            System.out.println(item);
        }else{
            holder.post_title.setText(item.getString("post_title"));
            holder.ptime.setText(item.getString("time")+"前");
            holder.comment_count.setText((String)String.valueOf(item.getInteger("comments")));

            ViewGroup.LayoutParams imgparams = holder.img.getLayoutParams();
            //增加边距
            int padding = QMUIDisplayHelper.dp2px(mContext,30);
            // Worked example: on a 1080 px screen where 30 dp is 90 px, screenWidth is 990. The
            // cover is then (int)(990*0.4) = 396 px wide and (int)(990*0.68181818) = 674 px high.
            int screenWidth = QMUIDisplayHelper.getScreenWidth(mContext) - padding;
            //设置比例
            imgparams.width = (int)(screenWidth*0.4);
            imgparams.height = (int)(screenWidth*0.68181818);
            Picasso.get().load(item.getString("img")).placeholder(R.mipmap.piccover).error(R.mipmap.piccover).into(holder.img);

            //点击
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the layout position at click time, so the index reflects later inserts
                    // or removals, while item is the object captured at bind time.
                    // setOnItemClickListener must have been called first, because there is no null
                    // check.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
                }
            });
        }
    }

    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * position may range from 0 to the current size. Only the inserted row is notified.
     */
    public void add(int position, JSONObject item) {

        mData.add(position, item);
        //插入新的数据后，更新UI
        notifyItemInserted(position);
    }

    //用新数据替换全部数据
    public void prepend(JSONArray data) {

            // Replaces the whole list with a fresh array of data's items rather than adding to the
            // front, and then rebinds all rows.
            System.out.println(data);
            mData = new JSONArray();
            mData.fluentAddAll(data);

        //刷新
        notifyDataSetChanged();
    }

    //尾部添加全部
    public void append(JSONArray data) {
        // Adds to the end but notifies a full data change instead of only the inserted range.
        mData.fluentAddAll(data);
        //刷新
        notifyDataSetChanged();
    }

    public void delete(int position) {

        mData.remove(position);
        //刷新
        notifyItemRemoved(position);
    }


    /**
     * 定义一个ViewHolder
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_news_ad;
        private TextView post_title;
        private TextView ptime;
        private TextView comment_count;
        private QMUIRadiusImageView img;


        public RecyclerViewHolder(View view) {
            super(view);
            // Views are looked up once per inflated row and reused on every bind.
            item_news_ad = (LinearLayout)view.findViewById(R.id.item_news_ad);
            post_title = (TextView) view.findViewById(R.id.post_title);
            ptime = (TextView) view.findViewById(R.id.ptime);
            comment_count = (TextView) view.findViewById(R.id.comment_count);
            img = view.findViewById(R.id.img);
        }
    }


    //暴露接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    public interface  OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }



    /**
     * The view type is the raw cover_mod value, and 0 when the field is missing.
     * onCreateViewHolder maps it to a layout through getItemLayoutId.
     */
    @Override
    public int getItemViewType(int position) {
        int cover_mod = mData.getJSONObject(position).getIntValue("cover_mod");
        return cover_mod;
    }


    //根据数据源的viewtype来绑定item布局
    public int getItemLayoutId(int viewType) {
        //对不同的item界面的布局文件
        if(viewType == 1){
            // Type 1 and every type other than 4 share the related-post layout.
            return R.layout.news_relate_item;
        }else if(viewType == 4){
            return R.layout.news_ad;
        }else {
            return R.layout.news_relate_item;
        }
    }
}
