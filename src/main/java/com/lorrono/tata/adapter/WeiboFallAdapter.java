/*
 * Shows a list of fastjson objects in a RecyclerView as post cards or ad slots. The adapter's own
 * JSONArray is the only data store, and adapter positions index into it. getItemViewType picks a
 * type from the VideoURL and is_ad keys, getItemLayoutId turns that type into a layout,
 * onCreateViewHolder inflates it, and onBindViewHolder fills it. Ad views are pushed in through
 * add_adview and attached to ad rows during binding. Every tap goes to the single
 * OnItemClickListener, so setOnItemClickListener has to be called before any row is tapped;
 * fave_change and collection_change edit counters in the data and then rebind the row.
 */
package com.lorrono.tata.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WeiboFallAdapter extends RecyclerView.Adapter<com.lorrono.tata.adapter.WeiboFallAdapter.RecyclerViewHolder> {
    /**
     * Each entry is a JSONObject whose index is its adapter position. Most methods change this
     * array in place, but prepend swaps in a new array.
     */
    private com.alibaba.fastjson.JSONArray mData = new com.alibaba.fastjson.JSONArray();
    private com.lorrono.tata.adapter.WeiboFallAdapter.OnItemClickListener mClickListener;
    private com.lorrono.tata.adapter.WeiboFallAdapter.OnItemLongClickListener mLongClickListener;
    /**
     * One Picasso transformation, built in the constructor and shared by every post image and
     * video cover load.
     */
    private com.squareup.picasso.Transformation transformation;
    /**
     * Pool of prebuilt ad views. A view is handed to a row only while it has no parent, because an
     * Android view can be attached to just one parent at a time.
     */
    private List<View> adviews = new ArrayList<View>();

    private final android.content.Context mContext;
    private final android.app.Activity mActivity;
    private LayoutInflater mInflater;

    /**
     * A null data argument leaves the list empty. Otherwise the given entries are added to the
     * adapter's own array, so later changes to the caller's array size don't shift adapter
     * positions.
     */
    public WeiboFallAdapter(android.app.Activity activity, android.content.Context context, com.alibaba.fastjson.JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        // The transformation reads mContext only when transform runs, so it can be built before
        // mContext is assigned.
        this.init_transformation();
        mContext = context;
        mActivity = activity;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * viewType comes from getItemViewType (1, 2 or 4). Types 1 and 2 inflate the same layout and
     * differ only in how they are bound.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 加载item的布局
        int viewTypeId = getItemLayoutId(viewType);
        Log.e("terry", "viewType = " + viewTypeId);
        Log.e("terry", "identifier = " + viewTypeId);

        View view = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Scales every loaded bitmap to half the screen width and keeps its aspect ratio. For example,
     * a 1080 px screen gives a target of 540, and an 800x600 source (ratio 0.75) becomes 540x405.
     */
    private void init_transformation() {
        this.transformation = new com.squareup.picasso.Transformation() {

            @Override
            public android.graphics.Bitmap transform(android.graphics.Bitmap source) {

                int targetWidth = QMUIDisplayHelper.dp2px(mContext, 30);
                targetWidth = QMUIDisplayHelper.getScreenWidth(mContext) / 2;
                // A zero width would make the ratio divide by zero, and a zero height would give a
                // zero target height, so such bitmaps pass through unchanged.
                if (source.getWidth() == 0 || source.getHeight() == 0) {
                    return source;
                }
                double aspectRatio = (double) source.getHeight() / source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                android.graphics.Bitmap result = android.graphics.Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso's transformation contract requires recycling the source whenever a new
                // bitmap is returned.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            // Picasso adds this string to its cache key for transformed results. It is constant,
            // so every load through this transformation is cached under the same suffix.
            @Override
            public String key() {
                return "transformation" + " desiredWidth";
            }
        };
    }

    /**
     * Turns every non-overlapping occurrence of span in text into a touchable span, and each span
     * reports data to the click listener. For example, with text "abc...全文" and span "全文", the
     * match at 6 gets the span over 6..8, and the next search from 8 finds nothing, so the loop
     * ends.
     */
    private android.text.SpannableString generateSp(TextView tv, String text, String span, int position, com.alibaba.fastjson.JSONObject data) {
        android.text.SpannableString sp = new android.text.SpannableString(text);
        int fromIndex = 0;
        int spanSize = span.length();
        while (true) {
            int start = text.indexOf(span, fromIndex);
            if (start > -1) {
                int end = start + spanSize;
                // Normal and pressed text colours come from theme attributes, and both background
                // colours are white.
                sp.setSpan(new QMUITouchableSpan(tv, R.attr.app_skin_span_normal_text_color, R.attr.app_skin_span_pressed_text_color, R.color.qmui_config_color_white, R.color.qmui_config_color_white) {
                    @Override
                    public void onSpanClick(View widget) {
                        // Like the other handlers, this reads the holder's current layout position,
                        // and uses the bound position only when no holder is tagged on the view.
                        RecyclerViewHolder h = (RecyclerViewHolder) tv.getTag(R.id.pos);
                        mClickListener.onItemClick(tv, h != null ? h.getLayoutPosition() : position, data);
                    }
                }, start, end, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//可以选择点击的开始和结束的位置，以及是否包含开始和结束
                // The search resumes at the end of the match, so matches never overlap and the
                // loop always moves forward.
                fromIndex = end;
            } else {
                break;
            }
        }
        return sp;
    }

    /**
     * Rows whose item has an is_ad key only receive an ad view. All other rows are filled as
     * posts, and every view state set here is set again on each bind because holders are recycled.
     */
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        mData.getJSONObject(position).getIntValue("cover_mod");

        final com.alibaba.fastjson.JSONObject item = mData.getJSONObject(position);

        // The key only has to be present, whatever its value. getItemViewType checks VideoURL
        // first, so an ad row uses the weibo_ad layout only when VideoURL is absent or null.
        if (item.containsKey("is_ad")) {
            Log.e("ExpressView", "is_ad addView");
            Log.e("ExpressView", "is_ad addView" + this.adviews.size());

            // With an empty pool the row is left as it is. add_adview later calls
            // notifyItemChanged on ad rows, and that rebind comes back here.
            if (this.adviews != null && this.adviews.size() > 0) {
                // attach the first ad view that is not yet attached elsewhere
                for (int i = 0; i < this.adviews.size(); i++) {
                    View adview = this.adviews.get(i);
                    // A view that already has a parent is showing in another row, so it is
                    // skipped.
                    if (adview.getParent() != null) {
                        continue;
                    }
                    // Clears whatever ad this recycled container held before, so only one ad view
                    // sits in it.
                    holder.item_news_ad.removeAllViews();

                    holder.item_news_ad.setVisibility(View.VISIBLE);
                    holder.item_news_ad.addView(adview);
                    // The status tag on the container and the ad_loaded flag in the data both
                    // record that this row received an ad.
                    holder.item_news_ad.setTag(R.id.status, 1);
                    mData.getJSONObject(position).put("ad_loaded", 1);
                    Log.e("openseterror", this.adviews.size() + "is_ad addView" + i);
                    break;
                }

                Log.e("ExpressView", "item_news_ad addView");
            }
        } else {


            // Tags the card with the post id, for example id 42 gives "item42", so the card can be
            // found by tag.
            holder.item_news.setTag("item" + item.getInteger("id"));


            if (item.containsKey("users")) {
                com.alibaba.fastjson.JSONObject users = item.getJSONObject("users");

                holder.post_author.setVisibility(View.VISIBLE);
                holder.name.setText(users.getString("username"));

                if (users.containsKey("avatar")) {
                    // Loads the avatar at 44x44 px with a centre crop, and shows the avatar mipmap
                    // while loading or on error.
                    Picasso.get().load(users.getString("avatar")).resize(44, 44).centerCrop().placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);

                }

                // Only a viptime of exactly 1 shows the badge. The GONE branch resets badges left
                // over from a recycled row.
                if (users.getInteger("viptime") == 1)
                    holder.iconv.setVisibility(View.VISIBLE);
                else
                    holder.iconv.setVisibility(View.GONE);
            } else
                holder.post_author.setVisibility(View.GONE);
            if (item.containsKey("content")) {
                String contentfull = item.getString("content");
                // Each "全文" left in the shortened text becomes a tappable span in generateSp that
                // reports this item.
                String shortcontent = AppUtils.substrings(contentfull, 58, "...全文");
                // Storing the holder lets the span click read the holder's live layout position
                // instead of the position captured at bind time.
                holder.post_title.setTag(R.id.pos, holder);
                holder.post_title.setText(generateSp(holder.post_title, shortcontent, "全文", position, item));
            }
            int evegre_padding = QMUIDisplayHelper.dp2px(mContext, 41);
            int col1 = (QMUIDisplayHelper.getScreenWidth(mContext) - evegre_padding) / 3;
            // col2 is half the screen minus a 10dp gap. On a 1080 px screen at density 3 the gap
            // is 30 px, so col2 = (1080 - 30) / 2 = 525.
            int onerow_gap = QMUIDisplayHelper.dp2px(mContext, 10);
            // Hides the play overlay, cancels any pending load into img and clears the image, so a
            // recycled row doesn't show the previous post's media when this item has none.
            holder.playtime.setVisibility(View.GONE);
            holder.playicon.setVisibility(View.GONE);
            Picasso.get().cancelRequest(holder.img);
            holder.img.setImageDrawable(null);
            int col2 = (QMUIDisplayHelper.getScreenWidth(mContext) - onerow_gap) / 2;

            // The image branch runs only when VideoURL is absent or null and picurl is non-empty.
            // The URL itself is taken from the first entry of oldpicurl, and nothing is loaded
            // when that array is missing or empty.
            if (item.get("VideoURL") == null && item.containsKey("picurl") && item.getJSONArray("picurl") != null && item.getJSONArray("picurl").size() > 0) {
                com.alibaba.fastjson.JSONArray images = item.getJSONArray("oldpicurl");

                if (images != null && images.size() > 0) {

                    // A fixed query string is appended to the first image URL before loading.
                    String imgpath = images.getString(0) + "?x-oss-process=image/resize,h_360,m_lfit";
                    // The image is set to the column width with a wrap-content height, so its
                    // shown height follows the bitmap the transformation produced.
                    ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
                    layoutParams.width = col2;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;


                    Picasso.get().load(imgpath).placeholder(R.mipmap.videocover).transform(this.transformation).error(R.mipmap.videocover).into(holder.img);
                }
                holder.playicon.setVisibility(View.GONE);


            }
            // Video posts load CoverURL through the same placeholder and transformation, and show
            // video_time with the play icon.
            if (item.containsKey("VideoURL") && item.getString("VideoURL") != null) {
                ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
                layoutParams.width = col2;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Picasso.get().load(item.getString("CoverURL")).placeholder(R.mipmap.videocover).transform(this.transformation).error(R.mipmap.videocover).into(holder.img);
                holder.playtime.setText(item.getString("video_time"));
                holder.playtime.setVisibility(View.VISIBLE);
                holder.playicon.setVisibility(View.VISIBLE);
            }


            // Click handlers read getLayoutPosition at tap time so the reported position stays
            // right after inserts or removals. The item passed is the JSONObject captured at bind.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.img, holder.getLayoutPosition(), item);
                }
            });
            set_faved(holder.favedount, holder.favedicon, item);

            // The favourite container carries the post id as a string tag, the current
            // flower_like_count under status, and the bound position under pos.
            holder.favediv.setTag("fave" + item.getInteger("id"));
            holder.favediv.setTag(R.id.status, item.getInteger("flower_like_count"));
            holder.favediv.setTag(R.id.pos, position);
            holder.favediv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.favediv, holder.getLayoutPosition(), item);
                }
            });


            holder.post_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
                }
            });


            // The avatar and name taps pass the nested users object instead of the whole post.
            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.logo, holder.getLayoutPosition(), item.getJSONObject("users"));
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.name, holder.getLayoutPosition(), item.getJSONObject("users"));
                }
            });

            holder.delicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.delicon, holder.getLayoutPosition(), item);
                }
            });


        }
    }

    /**
     * Shows the shares count, and uses the highlighted icon and tab-on colour when
     * toutiao_like_count is above zero, otherwise the plain icon and tab colour.
     */
    public void set_collection(android.widget.TextView count, com.lorrono.tata.view.IconView icon, com.alibaba.fastjson.JSONObject collectModel) {

        count.setText(String.valueOf(collectModel.getInteger("shares").intValue()));
        if (collectModel.getInteger("toutiao_like_count") > 0) {
            icon.setText(R.string.collectionon);
            int tabon = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            icon.setTextColor(tabon);
            count.setTextColor(tabon);
        } else {
            icon.setText(R.string.collection);
            int tab = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab);
            icon.setTextColor(tab);
            count.setTextColor(tab);
        }

    }

    /**
     * Stores afe as toutiao_like_count and moves shares by one: shares 10 with afe 1 becomes 11,
     * and with afe 0 becomes 9. Then the row is rebound.
     */
    public void collection_change(int afe, int pos) {
        mData.getJSONObject(pos).put("toutiao_like_count", afe);
        int likecount = mData.getJSONObject(pos).getInteger("shares");
        if (afe > 0) {
            likecount = likecount + 1;
        } else {
            likecount = likecount - 1;
        }
        mData.getJSONObject(pos).put("shares", likecount);
        // There is no payload-aware bind override here, so this leads to a full onBindViewHolder
        // for pos.
        this.notifyItemChanged(pos, false);
    }

    /**
     * Same pattern as collection_change for the like state: flower_like_count gets afe, and likes
     * goes up by one when afe is above zero or down by one otherwise.
     */
    public void fave_change(int afe, int pos) {
        mData.getJSONObject(pos).put("flower_like_count", afe);
        int likecount = mData.getJSONObject(pos).getInteger("likes");
        if (afe > 0) {
            likecount = likecount + 1;
        } else {
            likecount = likecount - 1;
        }
        mData.getJSONObject(pos).put("likes", likecount);
        this.notifyItemChanged(pos, false);
    }

    /**
     * Shows the likes count, with the filled icon and tab-on colour when flower_like_count is
     * above zero, otherwise the outline icon and tab colour.
     */
    public void set_faved(android.widget.TextView favedount, com.lorrono.tata.view.IconView favedicon, com.alibaba.fastjson.JSONObject item) {
        favedount.setText(String.valueOf(item.getInteger("likes").intValue()));
        if (item.getInteger("flower_like_count") > 0) {
            favedicon.setText(R.string.likefill);
            int tabon = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            favedicon.setTextColor(tabon);
            favedount.setTextColor(tabon);
        } else {
            favedicon.setText(R.string.like);
            int tab = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab);
            favedicon.setTextColor(tab);
            favedount.setTextColor(tab);
        }
    }

    /**
     * Keeps the same array instance, empties it, adds the new entries and redraws every row. Null
     * data gives an empty list.
     */
    public void setData(com.alibaba.fastjson.JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the entry and tells the view only that this position went away, so later rows shift
     * up by one.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Adds the view to the pool, then rebinds each row whose is_ad value is non-null, so ad rows
     * that were waiting can take the new view.
     */
    public void add_adview(View view) {
        this.adviews.add(view);
        Log.e("ExpressView", "adviews size" + this.adviews.size());
        if (mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                com.alibaba.fastjson.JSONObject item = mData.getJSONObject(i);
                if (item.get("is_ad") != null && item.containsKey("is_ad")) {
                    Log.e("ExpressView", i + "adviews notifyItemChanged" + this.adviews.size());

                    this.notifyItemChanged(i, false);
                }

            }
        }
    }

    public com.alibaba.fastjson.JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inserts at position and shifts later entries down by one.
     */
    public void add(int position, com.alibaba.fastjson.JSONObject message) {
        mData.add(position, message);
        notifyItemInserted(position);
    }

    /**
     * Replaces the whole list with a new array holding only data and redraws every row. Earlier
     * entries are dropped.
     */
    public void prepend(com.alibaba.fastjson.JSONArray data) {
        System.out.println(data);
        mData = new com.alibaba.fastjson.JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * start is the old size, so with 20 items, appending 5 reports positions 20 to 24 as inserted.
     */
    public void append(com.alibaba.fastjson.JSONArray data) {
        int start = mData.size();
        int addCount = data.size();
        mData.fluentAddAll(data);
        notifyItemRangeInserted(start, addCount);
    }

    /**
     * Behaves the same as remove.
     */
    public void delete(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }

    public void setOnItemClickListener(com.lorrono.tata.adapter.WeiboFallAdapter.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(com.lorrono.tata.adapter.WeiboFallAdapter.OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    /**
     * Looks up each child view once per inflated row. findViewById returns null for ids that are
     * not in the layout, so which fields are set depends on whether the row used weibo_waterfall
     * or weibo_ad.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title;
        private QMUIRoundButton playtime;
        private TextView name;
        private LinearLayout item_news_ad;
        private LinearLayout post_author;
        private com.qmuiteam.qmui.widget.QMUIRadiusImageView img;
        private com.lorrono.tata.view.IconView favedicon;
        private android.widget.TextView favedount;
        private com.lorrono.tata.view.IconView playicon;
        private com.qmuiteam.qmui.widget.QMUIRadiusImageView logo;
        private ImageView iconv;
        private LinearLayout favediv;
        private LinearLayout item_news;
        private com.lorrono.tata.view.IconView delicon;


        public RecyclerViewHolder(View view) {
            super(view);
            this.post_title = view.findViewById(R.id.post_title);
            this.playtime = view.findViewById(R.id.playtime);
            this.name = view.findViewById(R.id.name);
            this.item_news_ad = (android.widget.LinearLayout) view.findViewById(R.id.item_news_ad);
            this.post_author = (android.widget.LinearLayout) view.findViewById(R.id.post_author);
            this.img = (QMUIRadiusImageView) view.findViewById(R.id.img);
            this.favedicon = (com.lorrono.tata.view.IconView) view.findViewById(R.id.favedicon);
            this.favedount = (android.widget.TextView) view.findViewById(R.id.favedount);


            this.playicon = view.findViewById(R.id.playicon);

            this.logo = view.findViewById(R.id.logo);

            this.img = view.findViewById(R.id.img);
            this.iconv = view.findViewById(R.id.iconv);


            this.favediv = view.findViewById(R.id.favediv);
            this.item_news = view.findViewById(R.id.item_news);
            this.delicon = view.findViewById(R.id.delicon);


        }

    }

    /**
     * One callback serves every tap target in a row; the view argument tells the receiver which
     * one was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, com.alibaba.fastjson.JSONObject json);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * A non-null VideoURL gives 2, otherwise an is_ad key gives 4, and everything else gives 1.
     * The video check comes first.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if (mData.getJSONObject(position).containsKey("VideoURL") && mData.getJSONObject(position).get("VideoURL") != null) {
            type = 2;
            Log.e("getItemViewType", "mod = 2");
        } else if (mData.getJSONObject(position).containsKey("is_ad")) {
            type = 4;
            Log.e("getItemViewType", "mod = 4");
        } else {
            type = 1;
            Log.e("getItemViewType", "mod = 1");
        }

        return type;
    }

    /**
     * Gets a width of the screen minus 30dp and a height of width / 1.78. For example, 1080 - 90 =
     * 990 px wide, and floor(990 / 1.78) = 556 px high.
     */
    private void loadExpressAd(com.alibaba.fastjson.JSONObject advideo, LinearLayout post_ad, int pos) {
        boolean isExpressVideo = false;
        if (advideo.getString("mtype").equals("feeds/videos")) {
            isExpressVideo = true;
        }
        int evegre_padding = QMUIDisplayHelper.dp2px(mContext, 30);
        int videoWidth = QMUIDisplayHelper.getScreenWidth(mContext) - evegre_padding;
        float videoRatio = (float) 1.78;
        int videoHeight = (int) Math.floor(videoWidth / videoRatio);

        float px = QMUIDisplayHelper.px2dp(mContext, videoWidth);
    }

    /**
     * Type 4 maps to weibo_ad. Every other value, including unknown ones through the default case,
     * maps to weibo_waterfall.
     */
    public int getItemLayoutId(int viewmode) {
        int layoutId = R.layout.weibo_waterfall;
        switch (viewmode) {
            case 1:
                layoutId = R.layout.weibo_waterfall;
                break;
            case 2:
                layoutId = R.layout.weibo_waterfall;
                break;
            case 4:
                layoutId = R.layout.weibo_ad;
                break;
            default:
                break;
        }
        return layoutId;
    }
}
