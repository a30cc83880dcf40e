package com.lorrono.tata.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The outer scroll view of the user page. The page scrolls it with scrollBy on scrollDown events.
 */
public class FixedScrollView extends ScrollView {

    public FixedScrollView(Context context) {
        super(context);
    }

    public FixedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
