// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project's callers.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** A footer drawn as a progress indicator. */
public class BallPulseFooter extends ProgressBar implements RefreshFooter {
    public BallPulseFooter(Context context) {
        super(context);
    }
}
