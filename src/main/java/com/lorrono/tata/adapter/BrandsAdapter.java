/*
 * Shows a brand-browsing list in which each row is a JSONObject whose mod field picks one of two
 * layouts. A row with mod 1 gets a filter button, a float layout of brand logo tiles built from
 * data, and a float layout of theme tags built from themeoption. Every other row gets a titled
 * section holding a list of brand items. getItemViewType and onBindViewHolder both read mod, so
 * the layout chosen in onCreateViewHolder always matches the binder used. Child views are rebuilt
 * on each bind, logos are scaled by one of two Picasso transformations, and taps go to the click
 * listener with the tapped JSON object.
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

public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.RecyclerViewHolder> {

    // 列表数据
    private JSONArray mData;
    private final Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Scales the section logos in blind_mod2 to a fixed width of 110dp.
     */
    private Transformation transformation2;
    /**
     * Scales the hot-brand logos in blind_mod1 to a fifth of the screen width minus 40px.
     */
    private Transformation transformation1;
    /**
     * Holds the parent of the last created holder. onCreateViewHolder sets it, and blind_mod1 uses
     * it as the inflate parent for tiles and tags, which only runs after at least one holder
     * exists.
     */
    private ViewGroup mViewGroup;
    /**
     * Copies the initial elements, and a null argument gives an empty list. Both transformations
     * read mContext only at transform time, so creating them before it is assigned still works.
     */
    public BrandsAdapter(Context context, JSONArray data) {
        this.mData = new JSONArray();
        if(data != null)
            this.mData.fluentAddAll(data);

        init_transformation1();
        init_transformation2();

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }
    public void setData(JSONArray data){
        this.mData.clear();
        if(data != null){
            this.mData.fluentAddAll(data);
        }
        this.notifyDataSetChanged();
    }
    public void remove(int position) {
        this.mData.remove(position);
        this.notifyItemRemoved(position);
    }
    private void init_transformation1(){
        //初始化transformation
        this.transformation1 = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // For example, a 1080px screen gives 1080/5 - 40 = 176px, so a 200x100 logo
                // becomes 176x88. This is the same 40px inset that blind_mod1 subtracts from the
                // tile width.
                int targetWidth = QMUIDisplayHelper.getScreenWidth(mContext)/5 - 40;

                // A zero side would break the aspect ratio, so the bitmap is returned unchanged.
                if (source.getWidth() == 0 || source.getHeight() == 0) {
                    return source;
                }

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight,false);
                // Following Picasso's rule, the input is recycled only when a different bitmap is
                // returned.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // This cache key differs from transformation2's, so Picasso keeps the two scaled
                // sizes apart.
                return "transformation1" + " desiredWidth";
            }
        };
    }
    private void init_transformation2(){
        //初始化transformation
        this.transformation2 = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // For example, at density 3, 110dp is 330px, so a 300x600 logo keeps its ratio of
                // 2 and becomes 330x660.
                int targetWidth = QMUIDisplayHelper.dp2px(mContext,110);

                if (source.getWidth() == 0 || source.getHeight() == 0) {
                    return source;
                }

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight,false);
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this string as the cache key for images scaled by this
                // transformation.
                return "transformation" + " desiredWidth";
            }
        };
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row's mod value from getItemViewType. A value of 1 selects hot_brands,
        // and anything else selects hot_brands_normal.
        int identifier = getItemLayoutId(viewType);

        // Stored for blind_mod1, which inflates its child views against this parent.
        mViewGroup = parent;

        Log.e("adapter", "viewType = " + identifier);
        Log.e("adapter", "identifier = " + identifier);

        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = mInflater.inflate(getItemLayoutId(viewType), mViewGroup, false);

        return new RecyclerViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Reads mod again instead of using viewType. It equals the value from getItemViewType, so
        // a mod 1 holder is always bound by blind_mod1, and a missing mod reads as 0 and goes to
        // blind_mod2.
        int mod = this.mData.getJSONObject(position).getIntValue("mod");
        Log.e("adapter", "mod = " + mod);
        Log.e("adapter", "position = " + position);

        final JSONObject item = mData.getJSONObject(position);
        if(mod == 1){
            blind_mod1(holder,position,item);
        }else{
            blind_mod2(holder,position,item);
        }
    }
    /**
     * Fills a mod 1 row. It wires the filter button, then rebuilds the logo tiles and theme tags
     * from the item's data and themeoption arrays, clearing each section first because the holder
     * may have shown another row.
     */
    public void blind_mod1(final RecyclerViewHolder holder, int position,JSONObject item){
        holder.btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole row object, unlike tile and tag taps, which pass the child
                // object.
                mClickListener.onItemClick(holder.btn_filter, holder.getLayoutPosition(),item);
            }
        });
        // Tiles are cleared and rebuilt only when data is present and not null.
        if(item.containsKey("data") && item.getJSONArray("data") != null){
            holder.row_brands.removeAllViews();
            JSONArray data = item.getJSONArray("data");
            for(int i=0;i< data.size();i++){
                final JSONObject logo = data.getJSONObject(i);

                View logoview = mInflater.inflate(R.layout.hot_brands_logo, mViewGroup, false);

                final LinearLayout hotbrand_logo = logoview.findViewById(R.id.hotbrand_logo);
                //获取控件
                TextView brand_name = logoview.findViewById(R.id.brand_name);
                QMUIRadiusImageView img1 = logoview.findViewById(R.id.img1);

                // Each tile is a fifth of the screen wide, so five fit on a line; on a 1080px
                // screen that is 216px. The image inside is 40px smaller in each dimension,
                // 176x176.
                int screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext)/5;
                hotbrand_logo.getLayoutParams().width = screenwidth;

                //设置控件值
                brand_name.setText(logo.getString("name"));

                ViewGroup.LayoutParams imglayoutParmas = img1.getLayoutParams();
                imglayoutParmas.height = screenwidth-40;
                imglayoutParmas.width = screenwidth-40;

                // transformation1 produces the same 176px width, so the bitmap matches the width
                // of the image view.
                Picasso.get().load(logo.getString("image")).placeholder(R.mipmap.loadimg).transform(this.transformation1).into(img1);

                hotbrand_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports this tile's brand object together with the row's current
                        // position.
                        mClickListener.onItemClick(hotbrand_logo, holder.getLayoutPosition(),logo);
                    }
                });

                holder.row_brands.addView(logoview);
            }
        }
        if(item.containsKey("themeoption") && item.getJSONArray("themeoption") != null){
            // Tags are rebuilt from scratch, because rebinding without this clear would stack
            // duplicate tags.
            holder.row_meta.removeAllViews();
            JSONArray data = item.getJSONArray("themeoption");
            for(int j=0;j< data.size();j++){
                final JSONObject term = data.getJSONObject(j);
                View termview = mInflater.inflate(R.layout.tag_large, mViewGroup, false);

                final QMUIRoundButton tag = termview.findViewById(R.id.tag);
                tag.setTextColor(this.mContext.getResources().getColor(R.color.colorTxt));
                // Tag width is a fifth of what remains after a 60dp inset. For example, 1080px at
                // density 3 leaves 900px, so each tag is 180px wide.
                int len = QMUIDisplayHelper.dp2px(this.mContext,60);
                int screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext) - len;

                tag.getLayoutParams().width = screenwidth/5;
                // Padding is zeroed so the label can use the whole fixed width.
                tag.setPadding(0,0,0,0);
                // Each tag's background is restyled here with a 1px stroke, a fill colour and an
                // 8px corner radius.
                QMUIRoundButtonDrawable mDrawable = (QMUIRoundButtonDrawable)tag.getBackground();
                mDrawable.setStrokeData(1, ColorStateList.valueOf(this.mContext.getResources().getColor(R.color.colorTxt2)));
                mDrawable.setColor(this.mContext.getResources().getColor(R.color.colorff));
                mDrawable.setCornerRadius(8);

                tag.setText(term.getString("name"));
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the theme option object for this tag.
                        mClickListener.onItemClick(tag, holder.getLayoutPosition(),term);
                    }
                });

                holder.row_meta.addView(termview);
            }
        }
    }
    /**
     * Fills a row of any mod other than 1. It sets the title, then rebuilds the item list from
     * data, always clearing first so a recycled holder shows no old items.
     */
    public void blind_mod2(final RecyclerViewHolder holder, int position, JSONObject item){
        holder.section_title.setText(item.getString("title"));

        holder.section_select.removeAllViews();

        if(item.containsKey("data")){
            JSONArray data = item.getJSONArray("data");

            for(int i=0;i< data.size();i++){
                final JSONObject logo = data.getJSONObject(i);

                // The view is inflated with no parent, so the root's layout attributes are dropped
                // and section_select supplies default layout params when it is added.
                View view = View.inflate(mContext, R.layout.hot_brands_item, null);

                //获取控件
                final LinearLayout item_follow = view.findViewById(R.id.item_follow);
                TextView name = view.findViewById(R.id.name);
                QMUIRadiusImageView pic = view.findViewById(R.id.logo);
                //设置控件值
                name.setText(logo.getString("name"));

                Picasso.get().load(logo.getString("image")).placeholder(R.mipmap.loadimg).transform(this.transformation2).into(pic);

                item_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the brand object, along with the row's position at tap time.
                        mClickListener.onItemClick(item_follow, holder.getLayoutPosition(),logo);
                    }
                });

                holder.section_select.addView(view);
            }
        }
    }
    public JSONObject getItem(int position) {
        return this.mData.getJSONObject(position);
    }
    @Override
    public int getItemCount() {
        return this.mData.size();
    }
    public void add(int position, JSONObject data) {
        this.mData.add(position, data);
        this.notifyItemInserted(position);
    }
    /**
     * Replaces the whole list with newdata in a new array, then refreshes everything.
     */
    public void prepend(JSONArray newdata){
        System.out.println(newdata);
        this.mData = new JSONArray();
        this.mData.fluentAddAll(newdata);
        this.notifyDataSetChanged();
    }
    /**
     * Adds newdata at the end, and every row is refreshed.
     */
    public void append(JSONArray newdata){
        this.mData.fluentAddAll(newdata);
        this.notifyDataSetChanged();
    }
    /**
     * Has the same effect as remove: the row is dropped and the removal is animated.
     */
    public void delete(int position){
        this.mData.remove(position);
        this.notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }
    @Override
    public int getItemViewType(int position) {
        // The row type is mod, or 0 when absent. RecyclerView only reuses holders of the same
        // type, so a hot_brands holder is never bound to a normal row.
        return this.mData.getJSONObject(position).getIntValue("mod");
    }
    /**
     * Only 1 maps to hot_brands, and every other value, including 0, maps to hot_brands_normal.
     */
    public int getItemLayoutId(int viewType){
        if(viewType == 1){
            return R.layout.hot_brands;
        }else{
            return R.layout.hot_brands_normal;
        }
    }

