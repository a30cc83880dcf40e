/*
 * Shows a paged list of club entries with a banner above it, driven by a pull-to-refresh layout.
 * Pull-to-refresh and load-more both call load_data, which requests page offset+1 with the
 * fragment's type and keyword and, on the first page, also fetches the banner images. Shared
 * fields track the paging state: ajaxing blocks overlapping requests, offset counts pages already
 * loaded, and nopost stops further loading once a short or empty page arrives. EventBus messages
 * from other screens remove or update rows, reload the list or pop the back stack.
 */
package com.lorrono.tata.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.ByWebViewActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.ClubListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.model.DataBean;
import com.lorrono.tata.common.utils.AppUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubListFragment extends BaseFragment {

    @BindView(R.id.banner)
    Banner banner;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private ClubListAdapter mAdapter;

    private QMUITipDialog tipDialog;

    /**
     * Set to 1 while a list request is in flight and back to 0 by each of the stop methods, so
     * load_data ignores calls made before the previous request has answered.
     */
    private int ajaxing = 0;
    /**
     * Replaced by the per_page value of each non-empty response; a page shorter than this ends
     * paging.
     */
    private int pagesize = 20;           //当前页分页数据
    /**
     * Number of pages loaded so far; the next request asks for page offset+1, and only ajaxstop
     * advances it, so a failed or empty request leaves it unchanged.
     */
    private int offset = 0;

    /**
     * 1 once no more pages are expected; pull-to-refresh and the join_update reload reset it to 0.
     */
    private int nopost =0;
    private int refresh = 1;

    private String keyword = "";                   //搜索关键词

    private String type = "-1";

    private OkHttpClient.Builder builder;

    private JSONObject userinfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy, so events stop reaching the
        // fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, which lets it touch the list views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        String event_type = message.getString("event_type");
        if (event_type.equals("tribe_del")) {
            // The row's join button is found by its tag "join" plus the post id; findViewWithTag
            // searches only views currently in the hierarchy, so a row that is not bound gives
            // null and the event is ignored.
            QMUIRoundButton join_button = (QMUIRoundButton) mRecyclerView.findViewWithTag("join"+message.getInteger("post_id"));
            if (join_button !=null) {
                int pos = (int)join_button.getTag(R.id.pos);
                // In the default "-1" list the row is removed; in a typed list it stays and
                // join_change is called with 0 instead.
                if (type.equals("-1")) {
                    mAdapter.remove(pos);
                } else {
                    mAdapter.join_change(0, pos);
                }
            }
        }
        if (event_type.equals("web_back")) {
            Log.d("PutObject","UploadSuccess5");
            // Called twice, so two back stack entries are popped.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (event_type.equals("join_update")) {
            // The default list reloads from page 1 with the same resets as pull-to-refresh; a
            // typed list only updates the matching row, and only when the message's type equals
            // this fragment's type.
            if (type.equals("-1")) {
                offset =0;
                nopost =0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            } else {
                if (message.getString("type").equals(type)) {
                    QMUIRoundButton join_button = (QMUIRoundButton) mRecyclerView.findViewWithTag("join"+message.getInteger("post_id"));
                    if (join_button !=null) {
                        int pos = (int)join_button.getTag(R.id.pos);
                        mAdapter.join_change(1, pos);
                    }
                }
            }

        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.clublist_fragment, null);
        ButterKnife.bind(this, root);

        // A result with postlist set to "load" is set for the fragment that opened this one.
        Intent intent = new Intent();
        intent.putExtra("postlist","load");
        setFragmentResult(Activity.RESULT_OK, intent);

        Bundle bundle = getArguments();
        System.out.println(bundle);

        // Arguments are optional; without them keyword stays empty and type stays "-1".
        if(bundle != null){

            if(bundle.containsKey("keyword")){
                keyword = bundle.getString("keyword");
            }

            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }

        }

        // Listeners and the adapter must exist before autoRefresh, because it triggers the refresh
        // listener, which calls load_data and later writes rows into mAdapter.
        setRefreshHeader();
        refreshLayout.autoRefresh();   //自动刷新

        return root;
    }

    /**
     * Each banner item holds only the picurl of the matching entry in list; a click looks up the
     * entry again by the same index to read its linkurl.
     */
    private void init_banner(JSONArray list) {
        List<DataBean> mDatas = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            mDatas.add(new DataBean(item.getString("picurl"), null, 1));
        }
        final int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
        QMUIDisplayHelper.px2dp(getContext(), screenWidth);
        //设置图片加载器，图片轮播效果
        banner.setAdapter(new BannerImageAdapter<DataBean>(mDatas) {
            @Override
            public void onBindView(BannerImageHolder holder, DataBean data, int position, int size) {
                Picasso.get().load(data.imageUrl).placeholder(R.mipmap.videocover).into(holder.imageView);
            }
        }).addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener((data, position) -> {
                    Log.e("ImageAdapter", "mod = " + position);
                    JSONObject one = list.getJSONObject(position);
                    String linkurl = one.getString("linkurl");
                    // An empty linkurl makes the banner item do nothing on click; otherwise the
                    // link opens in ByWebViewActivity with an empty title and state 0.
                    if (!linkurl.equals("")) {
                        Intent intent = new Intent(getActivity(), ByWebViewActivity.class);
                        intent.putExtra("url", linkurl);
                        intent.putExtra("title", "");
                        intent.putExtra("state", 0);
                        startActivity(intent);
                    }
                });

    }

    /**
     * Example: with per_page 20, a first call requests page 1 and gets 20 rows, so offset becomes
     * 1 and nopost stays 0; the next call requests page 2, gets 7 rows, sets nopost to 1 and ends
     * load-more.
     */
    private void load_data() {
        if (ajaxing ==1) {
            return ;
        }
        if (nopost ==1) {
            return;
        }
        userinfo = AppUtils.get_user_info();
        String api = "https://club-api.example/api/tribe/Tribe_list";
        // Each call builds a new client whose connect, read and write timeouts are 2 seconds each.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        ajaxstart();
        int currentpage = offset +1;
        // The banner request runs alongside the list request and never touches ajaxing, so its
        // result does not affect paging.
        if (currentpage ==1) {
            String adv_api = "https://club-api.example/api/tribe/adv";
            OkGo.<JSONObject> get(adv_api)
                    .tag(this)
                    .client(builder.build())
                    .execute(new JsonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(Response<JSONObject> response) {
                            console_debug(response.body());
                            JSONObject result = response.body();
                            JSONArray list = new JSONArray();
                            list = result.getJSONArray("data");
                            init_banner(list);
                        }
                        @Override
                        public void onError(Response<JSONObject> response) {
                            super.onError(response);
                        }
                    });
        }
        OkGo.<JSONObject> get(api)
                .tag(this)
                .client(builder.build())
                .headers("token",userinfo.getString("Token"))
                .params("page",currentpage)
                .params("type",type)
                .params("keyword",keyword)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject result = response.body();
                        JSONArray list = new JSONArray();
                        JSONObject datas = new JSONObject();
                        // A missing data object or inner data array leaves list empty, which is
                        // handled as an empty page.
                        if (result.containsKey("data")) {
                            datas = result.getJSONObject("data");
                            if (datas.containsKey("data")) {
                                list = datas.getJSONArray("data");
                            }
                        }
                        if (list.size()>0) {
                            System.out.println(list.size());
                            pagesize=datas.getInteger("per_page");
                            if (list.size() < pagesize) {
                                nopost = 1;
                            }
                            // Pages after the first are appended; page 1 goes through
                            // onRefreshData.
                            if (offset >0) {
                                onLoadMore(list);
                            } else {
                                if (list.size()>0) onRefreshData(list);
                            }
                            ajaxstop();
                        } else {
                            nodatastop();
                        }

                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        // offset is not advanced, so a later load asks for the same page again.
                        errorstop();
                    }
                });

    }

    /**
     * 初始化刷新控件
     */
    private void setRefreshHeader() {


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                offset =0;
                nopost =0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Loading more is skipped after the last page; nopost is cleared only by a refresh
                // or a join_update reload.
                if (nopost ==0) {
                    load_data();
                }

            }
        });


        //初始化列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The list does not scroll vertically by itself; generateDefaultLayoutParams above
            // gives rows full width and content height.
            @Override
            public boolean canScrollVertically() {

                return false;
            }

        });

        mAdapter = new ClubListAdapter(getContext(),null);
        mAdapter.setType(type);
        mAdapter.setOnItemClickListener(new ClubListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject content) {

                // Only clicks on the btn_follow view open the detail screen; other view ids are
                // ignored.
                switch (view.getId()) {
                    case R.id.btn_follow:
                        toTagDetial(content);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void dofaved(JSONObject tag) {

        if (ajaxing ==1) {
            return ;
        }
        String type = tag.getString("type");
        JSONObject userinfo = AppUtils.get_user_info();
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject> get("https://club-api.example/api/"+tag.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token",userinfo.getString("Token"))
                .params("id",tag.getInteger("id"))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        ajaxing = 0;
                        JSONObject result = response.body();
                        int code;
                        code = result.getIntValue("code");
                        if (code != 200) {
                            Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }

    private void toTagDetial(JSONObject tag) {

        Bundle bundle = new Bundle();
        // content must hold id and favor_count, since getInteger returns null for a missing key
        // and putInt then throws while unboxing it.
        bundle.putInt("post_id",tag.getInteger("id"));
        bundle.putString("post",tag.toString());
        // The detail screen receives this list's type along with the whole post as a JSON string.
        bundle.putString("type", type);
        bundle.putInt("favor_count",tag.getInteger("favor_count"));
        ClubDetialFragment mFragment = new ClubDetialFragment();
        mFragment.setArguments(bundle);
        startFragment(mFragment);
    }

    /**
     * 加载中动画
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * 结束加载中动画
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    /**
     * The progress dialog is shown only for a first page when refresh is 0; ajaxstop dismisses it
     * under the same test, relying on offset and refresh not changing while the request runs.
     */
    private void ajaxstart() {
        ajaxing =1;

        if (offset == 0 && refresh == 0) {
            showProgress();
        }

    }

    private void errorstop() {
        ajaxing = 0;
        // A failed first page hides the list and marks no more data; a failed later page ends
        // load-more with no more data.
        if (offset ==0) {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh ==1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
    private void nodatastop() {
        ajaxing = 0;
        if (offset ==0) {
            // An empty first page sets nopost so load-more does nothing until the next refresh.
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh ==1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Called only after a non-empty page; it finishes the refresh or load-more animation that
     * started the request, then advances offset to point at the next page.
     */
    private void ajaxstop() {
        ajaxing = 0;
        if (offset ==0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            // A short first page also disables the load-more footer.
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            if (nopost ==1) {
                refreshLayout.finishLoadMoreWithNoMoreData();     // 将不会再次触发加载更多事件
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        offset +=1;
    }

    /**
     * Page 1 rows replace the current rows and the list jumps back to the first row.
     */
    private void onRefreshData(JSONArray postlist) {

        mAdapter.prepend(postlist);

        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray postlist) {

        mAdapter.append(postlist);
    }
}
