/*
 * Feeds a RecyclerView from a fastjson array of news items and picks each row's layout from that
 * item's fields. Rows show a title, author info, a single or multi-image cover, a video cover, or
 * an ad slot. getItemViewType derives a type from 1 to 4, getItemLayoutId turns it into a layout
 * for onCreateViewHolder, and onBindViewHolder fills the holder from the same fields. Ad views
 * passed to add_adview wait in a pool: binding an ad row takes one unattached view from it, and
 * add_adview rebinds ad rows still marked unloaded. Every click goes to the single
 * OnItemClickListener, which has to be set before a click arrives.
 */
package com.lorrono.tata.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorrono.tata.R;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.view.IconView;

import java.util.ArrayList;

public class TouTiaoListAdapter extends RecyclerView.Adapter<TouTiaoListAdapter.RecyclerViewHolder>{

    private final Context mContext;
    private final Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Backing list that getItemCount, getItemViewType and every bind read by position. Each
     * structural change to it (setData, add, remove, delete, prepend, append) is paired with a
     * notify call so RecyclerView's positions stay consistent.
     */
    private JSONArray mData = new JSONArray();
    private TouTiaoListAdapter.OnItemClickListener mClickListener;
    private TouTiaoListAdapter.OnItemLongClickListener mLongClickListener;
    private Transformation transformation;
    /**
     * Pool of ad views not yet placed in a row. A view leaves the pool when a bind attaches it to
     * an ad slot.
     */
    private ArrayList<View>  adviews = new ArrayList<View>();

