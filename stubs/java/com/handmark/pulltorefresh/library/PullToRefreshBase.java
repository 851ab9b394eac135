// Stand-in for PullToRefresh's PullToRefreshBase, written from this app's callers: a vertical
// LinearLayout holding a start label, the refreshable view and an end label. Dragging down from
// the top of the view (or up from its end) by more than PULL_DP and letting go calls the
// OnRefreshListener2 on the UI thread; the widget stays refreshing until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * A refresh here needs a drag of this many dp, whereas the library measures the pull against
     * the size of its header or footer.
     */
    public static final int PULL_DP = 64;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final Label startLabel;
    private final Label endLabel;
    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    /** The label of the pull under way, or null. */
    private Label pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startLabel = new Label(context);
        endLabel = new Label(context);
        refreshableView = createRefreshableView(context);
        addView(startLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context);

    /** Children given in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Unlike the library, which throws UnsupportedOperationException when the refreshable view
        // is no ViewGroup, the stub then adds the child to this layout, and it ignores index.
        if (refreshableView instanceof ViewGroup && child != startLabel && child != endLabel && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Label settings for the start indicator, the end indicator, or both. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<Label> targets = new ArrayList<>();
        if (includeStart) {
            targets.add(startLabel);
        }
        if (includeEnd) {
            targets.add(endLabel);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (Label t : targets) {
                    t.setPullLabel(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (Label t : targets) {
                    t.setRefreshingLabel(label);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (Label t : targets) {
                    t.setReleaseLabel(label);
                }
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (Label t : targets) {
                    t.setLastUpdatedLabel(label);
                }
            }
        };
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = null;
        startLabel.hide();
        endLabel.hide();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (refreshing) {
            return handled;
        }
        float dy = ev.getY() - downY;
        float threshold = PULL_DP * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                Label now = null;
                if (dy > 0 && mode.fromStart() && !canScroll(-1)) {
                    now = startLabel;
                } else if (dy < 0 && mode.fromEnd() && !canScroll(1)) {
                    now = endLabel;
                }
                if (pulling != null && pulling != now) {
                    pulling.hide();
                }
                pulling = now;
                if (now != null) {
                    now.state = Math.abs(dy) >= threshold ? Label.RELEASE : Label.PULL;
                    now.show();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling != null && Math.abs(dy) >= threshold) {
                    // The stub starts refreshing even with no listener set, whereas the library
                    // resets in that case.
                    refreshing = true;
                    pulling.state = Label.REFRESHING;
                    pulling.show();
                    if (listener != null) {
                        if (pulling == startLabel) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else if (pulling != null) {
                    pulling.hide();
                    pulling = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    pulling.hide();
                    pulling = null;
                }
                break;
            default:
                break;
        }
        return handled || mode != Mode.DISABLED;
    }

    /** Whether the refreshable view can still scroll up (-1) or down (1) before a pull starts. */
    private boolean canScroll(int direction) {
        return refreshableView instanceof AbsListView
                ? ((AbsListView) refreshableView).canScrollList(direction)
                : refreshableView.canScrollVertically(direction);
    }

    /** The pull indicator: its text for the state, shown only during a pull or a refresh. */
    static class Label extends TextView implements ILoadingLayout {
        static final int HIDDEN = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

        private final CharSequence[] texts = new CharSequence[4];
        private CharSequence lastUpdated;
        int state = HIDDEN;

        Label(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            texts[PULL] = label;
            show();
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            texts[REFRESHING] = label;
            show();
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            texts[RELEASE] = label;
            show();
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
            show();
        }

        void hide() {
            state = HIDDEN;
            show();
        }

        void show() {
            // A state with no text set shows empty text here, whereas the library's indicators
            // start with default texts.
            CharSequence text = texts[state] == null ? "" : texts[state];
            // The library shows the last-updated text in a separate view of the indicator, not
            // inside this one text.
            setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
            setVisibility(state == HIDDEN ? GONE : VISIBLE);
        }
    }
}
