/*
 * Shows a list of top-level comments in a RecyclerView, and builds each comment's nested replies
 * from its "sub" array inside the row. All rows live in one fastjson array, mData, and every
 * mutator changes it before sending the matching RecyclerView notification so rows rebind.
 * onBindViewHolder fills the text and avatars and calls set_voter to draw the like count and
 * state. Like, reply, sub-comment like and sub-comment text taps all go to the single
 * OnItemClickListener with the tapped view and its JSON object. addsubcomment adds a reply view
 * straight into a row's container without changing mData.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.RecyclerViewHolder> {


    private LayoutInflater mInflater;
    /**
     * The constructor and setData add the given entries into this array instead of keeping the
     * caller's array; prepend swaps in a new array.
     */
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private int screenwidth;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    /**
     * A null data starts the adapter empty; the screen width is measured once here.
     */
    public CommentAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Looks up the row's child views by id once per inflated row, so binding doesn't search the
     * view tree again.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView comment_author;
        private TextView datetime;
        private TextView comment_content;
        private QMUIRadiusImageView avatar;
        private LinearLayout children;
        private TextView reply;
        private LinearLayout laud;
        private TextView voter_count;
        private IconView voter_icon;


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            comment_author = itemView.findViewById(R.id.comment_author);
            datetime = itemView.findViewById(R.id.datetime);
            comment_content = itemView.findViewById(R.id.comment_content);
            avatar = itemView.findViewById(R.id.avatar);
            children = itemView.findViewById(R.id.children);
            reply = itemView.findViewById(R.id.reply);
            laud = itemView.findViewById(R.id.laud);
            voter_count = itemView.findViewById(R.id.voter_count);
            voter_icon = itemView.findViewById(R.id.voter_icon);
        }
    }

    /**
     * Replaces every row and redraws the whole list; a null data just empties it.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }


    /**
     * Removes one row; RecyclerView shifts later rows up by one, so their positions drop by one.
     * An index outside 0..size-1 throws from the array.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The same comment_item layout is inflated for every viewType, even though getItemViewType
     * reports cover_mod.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.comment_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position)
    {
        // Each row needs comment_author, datetime, comment_content, avatar, faved, is_faved and
        // comment_ID. faved and is_faved are unboxed to int in set_voter and comment_ID below, so
        // a row missing any of these fails.
        final JSONObject item = mData.getJSONObject(position);
        holder.comment_author.setText(item.getString("comment_author"));
        holder.datetime.setText(item.getString("datetime"));
        holder.comment_content.setText(item.getString("comment_content"));

        // Picasso shows the bundled avatar while loading and again if the load fails.
        Picasso.get().load(item.getString("avatar"))
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(holder.avatar);

        set_voter(holder.voter_count, holder.voter_icon, item);
        // Stores the liked flag and the count as tags on the like view, so the click handler can
        // read the current state from the view it receives.
        holder.laud.setTag(R.id.status, item.getInteger("is_faved"));
        holder.laud.setTag(R.id.count, item.getInteger("faved"));
        holder.laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLayoutPosition is read at tap time, not captured at bind time, so the index
                // stays correct if rows moved after binding.
                mClickListener.onItemClick(holder.laud, holder.getLayoutPosition(), item);
            }
        });
        final int kindex = item.getInteger("comment_ID");
        // Tags the reply container with "parent" plus the id, e.g. comment_ID 42 gives "parent42",
        // which lets the container be found with findViewWithTag and passed to addsubcomment.
        final String tag = "parent" + item.getInteger("comment_ID");
        holder.children.setTag(tag);
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.reply, holder.getLayoutPosition(), item);
            }
        });
        // Recycled holders still hold the reply views of the row they showed before, so the
        // container is emptied before this comment's replies are added.
        holder.children.removeAllViews();
        if (item.containsKey("sub")) {
            holder.children.removeAllViews();
            final JSONArray jsonArray = item.getJSONArray("sub");
            // Each entry in sub gets its own inflated commentsub_item view with the same fields as
            // a top-level comment; the reply text uses id comment_content_reply.
            for (int k = 0; k < jsonArray.size(); k++) {
                View view1 = LayoutInflater.from(mContext).inflate(R.layout.commentsub_item, null);
                QMUIRadiusImageView avatar = view1.findViewById(R.id.avatar);
                Picasso.get().load(jsonArray.getJSONObject(k).getString("avatar")).placeholder(R.mipmap.avatar)
                        .error(R.mipmap.avatar)
                        .into(avatar);
                TextView comment_author = view1.findViewById(R.id.comment_author);
                comment_author.setText(jsonArray.getJSONObject(k).getString("comment_author"));
                TextView datetime = view1.findViewById(R.id.datetime);
                datetime.setText(jsonArray.getJSONObject(k).getString("datetime"));
                final TextView comment_content = view1.findViewById(R.id.comment_content_reply);
                comment_content.setText(jsonArray.getJSONObject(k).getString("comment_content"));
                TextView voter_count = view1.findViewById(R.id.voter_count);
                IconView voter_icon = view1.findViewById(R.id.voter_icon);
                final LinearLayout laud = view1.findViewById(R.id.laud);
                this.set_voter(voter_count, voter_icon, jsonArray.getJSONObject(k));


                final JSONObject subitem = jsonArray.getJSONObject(k);
                laud.setTag(R.id.status, jsonArray.getJSONObject(k).getInteger("is_faved"));
                laud.setTag(R.id.count, jsonArray.getJSONObject(k).getInteger("faved"));
                // A sub-comment like tap reports k, the index inside the sub array, not the
                // adapter position, so the position argument means different things for the two
                // like buttons.
                final int subindex = k;
                laud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickListener.onItemClick(laud, subindex, subitem);
                    }
                });
                comment_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the reply text reports the parent row's position together with
                        // the sub-comment object.
                        mClickListener.onItemClick(comment_content, holder.getLayoutPosition(), subitem);
                    }
                });
                TextView count = view1.findViewById(R.id.count);
                holder.children.addView(view1);

            }
        }
    }
    /**
     * Draws the like count and state. For example, faved 3 shows "3", and faved 0 or less hides
     * the count. If is_faved is above 0, the icon gets the voteron glyph and icon and count get
     * color_tab_on; otherwise they get voter and color_tab. Both fields are unboxed and must be
     * present.
     */
    public void set_voter(TextView count, IconView icon, JSONObject item) {
        int fvcount = item.getInteger("faved");
        if (fvcount > 0) {
            count.setText(String.valueOf(fvcount));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
        if (item.getInteger("is_faved") > 0) {
            icon.setText(R.string.voteron);
            @ColorInt int txtTab = QMUIResHelper.getAttrColor(this.mContext, R.attr.color_tab_on);
            icon.setTextColor(txtTab);
            count.setTextColor(txtTab);
        } else {
            icon.setText(R.string.voter);
            @ColorInt int txtTab = QMUIResHelper.getAttrColor(this.mContext, R.attr.color_tab);
            icon.setTextColor(txtTab);
            count.setTextColor(txtTab);
        }
    }




    /**
     * 获取指定位置的数据项。
     * @param position 数据项位置
     * @return 数据项
     */
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    /**
     * 获取适配器中的数据项总数。
     * @return 数据项总数。
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * 在指定位置新增一条数据。
     * @param position 位置
     * @param data 新增的数据值
     */
    public void add(int position, JSONObject data) {
        // Inserts before the entry at position; position may equal the size, which appends.
        mData.add(position, data);
        notifyItemInserted(position);
    }


    /**
     * Drops the current rows and shows only the given ones, held in a new array.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Puts one row at the top; the existing rows move down by one.
     */
    public void insert(JSONObject data) {
        mData.add(0, data);
        notifyItemInserted(0);
    }

    /**
     * Builds a sub-comment view from data and appends it to children directly. mData is not
     * changed, and onBindViewHolder rebuilds the container from the row's sub array. The view
     * therefore disappears on that row's next rebind unless the reply is also in sub.
     */
    public void addsubcomment(JSONObject data, LinearLayout children) {
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.commentsub_item, null);
        QMUIRadiusImageView avatar = view1.findViewById(R.id.avatar);

        Picasso.get().load(data.getString("avatar"))
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(avatar);
        TextView comment_author = view1.findViewById(R.id.comment_author);
        comment_author.setText(data.getString("comment_author"));
        TextView datetime = view1.findViewById(R.id.datetime);
        // The time shows a fixed just-now text instead of a datetime from data, and the like
        // control is hidden.
        datetime.setText("刚刚");
        TextView comment_content = view1.findViewById(R.id.comment_content_reply);
        comment_content.setText(data.getString("comment_content"));
        LinearLayout laud = view1.findViewById(R.id.laud);
        laud.setVisibility(View.GONE);
        children.addView(view1);
    }

    /**
     * 向数据集的 **尾部** 追加数据，并通知 UI 组件更新。
     * @param data 新增的数据
     */
    public void append(JSONArray data) {
        // Adds at the end, but redraws the whole list rather than only the new range.
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * 删除指定位置的数据项。
     * @param position 数据项位置
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position is the layout position for top-level like and reply taps and for sub-comment text
     * taps, but the index in the sub array for sub-comment like taps.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view , int position);
    }

    /**
     * 设置表项被点击的事件响应器。
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    /**
     * 设置表项被长按的事件响应器。
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mLongClickListener = onItemLongClickListener;
    }


    /**
     * 返回数据项的 cover_mod 字段作为视图类型。
     * @param i 数据项位置
     * @return 视图类型
     */
    @Override
    public int getItemViewType(int i) {
       // getIntValue yields 0 when cover_mod is missing, so such rows share view type 0.
       return mData.getJSONObject(i).getIntValue("cover_mod");
    }
}
