/*
 * Shows every feed category as a grid of rounded buttons and, when one is tapped, broadcasts its
 * position over EventBus and closes itself. The list is three fixed entries followed by the
 * categories saved under "FeedsClass". The community home page builds its tab row the same way, so
 * a button's position matches the tab that page selects on receiving "change_weibotab", as long as
 * the saved list has not changed in between.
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
import com.qmuiteam.qmui.arch.QMUIFragment;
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

/**
 * 社区分类选择页
 */
public class WeiboCatFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.row_cat)
    QMUIFloatLayout row_cat;

    private int TAB_COUNT = 3;
    private int mCurrentItemCount = 3;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private JSONArray newsterm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        // Binding must happen before initTopBar, which reads mTopBar and row_cat.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.toutiaocat_fragment, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the content below the status bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();
        return root;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        mTopBar.setTitle("全部分类");
        mTopBar.addRightImageButton(R.mipmap.closeb, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        JSONArray array = AppUtils.get_prefs_array("FeedsClass");
        // The fixed entries come first, so saved category k ends up at position k + 3.
        newsterm = JSON.parseArray("[{'id':0,'is_follow':1,'type':'my_follow','name':'关注'}," +
                "{'id':0,'is_tuijian':1,'type':'new','name':'发现'}," +
                "{'id':0,'is_tuijian':1,'type':'hot','name':'推荐'}]");
        newsterm.fluentAddAll(array);

        System.out.println(newsterm);
        for (int i = 0; i< newsterm.size(); i++){
            JSONObject b = newsterm.getJSONObject(i);
            final QMUIRoundButton btn = new QMUIRoundButton(getContext());
            btn.setTextColor(getResources().getColor(R.color.colorTitle));
            // Each button is a quarter of the screen width after subtracting 75dp. On a 1080px
            // screen at density 3 that is (1080 - 225) / 4 = 213px wide, and 38dp gives 114px
            // tall.
            int px1 = QMUIDisplayHelper.dp2px(getContext(), 75);
            int px2 = QMUIDisplayHelper.dp2px(getContext(), 38);
            int width = (QMUIDisplayHelper.getScreenWidth(getContext()) - px1 ) / 4;
            btn.setLayoutParams( new ViewGroup.LayoutParams(width, px2) );
            btn.setPadding(0, 0, 0,  0);

            // The cast holds because a QMUIRoundButton's background is its round drawable. Fill
            // and 1px stroke use the same colour, so the border blends into the fill.
            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) btn.getBackground();
            bg.setStrokeData(1, ColorStateList.valueOf( getContext().getResources().getColor( R.color.colorf7) ));

            bg.setColor( getContext().getResources().getColor( R.color.colorf7) );
            bg.setCornerRadius(4.0f);
            btn.setText(b.getString("name"));
            // Copy of the loop counter for the click listener, which can only capture an
            // effectively final local.
            int index = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject _obj = new JSONObject();
                    _obj.put("event_type", "change_weibotab");
                    _obj.put("index", index);
                    // Posted before popBackStack. The index is the button's position in newsterm,
                    // which the home page uses directly as a tab position.
                    EventBus.getDefault().post(new MessageEvent(_obj));
                    popBackStack();
                }
            });
            row_cat.addView(btn);
        }


    }
    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses the library's scale animation when this page opens and closes.
        return QMUIFragment.SCALE_TRANSITION_CONFIG;
    }

}
