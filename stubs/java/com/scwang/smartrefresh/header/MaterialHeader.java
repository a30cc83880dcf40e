// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project's callers.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** A header drawn as a round progress indicator. */
public class MaterialHeader extends ProgressBar implements RefreshHeader {
    public MaterialHeader(Context context) {
        super(context);
    }
}
