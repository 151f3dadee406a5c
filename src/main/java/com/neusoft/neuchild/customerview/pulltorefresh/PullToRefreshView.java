package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view (its only child in the layout) and adds a header above it: pulling the
 * content down from its top shows the header, and letting go far enough starts a refresh, which
 * the OnHeaderRefreshListener carries out; the screen ends it with onRefreshComplete.
 */
public abstract class PullToRefreshView<T extends View> extends LinearLayout {

    /**
     * Pulling down refreshes from the header; other modes turn pulling off.
     */
    public static final int PULL_MODE_HEADER = 0;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView<?> view);
    }

    private TextView headerView;
    private int headerHeight;
    private int pullMode = PULL_MODE_HEADER;
    private boolean refreshing;
    private float downY;
    private String lastUpdated;
    private OnHeaderRefreshListener headerRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.GRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        params.topMargin = -headerHeight;
        addView(headerView, 0, params);
    }

    /**
     * The scrolling view that the layout put inside.
     */
    @SuppressWarnings("unchecked")
    public T getRefreshableView() {
        return getChildCount() > 1 ? (T) getChildAt(1) : null;
    }

    /**
     * Whether the content is scrolled to its very top, so a further pull down means refresh.
     */
    protected abstract boolean isReadyForPull(T view);

    public void setPullMode(int pullMode) {
        this.pullMode = pullMode;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the header as refreshing and asks the listener to refresh.
     */
    public void refresh() {
        refreshing = true;
        setHeaderOffset(0);
        headerView.setText("正在刷新…");
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * Hides the header again once the refresh has ended.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderOffset(-headerHeight);
    }

    private void setHeaderOffset(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pullMode != PULL_MODE_HEADER || refreshing || getRefreshableView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && isReadyForPull(getRefreshableView());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullMode != PULL_MODE_HEADER || refreshing) {
            return false;
        }
        int pulled = (int) ((event.getY() - downY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderOffset(Math.min(0, pulled - headerHeight));
                String hint = pulled >= headerHeight ? "松开刷新" : "下拉刷新";
                headerView.setText(lastUpdated == null ? hint : hint + "  " + lastUpdated);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled >= headerHeight) {
                    refresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
