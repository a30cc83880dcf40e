/*
 * Feeds a RecyclerView from a fastjson JSONArray of post objects, choosing one of three row
 * layouts per item: video when VideoURL is non-null, ad when the item has an is_ad key, and
 * image/text otherwise. getItemViewType picks the type, getItemLayoutId maps it to a layout that
 * onCreateViewHolder inflates, and onBindViewHolder fills the holder from the item. Ad views come
 * from outside through add_adview, wait in a pool, and are tied to their row object so a rebind
 * keeps the same ad. Taps on a row's parts go to one OnItemClickListener, which must be set before
 * the user can click. Like and collect toggles go through collection_change and fave_change, which
 * edit the item and then rebind its row.
 */
package com.lorrono.tata.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorrono.tata.R;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.view.IconView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the shown items in mData and pools ad views. The same holder class serves all three
 * layouts.
 */
public class WeiboListAdapter extends RecyclerView.Adapter<WeiboListAdapter.RecyclerViewHolder>  {

    private Activity mActivity;
    /**
     * The adapter owns this list container, so clearing it in setData does not empty the array the
     * caller passed in.
     */
    private JSONArray mData = new JSONArray();
    private Context mContext;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private Transformation transformation;
    /**
     * Ad views given to add_adview that no row has claimed yet. onBindViewHolder takes the first
     * unattached one and removes it from here.
     */
    private List<View> adviews = new ArrayList<>();
    /**
     * Keyed by object identity rather than JSONObject equality. Two ad items with equal fields
     * still get separate views. A later put on an item, such as ad_loaded, does not change its key
     * and lose the entry.
     */
    private Map<JSONObject, View> adByItem = new IdentityHashMap<>();

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list    对应页卡的数据
     */
    public WeiboListAdapter(Activity activity,Context context, JSONArray list) {
        // A null list leaves the adapter empty instead of failing.
        if (list!=null) {
            this.mData.fluentAddAll(list);
        }
        // The transformation reads mContext only when Picasso runs it, not here, so it does not
        // matter that mContext is assigned on the next line.
        init_transformation();
        mContext = context;
        mActivity = activity;
        // Created once and reused by every onCreateViewHolder call.
        mInflater = LayoutInflater.from(context);
    }



    /**
     * 更新显示的数据
     */
    public void setData(JSONArray list) {
        // Clears then refills, and notifies a full change because every position may now hold a
        // different item.
        this.mData.clear();
        if (list!=null) {
            this.mData.fluentAddAll(list);
        }
        notifyDataSetChanged();
    }



