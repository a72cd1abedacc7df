/*
 * Builds a horizontal bar in code from a Back button followed by a title. The button gets its
 * click handler only in setActivityAndTitle, so until that is called Back does nothing; afterwards
 * it finishes the given activity.
 */
package com.fenvarix.lewsbarbershop.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The screen's top bar: a back control and the title. */
public class Header extends LinearLayout {
    private final Button back;
    private final TextView title;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        back = new Button(context);
        back.setText("Back");
        title = new TextView(context);
        title.setTextSize(20);
        addView(back);
        addView(title);
    }

    public void setActivityAndTitle(Activity activity, String text) {
        title.setText(text);
        back.setOnClickListener(v -> activity.finish());
    }
}
