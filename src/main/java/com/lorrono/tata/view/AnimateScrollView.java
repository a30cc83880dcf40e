package com.lorrono.tata.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A row that scrolls sideways. TabAdapter stores its RecyclerView in the tag.
 */
public class AnimateScrollView extends HorizontalScrollView {

    public AnimateScrollView(Context context) {
        super(context);
    }

    public AnimateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
