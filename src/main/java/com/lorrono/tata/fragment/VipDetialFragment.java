/*
 * Shows the stored user's membership as text rows under a themed top bar, whose back button pops
 * the page. The stored validity is scaled to milliseconds and compared with the current time to
 * choose the status text. A second row with the expiry date is added only when validity is
 * positive. Every row is built by createRow.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Membership detail opened from MemberFragment: the stored user's membership, a member while the
 * validity expiry (seconds, as the validity endpoint sends it) is not past, and that expiry.
 */
public class VipDetialFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        QMUITopBarLayout topBar = new QMUITopBarLayout(getContext());
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        topBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        topBar.setTitle("会员详情");
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                QMUIResHelper.getAttrDimen(getContext(), R.attr.qmui_topbar_height)));

        JSONObject userinfo = AppUtils.get_user_info();
        // Seconds are scaled to milliseconds, so a stored 100 becomes 100000; fastjson's
        // getLongValue gives 0 for a missing key.
        long validity = userinfo.getLongValue("validity") * 1000L;
        // The test is inclusive: an expiry equal to now still counts as a member. With 0 stored,
        // isVip is false.
        boolean isVip = System.currentTimeMillis() <= validity;
        root.addView(createRow("会员状态：" + (isVip ? "已开通" : "未开通")));
        // A validity of 0 or less shows only the status row. An expired but positive validity
        // still shows its past date.
        if (validity > 0) {
            // format(Object) takes the millisecond value as a Number and renders it in the default
            // locale and time zone.
            String date = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(validity);
            root.addView(createRow("有效期至：" + date));
        }
        return root;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        int padding = QMUIDisplayHelper.dp2px(getContext(), 16);
        // With no bottom padding, stacked rows are separated only by each row's 16dp top padding.
        row.setPadding(padding, padding, padding, 0);
        // setTextSize(float) is in sp.
        row.setTextSize(16);
        row.setText(text);
        return row;
    }
}
