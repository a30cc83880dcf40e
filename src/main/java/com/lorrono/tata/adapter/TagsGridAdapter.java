/*
 * Backs a RecyclerView grid of tag cards from a fastjson array of JSONObjects with name, image,
 * count, term_id, is_collection and cover_mod. Each card inflates tag_grid, shows the title, an
 * image when one is given and a post count, and styles its follow button through set_status. Taps
 * on the title, image, count and follow button all reach onItemClick with the tapped view, so the
 * listener tells them apart by that view. collection_change takes a follow-response body, finds
 * every row whose term_id equals its object_id, stores faved_status and rebinds those rows.
 */
package com.lorrono.tata.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class TagsGridAdapter extends RecyclerView.Adapter<TagsGridAdapter.RecyclerViewHolder>{
    private final Context mContext;
    /**
     * Created here so the constructor and setData can add into it; getItemCount reads its size.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private TagsGridAdapter.OnItemClickListener mClickListener;
    private TagsGridAdapter.OnItemLongClickListener mLongClickListener;


    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private QMUIRoundButton btn_follow;
        private TextView tag_title;
        private LinearLayout hot_tag;
        private QMUIRadiusImageView taglogo;
        private TextView postcount;

        public RecyclerViewHolder(View view) {
            super(view);
            tag_title = view.findViewById(R.id.tag_title);
            hot_tag = view.findViewById(R.id.hot_tag);
            taglogo =  view.findViewById(R.id.taglogo);
            postcount =  view.findViewById(R.id.postcount);
            btn_follow =  view.findViewById(R.id.btn_follow);
        }
    }
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;
    private int mRadius;

    /**
     * Adds the entries of data to the adapter's own array, and null leaves the grid empty.
     */
    public TagsGridAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Replaces every row, and null clears the grid; a full refresh is used because any position
     * may change.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }
    /**
     * Position must lie in 0..size-1, or JSONArray.remove throws.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // All view types share the tag_grid layout; viewType is not read.
        View view = mInflater.inflate(R.layout.tag_grid, parent
                , false);
        final TagsGridAdapter.RecyclerViewHolder holder = new TagsGridAdapter.RecyclerViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {
        final JSONObject item = mData.getJSONObject(position);
        // Picasso is called only when the image key exists, so a recycled card whose item has no
        // image keeps whatever the ImageView last showed.
        if(item.containsKey("image")){
            Picasso.get().load(item.getString("image")).placeholder(R.mipmap.loadimg).into(holder.taglogo);
        }
        holder.tag_title.setText( item.getString("name"));
        int sw = QMUIDisplayHelper.getScreenWidth(mContext);
        int sh = QMUIDisplayHelper.getScreenHeight(mContext);
        int sp = adjustFontSize(sw,sh);
        // With count 8 the label reads "8篇文章".
        String txt = item.getInteger("count")+"篇文章";
        holder.postcount.setText(txt);


        // These listeners are attached without checking mClickListener, so setOnItemClickListener
        // must be called before the first tap.
        holder.tag_title.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.tag_title, holder.getLayoutPosition(),item);
            }
        });
        holder.taglogo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.taglogo, holder.getLayoutPosition(),item);
            }
        });
        holder.postcount.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.postcount, holder.getLayoutPosition(),item);
            }
        });

        int is_collection = item.getIntValue("is_collection");
        // term_id 12 gives the tag "term12", which marks the button with its term.
        String term_tag = "term"+item.getInteger("term_id");
        holder.btn_follow.setTag(term_tag);
        set_status(holder.btn_follow, is_collection);

        final JSONArray posts = item.getJSONArray("posts");

        holder.btn_follow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(),item);
            }
        });

    }

    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    public void add(int position, JSONObject item){
        mData.add(position,item);
        notifyItemInserted(position);
    }
    /**
     * Drops the current rows and swaps in a fresh array holding data's entries, then refreshes
     * everything.
     */
    public void prepend(JSONArray data){
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds data to the end but notifies a full refresh rather than a range insert.
     */
    public void append(JSONArray data){
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }
    /**
     * Same as remove: position must be in range, and only that row is animated out.
     */
    public void delete(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, JSONObject item);
    }
    public interface  OnItemLongClickListener{
        public void onItemLongClick(View view, int position);
    }
    public void setOnItemClickListener(TagsGridAdapter.OnItemClickListener listener) {
        mClickListener = listener;
    }
    public void setOnItemLongClickListener(TagsGridAdapter.OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }


    /**
     * Returns cover_mod, or 0 when it is absent; each distinct value gets its own recycled-view
     * pool.
     */
    public int getItemViewType(int position){
        JSONObject item = mData.getJSONObject(position);
        int cover_mod = item.getIntValue("cover_mod");
        return  cover_mod;
    }

    /**
     * Takes the longer screen side, scales it by 5 per 320 and floors the result at 15. For
     * 1080x2340, 5*2340/320 = 36.56, which truncates to 36. For 480x800, 5*800/320 = 12.5, which
     * truncates to 12 and is then raised to 15.
     */
    public static int adjustFontSize(int screenWidth, int screenHeight) {
        screenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
        int rate = (int) (5 * (float) screenWidth / 320);
        // 针对更小分辨率的机型的处理
        rate = rate  < 15 ?15 : rate;
        return rate;
    }

    /**
     * Types 1, 2 and 3 map to news_item1, news_item2 and news_item3, and any other value falls
     * back to news_item1.
     */
    public int getItemLayoutId(int viewType){
        int layoutId = 0;
        if (viewType == 1) {
            layoutId = R.layout.news_item1;
        } else if(viewType ==2){
            layoutId = R.layout.news_item2;
        } else if(viewType ==3){
            layoutId = R.layout.news_item3;
        } else {
            layoutId =  R.layout.news_item1;
        }
        return layoutId;
    }

    /**
     * Any value above 0 shows 已关注 with colorTxt text and a colordis stroke; 0 or below shows +关注
     * with colorTheme text and stroke, always on a white fill. The cast requires the button's
     * background to be a QMUIRoundButtonDrawable.
     */
    public void set_status(QMUIRoundButton btn_follow, int is_collection){
        if(is_collection> 0){
            btn_follow.setText("已关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }else{
            btn_follow.setText("+关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * The loop checks every row rather than stopping at the first match, so rows that share a term
     * id all update. A missing object_id reads as 0 and so matches rows whose term_id is 0 or
     * absent. A missing faved_status also reads as 0, which marks the row as not followed.
     */
    public void collection_change(JSONObject body){

        int term_id = body.getIntValue("object_id");
        JSONObject item;
        for(int i = 0; i < mData.size(); i++){
            if(mData.getJSONObject(i).getIntValue("term_id") == term_id){
                item = mData.getJSONObject(i);
                item.put("is_collection", body.getIntValue("faved_status"));
                // set stores back the same object that put already changed, so the array contents
                // stay as they are.
                mData.set(i, item);
                // The false payload still routes to onBindViewHolder, which restyles the button
                // through set_status.
                notifyItemChanged(i, false);
            }
        }

    }

}
