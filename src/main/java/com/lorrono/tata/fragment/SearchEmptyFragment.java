/*
 * Shows the general search landing page: hot-keyword tags, stored search history and a search box
 * in the top bar. Every way of searching, whether typing, tapping a tag or tapping a history row,
 * opens SearchFragment with the same Bundle of key, type (the hotkey field) and index. onCreate
 * reads the optional index and type arguments. onCreateView binds the views first, then calls
 * initTopBar and initPagers, which both rely on the bound fields.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;

public class SearchEmptyFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.btn_cear)
    QMUIRoundButton btn_cear;

    @BindView(R.id.hot_keys)
    QMUIFloatLayout hot_keys;

    @BindView(R.id.groupListView)
    LinearLayout groupListView;

    /**
     * Replaced by the "type" argument when one is given; the Bundles sent to SearchFragment use
     * hotkey, not this field, as "type".
     */
    private String type = "post";
    /**
     * Preference key for the history list, and also the "type" value passed on; initPagers sets it
     * to "postsearch" again.
     */
    private String hotkey = "postsearch";
    /**
     * Tab index from the arguments, forwarded unchanged with every search.
     */
    private int index = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle bundle = this.getArguments();
        // Both arguments are optional; a missing Bundle or key keeps the defaults "post" and 0.
        if (bundle != null) {
            if (bundle.containsKey("index")) {
                index = bundle.getInt("index");
            };
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            };

        }


    }

    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity()); // 状态栏深色文字
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.search_empty, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the body below the status bar.
        body.setPadding(0,QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        // 初始化顶部标题栏
        initTopBar();

        //初始化界面
        initPagers();

        return root;
    }
    /**
     * Builds the hot tags, then one row for each stored history keyword, then wires the
     * clear-history button.
     */
    private void initPagers(){

        JSONObject setting_data = AppUtils.get_prefs_data("setting");
        System.out.println(setting_data);
        hotkey = "postsearch";
        // The "setting" entry must hold a comma-separated "hot_keys" string; "a,b" gives two tags,
        // and "" gives one empty tag.
        String[] hot_keys = setting_data.getString("hot_keys").split(",");
        for (int x = 0; x < hot_keys.length; x ++) {
            String keyword = hot_keys[x];
            View v_tags = LayoutInflater.from(getContext()).inflate(R.layout.tag_large, null);
            QMUIRoundButton btn_tags = v_tags.findViewById(R.id.tag);
            btn_tags.setText(keyword);

            // A tag searches for its own text with the current hotkey and index.
            v_tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", keyword);
                    bundle.putString("type", hotkey);
                    bundle.putInt("index", index);
                    SearchFragment search = new SearchFragment();
                    search.setArguments(bundle);
                    startFragment(search);
                }
            });
            this.hot_keys.addView(btn_tags);
        }

        //获取搜索历史
        String prefsearch = PreferenceUtils.getString(hotkey, "");
        // History is a JSON array of strings under hotkey; an empty stored value adds no rows.
        if (prefsearch == "") {

        } else {
            // All delete listeners in this loop share this one array, so a deletion sees the
            // removals made before it.
            JSONArray preSearch = JSON.parseArray(prefsearch);

            for (int i = 0; i < preSearch.size(); i ++) {
                String keyword = preSearch.getString(i);
                View item = View.inflate(getContext(), R.layout.search_history, null);
                TextView tv_title = item.findViewById(R.id.title);
                ImageView btn_del = item.findViewById(R.id.btn_del);
                tv_title.setText(keyword);
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("key", keyword);
                        bundle.putString("type", hotkey);
                        bundle.putInt("index", index);
                        SearchFragment search = new SearchFragment();
                        search.setArguments(bundle);
                        startFragment(search);

                    }
                });
                // Keeps every entry that differs from this keyword and stores the result:
                // ["x","y","x"] with "x" deleted becomes ["y"]. The shared array is refilled in
                // place so the other rows stay consistent.
                btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        JSONArray tempArray = new JSONArray();
                        for (int y = 0; y < preSearch.size(); y ++) {
                            String string_t = preSearch.getString(y);
                            if (!keyword.equals(string_t)) {
                                tempArray.fluentAdd(preSearch.getString(y));
                            }
                        }
                        PreferenceUtils.setString(hotkey, tempArray.toJSONString());
                        preSearch.clear();
                        preSearch.addAll(tempArray);
                        // Empties the views inside the delete icon's parent, while the row stays
                        // attached to groupListView.
                        ViewGroup parent = (ViewGroup) v.getParent();
                        parent.removeAllViews();
                    }
                });


                groupListView.addView(item);
            }
        }

        // Stores an empty JSON array "[]" under hotkey and removes every history row, so the next
        // load shows nothing.
        btn_cear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray temp = new JSONArray();
                PreferenceUtils.setString(hotkey, temp.toJSONString());

                groupListView.removeAllViews();
            }
        });

    }
    private void initTopBar() {

        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorSearchbar));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        View searchbox = View.inflate(getContext(), R.layout.simple_search_layout, null);
        QMUILinearLayout layout_for_test = searchbox.findViewById(R.id.layout_for_test);
        EditText et_search = searchbox.findViewById(R.id.et_search);
        ViewGroup.LayoutParams layoutParams = layout_for_test.getLayoutParams();
        // On a 1080px screen at density 3, the box is 1080 - 360 = 720px wide.
        double dispay_width = QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 120); //搜索框宽度：屏幕宽度减去 120dp


        layoutParams.width = (int) dispay_width;
        layout_for_test.setRadius(20);
        mTopBar.setCenterView(searchbox);
        // An empty box only shows a toast; any other text opens SearchFragment.
        mTopBar.addRightTextButton("搜索", QMUIViewHelper.generateViewId()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String keyword = et_search.getText().toString();
                        if (keyword.isEmpty()) {
                            toast_msg("请输入搜索关键词");
                        } else {

                            Bundle bundle = new Bundle();
                            bundle.putString("key", keyword);
                            bundle.putString("type", hotkey);
                            bundle.putInt("index", index);
                            SearchFragment search = new SearchFragment();
                            search.setArguments(bundle);
                            startFragment(search);
                        }
                    }
                });

        // Handles only the keyboard's search action and returns true to consume it; any other
        // action returns false and falls through to the default behaviour.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String keyword = et_search.getText().toString();
                    if (keyword.isEmpty()) {
                        toast_msg("请输入搜索关键词");
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putString("key", keyword);
                        bundle.putString("type", hotkey);
                        bundle.putInt("index", index);
                        SearchFragment search = new SearchFragment();
                        search.setArguments(bundle);
                        startFragment(search);
                    }
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Uses the scale transition for entering and leaving this fragment.
     */
    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

}