    /**
     * The items of data are added into the adapter's own array, so later adding or removing on the
     * caller's array doesn't change the rows. The JSONObject items themselves are shared, and
     * binding writes fields into them.
     */
    public TouTiaoListAdapter(Activity activity,Context context, JSONArray data) {
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        init_transformation();
        this.mContext = context;
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the same array. A null argument leaves the list empty, and
     * notifyDataSetChanged redraws every row.
     */
    public void setData(JSONArray data) {
        mData.clear();
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes and animates one row. The position must lie in 0..size-1, otherwise the array
     * throws.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType here is the value getItemViewType returned for the row, from 1 to 4.
        final int identifier = getItemLayoutId(viewType);
        Log.e("terry","viewType = "+identifier);
        Log.e("terry","identifier = "+identifier);
        View view = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Scales a bitmap to the screen width less 30dp and keeps its aspect ratio. For example, on a
     * 1080px screen at density 3, maxWidth is 1080-90=990, and a 400x300 source becomes 990 by
     * (int)(990*0.75)=742.
     */
    private void init_transformation() {
        this.transformation = new Transformation() {
            @Override public Bitmap transform(Bitmap source) {
                //左右边距
                int targetWidth = QMUIDisplayHelper.dp2px(TouTiaoListAdapter.this.mContext, 30);
                //目标宽度为屏幕宽度减去边距，保持高宽比缩放
                int maxWidth = QMUIDisplayHelper.getScreenWidth(TouTiaoListAdapter.this.mContext)-targetWidth;
                //source.getHeight()/source.getWidth()=targetHeight/maxwidth
                if(source.getWidth()==0 || source.getHeight()==0) {
                    // A zero width would divide by zero and a zero height would ask for a
                    // zero-height bitmap, so such input is returned as it is.
                    return source;
                }
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (maxWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, maxWidth, targetHeight, false);
                // Picasso expects a transformation that produces a new bitmap to recycle its
                // input. When createScaledBitmap hands back the source itself, that bitmap is the
                // result and must stay alive.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override public String key() {
                // Picasso folds this key into its cache key. The key stays the same whatever
                // screen width produced the output.
                return "transformation" + " desiredWidth";
            }
        };
    }

    /**
     * Wraps content in a SpannableString and marks each non-overlapping occurrence of key with a
     * touchable span. A tap on a span forwards tv, position and item to mClickListener. For
     * content "a#b#" and key "#", the spans cover 1..2 and 3..4.
     */
    private SpannableString generateSp(TextView tv, String content,String key,int position,JSONObject item){
        SpannableString sp = new SpannableString(content);

        int start = 0;
        while (content.indexOf(key, start) > -1){
            int startIndex = content.indexOf(key, start);

            QMUITouchableSpan linkSpan = new QMUITouchableSpan(tv,
                    R.attr.app_skin_span_normal_text_color,
                    R.attr.app_skin_span_pressed_text_color,
                    R.color.qmui_config_color_white,
                    R.color.qmui_config_color_white
            ) {
                @Override
                public void onSpanClick(View widget) {
                    TouTiaoListAdapter.this.mClickListener.onItemClick(tv,position,item);
                }
            };
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span,
            // while text inserted at its end does not.
            sp.setSpan(linkSpan, startIndex, startIndex+key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The search resumes after the match, so marked ranges never overlap: in "aaa" with
            // key "aa", only 0..2 is marked.
            start = startIndex + key.length();
        }
        return sp;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        Log.e("terry","mod = "+mData.getJSONObject(position).getIntValue("cover_mod"));
        Log.e("terry","position = "+position);
        JSONObject item = mData.getJSONObject(position);
        // Ad rows only host a pooled view. None of the news fields further down are touched for
        // them.
        if(item.containsKey("is_ad")){
            Log.e("ExpressView", "is_ad addView");
            Log.e("ExpressView", "is_ad addView"+adviews.size());
            if(adviews!=null && adviews.size()>0){
                // 取第一个尚未挂载的广告视图放入该条目
                for(int i=0; i<adviews.size(); i++){
                    View view = adviews.get(i);
                    // A view that already has a parent is shown in another row, and adding it
                    // again would throw. So only a detached view is taken, the first one found.
                    if(view.getParent()==null){
                        // Clears whatever this recycled holder showed before putting the new ad
                        // in.
                        holder.item_news_ad.removeAllViews();
                        holder.item_news_ad.setVisibility(View.VISIBLE);
                        holder.item_news_ad.addView(view);
                        holder.item_news_ad.setTag(R.id.status,1);
                        // Marks the item as filled so add_adview stops asking for it to be
                        // rebound. mData's object here is the same one as item.
                        mData.getJSONObject(position).put("ad_loaded",1);
                        // Removing at index i during the loop is fine because break ends the loop
                        // right after.
                        adviews.remove(i);
                        break;
                    }
                }
                Log.e("ExpressView", "item_news_ad addView");
            }
            // If no pooled view is free, the slot keeps its current content.
            return;
        }
        else{
            // Author, time and view count are filled only when the item carries users. Such an
            // item is also expected to hold createtime with a time_tran field.
            if(item.containsKey("users")){
                JSONObject users = item.getJSONObject("users");
                holder.post_author.setVisibility(View.VISIBLE);
                holder.author.setText(users.getString("username"));
                JSONObject time_tran = item.getJSONObject("createtime");
                holder.date.setText(time_tran.getString("time_tran"));
                // getIntValue gives 0 for a missing views value, and AppUtils.get_number formats
                // the count for display.
                holder.viewcount.setText(AppUtils.get_number(item.getIntValue("views")));
            }
            else{
                holder.post_author.setVisibility(View.GONE);
            }
            if(item.containsKey("title")){
                holder.post_title.setText(item.getString("title"));
            }
            // Three thumbnails share the screen width less 41dp. On a 1080px, density-3 screen
            // that is (1080-123)/3=319px wide and (int)(319*0.67385444743)=214px high.
            int compute_list_img_width = (int) ((QMUIDisplayHelper.getScreenWidth(this.mContext) - QMUIDisplayHelper.dp2px(this.mContext, 41)) / 3);
            int compute_list_img_height = (int) (compute_list_img_width * 0.67385444743);
            // Writes an empty videoId back into the item so the comparisons below never see null.
            // This changes the shared data object.
            if(item.get("videoId")==null){
                item.put("videoId","");
            }
            // Pictures are shown only for items without a video. A video item is handled by the
            // cover branch further down.
            if(item.getString("videoId").equals("") && item.containsKey("picurl") && item.getJSONArray("picurl") != null && item.getJSONArray("picurl").size()>0) {
                JSONArray pics = item.getJSONArray("picurl");
                if(pics.size()==1){
                    // A single picture goes into the large img view, resized and cropped to
                    // 372x262 px.
                    Picasso.get().load(pics.getString(0)).resize(372,262).centerCrop().placeholder(R.mipmap.piccover).error(R.mipmap.loadimg).into(holder.img);
                    holder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLayoutPosition is read at click time, so the reported position
                            // follows later inserts and removals. item stays the object bound
                            // here.
                            TouTiaoListAdapter.this.mClickListener.onItemClick(holder.img, holder.getLayoutPosition(), item);
                        }
                    });
                }else {
                    // A recycled holder still carries the thumbnails of its previous item, so the
                    // float layout is emptied before one new image view is built per picture.
                    holder.post_images.removeAllViews();
                    for(int i=0; i<pics.size(); i++) {
                        String picurl = pics.getString(i);
                        QMUIRadiusImageView image = new QMUIRadiusImageView(this.mContext);
                        // 设置图片宽高
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(compute_list_img_width, compute_list_img_height);
                        image.setLayoutParams(layoutParams);
                        image.setPadding(0, 0, 0, 0);
                        image.setBorderWidth(0);
                        image.setCornerRadius(7);
                        Picasso.get().load(picurl).placeholder(R.mipmap.piccover).into(image);
                        holder.post_images.addView(image);
                    }
                    holder.post_images.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TouTiaoListAdapter.this.mClickListener.onItemClick(holder.post_images, holder.getLayoutPosition(), item);
                        }
                    });
            }} else if(holder.post_images!=null){
                // post_images is null when the inflated layout has no view with that id, hence the
                // check before clearing.
                holder.post_images.removeAllViews();
            }
            // A video item resizes img to the screen width less 30dp, with a height of 0.590625 of
            // that width. On a 1080px, density-3 screen this gives 990 by (int)584.71875=584.
            if(item.containsKey("videoId")&&item.get("videoId")!=null && !item.getString("videoId").equals("")){
                ViewGroup.LayoutParams lp = holder.img.getLayoutParams();//取控件img当前的布局参数
                int targetWidth = QMUIDisplayHelper.dp2px(TouTiaoListAdapter.this.mContext, 30);
                lp.width = QMUIDisplayHelper.getScreenWidth(TouTiaoListAdapter.this.mContext)-targetWidth;
                lp.height = (int) ((lp.width)*0.590625);

                // The cover image comes from CoverURL and the duration label from video_time.
                Picasso.get().load(item.getString("CoverURL")).placeholder(R.mipmap.videocover).error(R.mipmap.videocover).into(holder.img);
                holder.playtime.setText(item.getString("video_time"));
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TouTiaoListAdapter.this.mClickListener.onItemClick(holder.img,holder.getLayoutPosition(),item);
                    }
                });
            }
            // These listeners are reattached on every bind so that each one captures the item
            // bound this time.
            holder.post_author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TouTiaoListAdapter.this.mClickListener.onItemClick(holder.post_author,holder.getLayoutPosition(),item);
                }
            });
            holder.post_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TouTiaoListAdapter.this.mClickListener.onItemClick(holder.post_author,holder.getLayoutPosition(),item);
                }
            });
            // The delete icon only reports the click to mClickListener; no row is removed here.
            holder.delicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TouTiaoListAdapter.this.mClickListener.onItemClick(holder.delicon,holder.getLayoutPosition(),item);
                }
            });

        }
    }

    /**
     * Returns the stored object itself, so a caller's edits show in the row on its next bind.
     */
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() { return mData.size();  }

    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces the whole list with a new array holding only data, then redraws every row.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds data after the current rows and announces only the new range. With 10 rows and 5 new
     * items, this calls notifyItemRangeInserted(10, 5).
     */
    public void append(JSONArray data) {
        int mod_count = mData.size();
        int update_count = data.size();
        mData.fluentAddAll(data);
        notifyItemRangeInserted(mod_count, update_count);
    }

    /**
     * Behaves the same as remove.
     */
    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * One holder type serves every layout. A field stays null when the inflated layout lacks that
     * id, which is why bind code checks post_images.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title;
        private QMUIRoundButton playtime;
        private TextView author;
        private LinearLayout item_news_ad;
        private LinearLayout post_author;
        private TextView date;
        private QMUIRadiusImageView img;
        private IconView delicon;
        private TextView viewcount;
        private QMUIFloatLayout post_images;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            post_title = (TextView) itemView.findViewById(R.id.post_title);
            playtime = (QMUIRoundButton) itemView.findViewById(R.id.playtime);
            author = (TextView) itemView.findViewById(R.id.author);
            item_news_ad = (LinearLayout) itemView.findViewById(R.id.item_news_ad);
            post_author = (LinearLayout) itemView.findViewById(R.id.post_author);
            date = (TextView) itemView.findViewById(R.id.date);
            img = (QMUIRadiusImageView) itemView.findViewById(R.id.img);
            delicon = (IconView) itemView.findViewById(R.id.delicon);
            viewcount = (TextView) itemView.findViewById(R.id.viewcount);
            post_images = (QMUIFloatLayout) itemView.findViewById(R.id.post_images);
            img = (QMUIRadiusImageView) itemView.findViewById(R.id.img);
        }
    }

    /**
     * Must be set before any row is clicked, because the bind code calls mClickListener without a
     * null check.
     */
    public void setOnItemClickListener(TouTiaoListAdapter.OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(TouTiaoListAdapter.OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * A video wins over an ad: an item with a non-empty videoId is type 2 even if it also has
     * is_ad. Exactly one picture gives type 1, and anything else, including zero or several
     * pictures, gives type 3.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject item = mData.getJSONObject(position);
        if(item.containsKey("videoId")&&item.get("videoId")!=null && !item.getString("videoId").equals("")){
            Log.e("getItemViewType","mod = 2");
            return 2;
        }else if (item.containsKey("is_ad")){
            Log.e("getItemViewType","mod = 4");
            return 4;
        }
        else if (item.containsKey("picurl") && item.get("picurl")!=null && item.getJSONArray("picurl").size()==1) {
            Log.e("getItemViewType","mod = 1");
            return 1;
        }else{
            return 3;
        }
    }

    /**
     * Pools the view, then asks every ad row whose ad_loaded is 0 to rebind so it can take a
     * pooled view. The false payload has no effect, since only the two-argument bind is overridden
     * and the default payload bind calls it.
     */
    public void add_adview(View adview){
        adviews.add(adview);
        if(mData.size()>0){
            for(int j =0; j<mData.size();j++){
                JSONObject data = mData.getJSONObject(j);
                if(data.get("is_ad")!=null && data.containsKey("is_ad") && data.getInteger("ad_loaded")==0){
                    notifyItemChanged(j,false);
                }
            }
        }
    }

    private void loadExpressAd(JSONObject data,LinearLayout target,int position) {
        int adWidth = QMUIDisplayHelper.dp2px(mContext, 30);
        int adWidth_dp = QMUIDisplayHelper.getScreenWidth(mContext)-adWidth;
        Math.floor(adWidth_dp / 1.780f);
        QMUIDisplayHelper.px2dp(mContext, adWidth_dp);
    }

    /**
     * Maps types 1 to 4 to their layouts; any other value falls back to toutiao_item1.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.toutiao_item1;
        }else if(viewType == 2){
            return R.layout.toutiao_item2;
        }
        else if(viewType == 3){
            return R.layout.toutiao_item3;
        }else if(viewType == 4){
            return R.layout.news_ad;
        } else {
            return R.layout.toutiao_item1;
        }
    }

}
