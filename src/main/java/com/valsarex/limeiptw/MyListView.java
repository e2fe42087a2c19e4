package com.valsarex.limeiptw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that can redraw a single row instead of the whole list.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebinds the row at index through the adapter when that row is on screen and still in the list
     * (a redraw posted before the list shrank finds none); an off-screen row is bound anyway when it
     * scrolls in.
     */
    public void notifyDataItemChanged(int index) {
        View child = getChildAt(index - getFirstVisiblePosition());
        if (child != null && index < getCount()) {
            getAdapter().getView(index, child, this);
        }
    }
}
