// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project's callers.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** A header that shows nothing. */
public class FalsifyHeader extends View implements RefreshHeader {
    public FalsifyHeader(Context context) {
        super(context);
    }
}
