// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary), written for this project's callers.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.LinkType;

import java.util.regex.Matcher;

/**
 * Shows its content cut to COLLAPSED_LINES lines with a trailing expand link, and in full with a
 * collapse link once expanded. URLs in the content are links reported to the link listener as
 * LINK_TYPE with the URL as content.
 */
public class ExpandableTextView extends TextView {
    /**
     * Fixed at four lines in this stub, while the library reads its collapsed line count from XML
     * attributes; here the attributes reach only TextView.
     */
    private static final int COLLAPSED_LINES = 4;
    private static final String EXPAND_TEXT = "展开";
    private static final String COLLAPSE_TEXT = "收起";
    private static final String ELLIPSIS = "… ";

    public interface OnLinkClickListener {
        void onLinkClickListener(LinkType type, String content, String selfContent);
    }

    private String content = "";
    private boolean expanded;
    private int laidOutWidth;
    private OnLinkClickListener linkClickListener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        expanded = false;
        laidOutWidth = 0;
        setText(withLinks(this.content));
    }

    public void setLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width > 0 && width != laidOutWidth) {
            laidOutWidth = width;
            showContent();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Sets the text for the current state and width: whole, or cut with room for the expand link. */
    private void showContent() {
        SpannableStringBuilder full = withLinks(content);
        Layout layout = StaticLayout.Builder.obtain(full, 0, full.length(), getPaint(), laidOutWidth).build();
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            setText(full);
            return;
        }
        if (expanded) {
            full.append(" ");
            appendToggle(full, COLLAPSE_TEXT);
            setText(full);
            return;
        }
        int start = layout.getLineStart(COLLAPSED_LINES - 1);
        int end = layout.getLineEnd(COLLAPSED_LINES - 1);
        float suffixWidth = getPaint().measureText(ELLIPSIS + EXPAND_TEXT);
        while (end > start && (content.charAt(end - 1) == '\n'
                || getPaint().measureText(content, start, end) + suffixWidth > laidOutWidth)) {
            end--;
        }
        SpannableStringBuilder cut = withLinks(content.substring(0, end));
        cut.append(ELLIPSIS);
        appendToggle(cut, EXPAND_TEXT);
        setText(cut);
    }

    private void appendToggle(SpannableStringBuilder text, String label) {
        text.append(label, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                showContent();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private SpannableStringBuilder withLinks(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            final String url = matcher.group();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkClickListener != null) {
                        // In this stub only web URLs become links, and each is reported as
                        // LINK_TYPE with a null selfContent; the library also recognises @mentions
                        // and reports them as their own link type.
                        linkClickListener.onLinkClickListener(LinkType.LINK_TYPE, url, null);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
