// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project's callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts one content view (its first child). A drag down of at least PULL_DISTANCE_DP while the
 * content cannot scroll up calls the refresh listener; a drag up of that distance while the
 * content cannot scroll down calls the load-more listener, if load-more is on and no-more-data is
 * off. A started refresh or load-more blocks the same gesture until its finish call.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    public static final int PULL_DISTANCE_DP = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float pullDistance;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    /** 1 while a pull down is being dragged, -1 for a pull up, 0 otherwise. */
    private int dragDirection;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The content view stays in place during the drag and no header or footer follows the finger,
     * unlike the library, which moves the content and reveals the header or footer as it is
     * dragged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragDirection = dragDirectionOf(ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = dragDirectionOf(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragDirection > 0 && dy >= pullDistance) {
                    startRefresh();
                } else if (dragDirection < 0 && -dy >= pullDistance) {
                    startLoadMore();
                }
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
        }
        return true;
    }

    private int dragDirectionOf(float dy) {
        View content = getChildAt(0);
        if (dy > touchSlop && enableRefresh && !refreshing
                && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -touchSlop && enableLoadMore && !noMoreData && !loading
                && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    private void startRefresh() {
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        // In this stub the header is only stored and never shown, whereas the library places it
        // above the content; the footer is treated the same way.
        refreshHeader = header;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        refreshFooter = footer;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Load-more here only follows a pull, and the content is never dragged past its edge. */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        // Over-scroll drag and bounce are ignored in this stub, while the library uses them to let
        // the content move and bounce past its edges.
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        return this;
    }

    /** Starts a refresh from code: the refresh listener runs from the main looper. */
    @Override
    public RefreshLayout autoRefresh() {
        handler.post(this::startRefresh);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        // The delay is ignored and the refresh ends at once, whereas the library ends it after the
        // given milliseconds.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}
