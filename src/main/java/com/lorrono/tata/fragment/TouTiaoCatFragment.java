/*
 * Shows a full-screen category picker with one rounded button per news category, arranged in a
 * float layout. The list is three fixed entries followed by the array stored in preferences under
 * "ToutiaoClass". TouTiaoFragment builds its tabs from the same list in the same way, so a
 * button's position equals the position of the matching tab. Tapping a button posts a "change_tab"
 * MessageEvent carrying that position, then closes the picker. The close button in the top bar
 * also closes it.
 */
package com.lorrono.tata.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class TouTiaoCatFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.row_cat)
    QMUIFloatLayout row_cat;
    private int TAB_COUNT = 3;
    private int mCurrentItemCount = TAB_COUNT;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private JSONArray newsterm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        // Inflates with a null parent, so the root's own layout params are not applied from a
        // container; ButterKnife must bind before initTopBar touches mTopBar or row_cat.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.toutiaocat_fragment, null);
        ButterKnife.bind(this, root);
        View girl = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the body from drawing under the status
        // bar.
        girl.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 在 onActivityCreated 中添加对 View 生命周期变化的监听
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());

        mTopBar.setTitle("全部分类");

        // The close button pops this fragment without posting any event, so the tab selection
        // stays unchanged.
        mTopBar.addRightImageButton(R.mipmap.closeb, R.id.topbar_right_change_button).setOnClickListener(v -> popBackStack());
        JSONArray ja = AppUtils.get_prefs_array("ToutiaoClass");
        newsterm = JSON.parseArray("[{'id':-1,'type':'my_follow','name':'关注'},{'id':0,'type':'new','name':'发现'},{'id':0,'type':'hot','name':'推荐'}]");
        // Preference categories are appended after the three fixed entries, so the first stored
        // category gets index 3.
        newsterm.fluentAddAll(ja);
        int len =  newsterm.size();
        System.out.println(newsterm);
        for (int i = 0; i < len; i++) {
            final JSONObject jo =  newsterm.getJSONObject(i);
            QMUIRoundButton button = new QMUIRoundButton(this.getContext());
            button.setTextColor(this.getResources().getColor(R.color.colorTitle));
            int height = QMUIDisplayHelper.dp2px(this.getContext(), 38);
            int marginbtn = QMUIDisplayHelper.dp2px(this.getContext(), 75);
            // Width is the screen width minus 75dp, split four ways, so about four buttons share a
            // row; for example, a 1080px screen at density 3 gives (1080 - 225) / 4 = 213px per
            // button.
            int width = (QMUIDisplayHelper.getScreenWidth(this.getContext()) - marginbtn) / 4;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            button.setLayoutParams(layoutParams);
            button.setPadding(0, 0, 0, 0);
            QMUIRoundButtonDrawable btn = (QMUIRoundButtonDrawable) button.getBackground();
            // Stroke and fill use the same colour, so the outline blends into the background.
            btn.setStrokeData(1, ColorStateList.valueOf(this.getContext().getResources().getColor(R.color.colorf7)));
            btn.setColor(this.getContext().getResources().getColor(R.color.colorf7));
            btn.setCornerRadius(4);
            button.setText(jo.getString("name"));
            // A final copy of the loop index is needed so the anonymous listener captures this
            // button's position rather than the changing loop variable.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject jo = new JSONObject();
                    jo.put("event_type", "change_tab");
                    jo.put("index", index);
                    // TouTiaoFragment.onMessageEvent receives this event and selects the tab at
                    // this index; the event is posted before the picker pops.
                    EventBus.getDefault().post(new MessageEvent(jo));
                    TouTiaoCatFragment.this.popBackStack();
                }
            });
            row_cat.addView(button);
        }
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses the scale transition when this fragment enters and leaves.
        return SCALE_TRANSITION_CONFIG;
    }
}
