/*
 * Shows the short-video search landing page and routes each choice the user makes from it. The
 * page has a row of category buttons, a set of hot-keyword tags, stored search history and a
 * search box in the top bar. Category buttons come from three fixed tabs followed by the
 * "VideoClass" preference array. Tapping one posts a "change_stab" event with that button's
 * position and closes the page. The search box, the hot tags and the history rows all open
 * SearchFragment with the same Bundle of key, type (the hotkey field) and index. onCreate reads
 * the arguments and posts an "onPause" event, onDestroy posts "onResume2", and onCreateView must
 * bind the views before initTopBar and initPagers touch the bound fields.
 */
package com.lorrono.tata.fragment;

import android.content.res.ColorStateList;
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
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class SVideoSearchEmptyFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.btn_cear)
    QMUIRoundButton btn_cear;

    @BindView(R.id.hot_keys)
    QMUIFloatLayout hot_keys;

    @BindView(R.id.groupListView)
    LinearLayout groupListView;

    @BindView(R.id.row_cat)
    QMUIFloatLayout row_cat;

    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;

    /**
     * Category entries in button order: the three fixed tabs first, then every VideoClass entry,
     * so button i always stands for entry i and its position is the index sent with "change_stab".
     */
    private JSONArray newsterm;

    /**
     * Replaced by the "type" argument when one is given; the search Bundles built below send
     * hotkey, not this field, under "type".
     */
    private String type = "post";
    /**
     * Preference key that holds the search history, and also the value sent as "type" to
     * SearchFragment; initPagers sets it to "postsearch" again before using it.
     */
    private String hotkey = "postsearch";
    /**
     * Tab index taken from the arguments and passed through unchanged in every Bundle this page
     * builds for SearchFragment.
     */
    private int index = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle bundle = this.getArguments();
        // Each argument is optional, so a missing Bundle or a missing key keeps the field's
        // default ("post" and 0).
        if (bundle != null) {
            if (bundle.containsKey("index")) {
                index = bundle.getInt("index");
            };
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            };

        }

        // This event is posted from onCreate, before any view exists, and is matched by the
        // "onResume2" event that onDestroy posts.
        JSONObject obj_params = new JSONObject();
        obj_params.put("event_type", "onPause");
        EventBus.getDefault().post(new MessageEvent(obj_params));
    }

    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity()); // 状态栏深色文字
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.smallvideo_search_empty, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height starts the body below the status bar.
        body.setPadding(0,QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        // 初始化顶部标题栏
        initTopBar();

        //初始化界面
        initPagers();

        return root;
    }

    /**
     * Fills the three content areas in order: category buttons into row_cat, hot tags into
     * hot_keys, then history rows into groupListView, and finally wires the clear-history button.
     */
    private void initPagers(){
        JSONArray postCats = AppUtils.get_prefs_array("VideoClass");
        newsterm = JSON.parseArray("[{'video_type':0,'type':'my_follow','name':'关注'},{'video_type':0,'type':'new','name':'发现'},{'video_type':0,'type':'hot','name':'推荐'}]");
        // Appends the stored categories after the fixed tabs, so the first VideoClass entry
        // becomes button 3.
        newsterm.fluentAddAll(postCats);
        System.out.println(newsterm);
        for (int i =0; i < newsterm.size(); i ++) {
            JSONObject arcat = newsterm.getJSONObject(i);

            QMUIRoundButton btn_group =  new QMUIRoundButton(getContext());

            int borderwith = QMUIDisplayHelper.dp2px(getContext(), 75);
            int boderheight = QMUIDisplayHelper.dp2px(getContext(), 38);
            btn_group.setTextColor(getResources().getColor(R.color.colorTitle));

            // Each button is a quarter of what is left after 75dp. On a 1080px-wide screen at
            // density 3, 75dp is 225px, so each button is (1080 - 225) / 4 = 213px wide and 38dp
            // (114px) tall.
            btn_group.setLayoutParams(new ViewGroup.LayoutParams((QMUIDisplayHelper.getScreenWidth(getContext()) - borderwith) / 4,
                    boderheight));
            btn_group.setPadding(0, 0, 0, 0);

            // The cast works because a QMUIRoundButton's background is a QMUIRoundButtonDrawable;
            // the stroke and the fill use the same colour, so no separate border shows.
            QMUIRoundButtonDrawable buttonBackground = (QMUIRoundButtonDrawable) btn_group.getBackground();
            buttonBackground.setStrokeData(1, ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorf7)));
            buttonBackground.setColor(getContext().getResources().getColor(R.color.colorf7));

            buttonBackground.setCornerRadius(4.0F);
            btn_group.setText(arcat.getString("name"));

            // 点击分类按钮时切换到对应位置的标签页
            int position = i;
            // position is a per-iteration copy of i that the listener can capture. The event
            // carries it as "index", and popBackStack then leaves this page.
            btn_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject obj_params = new JSONObject();
                    obj_params.put("event_type", "change_stab");
                    obj_params.put("index", position);
                    EventBus.getDefault().post(new MessageEvent(obj_params));
                    popBackStack();

                }
            });

            row_cat.addView(btn_group);
        }

        // The "setting" entry must hold a comma-separated "hot_keys" string. For example, "a,b,c"
        // gives three tags, and an empty string gives one tag with empty text, because splitting
        // "" returns a single empty element.
        JSONObject setting_data = AppUtils.get_prefs_data("setting");
        System.out.println(setting_data);
        hotkey = "postsearch";
        String[] hot_keys = setting_data.getString("hot_keys").split(",");
        for (int x = 0; x < hot_keys.length; x ++) {
            String keyword = hot_keys[x];
            View v_tags = LayoutInflater.from(getContext()).inflate(R.layout.tag_large, null);
            QMUIRoundButton btn_tags = v_tags.findViewById(R.id.tag);
            btn_tags.setText(keyword);

            // A tag opens SearchFragment with its own text as the key, using the current hotkey
            // and index.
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
        // History is stored as a JSON array of strings such as ["cat","dog"]; one row is added per
        // element, in stored order.
        if (prefsearch == "") {

        } else {
            // One preSearch array is shared by every row's delete listener in this loop, so each
            // deletion works on the list left by earlier deletions.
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
                // Removes every copy of this keyword: ["a","b","a"] with "a" deleted is stored as
                // ["b"]. The shared array is then refilled in place, so the other rows' listeners
                // see the new list.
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
                        // Empties the views inside the delete icon's parent; the row view itself
                        // stays in groupListView.
                        ViewGroup parent = (ViewGroup) v.getParent();
                        parent.removeAllViews();
                    }
                });


                groupListView.addView(item);
            }
        }

        // Clearing stores "[]" rather than removing the key, so the next load parses an empty
        // array and shows no rows.
        btn_cear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray temp = new JSONArray();
                PreferenceUtils.setString(hotkey, temp.toJSONString());

                groupListView.removeAllViews();
            }
        });

    }

    /**
     * Posts "onResume2" as the counterpart to the "onPause" event that onCreate posts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        JSONObject obj_params = new JSONObject();
        obj_params.put("event_type", "onResume2");
        EventBus.getDefault().post(new MessageEvent(obj_params));
    }
    /**
     * Sets up the top bar: a back button that pops this page, a rounded search box as the centre
     * view, and a "搜索" text button on the right. It also wires btn_submit, which sits in the body
     * layout.
     */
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
        // On a 1080px screen at density 3, this is 1080 - 360 = 720px, which leaves room for the
        // back and search buttons.
        double dispay_width = QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dp2px(getContext(), 120); //搜索框宽度：屏幕宽度减去 120dp


        layoutParams.width = (int) dispay_width;
        layout_for_test.setRadius(20);
        mTopBar.setCenterView(searchbox);
        // An empty box shows a toast and goes nowhere; otherwise the typed text is sent as the
        // key, with hotkey and index.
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

        // Only the keyboard's search action is handled and consumed (true). Any other action
        // returns false, so the editor's default handling still runs.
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



        // An empty "Token" in the stored user info sends the user to login; otherwise it opens the
        // short-video publishing page.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject userinfo = AppUtils.get_user_info();
                String uid = userinfo.getString("Token");
                if (uid.isEmpty()) {
                    toLogin();
                } else {
                    startFragment(new PubSmallVideoFragment());
                }


            }
        });


    }

    /**
     * Uses the scale transition when this fragment is pushed or popped.
     */
    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

}
