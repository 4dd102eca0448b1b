package caption.bridge;

import android.graphics.Color;
import android.view.View;

/**
 * A focused view is fully opaque with a solid background. An unfocused view dims to 85% with a
 * transparent background.
 */
public final class FocusAlphaListener implements View.OnFocusChangeListener {
    public FocusAlphaListener() {}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        float alpha;
        int color;
        if (hasFocus) {
            alpha = 1;
            color = -14334361;
        } else {
            alpha = 0.85F;
            color = Color.TRANSPARENT;
        }
        view.setAlpha(alpha);
        view.setBackgroundColor(color);
    }
}
