/*
 * Shows products from a fastjson array in a RecyclerView, one product_item row per entry with a
 * title and a picture sized from the screen width. onBindViewHolder rebuilds the picture view on
 * each bind and loads the img URL into it with Picasso, and a tap on the whole row goes to the
 * listener with the row's JSON object. setData, add, append, prepend, remove and delete change
 * mData and then notify the RecyclerView.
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

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.RecyclerViewHolder> {

    /**
     * Backing rows, never null; getItemCount is its size.
     */
    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private final Context mContext;
    private LayoutInflater mInflater;

    private int screenwidth;
    private float mShadowAlpha = 0.34f;
    private int mRadius;
    private int mShadowElevationDp = 20;
    private ViewGroup mViewGroup;

    /**
     * Copies data's entries into its own array, with null giving an empty list, and reads the
     * screen width once.
     */
    public ProductListAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.product_item, parent, false);
        this.mViewGroup = parent;
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    /**
     * Caches the row's views; productimg is the container each bind fills with a freshly built
     * image view.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title, brand_series, post_meta, price;
        private LinearLayout productimg;
        private QMUIRadiusImageView img;//声明一个 QMUIRadiusImageView

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            img = (QMUIRadiusImageView) itemView.findViewById(R.id.img);
            post_title = (TextView) itemView.findViewById(R.id.post_title);
            brand_series = (TextView) itemView.findViewById(R.id.brand_series);
            post_meta = (TextView) itemView.findViewById(R.id.post_meta);
            price = (TextView) itemView.findViewById(R.id.price);
            productimg=(LinearLayout) itemView.findViewById(R.id.productimg);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        ///设置post的控件
        final JSONObject item = mData.getJSONObject(position);
        //设置标题
        holder.post_title.setText(item.getString("post_title"));

        // Emptied first because a recycled row still holds the image view added at its previous
        // bind; without this, images would pile up in the row.
        holder.productimg.removeAllViews();;

        // Width is half the screen minus a 10 dp margin and height is 1.19892473 times that width;
        // on a 1080 px screen at 3x density, aw = 30, w = 540 - 30 = 510 and height = (int) 611.45
        // = 611.
        int aw = QMUIDisplayHelper.dp2px(mContext, 10);
        int w = (QMUIDisplayHelper.getScreenWidth(mContext)/2)- aw;
        QMUIRadiusImageView imgView=new QMUIRadiusImageView(mContext);

        ViewGroup.LayoutParams s = new ViewGroup.LayoutParams(
                    w,(int)(w*1.19892473)
            );
        imgView.setLayoutParams(s);
        imgView.setPadding(0,0,0,0);
        imgView.setBorderWidth(0);
        holder.productimg.addView(imgView);

        // Picasso shows loadimg while the URL loads; no error image is set.
        Object img = item.getString("img");
        Picasso.get().load((String) img).placeholder(R.mipmap.loadimg).into(imgView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read when tapped, so the position reflects later list
                // changes; mClickListener must be set first.
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
            }
        });

    }


    /**
     * Returns the live object held in mData, not a copy.
     */
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces all rows with a fresh array holding only data and redraws them all; data must not
     * be null.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);

        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end but redraws every row.
     */
    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Same as remove.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }


    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
