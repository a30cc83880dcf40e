/*
 * Builds a settings screen with a top bar and one grouped list of four tappable rows. Two rows
 * open web pages, one shows and clears the cache, and one shows the app version. onCreateView
 * binds the views, then runs initTopBar and initGroupListView, and both of those need the bound
 * fields. A single click listener serves all rows and picks its action by comparing the row's
 * label text, so the labels passed to createItemView and the strings checked in the listener must
 * stay identical. The page rows go through toUrl, which pushes a web fragment with the address and
 * title as arguments.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.DataCleanManager;
import com.lorrono.tata.common.utils.PreferenceUtils;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    private JSONObject userinfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = AppUtils.get_user_info();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.setting, null);
        // Binding has to happen before initTopBar and initGroupListView, which use mTopBar and
        // mGroupListView; both fields are null until this call.
        ButterKnife.bind(this, rootView);

        // Top padding equal to the status bar height keeps the body's content below the status
        // bar.
        rootView.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();
        initGroupListView();
        return rootView;
    }

    private void initTopBar() {
        // The back image button pops this fragment off the stack, returning to the previous
        // screen.
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        mTopBar.setTitle("系统设置");
    }

    private void initGroupListView() {
        QMUICommonListItemView itemService = mGroupListView.createItemView("服务协议");
        itemService.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemService.setOrientation(QMUICommonListItemView.VERTICAL);

        QMUICommonListItemView itemPrivacy = mGroupListView.createItemView("隐私条款");
        itemPrivacy.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemPrivacy.setOrientation(QMUICommonListItemView.VERTICAL);

        // Fallback shown when reading the cache size throws, so the cache row still gets a value;
        // the exception is only printed.
        String cacheSize = "0MB";
        try {
            cacheSize = DataCleanManager.getTotalCacheSize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        QMUICommonListItemView itemCache = mGroupListView.createItemView("清除缓存");
        itemCache.setDetailText(cacheSize);
        itemCache.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Unlike the other three rows this one is horizontal, so the size text sits beside the
        // label instead of under it.
        itemCache.setOrientation(QMUICommonListItemView.HORIZONTAL);

        QMUICommonListItemView itemVersion = mGroupListView.createItemView("应用版本");
        itemVersion.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemVersion.setOrientation(QMUICommonListItemView.VERTICAL);

        // Shared by all four rows: it acts only when the clicked view is a list item, and it runs
        // each branch whose label equals the item's text exactly, so a label with no matching
        // branch does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    CharSequence text = ((QMUICommonListItemView) v).getText();
                    if (text.toString().equals("服务协议")) {
                        toUrl("http://docs.example/privacy-b.html", "服务协议");
                    }
                    if (text.toString().equals("隐私条款")) {
                        toUrl("http://docs.example/privacy.html", "隐私条款");
                    }
                    if (text.toString().equals("清除缓存")) {
                        // keep the login data and settings across the cache wipe
                        String tmpuser = PreferenceUtils.getString("userinfo", "");
                        String setting = PreferenceUtils.getString("setting", "");
                        DataCleanManager.clearAllCache(getContext());
                        PreferenceUtils.setString("userinfo", tmpuser);
                        PreferenceUtils.setString("setting", setting);
                        // firstopen is set to "1" after the wipe rather than restored from a value
                        // saved beforehand.
                        PreferenceUtils.setString("firstopen", "1");
                        // The row is set to "0MB" directly; the cache is not measured again after
                        // clearing.
                        itemCache.setDetailText("0MB");
                        toast_msg("清除完成");

                    }
                    if (text.toString().equals("应用版本")) {
                        String currentVersion = AppUtils.getVersionName(getContext());
                        // Shows the name from AppUtils.getVersionName in a dialog with one
                        // positive action, which only dismisses it.
                        new QMUIDialog.MessageDialogBuilder(getActivity())
                                .setTitle("当前版本")
                                .setMessage(currentVersion)
                                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }

                }
            }
        };
        // 20dp converted to pixels for the left icon width; for example, at a screen density of
        // 3.0 this is 60px.
        int size = QMUIDisplayHelper.dp2px(getContext(), 20);

        QMUIGroupListView.newSection(getContext())
                .setTitle("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(itemService, onClickListener)
                .addItemView(itemPrivacy, onClickListener)
                .addItemView(itemCache, onClickListener)
                .addItemView(itemVersion, onClickListener)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);
    }

    private void render_userinfo() {

    }

    /**
     * Packs the address and title into arguments under EXTRA_URL and EXTRA_TITLE and pushes a new
     * QDWebExplorerFragment; the arguments are set before startFragment so they are attached when
     * the fragment is started.
     */
    private void toUrl(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_URL", url);
        bundle.putString("EXTRA_TITLE", title);
        QMUIFragment webExplorerFragment = new QDWebExplorerFragment();
        webExplorerFragment.setArguments(bundle);
        startFragment(webExplorerFragment);
    }
}