/**
 * Holds views for both layouts. findViewById returns null for ids the inflated layout lacks, so
 * which fields are usable depends on the view type: blind_mod1 uses btn_filter, row_brands and
 * row_meta, and blind_mod2 uses section_title and section_select.
 */
public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private TextView section_title;
    private QMUIFloatLayout row_brands;
    private QMUIFloatLayout row_meta;

    private LinearLayout item_hotbrand;
    private LinearLayout section_select;

    private QMUIRoundButton btn_filter;
    public RecyclerViewHolder(View view) {
        super(view);
        this.section_title = (TextView) view.findViewById(R.id.section_title);

        this.row_brands = (QMUIFloatLayout) view.findViewById(R.id.row_brands);
        this.row_meta = (QMUIFloatLayout) view.findViewById(R.id.row_meta);

        this.item_hotbrand = (LinearLayout) view.findViewById(R.id.item_hotbrand);
        this.section_select = (LinearLayout) view.findViewById(R.id.section_select);

        this.btn_filter = (QMUIRoundButton) view.findViewById(R.id.btn_filter);
    }
}

    /**
     * Item 点击事件
     */
    public interface OnItemClickListener {
        /**
         * The JSONObject is the whole row for the filter button, or the brand or tag object for
         * the other views. Callers can tell these apart by the view argument.
         */
        void onItemClick(View view, int position,JSONObject item);
    }

    /**
     * Item 长按事件
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
