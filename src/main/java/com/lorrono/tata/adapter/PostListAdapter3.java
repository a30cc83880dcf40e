/*
 * Shows a list of posts held as a fastjson array in a RecyclerView, where each post's integer
 * cover_mod picks both the row layout and the binding routine. getItemViewType reads cover_mod,
 * onCreateViewHolder turns it into one of three layouts through getItemLayoutId, and
 * onBindViewHolder reads it again to call cover_mod1, cover_mod2 or cover_mod3. Every change to
 * mData through setData, add, append, prepend, remove or delete is followed by the matching
 * RecyclerView notification. Title clicks bound by cover_mod1 go to the listener given to
 * setOnItemClickListener, which must be set before such a click arrives.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class PostListAdapter3 extends RecyclerView.Adapter<PostListAdapter3.RecyclerViewHolder> {

    /**
     * Backing rows, never null; every position is read with getJSONObject and getItemCount is its
     * size.
     */
    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private final Context mContext;
    private LayoutInflater mInflater;

    /**
     * Copies the entries of data into the adapter's own array instead of keeping the caller's
     * array; a null data starts the list empty.
     */
    public PostListAdapter3(Context mContext,JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces every row and redraws them all; null leaves the list empty.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes one row and animates only that removal; position must lie in 0..getItemCount()-1.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public PostListAdapter3.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the cover_mod value from getItemViewType, so each mode gets its own pool of
        // recycled holders.
        int  identifier =getItemLayoutId(viewType);
        Log.e("terry", "viewType = " + identifier);
        Log.e("terry", "identifier = " + identifier);

        View view = mInflater.inflate(identifier, parent, false);
        PostListAdapter3.RecyclerViewHolder holder = new PostListAdapter3.RecyclerViewHolder(view);
        return holder;
    }

    /**
     * Looks up every view any of the three layouts might hold; an id absent from the inflated
     * layout leaves its field null, so each cover_mod method must only touch views its own layout
     * has.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title,date;
        private QMUIFloatLayout post_tags;
        private QMUIRadiusImageView img,img0,img1,img2;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            post_title = (TextView) itemView.findViewById(R.id.post_title);

            date = (TextView) itemView.findViewById(R.id.date);
            img = (QMUIRadiusImageView) itemView.findViewById(R.id.img);
            img0 = (QMUIRadiusImageView) itemView.findViewById(R.id.img0);
            img1 = (QMUIRadiusImageView) itemView.findViewById(R.id.img1);
            img2 = (QMUIRadiusImageView) itemView.findViewById(R.id.img2);
            post_tags = (QMUIFloatLayout) itemView.findViewById(R.id.post_tags);
        }
    }

    @Override
    public void onBindViewHolder(final PostListAdapter3.RecyclerViewHolder holder, final int position) {
        // The same cover_mod that chose the layout picks the binder; for a value other than 1, 2
        // or 3 getItemLayoutId gave news_item1, but no binder runs here.
        final int viewType = mData.getJSONObject(position).getIntValue("cover_mod");
        Log.e("terry", "mod = " + viewType);
        Log.e("terry", "position = " + position);
        if (viewType==1) {
            cover_mod1(holder,position,mData.getJSONObject(position));
        } else if (viewType==2) {
            cover_mod2(holder,position,mData.getJSONObject(position));
        } else if (viewType==3) {
            cover_mod3(holder,position,mData.getJSONObject(position));
        }


    }

    /**
     * Fills a mode 1 row with title, date, one cover image and up to six tags.
     */
    public void cover_mod1( final PostListAdapter3.RecyclerViewHolder holder, final int  position,final JSONObject item) {

        holder.post_title.setText(item.getString("post_title"));

        holder.date.setText(item.getString("date"));

        holder.post_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time, so the reported position follows later
                // inserts and removals, while item stays the object captured at bind.
                mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
            }
        });

        // Picasso scales to 372 by 262 pixels and crops the centre, showing loadimg both while
        // loading and when the load fails.
        Picasso.get().load(item.getString("img")).resize(372,262)
                .centerCrop().placeholder(R.mipmap.loadimg).error(R.mipmap.loadimg).into(holder.img);


        // The tag row is cleared on every bind and refilled only when the key is present.
        holder.post_tags.removeAllViews();
        if (item.containsKey("tags")) {
            JSONArray role = item.getJSONArray("tags");
            for (int i = 0; i < role.size(); i++) {
                // Caps the row at six tags: i runs 0 to 5, so a post with 8 tags shows the first
                // 6.
                if (i > 5) break;

                View tagView = View.inflate(mContext,R.layout.tag,null);

                tagView.setTag(false);

                QMUIRoundButton tag=tagView.findViewById(R.id.tag);
                tag.setText(role.getJSONObject(i).getString("name"));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                holder.post_tags.addView(tag);
            }

        }

    }

    /**
     * Like cover_mod1, except the image loads at its own size without resize or crop, no error
     * image is set and no title click is bound.
     */
    public void cover_mod2( final PostListAdapter3.RecyclerViewHolder holder, final int  position,JSONObject item) {
        holder.post_title.setText(item.getString("post_title"));

        holder.date.setText(item.getString("date"));

        Picasso.get().load(item.getString("img")).placeholder(R.mipmap.loadimg).into(holder.img);


        // Emptied before refilling because a recycled holder may still show another post's tags.
        holder.post_tags.removeAllViews();
        if (item.containsKey("tags")) {
            JSONArray role = item.getJSONArray("tags");
            for (int i = 0; i < role.size(); i++) {
                if (i > 5) break;

                View tagView = LayoutInflater.from(mContext).inflate(R.layout.tag,null);

                QMUIRoundButton tag=tagView.findViewById(R.id.tag);
                tag.setText(role.getJSONObject(i).getString("name"));

                holder.post_tags.addView(tag);
            }

        }

    }

    /**
     * Binds a mode 3 row, which shows three images instead of one; when imgs is present it must
     * hold at least three URLs, since indices 0, 1 and 2 are all read.
     */
    public void cover_mod3( final PostListAdapter3.RecyclerViewHolder holder, final int  position,JSONObject item) {
        holder.post_title.setText(item.getString("post_title"));

        holder.date.setText(item.getString("date"));



        if (item.containsKey("imgs")) {
            JSONArray imgs = item.getJSONArray("imgs");
            System.out.println(imgs);
            Picasso.get().load(imgs.getString(0)).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).into(holder.img0);
            Picasso.get().load(imgs.getString(1)).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).into(holder.img1);
            Picasso.get().load(imgs.getString(2)).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).into(holder.img2);
        } else {
            // Without imgs, a null path makes Picasso show only the placeholder in each slot, so a
            // recycled holder does not keep a previous post's pictures.
            Picasso.get().load((String) null).placeholder(R.mipmap.loadimg).into(holder.img0);
            Picasso.get().load((String) null).placeholder(R.mipmap.loadimg).into(holder.img1);
            Picasso.get().load((String) null).placeholder(R.mipmap.loadimg).into(holder.img2);
        }

        holder.post_tags.removeAllViews();
        if (item.containsKey("tags")) {
            JSONArray role = item.getJSONArray("tags");
            for (int i = 0; i < role.size(); i++) {
                if (i > 5) break;

                View tagView = LayoutInflater.from(mContext).inflate(R.layout.tag,null);
                QMUIRoundButton tag=tagView.findViewById(R.id.tag);
                tag.setText(role.getJSONObject(i).getString("name"));

                holder.post_tags.addView(tag);
            }

        }

    }


    /**
     * Returns the live object held in mData, so edits to it appear at the next bind.
     */
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inserts at position and shifts later rows down by one; position may equal getItemCount() to
     * add at the end.
     */
    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces all rows with a fresh array holding only data and redraws everything; earlier rows
     * are dropped and data must not be null.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);

        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds data after the existing rows but redraws every row, not just the new range; data must
     * not be null.
     */
    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Behaves exactly like remove.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }


    public void setOnItemClickListener(PostListAdapter3.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(PostListAdapter3.OnItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The raw cover_mod becomes the view type; a missing key gives 0 through getIntValue, which
     * getItemLayoutId maps to news_item1.
     */
    @Override
    public int getItemViewType(int position) {
        return  mData.getJSONObject(position).getIntValue("cover_mod");
    }



    /**
     * Maps cover_mod 1, 2 and 3 to news_item1, news_item2 and news_item3; for example 3 gives
     * news_item3, while 0 or 7 give news_item1.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.news_item1;
        } else if (viewType == 2) {
            return R.layout.news_item2;
        } else if (viewType == 3) {
            return R.layout.news_item3;
        }
        return R.layout.news_item1; // default fallback
    }




}
