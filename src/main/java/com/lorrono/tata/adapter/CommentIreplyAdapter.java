/*
 * Shows a list of replies in a RecyclerView from one fastjson array of JSON rows, each carrying a
 * nested users object for the name and avatar. onBindViewHolder fills the row, shows the content
 * in an ExpandableTextView, and sends like, author and link taps to the one OnItemClickListener.
 * Like state lives in each row's FlowerLike and likes fields: voter_change updates them and asks
 * for a rebind, and set_voter then draws them. addsubcomment stores new replies in a row's reply
 * array and raises its reply_count. Each mutator changes mData first and then notifies
 * RecyclerView.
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
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class CommentIreplyAdapter extends RecyclerView.Adapter<CommentIreplyAdapter.RecyclerViewHolder> {


    private LayoutInflater mInflater;
    /**
     * voter_change and addsubcomment write into the row objects held here, then ask for a rebind
     * of that row.
     */
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private int screenwidth;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    public CommentIreplyAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Looks up the row's child views by id once per inflated row.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView comment_author;
        private TextView datetime;
        private ExpandableTextView comment_content;
        private QMUIRadiusImageView avatar;
        private LinearLayout laud;
        private TextView voter_count;
        private IconView voter_icon;


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            comment_author = itemView.findViewById(R.id.comment_author);
            datetime = itemView.findViewById(R.id.datetime);
            comment_content = itemView.findViewById(R.id.comment_content);
            avatar = itemView.findViewById(R.id.avatar);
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
     * Removes one row; the rows after it shift up by one position.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // One commentreply_item layout serves every viewType.
        View view = mInflater.inflate(R.layout.commentreply_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position)
    {
        final JSONObject item = mData.getJSONObject(position);
        // Each row needs a users object with username; a row without it fails here.
        final JSONObject users = item.getJSONObject("users");
        holder.comment_author.setText(users.getString("username"));
        holder.datetime.setText(item.getString("createtime"));

        String nc = "" + item.getString("content");
        holder.comment_content.setContent(nc);
        // A tapped link is wrapped in a new object whose only key is url and sent through the same
        // listener with the content view, so a listener can tell link taps apart by that view or
        // key.
        holder.comment_content.setLinkClickListener(new ExpandableTextView.OnLinkClickListener() {
            @Override
            public void onLinkClickListener(LinkType type, String content, String selfContent) {
                JSONObject obj = new JSONObject();
                obj.put("url", content);
                mClickListener.onItemClick(holder.comment_content, holder.getLayoutPosition(), obj);
            }
        });


        // The avatar is loaded only when users.avatar is present and not empty.
        if (users.get("avatar") != null && !users.getString("avatar").equals("")) {
            Picasso.get().load(users.getString("avatar"))
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .into(holder.avatar);
        } else {
            // Cancelling any pending load for this recycled image view keeps an earlier row's
            // image from arriving after the default is set.
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.mipmap.avatar);
        }
        set_voter(holder.voter_count, holder.voter_icon, item);
        // The like view carries the current FlowerLike flag and likes count as tags for the click
        // handler.
        holder.laud.setTag(R.id.status, item.getInteger("FlowerLike"));
        holder.laud.setTag(R.id.count, item.getInteger("likes"));
        holder.laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.laud, holder.getLayoutPosition(), item);
            }
        });
        holder.comment_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.comment_author, holder.getLayoutPosition(), item);
            }
        });
        final int kindex = item.getInteger("id");
    }

    /**
     * Records the new liked flag r and moves likes one step: r above 0 adds one, any other value
     * subtracts one. For example, likes 5 becomes 6 with r 1 and 4 with r 0. The row must already
     * have likes. The false payload still leads to a full rebind, since only the two-argument
     * onBindViewHolder is overridden here.
     */
    public void voter_change(int r, int position) {
        mData.getJSONObject(position).put("FlowerLike", r);
        int likes = mData.getJSONObject(position).getInteger("likes");
        if (r > 0) {
            likes++;
        } else {
            likes--;
        }
        mData.getJSONObject(position).put("likes", likes);
        notifyItemChanged(position, false);
    }

    /**
     * For example, likes 2 shows "2", and 0 or less hides the count. FlowerLike above 0 uses
     * voteron with color_tab_on, otherwise voter with color_txt_deep. Both fields are unboxed and
     * must be present.
     */
    public void set_voter(TextView count, IconView icon, JSONObject item) {
        int fvcount = item.getInteger("likes");
        if (fvcount > 0) {
            count.setText(String.valueOf(fvcount));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
        if (item.getInteger("FlowerLike") > 0) {
            icon.setText(R.string.voteron);
            @ColorInt int txtTab = QMUIResHelper.getAttrColor(this.mContext, R.attr.color_tab_on);
            icon.setTextColor(txtTab);
            count.setTextColor(txtTab);
        } else {
            icon.setText(R.string.voter);
            @ColorInt int txtTab = QMUIResHelper.getAttrColor(this.mContext, R.attr.color_txt_deep);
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
     * Adds replies to the row at rootpos, and reply_count goes up by one per call, e.g. 2 becomes
     * 3. data is appended to the row's existing reply array if it is non-empty, or else stored as
     * that row's reply array. The row must have reply_count.
     */
    public void addsubcomment(JSONArray data, int rootpos) {
        JSONObject its = mData.getJSONObject(rootpos);
        int rcount = its.getInteger("reply_count");
        rcount++;
        mData.getJSONObject(rootpos).put("reply_count", rcount);
        if (its.containsKey("reply") && its.get("reply") != null && its.getJSONArray("reply").size() > 0) {
            mData.getJSONObject(rootpos).getJSONArray("reply").fluentAddAll(data);
        } else mData.getJSONObject(rootpos).put("reply", data);
        // Rebinds only that row.
        notifyItemChanged(rootpos, false);
    }

    /**
     * 向数据集的 **尾部** 追加数据，并通知 UI 组件更新。
     * @param data 新增的数据
     */
    public void append(JSONArray data) {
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

    public interface OnItemClickListener {
        /**
         * index is the row's layout position at tap time; item is the row itself, or an object
         * holding only url for link taps.
         */
        void onItemClick(View view, int index, JSONObject item);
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
