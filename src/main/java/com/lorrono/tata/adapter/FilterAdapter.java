/*
 * Builds a filter panel in which each element of mData becomes a title plus a float layout of tag
 * buttons. When "mod" is 1 these are category buttons from a "brands" array of objects with
 * "term_id" and "name"; otherwise they are text buttons from a "choices" string array. The
 * selection lives in mfilter, where "cat" holds selected term ids and "meta" maps a section name
 * to its selected strings. Binding stores each button's section name and value as view tags and
 * styles it from mfilter. update_filter reads those tags from a tapped button, toggles the value
 * and rebinds every row.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.lorrono.tata.R;

import java.util.Arrays;
import java.util.List;

/**
 * 使用RecyclerView实现线性列表
 */

@SuppressWarnings("ALL")
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.RecyclerViewHolder> {
    private JSONArray mData = new JSONArray();
    /**
     * Replaced in the constructor by the caller's object, so update_filter edits that same object
     * until clear_filter swaps in a fresh one.
     */
    private JSONObject mfilter = new JSONObject();
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set by onCreateViewHolder and used as the inflate parent for tag buttons during binding,
     * which RecyclerView only does after creating a holder.
     */
    private ViewGroup mViewGroup;


    public FilterAdapter(Context context, JSONArray datas,JSONObject mfilter){
        if(datas!=null){
            mData.fluentAddAll(datas);
        }
        mContext = context;
        this.mfilter  = mfilter;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(JSONArray list) {
        mData.clear();
        if(list!=null){
            mData.fluentAddAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection object, not a copy, so later toggles show up in it.
     */
    public JSONObject getMfilter() {
        return mfilter;
    }

    /**
     * After this the object given to the constructor is no longer updated, and every row rebinds
     * with nothing selected.
     */
    public void clear_filter() {
         mfilter = new JSONObject();
         notifyDataSetChanged();
    }

    /**
     * Toggles one value taken from a button's tags. From an empty filter, a category tag with
     * value 12 gives {"cat":[12]}, and a second tap leaves {"cat":[]}. A choice "red" in section
     * "color" gives {"meta":{"color":["red"]}}, and "blue" then appends to that array.
     */
    public void update_filter(View view){
         String name = (String)view.getTag(R.id.name);
         JSONArray json_tags = new JSONArray();
         // Only sections whose "name" is "cat" update the id list, because blind_mod1 stores the
         // section's name, not a fixed key, as the name tag; any other name goes under "meta".
         if(name.equals("cat")){
             // The cast matches blind_mod1, which stores term_id as an Integer; a String value
             // from a choice button reaching this branch would throw ClassCastException.
             int val =(Integer)view.getTag(R.id.val);
             if(this.mfilter.containsKey("cat")){
                 JSONArray old_cats = this.mfilter.getJSONArray("cat");
                 Object[] objValues=old_cats.toArray();
                 List<Object> list = Arrays.asList(objValues);
                 if(list.contains(val)){
                     for(int j = 0;j<old_cats.size();j++){
                         if(val == old_cats.getInteger(j)){
                             old_cats.remove(j);
                         }
                     }
                 }else{
                     old_cats.add(val);
                 }
                 this.mfilter.put("cat",old_cats);
             }else{
                 json_tags.add(val);
                 this.mfilter.put("cat",json_tags);
             }

         }else{
             if(this.mfilter.containsKey("meta")){
                 JSONObject mod = this.mfilter.getJSONObject("meta");
                 // A "meta" key holding null is treated as an empty map.
                 if(mod!=null){

                 }else{
                     mod = new JSONObject();
                 }


                 String tag = (String)view.getTag(R.id.val);
                 if(mod.containsKey(name)){
                     JSONArray old_tags = mod.getJSONArray(name);
                     Object[] objValues=old_tags.toArray();
                     List<Object> list = Arrays.asList(objValues);
                     //判断是否已经添加过
                     if(list.contains(tag)){
                         for(int j = 0;j<old_tags.size();j++){
                             if(TextUtils.equals(tag, old_tags.getString(j))){
                                 old_tags.remove(j);
                             }
                         }
                     }else{
                         old_tags.add(tag);
                     }
                     mod.put(name,old_tags);
                     this.mfilter.put("meta",mod);
                 }else{
                     json_tags.add(tag);
                     mod.put(name,json_tags);
                     this.mfilter.put("meta",mod);
                 }
             }else{
                 String tag = (String)view.getTag(R.id.val);
                 json_tags.add(tag);
                 JSONObject mod = new JSONObject();
                 mod.put(name,json_tags);
                 this.mfilter.put("meta",mod);
             }

         }
         System.out.println(this.mfilter);
         // A full rebind is needed because the selection style of every button in every section is
         // recomputed from mfilter.
         notifyDataSetChanged();
    }

    public void remove(int i) {
        mData.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type maps to filter_item, so the "mod" split happens in binding, not in
        // inflation.
        int viewLayoutId = getItemLayoutId(viewType);
        // 保存父布局，标签按它的布局参数创建
        this.mViewGroup = parent;
        Log.e("terry","viewType = " + viewLayoutId);
        Log.e("terry","identifier = " + viewLayoutId);
        View view = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Only mod 1 draws category buttons; any other value, including 0 for a missing key, draws
        // choice buttons.
        int mod = mData.getJSONObject(position).getIntValue("mod");
        Log.e("terry","mod = " + mod);
        Log.e("terry","position = " + position);
        JSONObject item = mData.getJSONObject(position);
        if(mod==1){
            blind_mod1(holder,position,item);
        }else{
            blind_mod2(holder,position,item);
        }
    }

    /**
     * Rebuilds the section's buttons from scratch on each bind; without clearing row_meta, a
     * recycled holder would keep the previous section's buttons.
     */
    public void blind_mod1(RecyclerViewHolder holder, int position, final JSONObject item){
        holder.section_title.setText(item.getString("title"));
        holder.row_meta.removeAllViews();
        if(item.containsKey("brands")){
            holder.row_meta.removeAllViews();
            JSONArray list = item.getJSONArray("brands");
            JSONArray old_cats = new JSONArray();
            // A missing "cat" leaves an empty list, so every button starts unselected.
            if(this.mfilter.containsKey("cat")){
                old_cats = this.mfilter.getJSONArray("cat");
            }

            for (int j = 0; j < list.size(); j++) {
                JSONObject cat = list.getJSONObject(j);
                // Inflated against the saved parent without attaching, so the button gets layout
                // params that set_style can resize; the view is added to row_meta below.
                View view = mInflater.inflate(R.layout.tag_large, mViewGroup, false);
                final QMUIRoundButton tag = view.findViewById(R.id.tag);
                Object[] objValues=old_cats.toArray();
                List<Object> buffer = Arrays.asList(objValues);
                // term_id is read as an Integer so contains() can match the Integer entries that
                // update_filter adds.
                if(buffer.contains(cat.getInteger("term_id"))){
                    set_style(tag,1);
                }else{
                    set_style(tag,0);
                }
                tag.setText(cat.getString("name"));
                String val = list.getString(j);
                // These two tags are what update_filter reads back; changing their keys or value
                // types breaks the toggle.
                tag.setTag(R.id.name,item.getString("name"));
                tag.setTag(R.id.val,cat.getInteger("term_id"));
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the button itself, not the row, so the listener can hand it to
                        // update_filter; mClickListener is called without a check and must be
                        // registered before a tap.
                        mClickListener.onItemClick(tag, holder.getLayoutPosition(), item);
                    }
                });
                holder.row_meta.addView(view);
            }
        }
    }

    /**
     * Same rebuild as blind_mod1, but the values are the choice strings and the selected set is
     * the "meta" entry for this section's name.
     */
    public void blind_mod2(RecyclerViewHolder holder, int position, final JSONObject item){
        holder.section_title.setText(item.getString("title"));
        holder.row_meta.removeAllViews();
        if(item.containsKey("choices")){
            JSONArray list = item.getJSONArray("choices");
            JSONArray old_tags = new JSONArray();
            if(this.mfilter.containsKey("meta")){
                JSONObject mod = this.mfilter.getJSONObject("meta");
                // A null "meta" or a section with no entry leaves the empty list, so nothing is
                // highlighted.
                if(mod!=null && mod.containsKey(item.getString("name"))){
                     old_tags = mod.getJSONArray(item.getString("name"));
                }
            }

            for (int j = 0; j < list.size(); j++) {
                View view = mInflater.inflate(R.layout.tag_large, mViewGroup, false);


                final QMUIRoundButton tag = view.findViewById(R.id.tag);
                Object[] objValues=old_tags.toArray();
                List<Object> buffer = Arrays.asList(objValues);
                if(buffer.contains(list.getString(j))){
                    set_style(tag,1);
                }else{
                    set_style(tag,0);
                }
                tag.setText(list.getString(j));
                String val =list.getString(j);
                tag.setTag(R.id.name,item.getString("name"));
                tag.setTag(R.id.val,val);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(tag, holder.getLayoutPosition(), item);
                    }
                });
                holder.row_meta.addView(view);
            }
        }

    }



    /**
     * Sizes a button to a quarter of the screen width less 50dp: at 1080px and density 3 that is
     * (1080 - 150) / 4 = 232px after integer division. An isAct of 1 uses the theme colour for
     * text and border on white; any other value uses colorTxt on a colorfilter fill.
     */
    private void set_style(QMUIRoundButton mRoundBtn,int isAct){
        ViewGroup.LayoutParams para;
        para = mRoundBtn.getLayoutParams();
        int width_padding = QMUIDisplayHelper.dp2px(mContext, 50);//左右各空着
        int btn_width = QMUIDisplayHelper.getScreenWidth(mContext)-width_padding;
        int per_btn = btn_width/4;
        para.width = per_btn;
        // Padding is cleared so the whole fixed width is available to the text.
        mRoundBtn.setPadding(0,0,0,0);
        // The cast depends on the button's background being QMUI's round-button drawable; a
        // replaced background would throw ClassCastException.
        QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable)mRoundBtn.getBackground();
        if(isAct==1){
            mRoundBtn.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }else{
            mRoundBtn.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorfilter)));
            background.setColor(mContext.getResources().getColor(R.color.colorfilter));
        }
    }


    public JSONObject getItem(int position){
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void add(int position, JSONObject item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void prepend(JSONArray more) {
        System.out.println(more);
        // Replaces the rows with the given elements instead of adding them in front.
        mData = new JSONArray();
        mData.fluentAddAll(more);
        notifyDataSetChanged();
    }

    public void append(JSONArray more) {
        mData.fluentAddAll(more);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }


    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView section_title;
        private TextView more;
        private QMUIFloatLayout row_meta;

        public RecyclerViewHolder(View view) {
            super(view);
            section_title = view.findViewById(R.id.section_title);
            row_meta = view.findViewById(R.id.row_meta);
            more = view.findViewById(R.id.more);

        }
    }


    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject obj);

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads "mod", the same key onBindViewHolder branches on; a missing key gives 0.
        return mData.getJSONObject(position).getIntValue("mod");
    }
    public int getItemLayoutId(int viewType) {
        return R.layout.filter_item;
    }

}
