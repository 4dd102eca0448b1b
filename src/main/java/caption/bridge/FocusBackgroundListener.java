/*
 * On each focus change, builds a fresh rounded background whose stroke color, together with the
 * view's elevation, depends on focus.
 */
package caption.bridge;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.galvaro.tv.MainActivity;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public FocusBackgroundListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        GradientDrawable drawable = activity.roundedBackground(-15193018);
        drawable.setStroke(
                activity.dp(1), hasFocus ? -4915399 : -14272434);
        view.setBackground(drawable);
        // Elevation goes from 1 dp unfocused to 5 dp focused, and a new drawable each time keeps
        // views from sharing stroke state.
        view.setElevation(activity.dp(hasFocus ? 5 : 1));
    }
}
