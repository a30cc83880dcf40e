/*
 * Renders a feed of posts from a JSONArray, where each item's integer cover_mod picks both the row
 * layout and how the row is filled. Value 1 is one cropped image, 2 is one full-width image scaled
 * to keep its aspect ratio, 3 is three cropped images, and 4 is an ad row that binding leaves as
 * inflated. getItemViewType returns cover_mod, onCreateViewHolder turns it into a layout through
 * getItemLayoutId, and onBindViewHolder fills the date or pinned tag, the title, the images and
 * the topic tags. Clicks on titles, images and tags all go to one OnItemClickListener, which the
 * handlers call directly, so it must be set before rows can be clicked.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorrono.tata.R;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.RecyclerViewHolder> {

    private LayoutInflater mInflater;
    private JSONArray mData = new JSONArray();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private final Context mContext;
    /**
     * Built once and reused for every cover_mod 2 image.
     */
    private Transformation transformation;


    public PostListAdapter(Context context, JSONArray data) {
        if (data != null) {
            mData.fluentAddAll(data);
        }

        // Running before mContext is assigned is fine, because the transformation reads mContext
        // only inside transform, when an image loads.
        init_transformation();
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData.clear();
        if (data != null) {
            mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }


    @NonNull
    @Override
    public PostListAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        int identifier = getItemLayoutId(viewType);
        Log.e("devlog", "viewType = " + identifier);
        Log.e("devlog", "identifier = " + identifier);
        View view = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    // Scales images to the screen width minus 30dp, keeping the aspect ratio
    private void init_transformation() {
        transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Target width is the screen width minus 30dp in pixels. E.g. a 1080 px screen at
                // density 3 gives 1080 - 90 = 990.
                int desiredWidth = QMUIDisplayHelper.dp2px(mContext, 30);
                desiredWidth = QMUIDisplayHelper.getScreenWidth(mContext) - desiredWidth;
                // Guards the height/width ratio below against division by zero.
                if (source.getWidth() == 0 || source.getHeight() == 0) {
                    return source;
                }
                // Keeps the aspect ratio. E.g. an 800x600 source with a 990 target gives 990 *
                // 0.75 = 742.5, truncated to 742.
                int desiredHeight = (int) (desiredWidth * ((double) source.getHeight() / source.getWidth()));
                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                // Picasso expects a transformation that returns a new bitmap to recycle its input.
                // createScaledBitmap can return the source itself when the size is unchanged, and
                // that bitmap must not be recycled.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso folds this key into its cache key for transformed images.
                return "transformation desiredWidth";
            }
        };
    }


    @Override
    public void onBindViewHolder(@NonNull PostListAdapter.RecyclerViewHolder holder, final int position) {
        int mod = mData.getJSONObject(position).getIntValue("cover_mod");
        Log.e("devlog", "mod = " + mod);
        Log.e("devlog", "position = " + position);
        JSONObject item = mData.getJSONObject(position);

//        如果是广告
        if(mod==4){
            return;
        }


//        时间标签
        holder.post_date.removeAllViews();
        // An item with istop equal to 1 shows a "置顶" tag in the theme colour with a 1px stroke.
        // Any other item shows its time text followed by "前", e.g. "5分钟" becomes "5分钟前".
        if (item.containsKey("istop") && item.getInteger("istop") == 1) {
            View container = View.inflate(mContext, R.layout.tag, null);
            container.setTag(false);
            QMUIRoundButton tag = (QMUIRoundButton) container.findViewById(R.id.tag);
            tag.setText("置顶");
            tag.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable tag_background = (QMUIRoundButtonDrawable) tag.getBackground();
            tag_background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            holder.post_date.addView(container);

        } else {
            TextView date = new TextView(mContext);
            ViewGroup.LayoutParams photoLayOutParams = new ViewGroup.LayoutParams(QMUIFloatLayout.LayoutParams.WRAP_CONTENT, QMUIFloatLayout.LayoutParams.WRAP_CONTENT);
            date.setLayoutParams(photoLayOutParams);
            date.setText(item.getString("time") + "前");
            date.setTextColor(mContext.getResources().getColor(R.color.colorTxt2));
            date.setTextSize(11);
            holder.post_date.addView(date);
        }



        holder.post_title.setText(item.getString("post_title"));
        // The title reports the whole post item, together with the position current at click time.
        holder.post_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
            }
        });


