/*
 * Shows a list of clubs, each a JSONObject giving a title, description, logo URL, id and
 * favor_count. Each row binds its text and logo. Once setType has set a value other than "-1", the
 * follow button is also labelled by whether favor_count is positive. A tap on the button goes to
 * the click listener with the row object, and join_change later writes a new count into that
 * stored object and rebinds the row.
 */
package com.lorrono.tata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.R;

public class ClubListAdapter extends RecyclerView.Adapter<ClubListAdapter.RecyclerViewHolder> {

    // 列表数据
    private JSONArray mData;
    private final Context mContext;
    private LayoutInflater mInflater;
    private ClubListAdapter.OnItemClickListener mClickListener;
    private ClubListAdapter.OnItemLongClickListener mLongClickListener;
    private int screenwidth;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;
    private int mRadius;
    /**
     * The default "-1" leaves the follow button's text and colour untouched during binding, and
     * any other value turns on set_status.
     */
    private String type = "-1";
    /**
     * Copies the initial elements, and a null argument yields an empty list. The screen width is
     * read once here.
     */
    public ClubListAdapter(Context context, JSONArray data) {
        this.mData = new JSONArray();
        if(data != null)
        this.mData.fluentAddAll(data);
        this.mContext = context;
        this.screenwidth = QMUIDisplayHelper.getScreenWidth(context);
        this.mInflater = LayoutInflater.from(context);
    }
    public void setType(String type){
        this.type = type;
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
    @Override
    public ClubListAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.club_item, parent, false);
        return new ClubListAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClubListAdapter.RecyclerViewHolder holder, int position) {

        final JSONObject item = mData.getJSONObject(position);

        holder.name.setText(item.getString("title"));
        holder.post_title.setText(item.getString("desc"));

        // A logo is loaded only for a picurl that is present, not null and not empty. The same
        // avatar serves as placeholder and as error image.
        if(item.containsKey("picurl") && item.get("picurl") != null && !item.getString("picurl").equals(""))
            Picasso.get().load(item.getString("picurl")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);
        else {
            // Cancelling first stops a request started for an earlier row on this recycled view
            // from later replacing the default avatar.
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageResource(R.mipmap.avatar);
        }

        int favor_count = item.getInteger("favor_count");

        // The plain tag marks the button with its club id; for example, id 42 gives join42. The
        // keyed tag under R.id.pos separately holds the position at bind time.
        holder.btn_follow.setTag("join"+item.getInteger("id"));
        holder.btn_follow.setTag(R.id.pos,position);
        // Strings are compared with equals, so any type other than the exact "-1" applies the
        // status label.
        if(!this.type.equals("-1")){
            set_status(holder.btn_follow,favor_count);
        }

        // The handler is attached only if a listener was already set when this row was bound. It
        // reports the position at tap time.
        if(this.mClickListener != null)
            holder.btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(),item);
            }
        });
    }
    /**
     * A count of 1 or more shows the added label and colour, and 0 or a negative count shows the
     * add label.
     */
    public void set_status(QMUIRoundButton btn_follow,int favor_count){
        if(favor_count > 0){
            btn_follow.setText("已添加");
            btn_follow.setTextColor(this.mContext.getResources().getColor(R.color.colorstxt));
        }else{
            btn_follow.setText("添加");
            btn_follow.setTextColor(this.mContext.getResources().getColor(R.color.colorTitle));
        }
    }
    /**
     * Writes the new count into the stored row object and asks for a rebind. The false payload
     * reaches the two-argument onBindViewHolder, which redraws the whole row with the updated
     * count.
     */
    public void join_change(int favor_count,int position){
        JSONObject item = this.mData.getJSONObject(position);
        item.put("favor_count",favor_count);
        this.notifyItemChanged(position, false);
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
     * Replaces the whole list with newdata in a new array, then refreshes every row.
     */
    public void prepend(JSONArray newdata){
        System.out.println(newdata);
        this.mData = new JSONArray();
        this.mData.fluentAddAll(newdata);
        this.notifyDataSetChanged();
    }
    /**
     * Adds newdata at the end, then refreshes every row.
     */
    public void append(JSONArray newdata){
        this.mData.fluentAddAll(newdata);
        this.notifyDataSetChanged();
    }
    public void delete(int position){
        this.mData.remove(position);
        this.notifyItemRemoved(position);
    }

    public void setOnItemClickListener(ClubListAdapter.OnItemClickListener listener) {
        this.mClickListener = listener;
    }
    public void setOnItemLongClickListener(ClubListAdapter.OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }
    /**
     * There is a single view type, and every row uses club_item.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private TextView name;
    private TextView post_title;
    private QMUIRadiusImageView logo;

    private QMUIRoundButton btn_follow;
    public RecyclerViewHolder(View view) {
        super(view);
        this.name = (TextView) view.findViewById(R.id.name);

        this.post_title = (TextView) view.findViewById(R.id.post_title);

        this.logo = (QMUIRadiusImageView) view.findViewById(R.id.logo);
        this.btn_follow = (QMUIRoundButton) view.findViewById(R.id.btn_follow);
    }
}

    /**
     * Item 点击事件
     */
    public interface OnItemClickListener {
        /**
         * Receives the follow button, the layout position at tap time, and the row object.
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
