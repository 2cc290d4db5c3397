/*
 * Stand-in for the sliding panel layout the app was written against: a variant of
 * com.sothree.slidinguppanel:library whose listener tells of every panel state (expanded, collapsed,
 * anchored, hidden, shown, layout) and whose layout carries a floating action button on the panel's
 * edge. That variant is not served; the served 3.4.0 has another listener and no such button. This
 * layout keeps the members the app calls: first child = main content, second child = the sliding panel,
 * optional third child = the floating action button, drawn on the panel's top edge. The panel's states
 * (expanded, collapsed, anchored, hidden) place it at once, with no drag or fling animation; a tap on
 * the drag view (or the panel's collapsed strip) expands a collapsed or anchored panel, or collapses an
 * expanded one. Attributes: the served library's umanoPanelHeight, umanoShadowHeight, umanoAnchorPoint,
 * umanoFadeColor, umanoInitialState, umanoDragView.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    /** Listener of the panel's moves and states. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        void onPanelHiddenExecuted(View panel, Interpolator animation, int duration);

        void onPanelShownExecuted(View panel, Interpolator animation, int duration);

        void onPanelExpandedStateY(View panel, boolean isExpandedStateY);

        void onPanelCollapsedStateY(View panel, boolean isCollapsedStateY);

        void onPanelLayout(View panel, PanelState state);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private int panelHeight;
    private int shadowHeight;
    private float anchorPoint = 1.0f;
    private int coveredFadeColor;
    private int dragViewResId = -1;
    private View dragView;
    private PanelState panelState = PanelState.COLLAPSED;
    private PanelSlideListener panelSlideListener;
    private int floatingActionButtonVisibility = View.VISIBLE;
    private boolean touchEnabled = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout);
            panelHeight = ta.getDimensionPixelSize(com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout_umanoPanelHeight, panelHeight);
            shadowHeight = ta.getDimensionPixelSize(com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout_umanoShadowHeight, 0);
            coveredFadeColor = ta.getColor(com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout_umanoFadeColor, 0);
            anchorPoint = ta.getFloat(com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout_umanoAnchorPoint, 1.0f);
            dragViewResId = ta.getResourceId(com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout_umanoDragView, -1);
            int initialState = ta.getInt(com.sothree.slidinguppanel.library.R.styleable.SlidingUpPanelLayout_umanoInitialState, 1);
            panelState = PanelState.values()[initialState];
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (dragViewResId != -1) {
            setDragView(findViewById(dragViewResId));
        }
    }

    // --- API ------------------------------------------------------------------------------------ //

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * Only stores the color and redraws; nothing in this stub paints it, unlike the library's
     * layout, which dims the main content with this color as the panel slides up over it.
     */
    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
        invalidate();
    }

    public int getCoveredFadeColor() {
        return coveredFadeColor;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public int getShadowHeight() {
        return shadowHeight;
    }

    /**
     * Only stores the height; this stub draws no shadow, whereas the library draws a shadow strip
     * of this height along the panel's edge.
     */
    public void setShadowHeight(int height) {
        shadowHeight = height;
        invalidate();
    }

    public void setDragView(View view) {
        if (dragView != null) {
            dragView.setOnClickListener(null);
        }
        dragView = view;
        if (dragView != null) {
            dragView.setClickable(true);
            dragView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanel();
                }
            });
        }
    }

    public void setDragView(int dragViewResId) {
        this.dragViewResId = dragViewResId;
        setDragView(findViewById(dragViewResId));
    }

    /** Anchor as a share (0..1) of the panel's travel above its collapsed height. */
    public void setAnchorPoint(float anchorPoint) {
        // Zero is accepted here. The library takes only values above 0 and up to 1, so there a
        // call with 0 leaves the anchor unchanged.
        if (anchorPoint >= 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
            requestLayout();
        }
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // A null or DRAGGING state returns silently here, while the library throws
        // IllegalArgumentException for either.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        requestLayout();
        View panel = getPanel();
        if (panelSlideListener == null || panel == null) {
            return;
        }
        panelSlideListener.onPanelSlide(panel, slideOffsetOf(state));
        switch (state) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                panelSlideListener.onPanelExpandedStateY(panel, true);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                panelSlideListener.onPanelCollapsedStateY(panel, true);
                break;
            case ANCHORED:
                panelSlideListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                panelSlideListener.onPanelHiddenExecuted(panel, new LinearInterpolator(), 0);
                break;
            default:
                break;
        }
        if (previous == PanelState.HIDDEN) {
            panelSlideListener.onPanelShownExecuted(panel, new LinearInterpolator(), 0);
        }
    }

    /** Shows or hides the floating action button (third child) riding on the panel's top edge. */
    public void setFloatingActionButtonVisibility(int visibility) {
        floatingActionButtonVisibility = visibility;
        View fab = getFloatingActionButton();
        if (fab != null) {
            fab.setVisibility(panelState == PanelState.HIDDEN ? View.GONE : visibility);
        }
    }

    // --- LAYOUT --------------------------------------------------------------------------------- //

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private View getFloatingActionButton() {
        return getChildCount() > 2 ? getChildAt(2) : null;
    }

    private void togglePanel() {
        if (!touchEnabled) {
            return;
        }
        if (panelState == PanelState.EXPANDED) {
            setPanelState(PanelState.COLLAPSED);
        } else if (panelState == PanelState.COLLAPSED || panelState == PanelState.ANCHORED) {
            setPanelState(PanelState.EXPANDED);
        }
    }

    /** 0 = collapsed, 1 = expanded, anchorPoint = anchored, negative = hidden. */
    private float slideOffsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    private int panelTop(int height, int panelMeasuredHeight) {
        int range = Math.max(0, panelMeasuredHeight - panelHeight);
        switch (panelState) {
            case EXPANDED:
                return height - panelMeasuredHeight;
            case ANCHORED:
                return height - panelHeight - (int) (anchorPoint * range);
            case HIDDEN:
                return height;
            default:
                return height - panelHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec;
            if (i == 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null && main.getVisibility() != GONE) {
            main.layout(0, 0, width, height);
        }
        View panel = getPanel();
        int top = height;
        if (panel != null && panel.getVisibility() != GONE) {
            top = panelTop(height, panel.getMeasuredHeight());
            panel.layout(0, top, width, top + panel.getMeasuredHeight());
            if (panelSlideListener != null) {
                panelSlideListener.onPanelLayout(panel, panelState);
            }
        }
        View fab = getFloatingActionButton();
        if (fab != null && fab.getVisibility() != GONE) {
            int fabWidth = fab.getMeasuredWidth();
            int fabHeight = fab.getMeasuredHeight();
            int margin = fabHeight / 3;
            int fabTop = Math.max(0, top - fabHeight / 2);
            fab.layout(width - margin - fabWidth, fabTop, width - margin, fabTop + fabHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (touchEnabled && panel != null && dragView == null && ev.getAction() == MotionEvent.ACTION_UP
                && ev.getY() >= panel.getTop() && ev.getY() <= panel.getTop() + panelHeight) {
            togglePanel();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