//        如果是一张图
        if (mod == 1 || mod == 2) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
                }
            });
        }



        if (mod == 1) {
            // A fixed 372x262 centre-cropped load, with loadimg used both while loading and on
            // error.
            Picasso.get().load(item.getString("img")).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).error(R.mipmap.loadimg).into(holder.img);
        }
        else if (mod == 2) {
            // Sets the view to the same width the transformation scales to, with wrap-content
            // height, so the view takes the height of the scaled bitmap.
            int h = LinearLayout.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
            int x = QMUIDisplayHelper.dp2px(mContext, 30);
            int w = QMUIDisplayHelper.getScreenWidth(mContext)-x;
            layoutParams.width = w;
            layoutParams.height = h;
            Picasso.get().load(item.getString("img")).placeholder(R.mipmap.loadimg).transform(transformation).into(holder.img);
        }
//        多张图


        else if (mod == 3) {
            // Reads indices 0, 1 and 2 of imgs, so this branch expects at least three URLs.
            if (item.containsKey("imgs")) {
                JSONArray imgs = item.getJSONArray("imgs");
                System.out.println(imgs);
                Picasso.get().load(imgs.getString(0)).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).into(holder.img0);
                Picasso.get().load(imgs.getString(1)).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).into(holder.img1);
                Picasso.get().load(imgs.getString(2)).resize(372,262).centerCrop().placeholder(R.mipmap.loadimg).into(holder.img2);
                // One handler on the strip covers all three images and reports the post item.
                holder.post_imgs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
                    }
                });
            }

        }

        // Cleared for the same recycling reason as the date area.
        holder.post_tags.removeAllViews();
        if(item.containsKey("tags")){
            JSONArray tags = item.getJSONArray("tags");
            // The i <= 5 bound shows at most six tags, e.g. eight tags render indices 0 to 5.
            for (int i = 0; i < tags.size() && i <= 5; i++) {
                int tag_num = i;
                JSONObject itemtag = tags.getJSONObject(tag_num);
                View container = View.inflate(mContext, R.layout.tag, null);
                container.setTag(false);
                QMUIRoundButton tag = (QMUIRoundButton) container.findViewById(R.id.tag);
                tag.setText(tags.getJSONObject(i).getString("name"));
                // A tag click reports the tag container and the tag's own JSON object rather than
                // the post. The listener can therefore tell tag clicks apart by the object it
                // receives.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickListener.onItemClick(container, holder.getLayoutPosition(), itemtag);
                    }
                });
                holder.post_tags.addView(tag);
            }
        }


    }

    public JSONObject getItem(int postion) {
        return mData.getJSONObject(postion);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int pos, JSONObject data) {
        mData.add(pos, data);
        notifyItemInserted(pos);
    }

    /**
     * Replaces the list with only data, dropping the rows shown before, then refreshes everything.
     */
    public void prepend(JSONArray data) {
        System.out.println(data);
        mData = new JSONArray();
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void append(JSONArray data) {
        mData.fluentAddAll(data);
        notifyDataSetChanged();
    }

    public void delete(int pos) {
        mData.remove(pos);
        notifyItemRemoved(pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }


    // 点击
    public interface OnItemClickListener {
        void onItemClick(View view, int postion, JSONObject item);
    }

    // 长按
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = mData.getJSONObject(position);
        return jsonObject.getIntValue("cover_mod");
    }

    /**
     * Maps cover_mod 1 to 4 to their layouts. Any other value, including the 0 returned for a
     * missing cover_mod, falls back to news_item1.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.news_item1;
        } else if (viewType == 2) {
            return R.layout.news_item2;
        } else if (viewType == 3) {
            return R.layout.news_item3;
        } else if (viewType == 4) {
            return R.layout.news_ad;
        }
        return R.layout.news_item1;
    }


    //    需要继承 RecyclerView.ViewHolder 类
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView post_title;
        private QMUIRadiusImageView img, img0, img1, img2;
        private QMUIFloatLayout post_tags, post_date;
        private LinearLayout item_news, item_news_ad, post_imgs;


        /**
         * findViewById returns null for ids absent from the inflated layout, so which fields are
         * set depends on the row's layout. Each cover_mod branch in onBindViewHolder touches only
         * the image fields for its own layout.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            post_title = itemView.findViewById(R.id.post_title);
            item_news = itemView.findViewById(R.id.item_news);
            item_news_ad = itemView.findViewById(R.id.item_news_ad);
            img = itemView.findViewById(R.id.img);
            img0 = itemView.findViewById(R.id.img0);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            post_tags = itemView.findViewById(R.id.post_tags);
            post_date = itemView.findViewById(R.id.post_date);
            post_imgs = itemView.findViewById(R.id.post_imgs);

        }

    }

}