    /**
     * 移除一个数据
     */
    public void remove(int position) {
        // position must be within 0..size-1. notifyItemRemoved lets later rows shift up with
        // animation instead of rebinding everything.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    private LayoutInflater mInflater;

    /**
     * 创建ViewHolder
     */

    @Override
    public RecyclerViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {


        // viewType is whatever getItemViewType returned for the row: 1, 2 or 4.
        int identifier = getItemLayoutId(viewType);
        Log.e("terry", "viewType = " + identifier);
        Log.e("terry", "identifier = " + identifier);

        // Passing the parent with attach false applies the layout's XML layout params, and leaves
        // adding the view to the RecyclerView.
        View view = mInflater.inflate(getItemLayoutId(viewType), viewGroup, false);

        return new RecyclerViewHolder(view);
    }

    /**
     * 初始化 ❤️
     */
    private void init_transformation() {
        // Scales a loaded bitmap to the screen width minus 30dp and keeps its aspect ratio. For
        // example, a 1080px screen at density 3 gives desiredWidth 990, and an 800x600 source
        // becomes 990x742.
        transformation = new Transformation() {
            @Override public Bitmap transform(Bitmap source) {
                int dp30 =  QMUIDisplayHelper.dp2px(mContext, 30);
                int desiredWidth =  QMUIDisplayHelper.getScreenWidth(mContext)-dp30;
                // A zero width or height would divide by zero in the aspect ratio, so such bitmaps
                // pass through unchanged.
                if (source.getWidth()==0 || source.getHeight()==0){
                    return source;
                }else{
                    Bitmap bitmap = Bitmap.createScaledBitmap(source, desiredWidth, (int) (desiredWidth * ((double)source.getHeight() / (double)source.getWidth())), false);
                    // Picasso's Transformation contract requires recycling the source when a new
                    // bitmap is returned. createScaledBitmap can return the source itself when the
                    // size already matches, and that must not be recycled.
                    if (bitmap != source) {
                        source.recycle();
                    }
                    return bitmap;
                }

            }

            // Picasso adds this key to its cache key. It is a constant, so it does not vary with
            // screen width.
            @Override public String key() { return "transformation desiredWidth"; }
        };
    }



    /**设置字体变色**/
    private SpannableString generateSp(TextView tv, String text, String keyword, int pos, JSONObject item) {
        // Wraps every occurrence of keyword in a touchable span whose click reports tv, pos and
        // item to mClickListener. For text "abc...全文" and keyword "全文", one span covers indexes 6
        // to 8.
        SpannableString sp = new SpannableString(text);
        int start = 0;
        int index = text.indexOf(keyword, start);
        while (index > -1) {
            int end = index + keyword.length();
            QMUITouchableSpan touchableSpan = new QMUITouchableSpan(tv, R.attr.app_skin_span_normal_text_color, R.attr.app_skin_span_pressed_text_color, R.color.qmui_config_color_white, R.color.qmui_config_color_white) {
                @Override
                public void onSpanClick(View widget) {
                    mClickListener.onItemClick(tv, pos, item);
                }
            };
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the span, while
            // text inserted at its end does not.
            sp.setSpan(touchableSpan, index, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Searching resumes after the match, so overlapping occurrences are not marked twice.
            start = end;
            index = text.indexOf(keyword, start);
        }
        return sp;
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder,  final int position) {

        int cover_mod = mData.getJSONObject(position).getIntValue("cover_mod");
        final JSONObject item = mData.getJSONObject(position);
        // Ad rows take one of two paths: reuse the view already tied to this object, or claim a
        // free view from the pool.
        if (item.containsKey("is_ad")) {
            Log.e("ExpressView", "is_ad addView");
            Log.e("ExpressView", "is_ad addView"+adviews.size());
            View boundAd = adByItem.get(item);
            if (boundAd != null) {
                // The row already owns an ad view; move it into this holder.
                if (boundAd.getParent() != holder.item_news_ad) {
                    // A View can have only one parent, and addView throws IllegalStateException if
                    // it already has one. The view is therefore detached from the holder that
                    // showed it before.
                    if (boundAd.getParent() != null) {
                        ((ViewGroup) boundAd.getParent()).removeView(boundAd);
                    }
                    // Clears whatever ad a recycled holder still shows from its previous row.
                    holder.item_news_ad.removeAllViews();
                    holder.item_news_ad.addView(boundAd);
                }
                holder.item_news_ad.setVisibility(View.VISIBLE);
            } else if(adviews!=null &&  adviews.size()>0) {
                // 取第一个尚未挂载的广告视图
                for(int i=0;i<adviews.size();i++){
                    View view = adviews.get(i);
                    // A null parent means no holder is showing this view yet.
                    if (view.getParent() == null) {
                        holder.item_news_ad.removeAllViews();
                        holder.item_news_ad.setVisibility(View.VISIBLE);
                        holder.item_news_ad.addView(view);
                        holder.item_news_ad.setTag(R.id.status,1);
                        // Marks the item so add_adview's refresh loop skips it from now on.
                        mData.getJSONObject(position).put("ad_loaded", 1);
                        adByItem.put(item, view);
                        // Removing inside the loop is harmless because the loop breaks right
                        // after.
                        adviews.remove(i);
                        break;
                    }
                }
                Log.e("ExpressView", "item_news_ad addView");

            }
        } else {
            // The author block is shown only when the item carries a users object. Otherwise it is
            // hidden, so a recycled holder does not show the previous author.
            if (item.containsKey("users")) {
                JSONObject users1 = item.getJSONObject("users");
                holder.post_author.setVisibility(View.VISIBLE);
                holder.name.setText(users1.getString("username"));
                holder.date.setText(item.getString("createtime"));
                if (users1.containsKey("avatar")) {
                    Picasso.get().load(users1.getString("avatar")).resize(44, 44).centerCrop().placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);
                }
                holder.viewcount.setText(AppUtils.get_number(item.getIntValue("views")));
                // iconv is visible only when viptime equals 1.
                if (users1.getInteger("viptime") == 1) {
                    holder.iconv.setVisibility(View.VISIBLE);
                } else {
                    holder.iconv.setVisibility(View.GONE);
                }

            } else {
                holder.post_author.setVisibility(View.GONE);
            }

            if (item.containsKey("content")) {
                String contentText = item.getString("content");
                // The content is cut with AppUtils.substrings at limit 58 with the suffix "...全文".
                // generateSp then makes each "全文" in the result a clickable span.
                contentText = AppUtils.substrings(contentText, 58, "...全文");
                SpannableString sp = generateSp(holder.post_title, contentText, "全文", position, item);
                holder.post_title.setText(sp);
            }

            // Fits three images across the screen. With a 1080px screen at density 3, the gap is
            // 123px and each image is (1080-123)/3 = 319px wide.
            int gap = QMUIDisplayHelper.dp2px(mContext, 41);
            int imgWidth = (QMUIDisplayHelper.getScreenWidth(mContext) - gap) / 3;

            if (item.containsKey("VideoURL") && item.getString("VideoURL") != null) {

            } else {
                // A recycled holder's image layout still holds the previous row's images. Clearing
                // it stops images from piling up when new ones are added below.
                holder.post_images.removeAllViews();

            }

            //图文
            if (item.get("VideoURL") == null) {
                if (item.containsKey("picurl") && item.getJSONArray("picurl") != null && item.getJSONArray("picurl").size() > 0) {
                    JSONArray imgs = item.getJSONArray("picurl");
                    for (int i = 0; i < imgs.size(); i++) {
                        String url = imgs.getString(i);
                        // New image views are created on every bind. The grid was cleared above,
                        // so only this item's images remain.
                        QMUIRadiusImageView image = new QMUIRadiusImageView(mContext);

                        // Height is width times 1.15789473684, so a 319px-wide image is 369px
                        // tall.
                        ViewGroup.LayoutParams v1LayoutParams = new ViewGroup.LayoutParams(imgWidth, (int) (imgWidth * 1.15789473684));
                        image.setLayoutParams(v1LayoutParams);
                        image.setPadding(0, 0, 0, 0);
                        image.setBorderWidth(0);
                        Picasso.get().load(url).placeholder(R.mipmap.piccover).into(image);
                        holder.post_images.addView(image);

                    }

                    // A tap anywhere on the grid reports the grid view itself. getLayoutPosition
                    // is read at click time, so the position reflects the current list rather than
                    // the bind-time one.
                    holder.post_images.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.post_images, holder.getLayoutPosition(),item);
                        }
                    });

                }
            }

            // 视频
            if (item.containsKey("VideoURL") && item.getString("VideoURL") != null) {

                ViewGroup.LayoutParams video_cover = holder.img.getLayoutParams();
                int dp30 = QMUIDisplayHelper.dp2px(mContext, 30);
                // The cover height is screen width minus 30dp, times 0.590625. For example, 990px
                // gives 584px. The holder's existing layout params object is changed in place.
                video_cover.height = (int) ((QMUIDisplayHelper.getScreenWidth(mContext)-dp30)*0.590625);

                Picasso.get().load(item.getString("CoverURL")).placeholder(R.mipmap.videocover).error(R.mipmap.videocover).into(holder.img);
                holder.playtime.setText(item.getString("video_time"));
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(holder.img, holder.getLayoutPosition(),item);
                    }
                });
            }

            //点赞收藏
            set_collection(holder.collectioncount,holder.collectionicon,item);
            int commentCount = item.getInteger("comments");
            holder.commentount.setText(String.valueOf(commentCount));
            set_faved(holder.favedount,holder.favedicon,item);
            // The plain tag carries a string with the post id. The keyed tags carry the current
            // flag count and the bind-time position, so a listener can read them from the view
            // without the item.
            holder.collectiondiv.setTag("collection"+item.getInteger("id"));
            holder.collectiondiv.setTag(R.id.status,item.getInteger("toutiao_like_count"));
            holder.collectiondiv.setTag(R.id.pos,position);

            holder.favediv.setTag("fave"+item.getInteger("id"));
            holder.favediv.setTag(R.id.status,item.getInteger("flower_like_count"));
            holder.favediv.setTag(R.id.pos,position);

            // Listeners are replaced on every bind, so each closure captures the item this holder
            // currently shows.
            holder.commentdiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.commentdiv, holder.getLayoutPosition(),item);
                }
            });

            holder.collectiondiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.collectiondiv, holder.getLayoutPosition(),item);
                }
            });

            holder.favediv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.favediv, holder.getLayoutPosition(),item);
                }
            });

            holder.post_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(),item);
                }
            });


            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar and the name pass the users object, not the whole post, as the
                    // listener's item.
                    mClickListener.onItemClick(holder.logo, holder.getLayoutPosition(),item.getJSONObject("users"));
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.name, holder.getLayoutPosition(),item.getJSONObject("users"));
                }
            });

            //删除
            holder.delicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.delicon, holder.getLayoutPosition(),item);
                }
            });

        }

    }


    /**
     * The count shows shares. The icon switches to the collectionon glyph and the color_tab_on
     * colour when toutiao_like_count is above zero, else to the plain glyph and colour.
     */
    public void set_collection(TextView count,IconView icon, JSONObject item) {
        count.setText(String.valueOf(item.getInteger("shares").intValue()));
        if (item.getInteger("toutiao_like_count")>0){
            icon.setText(R.string.collectionon);
            int colorAttr = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            icon.setTextColor(colorAttr);
            count.setTextColor(colorAttr);
        }else{
            icon.setText(R.string.collection);
            int colorAttr = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab);
            icon.setTextColor(colorAttr);
            count.setTextColor(colorAttr);
        }
    }



    /**
     * Stores the new flag and moves shares by one: shares 5 with num 1 becomes 6, and with num 0
     * becomes 4. Only the two-argument onBindViewHolder is overridden, so the false payload is
     * ignored and the whole row rebinds.
     */
    public void collection_change(int num,int pos) {
        mData.getJSONObject(pos).put("toutiao_like_count", num);
        int shares = mData.getJSONObject(pos).getInteger("shares");
        if (num > 0) {
            shares = shares + 1;
        } else {
            shares = shares - 1;
        }
        mData.getJSONObject(pos).put("shares", shares);

        notifyItemChanged(pos,false);
    }



    /**
     * Same pattern as collection_change but for flower_like_count and likes. For example, likes 3
     * with num 0 becomes 2.
     */
    public void fave_change(int num,int pos) {
        mData.getJSONObject(pos).put("flower_like_count", num);

        int likes = mData.getJSONObject(pos).getInteger("likes");
        if (num > 0) {
            likes = likes + 1;
        } else {
            likes = likes - 1;
        }
        mData.getJSONObject(pos).put("likes", likes);

        notifyItemChanged(pos, false);
    }

    /**
     * The count shows likes. The icon and colours follow flower_like_count above zero, just as
     * set_collection does for its counter.
     */
    public void set_faved(TextView count,IconView icon, JSONObject item) {
        count.setText(String.valueOf(item.getInteger("likes").intValue()));
        if (item.getInteger("flower_like_count")>0){
            icon.setText(R.string.voteron);
            int colorAttr = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on);
            icon.setTextColor(colorAttr);
            count.setTextColor(colorAttr);
        }else{
            icon.setText(R.string.voter);
            int colorAttr = QMUIResHelper.getAttrColor(mContext, R.attr.color_tab);
            icon.setTextColor(colorAttr);
            count.setTextColor(colorAttr);
        }
    }



    /**
     * Pools the view, then rebinds every ad row not yet marked ad_loaded. Each such rebind tries
     * to claim a free view from the pool.
     */
    public void add_adview(View v1) {

        adviews.add(v1);

        if (mData.size()>0){
            // 刷新尚未加载广告的条目
            for (int i = 0; i < mData.size(); i++) {
                final JSONObject item = mData.getJSONObject(i);
                if (item.get("is_ad") != null && item.containsKey("is_ad")) {
                    if (item.getInteger("ad_loaded") == 0) {
                        notifyItemChanged(i, false);
                    }
                }
            }
        }
    }

    /**
     * Returns the live object held in mData, so changes to it show at the next bind of that row.
     */
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }
    /**
     * 获取Item个数
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 定义Fragment中RecyclerView的条目
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title,name,date,viewcount,collectioncount,commentount,favedount;
        private ImageView iconv;
        private QMUIRoundButton playtime;
        private IconView delicon,collectionicon,commenticon,favedicon;
        private QMUIRadiusImageView logo,img;
        private QMUIFloatLayout post_images;
        private LinearLayout post_author,item_news_ad,commentdiv,collectiondiv,favediv;

        public RecyclerViewHolder(View v) {
            super(v);
            post_title = v.findViewById(R.id.post_title);
            playtime =  v.findViewById(R.id.playtime);
            name = v.findViewById(R.id.name);
            item_news_ad = v.findViewById(R.id.item_news_ad);
            post_author =  v.findViewById(R.id.post_author);
            date = v.findViewById(R.id.date);
            img =  v.findViewById(R.id.img);
            delicon =  v.findViewById(R.id.delicon);

            collectionicon =  v.findViewById(R.id.collectionicon);
            collectioncount =  v.findViewById(R.id.collectioncount);

            commenticon =  v.findViewById(R.id.commenticon);
            commentount =  v.findViewById(R.id.commentount);

            favedicon =  v.findViewById(R.id.favedicon);
            favedount =  v.findViewById(R.id.favedount);

            viewcount =  v.findViewById(R.id.viewcount);
            logo =  v.findViewById(R.id.logo);
            post_images = v.findViewById(R.id.post_images);
            img = v.findViewById(R.id.img);
            iconv = v.findViewById( R.id.iconv);
            collectiondiv = v.findViewById( R.id.collectiondiv);
            commentdiv = v.findViewById( R.id.commentdiv);
            favediv = v.findViewById( R.id.favediv);
        }
    }

    /**
     * The view argument tells which part of the row was tapped, since every part reports through
     * this one method.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }
    /**
     * Replaces the whole list with a new array holding newdata, then redraws everything.
     */
    public void prepend(JSONArray  newdata) {
        System.out.println(newdata);
        mData = new JSONArray();
         mData.fluentAddAll(newdata);
        notifyDataSetChanged();
    }


    /**
     * 批量增加数据
     */
    public void append(JSONArray newdata) {
        // The old size is the index of the first new row. With 10 existing items and 5 new ones,
        // rows 10 to 14 are announced.
        int end = mData.size();
        int i = newdata.size();
        mData.fluentAddAll(newdata);
        notifyItemRangeInserted(end, i);
    }

    /**
     * 增加数据
     */
    public void add(int position, JSONObject text) {
        // position may range from 0 to size, where size appends at the end.
        mData.add(position, text);
        notifyItemInserted(position);
    }

    /**
     * 删除数据
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 设置点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * 设置长点击监听器
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Video is checked first, so an item that has both a non-null VideoURL and is_ad gets type
        // 2, not 4.
        int mod;
        if (mData.getJSONObject(position).containsKey("VideoURL") && mData.getJSONObject(position).get("VideoURL")!=null){
            mod = 2;//视频
            Log.e("getItemViewType", "mod = " + mod);
        }else if (mData.getJSONObject(position).containsKey("is_ad")){
            mod = 4;//广告
            Log.e("getItemViewType", "mod = " + mod);
        }else{
            mod = 1;
            Log.e("getItemViewType", "mod = " + mod);
        }
        return  mod;
    }



    private void loadExpressAd(com.alibaba.fastjson.JSONObject _item, final LinearLayout ad_container,final int position) {

        boolean isVideo = _item.getString("mtype").equals("feeds/videos");
        int dp30 = QMUIDisplayHelper.dp2px(mContext, 30);
        int adWidth = QMUIDisplayHelper.getScreenWidth(mContext) - dp30;
        // The ad width is screen width minus 30dp, and the height is that width divided by 1.78,
        // floored. For example, 990px gives 556.
        double adHeight = Math.floor(adWidth / 1.78F);
        int adWidthDp = QMUIDisplayHelper.px2dp(mContext, adWidth);

    }


    /**
     * Any type other than 1, 2 or 4 falls back to the image/text layout.
     */
    public int getItemLayoutId(int viewType) {

        int id;
        if (viewType == 1) {
            id = R.layout.weibo_item1;
        } else if (viewType == 2) {
            id = R.layout.weibo_item2;
        } else if (viewType == 4) {
            id = R.layout.news_ad;
        } else {
            id = R.layout.weibo_item1;
        }

        return id;
    }
}
