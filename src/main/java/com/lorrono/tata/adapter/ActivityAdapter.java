/*
 * Shows a list of activity entries from a fastjson array, one card per JSONObject with a title,
 * date, location, cover image and status button. The adapter keeps its own JSONArray: setData,
 * add, append, prepend, remove and delete edit it and send the matching RecyclerView notification.
 * Binding reads fields by name and loads the cover through Picasso with a transformation that
 * scales it to nearly the screen width. Taps on the image, title or button go to the click
 * listener along with the item's JSONObject, so setOnItemClickListener must be called before any
 * tap arrives.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorrono.tata.R;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.RecyclerViewHolder> {

    /**
     * The adapter owns this list. Each element is read as a JSONObject, and its size is the item
     * count.
     */
    private JSONArray mData;
    private final Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private Transformation transformation;

    /**
     * Copies the given elements into a new array, so a null argument just gives an empty list, and
     * later changes to the caller's array do not alter this one.
     */
    public ActivityAdapter(Context context, JSONArray data) {
        this.mData = new JSONArray();
        if(data != null)
            this.mData.fluentAddAll(data);

        // The transformation reads mContext only when Picasso calls transform, so building it
        // before mContext is assigned below still works.
        init_transformation();

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }
    /**
     * Clears the list in place and refills it, and a null argument leaves it empty. A full notify
     * is used because any position may have changed.
     */
    public void setData(JSONArray data){
        this.mData.clear();
        if(data != null){
            this.mData.fluentAddAll(data);
        }
        this.notifyDataSetChanged();
    }
    /**
     * The position must be within 0 to size-1. Later rows shift up by one, and notifyItemRemoved
     * animates that shift.
     */
    public void remove(int position) {
        this.mData.remove(position);
        this.notifyItemRemoved(position);
    }
    private void init_transformation(){
        //初始化transformation
        this.transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The scaled width is the screen width minus 30dp. For example, a 1080px screen at
                // density 3 loses 90px, giving 990px, so a 500x250 source keeps its 0.5 ratio and
                // becomes 990x495.
                int targetWidth = QMUIDisplayHelper.dp2px(mContext,30);

                int screenwidth = QMUIDisplayHelper.getScreenWidth(mContext) - targetWidth;

                // A zero side would make the ratio divide by zero, so the source passes through
                // unscaled.
                if (source.getWidth() == 0 || source.getHeight() == 0) {
                    return source;
                }

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (screenwidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, screenwidth, targetHeight,false);
                // Picasso requires the input bitmap to be recycled whenever a different one is
                // returned. Recycling when both are the same object would destroy the bitmap being
                // handed back.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso keys cached transformed images with this fixed string, which does not
                // include the computed width.
                return "transformation" + " desiredWidth";
            }
        };
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates this same card layout.
        View view = mInflater.inflate(R.layout.activty_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        // The item is captured as final so the click handlers report the object bound now. The
        // position, by contrast, is read again at tap time through getLayoutPosition.
        final JSONObject item = mData.getJSONObject(position);

        holder.post_title.setText(item.getString("post_title"));
        holder.ptime.setText(item.getString("date"));
        holder.plocation.setText(item.getString("location"));
        QMUIDisplayHelper.px2sp(this.mContext,16);

        // The same image serves as placeholder and error image. Calling into on a recycled
        // ImageView makes Picasso cancel the earlier request for that view.
        Picasso.get().load(item.getString("img")).placeholder(R.mipmap.loadimg).error(R.mipmap.loadimg).transform(this.transformation).into(holder.img);

        // Handlers are attached again on every bind because holders are reused for other rows. All
        // three handlers pass holder.img as the view, even for title and button taps.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.img, holder.getLayoutPosition(),item);
            }
        });
        holder.post_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.img, holder.getLayoutPosition(),item);
            }
        });
        // getIntValue yields 0 for a missing key, so only an explicit 1 shows the open label, and
        // any other value shows the ended label.
        if(item.getIntValue("is_open") == 1){
            holder.btn_follow.setText("报名中");
            holder.btn_follow.setTextColor(this.mContext.getResources().getColor(R.color.colorTheme));
            // Both branches reset text colour, stroke and fill, so a recycled button never keeps
            // the other state's styling. The cast relies on the button's background being the QMUI
            // round drawable.
            QMUIRoundButtonDrawable mDrawable = (QMUIRoundButtonDrawable)holder.btn_follow.getBackground();
            mDrawable.setStrokeData(1, ColorStateList.valueOf(this.mContext.getResources().getColor(R.color.colorTheme)));
            mDrawable.setColor(this.mContext.getResources().getColor(R.color.white));
        }else{
            holder.btn_follow.setText("已结束");
            holder.btn_follow.setTextColor(this.mContext.getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable mDrawable = (QMUIRoundButtonDrawable)holder.btn_follow.getBackground();
            mDrawable.setStrokeData(1,ColorStateList.valueOf(this.mContext.getResources().getColor(R.color.colordis)));
            mDrawable.setColor(this.mContext.getResources().getColor(R.color.white));
        }

        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.img, holder.getLayoutPosition(),item);
            }
        });
    }
    public JSONObject getItem(int position) {
        return this.mData.getJSONObject(position);
    }
    @Override
    public int getItemCount() {
        return this.mData.size();
    }
    public void add(int position, JSONObject data) {
        this.mData.add(position, data);
        this.notifyItemInserted(position);
    }
    /**
     * Replaces the whole list with newdata in a new array, dropping the old one, then refreshes
     * every row.
     */
    public void prepend(JSONArray newdata){
        System.out.println(newdata);
        this.mData = new JSONArray();
        this.mData.fluentAddAll(newdata);
        this.notifyDataSetChanged();
    }
    /**
     * Adds newdata at the end, then refreshes every row rather than only the inserted range.
     */
    public void append(JSONArray newdata){
        this.mData.fluentAddAll(newdata);
        this.notifyDataSetChanged();
    }
    /**
     * Has the same effect as remove: the row is dropped and the removal is animated.
     */
    public void delete(int position){
        this.mData.remove(position);
        this.notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }
    /**
     * RecyclerView pools holders by this value, taken from cover_mod (0 when absent).
     * onCreateViewHolder ignores the value, so every type gets the same card layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }
    /**
     * Maps 1, 2 and 3 to the three news layouts, and any other value falls back to the first.
     */
    public int getItemLayoutId(int viewType){
        if(viewType == 1)
            return R.layout.news_item1;
        else if(viewType == 2)
            return R.layout.news_item2;
        else if(viewType == 3)
            return R.layout.news_item3;
        return R.layout.news_item1;
    }

/**
 * Looks up the card's views once, when the holder is created, so each bind reuses them.
 */
public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private TextView post_title;
    private TextView ptime;
    private TextView plocation;
    private QMUIRadiusImageView img;
    private QMUIRoundButton btn_follow;
    public RecyclerViewHolder(View view) {
        super(view);
        this.post_title = (TextView) view.findViewById(R.id.post_title);
        this.ptime = (TextView) view.findViewById(R.id.ptime);
        this.plocation = (TextView) view.findViewById(R.id.plocation);
        this.img = (QMUIRadiusImageView) view.findViewById(R.id.img);
        this.btn_follow = (QMUIRoundButton) view.findViewById(R.id.btn_follow);
    }
}

    /**
     * Item 点击事件
     */
    public interface OnItemClickListener {
        /**
         * Receives the view the adapter passes, the layout position at tap time, and the row's
         * JSONObject.
         */
        void onItemClick(View view, int position, JSONObject item);
    }

    /**
     * Item 长按事件
     */
    public interface OnItemLongClickListener {
        /**
         * A listener of this type is stored through setOnItemLongClickListener.
         */
        void onItemLongClick(View view, int position);
    }
}
