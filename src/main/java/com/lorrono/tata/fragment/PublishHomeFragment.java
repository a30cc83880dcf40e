/*
 * Builds the publish menu in code rather than from a layout: a vertical column, a themed top bar,
 * and a grouped list of three chevron rows. One listener is shared by all three rows. On each tap
 * it first checks the stored Token, sends the user to log in if the Token is empty, and otherwise
 * matches the tapped row by identity and starts the post, video or small-video publish fragment.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;

/**
 * The 发布 tab, also opened by the "+" buttons of the news and video screens. Each row opens its
 * publish page, or the login page while no Token is stored.
 */
public class PublishHomeFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Top padding equal to the status-bar height keeps the top bar from sitting under the
        // status bar.
        root.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        QMUITopBarLayout topBar = new QMUITopBarLayout(getContext());
        topBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        topBar.setTitle("发布");
        // The height comes from the qmui_topbar_height theme attribute, so this bar matches the
        // other QMUI top bars.
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                QMUIResHelper.getAttrDimen(getContext(), R.attr.qmui_topbar_height)));

        QMUIGroupListView groupListView = new QMUIGroupListView(getContext());
        root.addView(groupListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The rows are final so the anonymous listener below can compare the clicked view against
        // them.
        final QMUICommonListItemView itemPost = groupListView.createItemView("发布动态");
        itemPost.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        final QMUICommonListItemView itemVideo = groupListView.createItemView("发布视频");
        itemVideo.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        final QMUICommonListItemView itemSmallVideo = groupListView.createItemView("发布小视频");
        itemSmallVideo.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Token is read at click time, so a login made meanwhile counts.
                if (AppUtils.get_user_info().getString("Token").isEmpty()) {
                    // While no Token is stored, none of the three publish pages opens, whichever
                    // row was tapped.
                    toLogin();
                } else if (v == itemPost) {
                    startFragment(new PubPostFragment());
                } else if (v == itemVideo) {
                    startFragment(new PubVideoFragment());
                } else if (v == itemSmallVideo) {
                    startFragment(new PubSmallVideoFragment());
                }
            }
        };
        // One untitled section holds the rows in this order, each registered with the same
        // listener; addTo attaches the section to the list view.
        QMUIGroupListView.newSection(getContext())
                .setTitle("")
                .addItemView(itemPost, onClickListener)
                .addItemView(itemVideo, onClickListener)
                .addItemView(itemSmallVideo, onClickListener)
                .addTo(groupListView);
        return root;
    }
}
