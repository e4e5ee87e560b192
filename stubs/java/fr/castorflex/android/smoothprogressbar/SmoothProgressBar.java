// Stand-in for the SmoothProgressBar library's fr.castorflex.android.smoothprogressbar.SmoothProgressBar (not
// served by any registry): the framework's indeterminate horizontal ProgressBar.
package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
