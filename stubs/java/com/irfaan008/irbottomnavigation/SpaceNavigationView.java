// Stand-in for the bottom-navigation library's view (not served by any registry): a row of item
// buttons with the centre button in the middle; a tap reports the item, a second tap a reselect.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private final List<TextView> items = new ArrayList<>();
    private final TextView centreButton;
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centreButton = button("+");
        centreButton.setOnClickListener(v -> listener.onCentreButtonClick());
    }

    /**
     * The bundle is ignored in this stub, and the selected index is not reset; the library uses
     * the bundle to restore the selected item.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        removeAllViews();
        items.clear();
        addView(centreButton);
    }

    public void addSpaceItem(SpaceItem item) {
        TextView view = button(item.getItemName());
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemIcon(), 0, 0);
        int index = items.size();
        view.setOnClickListener(v -> selectTab(index));
        items.add(view);
        // the centre button stays in the middle of the items
        removeView(centreButton);
        addView(view);
        addView(centreButton, (items.size() + 1) / 2);
        view.setSelected(index == selected);
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Acts as a tap on the item at index. */
    public void selectTab(int index) {
        String name = items.get(index).getText().toString();
        if (index == selected) {
            listener.onItemReselected(index, name);
            return;
        }
        items.get(selected).setSelected(false);
        items.get(index).setSelected(true);
        selected = index;
        listener.onItemClick(index, name);
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // the selected item stands out in the accent colour
        view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.rgb(233, 30, 99), Color.DKGRAY}));
        view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }
}
