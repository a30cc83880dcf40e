/*
 * Shows ten still frames taken from an uploaded video so the user can tap one to use as its cover.
 * onCreate reads the video duration and URL from the arguments. onCreateView binds the layout,
 * sets up the top bar and then the list and adapter, and only then builds the frame URLs, since
 * load_data hands them to the adapter that setRefreshHeader creates. A tap posts a CoverSelect
 * event on the default EventBus with the chosen URL and its position, for whichever subscriber
 * listens for it.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.CoverAdapter;
import com.lorrono.tata.common.base.BaseFragment;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class CoverSelectFragment extends BaseFragment {


    private int ajaxing = 0;
    private int pagesize = 20;
    private int offset = 0;
    private int nopost = 0;
    private int refresh = 1;

    private CoverAdapter mAdapter;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    private int user_id = 0;

    private String keyword = "";
    private String type="fans";

    private OkHttpClient.Builder builder;
    private QMUITipDialog tipDialog;

    private JSONObject userinfo;


    /**
     * With no duration argument, duration stays 0 and all ten snapshot offsets come out as 0.
     */
    private long duration=0;
    private String imgurl="";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets an OK result holding postlist=load at creation, so a fragment that started this one
        // for a result receives it on return.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("postlist","load");
        setFragmentResult(RESULT_OK,returnIntent);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if(arguments.containsKey("duration")) {
                duration = arguments.getLong("duration");
            }

            if(arguments.containsKey("imgurl")) {
                imgurl = arguments.getString("imgurl");
            }

        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.coverselect_fragment, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();

        // Must run before load_data, which passes the URLs to the adapter created here.
        setRefreshHeader();

        load_data();
        return root;
    }





    private void initTopBar() {
        // The title is fixed text, and no back button is added to this top bar.
        mTopBar.setTitle("点击图片选择视频封面");
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
    }




    private void load_data() {
        //获取阿里云的截屏

        JSONArray arr = new JSONArray();
        // The loop takes frames at 10%, 20% and so on up to 100% of duration. For duration 50000,
        // r runs 5000, 10000 up to 50000, and the cast drops any fractional part left by i * 0.1.
        for(int i=1;i<=10;i++){

            int r = (int) (duration * (i * 0.1));
           // The x-oss-process query asks Alibaba Cloud OSS to render a JPEG snapshot of the video
           // at offset r, scaled to 378 pixels high, so the list receives images rather than the
           // video itself.
           String durl = imgurl+"?x-oss-process=video/snapshot,t_"+r+",f_jpg,h_"+378;
            arr.add(durl);
           Log.d("aliyunUpload url",durl);
        }
        // All ten URLs go in at once through prepend, and the list is scrolled to the top; this
        // screen does no paging.
        onRefreshData(arr);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setRefreshHeader() {
        // Only a placeholder header is set, no refresh or load-more listener is attached, and
        // no-more-data is switched on, so the layout never fetches further pages.
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setNoMoreData(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // The adapter starts with no data, and items arrive only through onRefreshData.
        mAdapter = new CoverAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new CoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos,String json) {
                // The event carries event_type "CoverSelect", the tapped snapshot URL as cover,
                // and its list position as pos.
                JSONObject j = new JSONObject();
                j.put("event_type","CoverSelect");
                j.put("cover",json);
                j.put("pos",pos);

                EventBus.getDefault().post(new MessageEvent(j));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }



    private void toTagDetial(JSONObject obj) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", obj.getInteger("uid"));
        bundle.putString("user_name",obj.getString("username"));

        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    private void showProgress(){
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress(){
        tipDialog.dismiss();
    }

    private void ajaxstart(){
        ajaxing = 1;//开始加载数据
        if(offset==0 && refresh==0) {
            showProgress();
        }
    }

    private void errorstop(){
        ajaxing = 0;
        if(offset == 0){
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop(){
        ajaxing = 0;
        if(offset == 0){
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void ajaxstop(){
        ajaxing = 0;
        if(offset == 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if(refresh == 0) {
                hideProgress();
            }else{
                refreshLayout.finishRefresh(500);
            }

            if(nopost ==1){
                refreshLayout.setNoMoreData(true);
            }
        }else{
            if(nopost ==1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else if(refresh ==1){
                refreshLayout.finishLoadMore(500);
            }else{
                refreshLayout.finishLoadMore(500);
            }
        }
        offset++;
    }

    private void onRefreshData(JSONArray json) {
        mAdapter.prepend(json);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray json) {
        mAdapter.append(json);
    }

    /**
     * Uses the base class's scale transition when this screen is pushed or popped.
     */
    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }
}
