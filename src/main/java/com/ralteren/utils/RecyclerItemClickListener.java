/*
 * Turns a touch that the gesture detector reads as a single tap into a row click, finding the row
 * under the touch point and its adapter position. Every event still passes on to the list.
 */
package com.ralteren.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.adapter.BaseListAdapter;

/** Reports a tap on a list row with the row's adapter position; a tap on a loading row is none. */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a tap ending in a quick lift returns true here, so the detector reports
                // true on that up event and false for the down, scrolls and presses before it.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The && stops at a null child, so the detector only ever sees events that land on a row.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            if (!(view.getAdapter() instanceof BaseListAdapter && ((BaseListAdapter<?>) view.getAdapter()).isHeader(position))) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false leaves every event to the list, so scrolling and the rows' own clicks
        // keep working.
        return false;
    }
}
