/*
 * Shows a list of comments held as fastjson objects in a RecyclerView. Each row has an author,
 * avatar, time, text and like count, plus any nested replies carried in its "reply" array. All
 * state lives in mData: every mutating method changes it and then fires the matching notify call,
 * and onBindViewHolder redraws the affected rows from it. Taps on the like area, the reply button,
 * each nested reply and the more-replies label all go to one OnItemClickListener. That listener
 * gets the view, the row's current layout position and a JSON object, and it must be set before
 * the first tap.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class CommentItemAdapter extends RecyclerView.Adapter<CommentItemAdapter.RecyclerViewHolder> {
    /**
     * Starts empty and is never null after construction or setData; a null argument leaves it
     * empty. Incoming arrays are added element by element, so the JSONObjects themselves are
     * shared with the caller, and the put calls below change them in place.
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
    public CommentItemAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        this.mInflater = LayoutInflater.from(context);

    }
    /**
     * Replaces every row. It clears first so stale items never mix with new ones, then redraws the
     * whole list because any position may now hold a different item.
     */
    public void setData(JSONArray data){
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops one row and animates its removal; position must lie in 0..size-1 or the underlying
     * list throws.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }


    // inflates the row layout from xml when needed
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType from getItemViewType is ignored here; every row uses the same layout.
        View view = mInflater.inflate(R.layout.comment_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    // marks every occurrence of forstring in text with a touchable span
    private SpannableString generateSp(TextView tv, String text, String forstring) {
        // start moves past each match, so matches never overlap: text "ab:ab:" with forstring
        // "ab:" gets spans at 0..3 and 3..6. SPAN_INCLUSIVE_EXCLUSIVE extends the style to text
        // inserted at the span's start but not at its end.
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


            sp.setSpan(new QMUITouchableSpan(tv, R.attr.comment_color,
                            R.attr.comment_color,
                            R.color.qmui_config_color_white,
                            R.color.qmui_config_color_white) {

                        @Override
                        public void onSpanClick(View widget) {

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
                    // Each row must carry a "users" object; without it o2 is null and the username
                    // lookup fails.
                    final JSONObject item = mData.getJSONObject(position);
                    JSONObject o2 = item.getJSONObject("users");
                    holder.comment_author.setText(o2.getString("username"));
                    holder.datetime.setText(item.getString("createtime"));
                    holder.comment_content.setText(item.getString("content"));

                    // Before setting the default image for an empty or missing avatar, any pending
                    // load on this recycled view is cancelled. Otherwise a slower request started
                    // for an earlier row could still land here.
                    if (o2.get("avatar") != null && !o2.getString("avatar").equals("")) {
                        Picasso.get().load(o2.getString("avatar")).placeholder(R.mipmap.avatar)
                                .error(R.mipmap.avatar).into(holder.avatar);
                    } else {
                        Picasso.get().cancelRequest(holder.avatar);
                        holder.avatar.setImageResource(R.mipmap.avatar);
                    }
                    // set_voter reads "likes" and "FlowerLike" so the count and icon match this
                    // row.
                    set_voter(holder.voter_count, holder.voter_icon, item);

                    Object flowerlikes = null;
                    if (item.containsKey("FlowerLike")) {
                        flowerlikes = item.get("FlowerLike");
                    }

            // The like area keeps three tags: a plain tag "faved"+id, which lets the view for a
            // given comment be found with findViewWithTag, and keyed tags for the bound position
            // and like count. The keyed tags change only when the row is rebound.
            holder.laud.setTag("faved"+item.getInteger("id")) ;

            holder.laud.setTag(R.id.status,position);
            holder.laud.setTag(R.id.count,item.getInteger("likes"));
            // The listener reads getLayoutPosition at tap time instead of the captured position,
            // so a row shifted by insert or delete reports where it is now. item is still the
            // object bound at the time.
            holder.laud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.laud, holder.getLayoutPosition(),item);
                }
            });
                    int comment_id=item.getInteger("id");
                    String replytag = "parent" + item.getInteger("id");

                    // The reply container is tagged "parent"+id together with its bound position,
                    // so the container for a given comment can be located by tag.
                    holder.children.setTag(replytag);
                    holder.children.setTag(R.id.pos,position);


                    // 监听用户点击事件
                    holder.reply.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.reply, holder.getLayoutPosition(),item);
                        }
                    });
                    // Nested replies show only when "reply" is a non-empty array. Otherwise the
                    // else branch hides and empties the containers, which matters because holders
                    // are reused from other rows.
                    if (item.containsKey("reply") && item.get("reply")!=null && item.getJSONArray("reply").size() > 0) {
                        holder.children_div.setVisibility(View.VISIBLE);
                        holder.children_div.setRadius(5);
                        // Old child views are cleared first because a recycled holder still holds
                        // the replies of the row it showed before.
                        holder.children.removeAllViews();
                        holder.children.setVisibility(View.VISIBLE);
                        JSONArray reply = new JSONArray();
                        reply = mData.getJSONObject(position).getJSONArray("reply");
                        Logger.d("http sub:" + reply.toString());
                        for (int i = 0; i < reply.size(); i++) {
                            // Each reply gets a freshly inflated view with no parent; no reply
                            // views are reused across binds.
                            View view = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item, null);
                            JSONObject o = reply.getJSONObject(i).getJSONObject("users");


                            String string_user_replyed = "";
                            // reply_user must be present because it is unboxed into int.
                            int users_reply = reply.getJSONObject(i).getInteger("reply_user");

                            //  如果回复不是自己的话 显示
                            if (users_reply>0 && users_reply!= reply.getJSONObject(i).getInteger("uid"))
                            {
                                // Example: a reply by "amy" (uid 3) to user 7 named "bob" with
                                // content "hi" gives s = "amy:@bob hi". With reply_user 0, or
                                // equal to uid, s is "amy:hi".
                                string_user_replyed = reply.getJSONObject(i).getJSONObject("reply_user_detial").getString("username");
                                string_user_replyed="@"+string_user_replyed+" ";
                            }
                            String s = o.getString("username") + ":"+string_user_replyed+ reply.getJSONObject(i).getString("content");

                            TextView comment_content_reply = (TextView) view.findViewById(R.id.comment_content_reply);
                            // Only the "username:" prefix is meant to be styled, but generateSp
                            // marks every occurrence, so the same text repeated inside the content
                            // is styled too.
                            SpannableString message_sp= generateSp(comment_content_reply, s, o.getString("username")+":");
                            comment_content_reply.setText(message_sp);


                            // 监听用户点击事件
                            JSONObject subitem=reply.getJSONObject(i);
                            view.setOnClickListener(new View.OnClickListener(){

                               @Override
                               public void onClick(View v) {
                                   // Tapping a nested reply passes the parent row's position but
                                   // the reply's own object, so the listener can tell parent from
                                   // child by the object it receives.
                                   mClickListener.onItemClick(comment_content_reply, holder.getLayoutPosition(),subitem);
                               }
                           });

                            holder.children.addView(view);
                        }




                        // reply_count is read separately from the size of "reply", so it can
                        // exceed the replies drawn. The label appears only above 2: reply_count 5
                        // shows a label containing 5, while 2 hides it.
                        int count=item.getInteger("reply_count");

                        if (count > 2) {
                            String text = "全部" + item.getInteger("reply_count") + "条回复>";
                            holder.more_reply.setText(text);
                            holder.more_reply.setVisibility(View.VISIBLE);
                            // 监听用户点击事件
                            holder.more_reply.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    mClickListener.onItemClick(holder.more_reply, holder.getLayoutPosition(),item);
                                }
                            });
                        } else {
                            holder.more_reply.setVisibility(View.GONE);
                        }
                    } else {
                        holder.more_reply.setVisibility(View.GONE);
                        holder.children.setVisibility(View.GONE);
                        holder.children_div.setVisibility(View.GONE);
                        holder.children.removeAllViews();

                    }


                }

    /**
     * Sets FlowerLike and moves likes by one. With likes 3, flowerlike 1 stores 4 and flowerlike 0
     * stores 2; two calls with the same value shift the count twice. The non-null payload goes
     * through the default payload bind, which runs the full onBindViewHolder.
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
                 * A count of zero or below hides the number. getIntValue yields 0 for a missing
                 * FlowerLike, so an absent flag counts as not liked and picks the plain icon and
                 * color_tab. Above zero, the "on" icon and color_tab_on colour both the icon and
                 * the count.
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
                        int color = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab);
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
     * pos may equal the size to add at the end; later rows shift down by one.
     */
    public void add(int pos, JSONObject obj) {
        mData.add(pos,obj);
        notifyItemInserted(pos);
    }
    /**
     * Replaces mData with a new array holding only data, then redraws everything, so earlier rows
     * are dropped.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Puts obj at index 0 and animates only that insertion.
     */
    public void insert(JSONObject obj) {
        mData.add(0,obj);
        notifyItemInserted(0);
    }





    /**
     * reply_count rises by exactly one, whatever the size of data. If the row already has replies,
     * data's elements are appended; otherwise data itself is stored as "reply". Example:
     * reply_count 2 with two replies plus one new reply gives 3 and three replies, so the rebind
     * shows the more-replies label.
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
     * Adds at the end but redraws the whole list rather than notifying only the new range.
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
        private TextView comment_content;
        private QMUIRadiusImageView avatar;
        private QMUILinearLayout children_div;
        private LinearLayout children;
        private TextView more_reply;
        private TextView reply;
        private LinearLayout laud;
        private TextView voter_count;
        private IconView voter_icon;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // Each child view is looked up once per inflated row, so binding never calls
            // findViewById.
            comment_author = itemView.findViewById(R.id.comment_author);
            datetime = itemView.findViewById(R.id.datetime);
            comment_content = itemView.findViewById(R.id.comment_content);
            avatar = itemView.findViewById(R.id.avatar);
            children = itemView.findViewById(R.id.children);
            children_div = itemView.findViewById(R.id.children_div);
            reply = itemView.findViewById(R.id.reply);
            more_reply = itemView.findViewById(R.id.more_reply);
            laud = itemView.findViewById(R.id.laud);
            voter_count=itemView.findViewById(R.id.voter_count);
            voter_icon=itemView.findViewById(R.id.voter_icon);
        }

    }


    /**
     * Must be set before any tap, since every click handler in onBindViewHolder calls this
     * listener directly.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // getIntValue gives 0 when cover_mod is missing. Rows with different values go to separate
        // recycled pools even though they share one layout.
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }






    public interface OnItemClickListener {
        /**
         * position is the layout position at tap time; object is the row or a nested reply,
         * depending on the view tapped.
         */
        void onItemClick(View view, int position,JSONObject object );
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
