/*
 * Shows a 2 dp stroke on a given drawable while the view has focus and hides it otherwise.
 */
package caption.bridge;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.galvaro.tv.HelpActivity;

public final class FocusStrokeListener implements View.OnFocusChangeListener {
    public final HelpActivity activity;
    public final GradientDrawable drawable;

    public FocusStrokeListener(HelpActivity activity, GradientDrawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public void onFocusChange(final View view, final boolean focused) {
        // The drawable is changed in place rather than replaced; a width of 0 hides the stroke.
        this.drawable.setStroke(this.activity.dp(focused ? 2 : 0), -4915399);
    }
}
