package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The grid of suggested words under the search keyboards; SuggestWordAdapter sets its column count. */
public class SuggestWordGridView extends GridView {

    public SuggestWordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
