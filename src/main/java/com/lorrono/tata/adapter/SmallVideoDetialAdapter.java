/*
 * Shows a list of short videos and ads as full-size pages from a JSON array. Rows with an "is_ad"
 * key use view type 4 and the news_ad layout; they take a ready view from a pool filled by
 * add_adview. Other rows configure a GSY player through one shared option builder and show
 * collect, like, comment and follow controls. Clicks go to a single OnItemClickListener along with
 * the row's JSON. The caller then reports results through the *_change methods, which edit mData
 * and then either repaint views found by the tags set during binding or request a rebind.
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

public class SmallVideoDetialAdapter extends RecyclerView.Adapter<SmallVideoDetialAdapter.RecyclerViewHolder> {

    private static final String TAG = "RecyclerBaseAdapter";
    private LayoutInflater mInflater;
    /**
     * The constructor stores the caller's array itself, not a copy, so add, append and delete also
     * change that array until prepend replaces it with a new one.
     */
    private JSONArray mData = new JSONArray();
    private JSONArray playerload = new JSONArray();
    private OnItemClickListener mClickListener;
    private String mytag = "";
    /**
     * onBindViewHolder sets up the player only while this is 0. It starts at 0.
     */
    private int player_load = 0;
    private Context mContext;
    /**
     * Pool of ad views waiting for a container: add_adview appends to it, and the ad branch of
     * onBindViewHolder removes each view it places.
     */
    private ArrayList<View> adviews = new ArrayList<View>();
    /**
     * One builder serves every row: each bind sets its options again and then build applies them
     * to that row's player.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;


    public SmallVideoDetialAdapter(Context context, JSONArray data, String tag) {

        mData = data;
        mContext = context;
        mytag = tag;
        mInflater = LayoutInflater.from(context);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int identifier = getItemLayoutId(viewType);
        Log.e("terry","viewType = " + identifier);
        Log.e("terry","identifier = " + identifier);
        View paginationView = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        paginationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerViewHolder(paginationView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        mData.getJSONObject(position).getIntValue("cover_mod");
        // The click listeners below capture this object as it was at bind time, while they read
        // the position live through getLayoutPosition.
        JSONObject detial_data = mData.getJSONObject(position);
        // Ad row: the container's R.id.status tag is 0 until a pool view is placed in this bind
        // and 1 after, and R.id.pos holds the adapter position.
        if (detial_data.containsKey("is_ad")) {
                holder.item_news_ad.setTag("item_news_ad"+position);
                holder.item_news_ad.setTag(R.id.status,0);
                holder.item_news_ad.setTag(R.id.pos, position);
                // Only a row whose ad_loaded is 0 takes a view from the pool. It is then set to 1,
                // so later binds of that row skip placement and leave the container as it is.
                if (detial_data.getInteger("ad_loaded") == 0) {
                    if (adviews != null && adviews.size() > 0) {
                        Log.e("ExpressView", "item_news_ad addView");
                        // attach the first ad view that has no parent yet
                        for (int i = 0; i < adviews.size(); i++) {
                            View a_item = adviews.get(i);
                            // addView throws if the child already has a parent, so views still
                            // attached to another container are skipped.
                            if (a_item.getParent() == null) {
                                // Clears any ad view left by the row that used this holder before.
                                holder.item_news_ad.removeAllViews();
                                holder.item_news_ad.setVisibility(View.VISIBLE);
                                holder.item_news_ad.addView(a_item);
                                holder.item_news_ad.setTag(R.id.status,1);
                                mData.getJSONObject(position).put("ad_loaded", 1);
                                // Removing the view and returning at once means the loop never
                                // continues over shifted indexes.
                                adviews.remove(i);
                                return;
                            }
                        }
                    }
                }
            // Ad rows stop here, with or without a placed view, and never reach the video setup.
            return;
        }


        String url = detial_data.getString("VideoURL");
        String title = detial_data.getString("title");

        // A new ImageView is made on each bind and handed to the builder as the thumbnail. Picasso
        // fills it with the cover, showing the videocover placeholder until then.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(detial_data.getString("CoverURL")).placeholder(R.mipmap.videocover).into(imageView);
        holder.desc.setText(detial_data.getString("title"));
        if (detial_data.containsKey("users")) {
            JSONObject users = detial_data.getJSONObject("users");
            holder.username.setText(users.getString("username"));
            if (users.containsKey("avatar")) {
                // The avatar is resized to 44 by 44 pixels and center-cropped. The avatar image
                // stands in while it loads and if it fails.
                Picasso.get().load(users.getString("avatar")).resize(44, 44).centerCrop()
                        .placeholder(R.mipmap.avatar)
                        .error(R.mipmap.avatar)
                        .into(holder.logo);
            }

            // Only a viptime of exactly 1 shows the badge. A missing key or any other value hides
            // it.
            if (users.containsKey("viptime") && users.getInteger("viptime")==1) {
                holder.iconv.setVisibility(View.VISIBLE);
            } else {
                holder.iconv.setVisibility(View.GONE);
            }
        }

        int w = (QMUIDisplayHelper.getScreenWidth(this.mContext)- QMUIDisplayHelper.dp2px(this.mContext,41))/3;



        Map<String, String> header = new HashMap();
        header.put("ee", "33");
        // 设置播放URL
        // 增加封面
        if (player_load == 0) {
            // initUIState resets a player that may have been recycled from another row before the
            // new options are applied.
            holder.gsyVideoPlayer.initUIState();
            holder.gsyVideoPlayer.setTag("player"+position);
            // The tag given to the constructor and this position are passed as the play tag and
            // play position, which together identify this row's playback to the player library.
            gsyVideoOptionBuilder.setIsTouchWiget(false)
                    .setShowPauseCover(false)
                    .setThumbImageView(imageView)
                    .setUrl(url)
                    .setVideoTitle(title)
                    .setCacheWithPlay(false)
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
                            // When a video finishes it is started again, so each video loops.
                            holder.gsyVideoPlayer.getCurrentPlayer().startPlayLogic();

                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);

                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            // The first extra callback argument is cast to String and shown as the
                            // title of the full-screen player.
                            holder.gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                        }
                    }).build(holder.gsyVideoPlayer);
            // Title and back button are hidden in the inline player, and the full-screen button is
            // routed to resolveFullBtn.
            holder.gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
            holder.gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
            holder.gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolveFullBtn(holder.gsyVideoPlayer);
                }
            });
        }


        // The "collectioncount"/"collectionicon" + id tags set here are the names
        // collection_change_view looks up later, so both must stay in step.
        set_collection(holder.collectioncount, holder.collectionicon, detial_data);
        holder.collectioncount.setTag("collectioncount" + detial_data.getInteger("id"));
        holder.collectionicon.setTag("collectionicon" + detial_data.getInteger("id"));
        int comment_count = detial_data.getInteger("comments");
        holder.commentount.setText(String.valueOf(comment_count));
        set_faved(holder.favedount, holder.favedicon, detial_data);

        // The "favedount"/"favedicon" + id tags here are what fave_change_view searches for.
        holder.favedount.setTag("favedount" + detial_data.getInteger("id"));
        holder.favedicon.setTag("favedicon" + detial_data.getInteger("id"));

        holder.collectiondiv.setTag("collection" + detial_data.getInteger("id"));
        // The current collect flag and the position are stored on the clickable view itself, so
        // the click receiver can read them from the view it is handed.
        holder.collectiondiv.setTag(R.id.status, detial_data.getInteger("toutiao_like_count"));
        holder.collectiondiv.setTag(R.id.pos, position);

        holder.favediv.setTag("fave" + detial_data.getInteger("id"));
        holder.favediv.setTag(R.id.status, detial_data.getInteger("flower_like_count"));
        holder.favediv.setTag(R.id.pos, position);

        // The "follow" + id tag lets update_user_follow find this button again without a rebind.
        user_follow(holder.btn_follow,detial_data.getInteger("follow_count"));
        holder.btn_follow.setTag("follow"+detial_data.getInteger("id"));


        // Each listener forwards the tapped child view, so the one callback can tell comment,
        // collect, like, name, avatar and follow taps apart.
        holder.commentdiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mClickListener.onItemClick(holder.commentdiv, holder.getLayoutPosition(), detial_data);
            }
        });
        holder.collectiondiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.collectiondiv, holder.getLayoutPosition(), detial_data);
            }
        });

        holder.favediv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.favediv, holder.getLayoutPosition(), detial_data);
            }
        });
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.username, holder.getLayoutPosition(), detial_data);
            }
        });
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the avatar only the nested users object is passed, not the whole row.
                mClickListener.onItemClick(holder.logo, holder.getLayoutPosition(), detial_data.getJSONObject("users"));
            }
        });

        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(), detial_data);
            }
        });
    }
    /**
     * The two true arguments are the action-bar and status-bar flags of the player's full-screen
     * call.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(mContext, true, true);
    }
    /**
     * Every row whose users.uid equals user_id gets the new follow_count. If user 7 owns rows 2
     * and 5, both change. A row's button is repainted in place when a view tagged "follow"+id is
     * found in the pager; otherwise that row is marked changed so its next bind shows the new
     * state.
     */
    public void update_user_follow(int yes,int user_id, ViewPager2 listView){
        for (int i=0;i<mData.size();i++){
           if (mData.getJSONObject(i).getJSONObject("users").getInteger("uid")==user_id) {
               mData.getJSONObject(i).put("follow_count", yes);
               QMUIRoundButton btn_follow = listView.findViewWithTag("follow" + mData.getJSONObject(i).getInteger("id"));
               if (btn_follow != null) {
                   user_follow(btn_follow, yes);
               }
               else {
                   notifyItemChanged(i,false);
               }

           }

        }

    }

    /**
     * A count above 0 gives the followed style: theme-text colour, a 1px colordis stroke and a
     * white fill. Zero or less gives white text on a colorTheme fill and stroke. The button's
     * background must be a QMUIRoundButtonDrawable, or the cast fails.
     */
    public void user_follow(QMUIRoundButton btn_follow,int count) {
        if (count>0) {
            btn_follow.setText("已关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable drawable = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            drawable.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));
            drawable.setColor(mContext.getResources().getColor(R.color.white));
        }
        else
        {
            btn_follow.setText("未关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.white));
            QMUIRoundButtonDrawable drawable = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            drawable.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            drawable.setColor(mContext.getResources().getColor(R.color.colorTheme));
        }
    }
    /**
     * The number shown is the "shares" field. toutiao_like_count above 0 colours the icon and
     * count with color_tab_on, otherwise with app_content_bg_color. The glyph is the same in both
     * branches.
     */
    public void set_collection(TextView collectioncount,IconView collectionicon, JSONObject detial_data){
        collectioncount.setText(String.valueOf(detial_data.getInteger("shares").intValue()));

        if (detial_data.getInteger("toutiao_like_count") > 0) {
            collectionicon.setText(R.string.collectionon);
            int color = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            collectionicon.setTextColor(color);
            collectioncount.setTextColor(color);
        } else {
            collectionicon.setText(R.string.collectionon);
            int color = QMUIResHelper.getAttrColor(mContext, R.attr.app_content_bg_color);
            collectionicon.setTextColor(color);
            collectioncount.setTextColor(color);
        }
    }

    /**
     * Stores the new flag and moves shares by one: up when like_count is above 0, down otherwise.
     * It does not compare with the old flag, so shares 10 and two calls with 1 give 12. The row's
     * tagged views must be inside listView, because they are passed straight to set_collection.
     */
    public void collection_change_view(int like_count,int pos, LinearLayout listView){
        mData.getJSONObject(pos).put("toutiao_like_count", like_count);
        int share_count = mData.getJSONObject(pos).getInteger("shares");
        if (like_count>0){
            share_count ++;
        }else{
            share_count --;
        }
        mData.getJSONObject(pos).put("shares", share_count);

        set_collection(listView.findViewWithTag("collectioncount"+mData.getJSONObject(pos).getInteger("id")), listView.findViewWithTag("collectionicon"+mData.getJSONObject(pos).getInteger("id")), mData.getJSONObject(pos));
    }
    /**
     * Same count update as collection_change_view, but the row is rebound through
     * notifyItemChanged instead of being repainted from found views.
     */
    public void collection_change(int like_count,int pos){
        mData.getJSONObject(pos).put("toutiao_like_count", like_count);
        int share_count = mData.getJSONObject(pos).getInteger("shares");
        if (like_count>0){
            share_count ++;
        }else{
            share_count --;
        }
        mData.getJSONObject(pos).put("shares", share_count);
        notifyItemChanged(pos,false);
    }

    /**
     * Like collection_change_view, but for flower_like_count and likes: likes 5 with like_count 0
     * becomes 4. The views are found by the "favedount"/"favedicon" tags.
     */
    public void fave_change_view(int like_count,int pos, LinearLayout listView){
        mData.getJSONObject(pos).put("flower_like_count", like_count);
        int likcount = mData.getJSONObject(pos).getInteger("likes");
        if (like_count>0){
            likcount ++;
        }else{
            likcount --;
        }
        mData.getJSONObject(pos).put("likes", likcount);

        set_faved(listView.findViewWithTag("favedount"+mData.getJSONObject(pos).getInteger("id")), listView.findViewWithTag("favedicon"+mData.getJSONObject(pos).getInteger("id")), mData.getJSONObject(pos));
    }

    /**
     * Same likes update as fave_change_view, then the row is rebound instead of being repainted in
     * place.
     */
    public void fave_change(int like_count,int pos){
        mData.getJSONObject(pos).put("flower_like_count", like_count);
        int share_count = mData.getJSONObject(pos).getInteger("likes");
        if (like_count>0){
            share_count ++;
        }else{
            share_count --;
        }
        mData.getJSONObject(pos).put("likes", share_count);
        notifyItemChanged(pos,false);
    }

    /**
     * The number shown is the "likes" field. flower_like_count above 0 selects color_tab_on,
     * otherwise app_content_bg_color. The likefill glyph is the same in both branches.
     */
    public void set_faved(TextView favedount,IconView favedicon, JSONObject detial_data){
        favedount.setText(String.valueOf(detial_data.getInteger("likes").intValue()));

        if (detial_data.getInteger("flower_like_count") > 0) {
            favedicon.setText(R.string.likefill);
            int color = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            favedicon.setTextColor(color);
            favedount.setTextColor(color);
        } else {
            favedicon.setText(R.string.likefill);
            int color = QMUIResHelper.getAttrColor(mContext, R.attr.app_content_bg_color);
            favedicon.setTextColor(color);
            favedount.setTextColor(color);
        }
    }

    /**
     * The full refresh lets ad rows whose ad_loaded is still 0 rebind and take the new view. With
     * no rows the view is only queued.
     */
    public void add_adview(View expressview){

        adviews.add(expressview);
        if (mData.size()>0){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the key's presence decides the type here, the same test onBindViewHolder uses for
        // the ad branch.
        if (mData.getJSONObject(position).containsKey("is_ad")) {
            Log.e("getItemViewType", "mod = 4");
            return 4;
        } else {
            Log.e("getItemViewType", "mod = 1");
            return 1;
        }
    }

    /*
        暴露接口，添加点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The row click listeners call this without a null check, so it must be set before any row
        // can be tapped.
        mClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * view is the tapped child, position is the layout position at tap time, and data is the
         * row object, or its users object for the avatar.
         */
        void onItemClick(View view, int position, JSONObject data);
    }


    /*
       各种增删改...
     */
    public void add(int location, JSONObject data) {
        // Later rows shift up by one. Rows already on screen keep their old R.id.pos tags until
        // they are rebound.
        mData.add(location, data);
        notifyItemInserted(location);
    }

    /**
     * Replaces the whole list: a new array receives every element of the argument, the old rows
     * are dropped, and everything is rebound.
     */
    public void prepend(JSONArray prepend) {
        System.out.println(prepend);
        mData = new JSONArray();
        mData.fluentAddAll(prepend);
        notifyDataSetChanged();
    }

    public void append(JSONArray append) {
        // With 10 rows and 5 appended, rows 10 to 14 are reported as inserted.
        int oldSize = mData.size();
        int addSize = append.size();
        mData.fluentAddAll(append);
        notifyItemRangeInserted(oldSize, addSize);
    }

    public void delete(int location) {
        mData.remove(location);
        notifyItemRemoved(location);
    }

    public JSONArray getAlData() {
        // Returns the live backing array, so changes made through it bypass the notify calls.
        return mData;

    }

    /**
     * 根据 viewType 加载 layout
     */
    public int getItemLayoutId(int viewType) {
        // 1 gives the video page and 4 the ad container. Any other type falls back to the video
        // page.
        if (viewType == 1) {
            return R.layout.layout_viewpager2_item;
        } else if (viewType == 4) {
            return R.layout.news_ad;
        }
        return R.layout.layout_viewpager2_item;
    }

    /**
     * Caches child lookups. Any id absent from the inflated layout leaves its field null. The ad
     * branch of onBindViewHolder uses only item_news_ad, and the video branch never uses it.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView desc;
        private LinearLayout item_news_ad;
        private QMUIRoundButton btn_follow;
        private SampleCoverVideo gsyVideoPlayer;
        private IconView collectionicon;
        private TextView collectioncount;
        private IconView commenticon;
        private TextView commentount;
        private IconView favedicon;
        private TextView favedount;
        private QMUIRadiusImageView logo;
        private ImageView iconv;
        private LinearLayout collectiondiv;
        private LinearLayout commentdiv;
        private LinearLayout favediv;

        public RecyclerViewHolder(View paginationView) {
            super(paginationView);
            username = paginationView.findViewById(R.id.username);
            desc = paginationView.findViewById(R.id.desc);
            item_news_ad = paginationView.findViewById(R.id.item_news_ad);
            btn_follow = paginationView.findViewById(R.id.btn_follow);
            gsyVideoPlayer = paginationView.findViewById(R.id.video_item_player);
            collectionicon = paginationView.findViewById(R.id.collectionicon);
            collectioncount = paginationView.findViewById(R.id.collectioncount);
            commenticon = paginationView.findViewById(R.id.commenticon);
            commentount = paginationView.findViewById(R.id.commentount);
            favedicon = paginationView.findViewById(R.id.favedicon);
            favedount = paginationView.findViewById(R.id.favedount);
            logo = paginationView.findViewById(R.id.logo);
            iconv = paginationView.findViewById(R.id.iconv);
            collectiondiv = paginationView.findViewById(R.id.collectiondiv);
            commentdiv = paginationView.findViewById(R.id.commentdiv);
            favediv = paginationView.findViewById(R.id.favediv);

        }
    }


}
