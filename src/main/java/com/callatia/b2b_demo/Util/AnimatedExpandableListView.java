package com.callatia.b2b_demo.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * ExpandableListView whose groups open and close with a short slide and fade of their child
 * rows. expandGroupAnimated opens the group at once and its rows slide in; collapseGroupAnimated
 * lets the visible rows slide out and closes the group when that is done (at once when none of
 * its rows is on screen). Adapters extend AnimatedBaseExpandableAdapter and give their children
 * through getRealChildrenCount and getRealChildView.
 */
public class AnimatedExpandableListView extends android.widget.ExpandableListView {

    /** Length of one open or close animation, in ms. */
    private static final int ANIMATION_DURATION = 300;

    /** Closes still waiting for their rows to slide out, by group. */
    private final SparseArray<Runnable> pendingCollapses = new SparseArray<Runnable>();

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expands the group and lets its child rows slide in. A close of the same group that is
     * still waiting is called off. Returns what expandGroup returns.
     */
    public boolean expandGroupAnimated(int groupPos) {
        AnimatedBaseExpandableAdapter adapter = getAnimatedAdapter();
        // The pending close must be cancelled before startAnimation. Its stopAnimation would
        // otherwise erase the open's start that is about to be recorded.
        boolean closing = cancelPendingCollapse(groupPos);
        if (adapter != null) {
            // The start is recorded before expandGroup, so the rows bound by the expand get the
            // open animation from getChildView.
            adapter.startAnimation(groupPos, true);
        }
        boolean expanded = expandGroup(groupPos);
        if (closing && adapter != null) {
            // The rows are still faded out by the cancelled close; binding them again shows them.
            adapter.notifyDataSetChanged();
        }
        return expanded;
    }

    /**
     * Lets the group's visible child rows slide out and then collapses the group. When none of
     * its rows is on screen the group is collapsed at once. Returns true when the group was
     * expanded.
     */
    public boolean collapseGroupAnimated(final int groupPos) {
        final AnimatedBaseExpandableAdapter adapter = getAnimatedAdapter();
        cancelPendingCollapse(groupPos);
        // The group collapses at once without an adapter, when it is already collapsed, or while
        // the list is not on screen.
        if (adapter == null || !isGroupExpanded(groupPos) || !isShown()) {
            return collapseGroup(groupPos);
        }
        boolean rowShown = false;
        // All of the group's rows share one start time, so they move together. Rows bound again
        // during the close pick up the same start.
        long start = adapter.startAnimation(groupPos, false);
        int first = getFirstVisiblePosition();
        // getChildCount counts only the rows on screen, and first + i is the flat position of row
        // i.
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                View row = getChildAt(i);
                row.setAnimation(adapter.makeAnimation(false, start));
                row.invalidate();
                rowShown = true;
            }
        }
        if (!rowShown) {
            // The record is cleared so rows bound later are not given the closing animation.
            adapter.stopAnimation(groupPos);
            return collapseGroup(groupPos);
        }
        invalidate();
        Runnable collapse = new Runnable() {
            @Override
            public void run() {
                // The entry is removed first, so an expand arriving later finds no close left to
                // cancel.
                pendingCollapses.remove(groupPos);
                adapter.stopAnimation(groupPos);
                collapseGroup(groupPos);
            }
        };
        // The close is kept by group, so an expand or another collapse of that group can call it
        // off.
        pendingCollapses.put(groupPos, collapse);
        // The group collapses only once the rows have finished sliding out. Until then, fillAfter
        // keeps them hidden.
        postDelayed(collapse, ANIMATION_DURATION);
        return true;
    }

    /** Calls off a waiting close of the group; returns true when there was one. */
    private boolean cancelPendingCollapse(int groupPos) {
        Runnable pending = pendingCollapses.get(groupPos);
        if (pending == null) {
            return false;
        }
        removeCallbacks(pending);
        pendingCollapses.remove(groupPos);
        AnimatedBaseExpandableAdapter adapter = getAnimatedAdapter();
        if (adapter != null) {
            adapter.stopAnimation(groupPos);
        }
        return true;
    }

    private AnimatedBaseExpandableAdapter getAnimatedAdapter() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter instanceof AnimatedBaseExpandableAdapter) {
            return (AnimatedBaseExpandableAdapter) adapter;
        }
        return null;
    }

    /**
     * Adapter for AnimatedExpandableListView. Subclasses give the children through
     * getRealChildrenCount and getRealChildView; every child row bound while its group opens or
     * closes is given the running animation, so rows bound again during it stay in step.
     */
    public static abstract class AnimatedBaseExpandableAdapter extends BaseExpandableListAdapter {

        /** Start time of the running open (true) or close (false) animation, by group. */
        private final SparseArray<Long> animationStarts = new SparseArray<Long>();
        /**
         * This always has the same keys as animationStarts, since startAnimation and stopAnimation
         * change both together. getChildView's unboxing depends on that.
         */
        private final SparseArray<Boolean> animationOpens = new SparseArray<Boolean>();

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View row = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            Long start = animationStarts.get(groupPosition);
            if (start == null) {
                // A recycled row may still carry the animation of the group it showed before.
                row.clearAnimation();
            } else if (animationOpens.get(groupPosition)
                    && AnimationUtils.currentAnimationTimeMillis() - start >= ANIMATION_DURATION) {
                // The open is over; nothing needs to be drawn for it any more.
                stopAnimation(groupPosition);
                row.clearAnimation();
            } else {
                // An open still running, or a close: a closing row stays hidden until the
                // group is collapsed.
                row.setAnimation(makeAnimation(animationOpens.get(groupPosition), start));
            }
            return row;
        }

        long startAnimation(int groupPosition, boolean open) {
            // This is the clock Animation runs on, so the value fits setStartTime.
            long start = AnimationUtils.currentAnimationTimeMillis();
            animationStarts.put(groupPosition, start);
            animationOpens.put(groupPosition, open);
            return start;
        }

        void stopAnimation(int groupPosition) {
            animationStarts.remove(groupPosition);
            animationOpens.remove(groupPosition);
        }

        /**
         * Slide from a little above and fade in (open), or the reverse (close), timed from
         * start. A closing row stays hidden at the end until its group is collapsed.
         */
        Animation makeAnimation(boolean open, long start) {
            AnimationSet set = new AnimationSet(true);
            // On open, a row fades from 0 to 1 alpha and slides from half its own height above
            // into place. On close it does the reverse.
            set.addAnimation(new AlphaAnimation(open ? 0f : 1f, open ? 1f : 0f));
            set.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, open ? -0.5f : 0f, Animation.RELATIVE_TO_SELF, open ? 0f : -0.5f));
            set.setDuration(ANIMATION_DURATION);
            // fillAfter is set only for a close, so a closed row stays invisible until
            // collapseGroup removes it. An open leaves no transformation behind.
            set.setFillAfter(!open);
            // A row bound partway through joins at the current point. For example, a row bound 150
            // ms in starts halfway.
            set.setStartTime(start);
            return set;
        }
    }
}
