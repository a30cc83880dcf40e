/*
 * Drives a paged list from a fastjson JSONArray whose elements are either video posts or ad slots,
 * an ad slot being any element with an "is_ad" key. getItemViewType and getItemLayoutId pick a
 * layout per row. onBindViewHolder either moves a queued ad view into the slot or sets up the
 * row's video player, counters, follow button and click callbacks. Ad views arrive through
 * add_adview and each one is handed to one slot, with "ad_loaded" on the row recording the fill.
 * The change methods update counters in mData, then restyle the on-screen views found by tag or
 * rebind the row with notifyItemChanged.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;
import com.lorrono.tata.common.view.SampleCoverVideo;
import com.lorrono.tata.view.IconView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SmallVideoAdapter extends RecyclerView.Adapter<SmallVideoAdapter.RecyclerViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing rows. Adapter positions index straight into this array. prepend replaces it, while
     * add, append and delete change it in place.
     */
    private JSONArray mData = new JSONArray();
    private JSONArray playerload = new JSONArray();
    /**
     * Passed to the player builder as the play tag, so every player in this list shares one tag.
     */
    private String mytag = "";
    /**
     * Player setup in onBindViewHolder runs only while this is 0.
     */
    private int player_load = 0;
    private OnItemClickListener mClickListener;
    /**
     * Ad views ready to show. A bind takes the first one with no parent and removes it from this
     * list, so each view ends up in one slot.
     */
    private ArrayList<View> adviews = new ArrayList<>();
    private static final String TAG = "RecyclerBaseAdapter";
    /**
     * One builder serves every row. Each bind sets its options again and then applies them to that
     * row's player with build.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;
    /**
     * Keeps the caller's array itself rather than a copy, so changes made here to its elements are
     * visible to the caller.
     */
    public SmallVideoAdapter(Context context, JSONArray data, String my) {
        this.mData = data;
        this.mContext = context;
        this.mytag = my;
        this.mInflater = LayoutInflater.from(context);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();


    }


    /**
     * Forces MATCH_PARENT in both directions so each inflated item fills the whole page.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int identifier = getItemLayoutId(viewType);
        Log.e("terry", "viewType = " + identifier);
        Log.e("terry", "identifier = " + identifier);
        // The parent is passed only for layout params. attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = mInflater.inflate(getItemLayoutId(viewType), viewGroup, false);
        view.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        Integer ad_mod = mData.getJSONObject(position).getIntValue("cover_mod");
        final JSONObject item = mData.getJSONObject(position);
        // Branches on the presence of "is_ad", whatever its value, the same test getItemViewType
        // uses to pick type 4.
        if (item.containsKey("is_ad")) {

            Log.e("ExpressView", "item:" + item.toString());
            Log.e("ExpressView", "is_ad ad_loaded:" + item.getInteger("ad_loaded"));

            holder.item_news_ad.setTag("item_news_ad" + position);// 绑定ID
            // Status starts at 0 and becomes 1 only if a queued ad view is attached below. The pos
            // tag records which row the container belongs to.
            holder.item_news_ad.setTag(R.id.status, 0);
            holder.item_news_ad.setTag(R.id.pos, position);

            Log.e("ExpressView", "is_ad addView pos" + position);

            Log.e("ExpressView", "is_ad addView" + this.adviews.size());

            // Takes the first queued view that is not attached elsewhere. Example: if adviews
            // holds [A in slot 3, B detached], B goes here, the row's ad_loaded becomes 1 and
            // adviews shrinks to [A]. If no view is free, only the tags change.
            if (this.adviews != null && this.adviews.size() > 0) {
                Log.e("ExpressView", "item_news_ad addView loaded");
                for (int i = 0; i < this.adviews.size(); i++) {
                    View ad = this.adviews.get(i);

                    if (ad.getParent() == null) {
                        // A recycled container may still hold an earlier ad, so it is emptied
                        // before the new view is added.
                        holder.item_news_ad.removeAllViews();
                        holder.item_news_ad.setVisibility(View.VISIBLE);
                        holder.item_news_ad.addView(ad);
                        holder.item_news_ad.setTag(R.id.status, 1);
                        this.mData.getJSONObject(position).put("ad_loaded", 1);
                        // Removing while looping by index is fine here because the method returns
                        // right after.
                        this.adviews.remove(i);
                        return;
                    }

                }
            }
        } else {

            final String videoUrl = item.getString("VideoURL");
            final String title = item.getString("title");

            // A new ImageView is built on each bind to serve as the player's cover thumbnail.
            // Picasso shows the videocover placeholder until CoverURL loads.
            final ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Picasso.get()
                    .load(item.getString("CoverURL"))
                    .placeholder(R.mipmap.videocover)
                    .into(image);
            holder.desc.setText(item.getString("title"));
            // When "users" is absent, this bind leaves the username, avatar and badge views
            // untouched.
            if (item.containsKey("users")) {
                JSONObject user = item.getJSONObject("users");
                holder.username.setText("@" + user.getString("username"));

                if (user.containsKey("avatar")) {
                    // Resizes to 44x44 pixels and center-crops. The same avatar image serves as
                    // placeholder and as error image.
                    Picasso.get().load(user.getString("avatar"))
                            .resize(44, 44)
                            .centerCrop()
                            //设置加载动画
                            .placeholder(R.mipmap.avatar)
                            //设置当 加载失败时显示的错误图片
                            .error(R.mipmap.avatar)
                            .into(holder.logo);
                }
                // The badge shows only when viptime equals 1. Any other value hides it.
                if (user.containsKey("viptime") && user.getInteger("viptime") == 1) {
                    holder.iconv.setVisibility(View.VISIBLE);
                } else {
                    holder.iconv.setVisibility(View.GONE);
                }
            }

            int width = (QMUIDisplayHelper.getScreenWidth(mContext) - QMUIDisplayHelper.dp2px(mContext, 41)) / 3;

            Map<String, String> header = new HashMap<>();
            //模拟不同头信息
            header.put("ee", "33");

            if (player_load == 0) {
                // initUIState resets a recycled player's UI. The "player"+position tag lets
                // callers find this row's player with findViewWithTag.
                holder.gsyVideoPlayer.initUIState();
                holder.gsyVideoPlayer.setTag("player" + position);
                // The shared builder is loaded with this row's URL, title, cover, position and
                // list tag, then bound to this row's player by build.
                gsyVideoOptionBuilder
                        .setIsTouchWiget(false)
                        .setShowPauseCover(false)
                        .setFullHideActionBar(true)
                        .setThumbImageView(image)
                        .setUrl(videoUrl)
                        .setVideoTitle(title)
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(true)
                        .setLockLand(true)
                        .setPlayTag(mytag)
                        .setMapHeadData(header)
                        .setShowFullAnimation(true)
                        .setNeedLockFull(true)
                        .setPlayPosition(position)
                        .setVideoAllCallBack(new GSYSampleCallBack() {
                            @Override
                            public void onPrepared(String url, Object... objects) {
                                super.onPrepared(url, objects);
                                holder.gsyVideoPlayer.isIfCurrentIsFullscreen();
                            }

                            @Override
                            public void onAutoComplete(String url, Object... objects) {
                                super.onAutoComplete(url, objects);
                                holder.gsyVideoPlayer.getCurrentPlayer().startPlayLogic();
                            }

                            @Override
                            public void onQuitFullscreen(String url, Object... objects) {
                                super.onQuitFullscreen(url, objects);
                            }

                            @Override
                            public void onEnterFullscreen(String url, Object... objects) {
                                super.onEnterFullscreen(url, objects);
                                // top title
                                holder.gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            }
                        }).build(holder.gsyVideoPlayer);

                // Title and back button are hidden in list mode. Fullscreen is reached only
                // through the fullscreen button below.
                holder.gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                holder.gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

                holder.gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resolveFullBtn(holder.gsyVideoPlayer);
                    }
                });
            }

            // The id-based tags set next let collection_change_view find these two views on screen
            // without a rebind.
            set_collection(holder.collectioncount, holder.collectionicon, item);

            holder.collectioncount.setTag("collectioncount" + item.getInteger("id"));
            holder.collectionicon.setTag("collectionicon" + item.getInteger("id"));

            // The comment count is read as a number and shown as text. Unlike the other counters,
            // it gets no tag.
            int comments = item.getInteger("comments");
            holder.commentount.setText(String.valueOf(comments));

            set_faved(holder.favedount, holder.favedicon, item);
            holder.favedount.setTag("favedount" + item.getInteger("id"));
            holder.favedicon.setTag("favedicon" + item.getInteger("id"));

            // The container carries its own id tag, the current like flag under R.id.status and
            // the row position under R.id.pos.
            holder.collectiondiv.setTag("collection" + item.getInteger("id"));
            holder.collectiondiv.setTag(R.id.status, item.getInteger("toutiao_like_count"));
            holder.collectiondiv.setTag(R.id.pos, position);

            holder.favediv.setTag("fave" + item.getInteger("id"));
            holder.favediv.setTag(R.id.status, item.getInteger("flower_like_count"));
            holder.favediv.setTag(R.id.pos, position);

            // A follow_count above 0 shows the followed style, and 0 or less shows the follow
            // style.
            user_follow(holder.btn_follow, item.getInteger("follow_count"));

            holder.btn_follow.setTag("follow" + item.getInteger("id"));

            // Every click passes the holder's layout position at click time, not the position at
            // bind, along with the row object captured here.
            holder.commentdiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //相关回调
                    mClickListener.onItemClick(holder.commentdiv, holder.getLayoutPosition(), item);
                }
            });
            holder.collectiondiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //相关回调
                    mClickListener.onItemClick(holder.collectiondiv, holder.getLayoutPosition(), item);
                }
            });
            holder.favediv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //相关回调
                    mClickListener.onItemClick(holder.favediv, holder.getLayoutPosition(), item);
                }
            });

            holder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.username, holder.getLayoutPosition(), item);
                }
            });

            // Avatar and shang clicks pass the nested "users" object instead of the whole row.
            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.logo, holder.getLayoutPosition(), item.getJSONObject("users"));
                }
            });

            holder.shang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.shang, holder.getLayoutPosition(), item.getJSONObject("users"));
                }
            });

            holder.btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(), item);
                }
            });
        }
    }

    /**
     * Calls the player's window fullscreen with both flags set to true.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(mContext, true, true);
    }

    /**
     * Scans every row, because one user can own several posts. Example: if uid 7 owns rows 2 and
     * 5, both rows get the new follow_count.
     */
    public void update_user_follow(int count, int user_id, ViewPager2 viewPager2) {
        Log.e("update_user_follow", "user_id" + user_id);
        if (mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                JSONObject item = mData.getJSONObject(i);

                // Checking both the value and the key skips rows without "users" and rows where it
                // is null.
                if (item.get("users") != null && item.containsKey("users")) {
                    JSONObject user = item.getJSONObject("users");

                    Log.e("update_user_follow", "item user_id" + user.getString("uid"));
                    // Integer.equals with an int argument autoboxes it, so the uid values are
                    // compared, not object identity.
                    if (user.getInteger("uid").equals(user_id)) {
                        Log.e("update_user_follow", "item is_collection" + count);
                        mData.getJSONObject(i).put("follow_count", count);
                        // The follow button is looked up inside the ViewPager2 by the same
                        // "follow"+id tag set during bind. A row that is not currently attached is
                        // not found.
                        QMUIRoundButton tv = (QMUIRoundButton) viewPager2.findViewWithTag("follow" + mData.getJSONObject(i).getInteger("id"));
                        if (tv != null) {
                            user_follow(tv, count);
                        } else {
                            // With no view on screen, the row is rebound. The false payload goes
                            // through to the two-argument onBindViewHolder, so the whole row is
                            // bound again.
                            notifyItemChanged(i, false);
                        }
                    }
                }

            }
        }
    }

    /**
     * Restyles a follow button in place. The cast requires the button's background to be a
     * QMUIRoundButtonDrawable, as QMUIRoundButton normally sets.
     */
    public void user_follow(QMUIRoundButton tv, int count) {
        if (count > 0) {
            tv.setText("已关注");

            tv.setTextColor(mContext.getResources().getColor(R.color.colorTxt));

            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) tv.getBackground();

            // Followed style uses a 1-pixel colordis stroke on a white fill with colorTxt text.
            bg.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));

            bg.setColor(mContext.getResources().getColor(R.color.white));

        } else {
            tv.setText("未关注");
            tv.setTextColor(mContext.getResources().getColor(R.color.white));

            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) tv.getBackground();

            // Unfollowed style fills and strokes with colorTheme and uses white text.
            bg.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));

            bg.setColor(mContext.getResources().getColor(R.color.colorTheme));
        }
    }

    /**
     * Shows "shares" as the count. Both branches set the same icon text, so the like flag changes
     * only the color: color_tab_on when above 0, app_content_bg_color otherwise.
     */
    public void set_collection(TextView colectioncount, IconView collectionicon, JSONObject item) {
        int shares = item.getInteger("shares");
        colectioncount.setText(String.valueOf(shares));
        if (item.getInteger("toutiao_like_count") > 0) {
            collectionicon.setText(R.string.collectionon);
            int theme_color = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            collectionicon.setTextColor(theme_color);
            colectioncount.setTextColor(theme_color);
        } else {
            collectionicon.setText(R.string.collectionon);
            int color = QMUIResHelper.getAttrColor(mContext, R.attr.app_content_bg_color);
            collectionicon.setTextColor(color);
            colectioncount.setTextColor(color);
        }
    }

    /**
     * Updates the row and restyles its views directly. ccd must contain the views tagged during
     * bind. Example: shares 10 with count 1 becomes 11, and with count 0 becomes 9.
     */
    public void collection_change_view(int count, int pos, LinearLayout ccd) {

        mData.getJSONObject(pos).put("toutiao_like_count", count);
        int shares = mData.getJSONObject(pos).getInteger("shares");
        if (count > 0) {
            shares++;
        } else {
            shares--;
        }
        mData.getJSONObject(pos).put("shares", shares);
        set_collection((TextView) ccd.findViewWithTag("collectioncount" + mData.getJSONObject(pos).getInteger("id")), (IconView) ccd.findViewWithTag("collectionicon" + mData.getJSONObject(pos).getInteger("id")), mData.getJSONObject(pos));
    }

    /**
     * Applies the same counter update as collection_change_view but refreshes by rebinding the row
     * instead of touching views.
     */
    public void collection_change(int count, int pos) {
        mData.getJSONObject(pos).put("toutiao_like_count", count);
        int shares = mData.getJSONObject(pos).getInteger("shares");
        if (count > 0) {
            shares++;
        } else {
            shares--;
        }
        mData.getJSONObject(pos).put("shares", shares);
        notifyItemChanged(pos, false);
    }

    /**
     * Same pattern for likes: the flag goes to flower_like_count, likes moves by one, and the
     * views are found in ccd by their favedount and favedicon tags.
     */
    public void fave_change_view(int count, int pos, LinearLayout ccd) {
        mData.getJSONObject(pos).put("flower_like_count", count);
        int likes = mData.getJSONObject(pos).getInteger("likes");
        if (count > 0) {
            likes++;
        } else {
            likes--;
        }
        mData.getJSONObject(pos).put("likes", likes);
        set_faved((TextView) ccd.findViewWithTag("favedount" + mData.getJSONObject(pos).getInteger("id")), (IconView) ccd.findViewWithTag("favedicon" + mData.getJSONObject(pos).getInteger("id")), mData.getJSONObject(pos));
    }

    /**
     * Same likes update as fave_change_view, with a rebind of the row instead of a direct restyle.
     */
    public void fave_change(int count, int pos) {
        mData.getJSONObject(pos).put("flower_like_count", count);
        int likes = mData.getJSONObject(pos).getInteger("likes");
        if (count > 0) {
            likes++;
        } else {
            likes--;
        }
        mData.getJSONObject(pos).put("likes", likes);
        notifyItemChanged(pos, false);
    }

    /**
     * Shows "likes" as the count. The icon text is the same in both branches, and the
     * flower_like_count flag picks only the color.
     */
    public void set_faved(TextView colectioncount, IconView collectionicon, JSONObject item) {
        int likes = item.getInteger("likes");
        colectioncount.setText(String.valueOf(likes));
        if (item.getInteger("flower_like_count") > 0) {
            collectionicon.setText(R.string.likefill);
            int theme_color = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            collectionicon.setTextColor(theme_color);
            colectioncount.setTextColor(theme_color);
        } else {
            collectionicon.setText(R.string.likefill);
            int color = QMUIResHelper.getAttrColor(mContext, R.attr.app_content_bg_color);
            collectionicon.setTextColor(color);
            colectioncount.setTextColor(color);
        }
    }

    /**
     * Fills a given ad container with the first free queued view, following the same steps and
     * bookkeeping as the ad branch of onBindViewHolder.
     */
    public void update_adview(LinearLayout ad, int pos) {
        if (this.adviews != null && this.adviews.size() > 0) {
            Log.e("ExpressView", "item_news_ad addView");
            for (int i = 0; i < this.adviews.size(); i++) {
                View va = this.adviews.get(i);
                if (va.getParent() == null) {
                    ad.removeAllViews();
                    ad.setVisibility(View.VISIBLE);
                    ad.addView(va);
                    ad.setTag(R.id.status, 1);
                    this.mData.getJSONObject(pos).put("ad_loaded", 1);
                    this.adviews.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Queues the view, then rebinds every ad row whose ad_loaded is 0. With two unfilled rows and
     * one new view, whichever row binds first takes it and the other stays empty. Ad rows are
     * expected to carry an ad_loaded value.
     */
    public void add_adview(View va) {
        this.adviews.add(va);
        if (mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                JSONObject item = mData.getJSONObject(i);
                if (item.get("is_ad") != null && item.containsKey("is_ad")) {
                    if (item.getInteger("ad_loaded") == 0) {
                        notifyItemChanged(i, false);
                    }
                }

            }
        }
    }

    /**
     * Repeats the rebind scan of add_adview without adding a view. It does nothing when either the
     * rows or the queue is empty.
     */
    public void adview_init() {
        Log.e("ExpressView", "adview_init");
        if (mData.size() > 0 && adviews.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                JSONObject item = mData.getJSONObject(i);
                if (item.get("is_ad") != null && item.containsKey("is_ad")) {
                    if (item.getInteger("ad_loaded") == 0) {
                        Log.e("ExpressView", "adview_init" + i);
                        notifyItemChanged(i, false);
                    }
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns 4 for rows with an "is_ad" key and 1 for all others. getItemLayoutId maps these to
     * layouts.
     */
    @Override
    public int getItemViewType(int position) {

        if (mData.getJSONObject(position).containsKey("is_ad")) {
            Log.e("getItemViewType", "mod = 4");
            return 4;
        } else {
            Log.e("getItemViewType", "mod = 1");
            return 1;
        }

    }

    /**
     * Sets the single listener that every click callback in onBindViewHolder calls. It must be set
     * before rows are clicked.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject i);
    }

    /**
     * Inserts at position and shifts later rows down by one, notifying only that insertion.
     */
    public void add(int position, JSONObject v) {
        mData.add(position, v);
        notifyItemInserted(position);
    }

    /**
     * Replaces the whole list with a new array holding data's elements, then refreshes everything.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        this.mData = new JSONArray();
        this.mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * start must be read before adding. Example: with 10 rows and 5 new ones, rows 10 to 14 are
     * reported inserted.
     */
    public void append(JSONArray data) {
        int start = this.mData.size();
        int count = data.size();
        this.mData.fluentAddAll(data);
        notifyItemRangeInserted(start, count);
    }

    /**
     * Removes the row and shifts later rows up. Positions stored in view tags during bind are not
     * updated by this.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Returns the live backing array, so changes made through it bypass the adapter's
     * notifications.
     */
    public JSONArray getAlData() {
        return this.mData;
    }

    public int getListSzie() {
        return this.mData.size();
    }

    /**
     * Looks up each child view once per holder. Any field whose id is missing from the inflated
     * layout stays null.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private SampleCoverVideo gsyVideoPlayer;
        private TextView username;
        private TextView desc;
        private QMUIRoundButton btn_follow;
        private IconView collectionicon;
        private TextView collectioncount;
        private IconView commenticon;
        private TextView commentount;
        private IconView favedicon;
        private TextView favedount;
        private QMUIRadiusImageView logo;
        private ImageView iconv, shang;
        private LinearLayout collectiondiv, commentdiv, favediv, item_news_ad;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            desc = itemView.findViewById(R.id.desc);
            item_news_ad = itemView.findViewById(R.id.item_news_ad);
            btn_follow = itemView.findViewById(R.id.btn_follow);
            gsyVideoPlayer = (SampleCoverVideo) itemView.findViewById(R.id.video_item_player);
            collectionicon = itemView.findViewById(R.id.collectionicon);
            collectioncount = itemView.findViewById(R.id.collectioncount);
            commenticon = itemView.findViewById(R.id.commenticon);
            commentount = itemView.findViewById(R.id.commentount);
            favedicon = itemView.findViewById(R.id.favedicon);
            favedount = itemView.findViewById(R.id.favedount);
            logo = itemView.findViewById(R.id.logo);
            iconv = itemView.findViewById(R.id.iconv);
            shang = itemView.findViewById(R.id.shang);
            collectiondiv = itemView.findViewById(R.id.collectiondiv);
            commentdiv = itemView.findViewById(R.id.commentdiv);
            favediv = itemView.findViewById(R.id.favediv);
        }
    }

    /**
     * Type 4 maps to the ad layout. Type 1 and any other value fall back to the video layout.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.layout_viewpager2_item;
        } else if  (viewType == 4) {
            return R.layout.smallvideo_ad;
        } else {
            return R.layout.layout_viewpager2_item;
        }
    }
}
