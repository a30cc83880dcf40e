/*
 * Binds a list of related news items to a RecyclerView, one row per item with title, time, author,
 * view count and a single cover. The item's cover_mod is used directly as the view type. A value
 * of 4 inflates an ad layout that bind leaves as it is, and any other value uses the related-item
 * layout. A click on a whole row goes to the single OnItemClickListener.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.common.utils.AppUtils;

public class ToutiaoRelateAdapter extends RecyclerView.Adapter<ToutiaoRelateAdapter.RecyclerViewHolder>{

    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list shared by count, type and bind. Each structural change is followed by a notify
     * call.
     */
    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Read once from the context when the adapter is built.
     */
    private int screenwidth;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int mRadius;

    public ToutiaoRelateAdapter(Context context, JSONArray data) {
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext);
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData.clear();
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final int identifier = getItemLayoutId(viewType);
        View view = mInflater.inflate(identifier, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // cover_mod is read with getIntValue, so a missing value becomes 0 and the row binds as a
        // normal item.
        int mod = mData.getJSONObject(position).getIntValue("cover_mod");
        JSONObject item = mData.getJSONObject(position);
        // Ad rows inflate news_ad and get no data here.
        if(mod==4){
            return;
        }
        holder.post_title.setText(item.getString("title"));
        // Non-ad items must carry createtime with a time_tran field.
        String createtime = item.getJSONObject("createtime").getString("time_tran");
        holder.ptime.setText(createtime);
        // A missing users object clears the author text, so a recycled row doesn't keep the
        // previous author.
        if(item.containsKey("users") && item.get("users")!=null){
            JSONObject users = item.getJSONObject("users");
            holder.author.setText(users.getString("username"));
        }else{
            holder.author.setText("");
        }
        // AppUtils.get_number formats the count, and a Chinese views label is appended.
        String views = AppUtils.get_number(item.getIntValue("views"))+"次浏览";
        holder.viewcount.setText(views);
        // The cover is chosen in order: the video cover first, then the first picture, otherwise
        // no image. Both sources are resized and cropped to 372x262 px.
        if(item.containsKey("videoId")&& item.get("videoId")!=null && !item.getString("videoId").equals("")){
            Picasso.get().load(item.getString("CoverURL")).resize(372,262).centerCrop().placeholder(R.mipmap.piccover).error(R.mipmap.piccover).into(holder.img);
        }else if (item.containsKey("picurl") && item.getJSONArray("picurl")!=null && item.getJSONArray("picurl").size()>0){
            JSONArray pics = item.getJSONArray("picurl");
            Picasso.get().load(pics.getString(0)).resize(372,262).centerCrop().placeholder(R.mipmap.piccover).error(R.mipmap.piccover).into(holder.img);
        }else{
            // Cancelling first stops a pending load for the holder's previous item from landing
            // after the image has been cleared.
            Picasso.get().cancelRequest(holder.img);
            holder.img.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, while item is the object bound here.
                ToutiaoRelateAdapter.this.mClickListener.onItemClick(holder.itemView,holder.getLayoutPosition(),item);
            }
        });
    }

    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() { return mData.size();  }

    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces the list with a new array holding only data, then redraws every row.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row after adding, rather than announcing only the inserted range.
     */
    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Views missing from the inflated layout are null. Ad rows return from bind before any of them
     * are read.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView viewcount;
        private QMUIRadiusImageView img;
        private TextView post_title;
        private TextView ptime;
        private TextView author;
        private LinearLayout item_news_ad;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            item_news_ad = (LinearLayout) itemView.findViewById(R.id.item_news_ad);
            post_title = (TextView) itemView.findViewById(R.id.post_title);
            ptime = (TextView) itemView.findViewById(R.id.ptime);
            viewcount = (TextView) itemView.findViewById(R.id.viewcount);
            author = (TextView) itemView.findViewById(R.id.author);
            img = (QMUIRadiusImageView) itemView.findViewById(R.id.img);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject item = mData.getJSONObject(position);
        return item.getIntValue("cover_mod");
    }

    /**
     * Only type 4 differs; every other type, 1 included, uses toutiao_relate_item.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.toutiao_relate_item;
        } else if(viewType == 4){
            return R.layout.news_ad;
        }else{
            return R.layout.toutiao_relate_item;
        }
    }
}
