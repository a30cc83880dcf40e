/*
 * Shows a list of named groups, each as a row with the group's "name" and a horizontal strip of
 * cover cards built from its "posts" array. Each card shows an image loaded by Picasso and a
 * title. A tap on the name reports the whole group object, and a tap on a card reports that post.
 * Both go through the single OnItemClickListener. Data enters through the constructor, setData,
 * add, append or prepend, and each mutator notifies RecyclerView after changing mData.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class WallpaperHotAdapter extends RecyclerView.Adapter<WallpaperHotAdapter.RecyclerViewHolder> {


    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private WallpaperHotAdapter.OnItemLongClickListener mLongClickListener;
    private final Context mContext;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int screenwidth;

    /**
     * Copies the items into this adapter's own array, so later edits to the caller's array are not
     * seen here. A null array gives an empty list.
     */
    public WallpaperHotAdapter(Context context, JSONArray data){
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Empties and refills the same array instance, so a null list leaves the adapter empty instead
     * of failing.
     */
    public void setData(JSONArray list) {
        mData.clear();
        if (list != null) {
            mData.fluentAddAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Does the same as delete. index must be in range, or the removal throws before any notify.
     */
    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.hot_cover_div, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // Each item is read as a "name" string plus a "posts" array whose entries carry "img" and
        // "post_title".
        final JSONObject item = mData.getJSONObject(position);
        String tname = item.getString("name");
        holder.termname.setText(tname);
        JSONArray post_list = item.getJSONArray("posts");
        // The position is read from the holder when the tap happens, not captured at bind time, so
        // it stays correct after rows above are inserted or removed. A listener must be set before
        // taps arrive, since it is called unchecked.
        holder.termname.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.termname, holder.getLayoutPosition(), item);
            }
        });
        // A recycled holder still carries the covers of its previous term
        holder.coverrow.removeAllViews();
        // Cards are inflated anew on every bind instead of being recycled. A group with three
        // posts adds three hot_cover_item views to coverrow.
        for(int j=0;j<post_list.size();j++) {
            final JSONObject post = post_list.getJSONObject(j);
            // Inflated without a parent, so coverrow supplies the layout params when the card is
            // added below.
            View view_1 = View.inflate(mContext, R.layout.hot_cover_item, null);
            view_1.setTag(false);
            QMUIRadiusImageView img = view_1.findViewById(R.id.img1);
            String imageurl = post_list.getJSONObject(j).getString("img");
            Picasso.get().load(imageurl).into(img);
            TextView comment_title = view_1.findViewById(R.id.coment_title1);
            comment_title.setText(post_list.getJSONObject(j).getString("post_title"));
            view_1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A card tap passes the post, not its group, together with the group row's
                    // position.
                    mClickListener.onItemClick(img, holder.getLayoutPosition(), post);
                }
            });
            holder.coverrow.addView(view_1);
        }

    }

    public JSONObject getItem(int pos) {
        return mData.getJSONObject(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //Add new data through parameters
    public void add(int position, JSONObject context) {
        mData.add(position, context);
        notifyItemInserted(position);
    }

    /**
     * Replaces mData with a new array holding only the given items, then redraws everything.
     * Earlier items are not kept.
     */
    public void prepend(JSONArray context) {
        System.out.println(context);
        JSONArray mmData = new JSONArray();
        mData = mmData;
        mData.fluentAddAll(context);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end of the existing array and rebinds every row.
     */
    public void append(JSONArray context) {
        mData.fluentAddAll(context);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Returns "cover_mod" from the item, and getIntValue yields 0 when the key is missing.
     * onCreateViewHolder ignores the type, so every row gets hot_cover_div, but distinct values
     * still keep holders from being reused across types.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }

    /**
     * Maps types 1, 2 and 3 to their layouts. Any other value, such as 0 from a missing cover_mod,
     * falls back to news_item1.
     */
    public int getItemLayoutId(int ViewType) {
        if (ViewType == 1) {
            return R.layout.news_item1;
        } else if(ViewType == 2) {
            return R.layout.news_item2;
        } else if(ViewType == 3) {
            return R.layout.news_item3;
        } else return R.layout.news_item1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view,int position);
    }

    /**
     * Looks up the name label and the cover strip once per holder so that binding avoids repeated
     * findViewById calls.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TableRow coverrow;
        private TextView termname;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            termname = itemView.findViewById(R.id.termname);
            coverrow = itemView.findViewById(R.id.coverrow);
        }
    }
}
