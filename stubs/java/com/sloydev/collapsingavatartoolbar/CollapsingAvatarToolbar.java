// Stand-in for the CollapsingAvatarToolbar library's com.sloydev.collapsingavatartoolbar.CollapsingAvatarToolbar
// (not served by any registry): a LinearLayout inside an AppBarLayout that follows how far the bar is collapsed,
// moves its start padding from the expanded to the collapsed value, and tells its listener the progress (0 to 1).
package com.sloydev.collapsingavatartoolbar;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CollapsingAvatarToolbar extends LinearLayout implements AppBarLayout.OnOffsetChangedListener {

    public interface CollapseChangedListener {
        void onCollapseChanged(float collapsedProgress);
    }

    private AppBarLayout appBarLayout;
    private CollapseChangedListener collapseChangedListener;
    private float expandedPadding;
    private float collapsedPadding;

    public CollapsingAvatarToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandedPadding(float expandedPadding) {
        this.expandedPadding = expandedPadding;
    }

    public float getExpandedPadding() {
        return expandedPadding;
    }

    public void setCollapsedPadding(float collapsedPadding) {
        this.collapsedPadding = collapsedPadding;
    }

    public void setCollapseChangedListener(CollapseChangedListener listener) {
        this.collapseChangedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AppBarLayout)) {
            parent = parent.getParent();
        }
        appBarLayout = (AppBarLayout) parent;
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
            appBarLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        float progress = range == 0 ? 0f : (float) -verticalOffset / range;
        // This stub only shifts the start padding, whereas the library also shrinks the avatar and
        // moves the title as the bar collapses.
        int padding = (int) (expandedPadding + (collapsedPadding - expandedPadding) * progress);
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        if (collapseChangedListener != null) {
            collapseChangedListener.onCollapseChanged(progress);
        }
    }
}
