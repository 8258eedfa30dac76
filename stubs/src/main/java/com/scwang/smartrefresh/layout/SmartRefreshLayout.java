// Stand-in for SmartRefreshLayout 1.x (library not served): holds its content child; pulling it down past the header refreshes, pushing it up past the footer loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int triggerPx;
    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float dragRate = 0.5f;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loadMoreWhenContentNotFull = true;
    private float downY;
    private int pull; // 1 pulling down (refresh), -1 pushing up (load more), 0 neither

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerPx = Math.round(60 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshHeader(ClassicsHeader view) {
        header = replaceEdge(header, view, Gravity.TOP);
    }

    public void setRefreshFooter(ClassicsFooter view) {
        footer = replaceEdge(footer, view, Gravity.BOTTOM);
    }

    public void setDragRate(float rate) {
        dragRate = rate;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        // loading more on reaching the end of the list is not part of this stand-in
    }

    public void setEnableOverScrollBounce(boolean enabled) {
        // the stand-in never over-scrolls its content
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * This stub snaps the content back at once and hides the header, whereas the library animates
     * the content back and first shows a finished state on the header.
     */
    public void finishRefresh() {
        settle();
    }

    public void finishLoadMore() {
        settle();
    }

    private View replaceEdge(View old, View edge, int gravity) {
        if (old != null) removeView(old);
        edge.setVisibility(GONE);
        addView(edge, new LayoutParams(LayoutParams.MATCH_PARENT, triggerPx, gravity));
        return edge;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private boolean canPull(float dy) {
        View content = content();
        if (content == null) return false;
        if (dy > 0) return enableRefresh && refreshListener != null && !content.canScrollVertically(-1);
        return enableLoadMore && loadMoreListener != null && !content.canScrollVertically(1)
                && (loadMoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    private boolean startPull(float dy) {
        if (pull == 0 && Math.abs(dy) > touchSlop && canPull(dy)) pull = dy > 0 ? 1 : -1;
        return pull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = (ev.getY() - downY) * dragRate;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev.getY() - downY)) drag(pull > 0 ? Math.max(0, dy) : Math.min(0, dy), pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int done = pull;
                pull = 0;
                if (done != 0 && Math.abs(content().getTranslationY()) >= triggerPx) {
                    drag(done * triggerPx, done);
                    if (done > 0) refreshListener.onRefresh(this);
                    else loadMoreListener.onLoadMore(this);
                } else {
                    settle();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void drag(float offset, int direction) {
        content().setTranslationY(offset);
        View edge = direction > 0 ? header : footer;
        if (edge != null) {
            edge.setVisibility(VISIBLE);
            edge.setTranslationY(offset - direction * triggerPx);
        }
    }

    private void settle() {
        View content = content();
        if (content != null) content.setTranslationY(0);
        if (header != null) header.setVisibility(GONE);
        if (footer != null) footer.setVisibility(GONE);
    }
}
