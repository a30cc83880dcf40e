/*
 * Shows comments as single-level rows in a RecyclerView: author, avatar, time, expandable text, a
 * like area and a reply button whose label carries the reply count. No nested replies are drawn.
 * Rows live in mData; each mutator changes it and fires a notify call so onBindViewHolder redraws
 * from it. Taps on the like area, the reply button and links inside the text all go to one
 * OnItemClickListener with the view and the current layout position. Link taps send a new object
 * holding only "url", and the listener must be set before any tap.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class CommentItemSingleAdapter extends RecyclerView.Adapter<CommentItemSingleAdapter.RecyclerViewHolder> {
    /**
     * Never null after construction. Incoming arrays are added element by element, so row objects
     * are shared with the caller and changed in place by the put calls below.
     */
    private JSONArray mData = new JSONArray();
    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private final android.content.Context mContext;
    private int screenwidth;
    private LayoutInflater mInflater;
    private OnItemLongClickListener mLongClickListener;
    private OnItemClickListener mClickListener;

    // data is passed into the constructor
    public CommentItemSingleAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        this.mInflater = LayoutInflater.from(context);

    }
    /**
     * Clears before adding so no old rows remain; a null array leaves the list empty.
     */
    public void setData(JSONArray data){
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


    // inflates the row layout from xml when needed
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; one layout serves every row.
        View view = mInflater.inflate(R.layout.comment_item_single, parent, false);
        return new RecyclerViewHolder(view);
    }

    // marks every occurrence of forstring in text with a span that expands the item at pos
    private SpannableString generateSp(TextView tv, String text, String forstring,int pos,JSONObject item) {
        // Each search starts after the previous match, so "ab:ab:" with forstring "ab:" marks 0..3
        // and 3..6. Tapping any marked span calls content_change(1, pos), which stores show_full
        // on that row and rebinds it.
        SpannableString sp = new SpannableString(text);
        int start = 0;
        int i = 0;
        while (true) {
            i = text.indexOf(forstring, start);
            if (i > -1) {

            } else {
                break;
            }

            start = i + forstring.length();


            sp.setSpan(new QMUITouchableSpan(tv, R.attr.app_skin_span_normal_text_color,
                            R.attr.app_skin_span_pressed_text_color,
                            R.color.qmui_config_color_white,
                            R.color.qmui_config_color_white) {

                        @Override
                        public void onSpanClick(View widget) {
                            content_change(1,pos);
                        }
                    }
                    , i, i + forstring.length()
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return sp;
    }

                // binds the data to the TextView in each row
                @Override
                public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
                    // Rows must carry a "users" object and numeric "id", "likes" and
                    // "reply_count", because the numbers are unboxed into int.
                    final JSONObject item = mData.getJSONObject(position);
                    JSONObject o2 = item.getJSONObject("users");
                    holder.comment_author.setText(o2.getString("username"));
                    holder.datetime.setText(item.getString("createtime"));
                    // Content is set when the key exists; otherwise it is cleared so a recycled
                    // view does not keep text from its previous row.
                    if (item.containsKey("content")) {

                        holder.comment_content.setContent(item.getString("content"));
                        // A new link listener is set on each bind so the callback reports this
                        // holder's current position. The object it sends holds only the tapped
                        // link text under "url", not the row.
                        holder.comment_content.setLinkClickListener(new ExpandableTextView.OnLinkClickListener() {
                            @Override
                            public void onLinkClickListener(LinkType type, String content, String selfContent) {
                                JSONObject object = new JSONObject();
                                object.put("url",content);
                                mClickListener.onItemClick(holder.comment_content, holder.getLayoutPosition(),object);
                            }
                        });
                    } else {
                        holder.comment_content.setContent("");
                    }

                    if (o2.get("avatar") != null && !o2.getString("avatar").equals("")) {
                        Picasso.get().load(o2.getString("avatar")).placeholder(R.mipmap.avatar)
                                .error(R.mipmap.avatar).into(holder.avatar);
                    } else {
                        // Cancelling first stops a pending load from an earlier row on this
                        // recycled view from replacing the default image.
                        Picasso.get().cancelRequest(holder.avatar);
                        holder.avatar.setImageResource(R.mipmap.avatar);
                    }
                    set_voter(holder.voter_count, holder.voter_icon, item);

                    Object flowerlikes = null;
                    if (item.containsKey("FlowerLike")) {
                        flowerlikes = item.get("FlowerLike");
                    }

            // The plain tag "faved"+id lets this like area be found with findViewWithTag; the
            // keyed tags hold the bound position and like count until the next rebind.
            holder.laud.setTag("faved"+item.getInteger("id")) ;

            holder.laud.setTag(R.id.status,position);
            holder.laud.setTag(R.id.count,item.getInteger("likes"));
            // getLayoutPosition is read at tap time, so a row shifted by insert still reports its
            // current place.
            holder.laud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.laud, holder.getLayoutPosition(),item);
                }
            });


            int comment_id = item.getInteger("id");
            String replytitle = "";
            // reply_count 4 gives the count, a space and the reply word; 0 or below gives the word
            // alone.
            if (item.getInteger("reply_count") > 0) {
                replytitle = item.getInteger("reply_count") + " 回复";
            } else {
                replytitle = "回复";
            }
            // The label is tagged "reply"+id with its bound position, so the label for a given
            // comment can be found by tag.
            holder.replytxt.setTag("reply" + item.getInteger("id"));
            holder.replytxt.setTag(R.id.pos, position);
            holder.replytxt.setText(replytitle);

            String replytag = "parent" + item.getInteger("id");


            holder.reply.setRadius(20);

            // The reply container follows the same tagging scheme with "parent"+id.
            holder.reply.setTag(replytag);
            holder.reply.setTag(R.id.pos,position);


                    // 监听用户点击事件
                    holder.reply.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.reply, holder.getLayoutPosition(),item);
                        }
                    });

                }
                /**
                 * Raises reply_count by one and rebinds the row, so the label goes from the bare
                 * word at 0 to 1 plus the word. The row must already hold reply_count.
                 */
                public void add_replycount(int position){
                    Log.d("content_change", "show_full");
                    int reply_count = mData.getJSONObject(position).getInteger("reply_count");
                    reply_count++;
                    mData.getJSONObject(position).put("reply_count", reply_count);
                    notifyItemChanged(position, false);
                }
                /**
                 * Stores show_full on the row object and rebinds it. The non-null payload goes
                 * through the default payload bind, which runs the full onBindViewHolder.
                 */
                public void content_change(int show_full,int position) {
                    Log.d("content_change", "show_full");
                    mData.getJSONObject(position).put("show_full", show_full);
                    notifyItemChanged(position, false);
                }

                /**
                 * Example: likes 3 becomes 4 when flowerlike is 1 and 2 when it is 0. Repeating
                 * the same value shifts the count again.
                 */
                public void voter_change(int flowerlike,int position) {
                    mData.getJSONObject(position).put("FlowerLike",flowerlike);
                    int like = mData.getJSONObject(position).getInteger("likes");
                    if (flowerlike>0) {
                        like++;
                    }else{
                        like--;
                    }
                    mData.getJSONObject(position).put("likes",like);

                    notifyItemChanged(position, false);

                }
                /**
                 * Works as in the plain comment list, with a missing FlowerLike read as 0, but the
                 * not-liked colour comes from color_txt_deep.
                 */
                public void set_voter(TextView voter_count,IconView voter_icon,JSONObject item){
                    int count =item.getInteger("likes");
                    if (count>0){
                        voter_count.setText(count+"");
                        voter_count.setVisibility(View.VISIBLE);
                    }else {
                        voter_count.setVisibility(View.GONE);
                    }
                    Object flowerlikes = null;
                    if (item.containsKey("FlowerLike")) {
                        flowerlikes = item.get("FlowerLike");
                    }
                    if (item.getIntValue("FlowerLike")>0){
                        voter_icon.setText(R.string.voteron);
                        int color = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
                        voter_icon.setTextColor(color);
                        voter_count.setTextColor(color);
                    }else{
                        voter_icon.setText(R.string.voter);
                        int color = QMUIResHelper.getAttrColor(mContext, R.attr.color_txt_deep);
                        voter_icon.setTextColor(color);
                        voter_count.setTextColor(color);

                    }
                }

    // convenience method for getting data at click position
    public JSONObject getItem(int id) {
        return mData.getJSONObject(id);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * pos may equal the size; rows from pos on shift down by one.
     */
    public void add(int pos, JSONObject obj) {
        mData.add(pos,obj);
        notifyItemInserted(pos);
    }
    /**
     * Replaces all rows with data and redraws everything.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Inserting at 0 shifts every older row down by one, so rows 1..size-1 are rebound to refresh
     * their position tags. Example: 5 rows become 6, and rows 1 to 5 are rebound.
     */
    public void insert(JSONObject obj) {
        mData.add(0,obj);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, mData.size() - 1);
    }





    /**
     * reply_count rises by exactly one whatever the size of data. Existing non-empty replies get
     * data's elements appended; otherwise data itself becomes "reply".
     */
    public void addsubcomment(JSONArray data,int index) {
        JSONObject childcomemnt= mData.getJSONObject(index);
        int count=childcomemnt.getInteger("reply_count");
        mData.getJSONObject(index).put("reply_count",count+1);
        if (childcomemnt.containsKey("reply") && childcomemnt.get("reply")!=null && childcomemnt.getJSONArray("reply").size() > 0) {
                mData.getJSONObject(index).getJSONArray("reply").fluentAddAll(data);
        }else{
            mData.getJSONObject(index).put("reply",data);
        }

        notifyItemChanged(index, false);
    }


    /**
     * Adds at the end and redraws the whole list.
     */
    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }


    /**
     * Same effect as remove.
     */
    public void delete(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }

    // stores and recycles views as they are scrolled off screen
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView comment_author;
        private TextView datetime;
        private ExpandableTextView comment_content;
        private QMUIRadiusImageView avatar;
        private TextView replytxt;
        private LinearLayout laud;
        private TextView voter_count;
        private IconView voter_icon;
        private QMUILinearLayout reply;
        /**
         * Each child view is looked up once per inflated row, so binding avoids repeated
         * findViewById calls.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            comment_author = itemView.findViewById(R.id.comment_author);
            datetime = itemView.findViewById(R.id.datetime);
            comment_content = itemView.findViewById(R.id.comment_content);
            avatar = itemView.findViewById(R.id.avatar);
            replytxt = itemView.findViewById(R.id.replytxt);
            reply = itemView.findViewById(R.id.reply);
            laud = itemView.findViewById(R.id.laud);
            voter_count = itemView.findViewById(R.id.voter_count);
            voter_icon=itemView.findViewById(R.id.voter_icon);
        }

    }


    /**
     * Must be set before any tap, since every handler bound in onBindViewHolder calls it directly.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // getIntValue gives 0 for a missing cover_mod; different values keep separate recycled
        // pools.
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }






    public interface OnItemClickListener {
        /**
         * obj is the tapped row, or a new object holding only "url" when a link in the text was
         * tapped.
         */
        void onItemClick(View view, int position, JSONObject obj);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
