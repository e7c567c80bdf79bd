package com.obderix.chinesetranslate.customize;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows long text cut to a few lines and toggles the full text on tap. Every new
 * text starts collapsed.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 4;
    // Set in the constructors; still false while TextView's own constructor sets the first text.
    private boolean isReady;
    private boolean isExpanded;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        isReady = true;
        // The ellipsis shows that the collapsed text is cut.
        setEllipsize(TextUtils.TruncateAt.END);
        collapse();
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // False only during TextView's constructor; init collapses once the subclass is set up.
        if (isReady) {
            collapse();
        }
    }

    @Override
    public void onClick(View v) {
        if (isExpanded) {
            collapse();
        } else {
            isExpanded = true;
            // Integer.MAX_VALUE lifts the line limit so the whole text shows.
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    private void collapse() {
        isExpanded = false;
        // Text of four lines or fewer looks the same either way; a tap only flips the flag.
        setMaxLines(COLLAPSED_LINES);
    }
}
