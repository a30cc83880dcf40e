package com.lorrono.tata.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text is one of the state strings (voter/voteron, collection/collectionon,
 * like/likefill, hot/hotfill, radio/radioon). Callers switch the state with setText(int).
 */
public class IconView extends AppCompatTextView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
