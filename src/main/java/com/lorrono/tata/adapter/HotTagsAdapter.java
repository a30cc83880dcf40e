/*
 * Binds tag cards from JSON rows. Each card shows the tag's logo, name and post count, a follow
 * button and up to three post titles. Every tap goes to one OnItemClickListener along with the
 * tapped view, the holder's position and either the tag row or the tapped post. Follow state lives
 * in each row's is_collection. collection_change updates it from a status object matched by term
 * id and then rebinds, and set_status restyles the button from that value. Cards are sized from
 * the screen width taken at construction, and every card keeps its inflated right margin except
 * the last.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class HotTagsAdapter extends RecyclerView.Adapter<HotTagsAdapter.RecyclerViewHolder> {

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Screen width in pixels, read once in the constructor and used to size every card.
     */
    private int screenwidth = 0;
    private int mShadowElevationDp = 20;
    private float mShadowAlpha = .34f;
    private int mRadius;

    public HotTagsAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(mContext);
        this.mInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tag_title;
        private TextView postcount;
        private TextView post_title1;
        private TextView post_title2;
        private TextView post_title3;
        private View divider2;
        private View divider3;
        private QMUIRoundButton btn_follow;
        private LinearLayout hot_tag;
        private QMUIRadiusImageView taglogo;
        /**
         * hot_tag's right margin as inflated, kept so that a recycled holder which was last can
         * get it back.
         */
        private int defaultRightMargin;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tag_title = itemView.findViewById(R.id.tag_title);
            hot_tag = itemView.findViewById(R.id.hot_tag);
            ViewGroup.LayoutParams hotLp = hot_tag.getLayoutParams();
            if (hotLp instanceof ViewGroup.MarginLayoutParams) {
                defaultRightMargin = ((ViewGroup.MarginLayoutParams) hotLp).rightMargin;
            }
            taglogo = itemView.findViewById(R.id.taglogo);
            postcount = itemView.findViewById(R.id.postcount);
            post_title1 = itemView.findViewById(R.id.post_title1);
            post_title2 = itemView.findViewById(R.id.post_title2);
            post_title3 = itemView.findViewById(R.id.post_title3);
            divider2 = itemView.findViewById(R.id.divider2);
            divider3 = itemView.findViewById(R.id.divider3);
            btn_follow = itemView.findViewById(R.id.btn_follow);
        }
    }

    /**
     * Clears and refills the existing array and rebinds all rows. A null argument leaves the list
     * empty.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int i) {
        mData.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates tag_item1.
        View view = mInflater.inflate(R.layout.tag_item1, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);

        ViewGroup.LayoutParams lp = holder.hot_tag.getLayoutParams();
        // Card width is the screen width divided by 1.7. For example, 1080 px gives 635.29, which
        // becomes 635 px after the cast.
        double width = screenwidth / 1.7;

        int p = (lp.height) / (lp.width);
        lp.width = (int) width;
        // Only the last card has its right margin set to 0; other cards get their original right
        // margin back.
        if ((getItemCount() - 1) == position) {
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).rightMargin = 0;
            }
            holder.hot_tag.setLayoutParams(lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = holder.defaultRightMargin;
            holder.hot_tag.setLayoutParams(lp);
        }

        // When "image" is absent, no load is started and taglogo is cleared.
        if (item.containsKey("image")) {
            // The loadimg placeholder shows until the image arrives.
            Picasso.get().load(item.getString("image")).placeholder(R.mipmap.loadimg).into(holder.taglogo);
        } else {
            // Cancelling first keeps a load started for this holder's previous row from landing in
            // the logo after it has been cleared.
            Picasso.get().cancelRequest(holder.taglogo);
            holder.taglogo.setImageDrawable(null);
        }
        holder.tag_title.setText(item.getString("name"));

        // If count is missing, getInteger gives null, and the concatenation puts the word null
        // before the suffix.
        String postcount = item.getInteger("count") + "篇文章";
        holder.postcount.setText(postcount);

        // Title, logo and count each report the tapped view itself with the whole tag row, so the
        // listener can tell them apart by view. A click listener must be set before any tap.
        holder.tag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.tag_title, holder.getLayoutPosition(), item);
            }
        });

        holder.taglogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.taglogo, holder.getLayoutPosition(), item);
            }
        });

        holder.postcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.postcount, holder.getLayoutPosition(), item);
            }
        });


        int is_collection = item.getIntValue("is_collection");
        // Tags the button with its term. For example, term_id 42 gives "term42", and a missing
        // term_id gives "termnull".
        String tag = "term" + item.getInteger("term_id");
        holder.btn_follow.setTag(tag);
        // Sets the starting label and colors from is_collection. A missing key gives 0, which is
        // the not-followed style.
        set_status(holder.btn_follow, is_collection);

        final JSONArray posts = item.getJSONArray("posts");


        // The follow tap passes the whole tag row, which carries term_id. This handler does not
        // restyle the button. The new state arrives through collection_change.
        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(), item);
            }
        });

        // Only the first three posts are shown; any further entries are skipped. With fewer than
        // three, the remaining title views are left empty with no listener.
        holder.post_title1.setText("");
        // Clearing text and listeners first is needed because holders are recycled. Without it, a
        // row with fewer posts would keep the titles and taps of the row bound before it.
        holder.post_title1.setOnClickListener(null);
        holder.post_title2.setText("");
        holder.post_title2.setOnClickListener(null);
        holder.post_title3.setText("");
        holder.post_title3.setOnClickListener(null);
        if (posts != null && posts.size() > 0) {
            for (int i = 0; i < posts.size(); i++) {
                // Each title tap passes the tapped post object, not the tag row, as the data
                // argument.
                final JSONObject post = posts.getJSONObject(i);
                if (i == 0) {
                    holder.post_title1.setText(post.getString("post_title"));
                    holder.post_title1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.post_title1, holder.getLayoutPosition(), post);
                        }
                    });
                }
                if (i == 1) {
                    holder.post_title2.setText(post.getString("post_title"));
                    holder.post_title2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.post_title1, holder.getLayoutPosition(), post);
                        }
                    });
                }
                if (i == 2) {
                    holder.post_title3.setText(post.getString("post_title"));
                    holder.post_title3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.post_title1, holder.getLayoutPosition(), post);
                        }
                    });
                }
            }
        }


    }

    /**
     * Returns the row object held in the adapter's array at index i.
     */
    public JSONObject getItem(int i) {
        return mData.getJSONObject(i);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int i, JSONObject item) {
        mData.add(i, item);
        notifyItemInserted(i);
    }

    /**
     * Replaces the list with a new array holding only data, prints the incoming array and rebinds
     * everything.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void append(JSONArray data) {
        // Adds the rows at the end and rebinds all rows, so the zero margin moves to the new last
        // card.
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Styles the follow button from the flag. Any value above 0 gets the followed label, colorTxt
     * text and a colordis outline. A value of 0 or less gets the follow label, with colorTheme for
     * both text and outline. The fill is white and the outline is 1 wide either way. The cast
     * requires the button's background to be a QMUIRoundButtonDrawable.
     */
    public void set_status(QMUIRoundButton tv, int is_collection) {
        if (is_collection > 0) {
            tv.setText("已关注");
            tv.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) tv.getBackground();
            bg.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));
            bg.setColor(mContext.getResources().getColor(R.color.white));
        } else {
            tv.setText("+关注");
            tv.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) tv.getBackground();
            bg.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            bg.setColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Applies a follow-status change by matching object_id in data against every row's term_id.
     * Each match gets faved_status as its new is_collection and is rebound. For example, object_id
     * 7 with faved_status 1 gives every row with term_id 7 the followed style. The loop does not
     * stop at the first match, so rows sharing a term id are all updated.
     */
    public void collection_change(JSONObject data) {
        int term_id = data.getIntValue("object_id");
        for (int i = 0; i < mData.size(); i++) {
            JSONObject object = mData.getJSONObject(i);
            if (object.getIntValue("term_id") == term_id) {
                JSONObject d = mData.getJSONObject(i);
                d.put("is_collection", data.getIntValue("faved_status"));
                mData.set(i, d);
                // A payload is passed, but only the two-argument onBindViewHolder is overridden,
                // so the whole card is rebound and set_status runs again.
                notifyItemChanged(i, false);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    /**
     * The view type is the row's cover_mod, and a row without it gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }

    /**
     * Maps view types 1, 2 and 3 to news_item1, news_item2 and news_item3. Any other value falls
     * back to news_item1.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.news_item1;
        }
        if (viewType == 2) {
            return R.layout.news_item2;
        }
        if (viewType == 3) {
            return R.layout.news_item3;
        }
        return R.layout.news_item1;
    }

}
