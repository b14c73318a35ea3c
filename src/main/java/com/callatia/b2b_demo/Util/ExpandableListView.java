package com.callatia.b2b_demo.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that sits inside another list's row (the cart, favourite and order item lists): it
 * measures itself to the full height of all its rows, so it never scrolls on its own and the
 * outer list shows every row.
 */
public class ExpandableListView extends ListView {

    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the height spec is replaced; the width spec is passed on unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, so ListView measures every row.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The top two bits of a spec hold the mode, hence the shift. Under AT_MOST ListView adds
        // up the heights of all rows and takes that total.
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }
}
