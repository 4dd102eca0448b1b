/*
 * A custom View that paints a rounded translucent background, a small provider label at the top
 * left, and the caption centred as a block of lines. The style is reloaded from the "bridge"
 * preferences on every draw, so a saved style change needs only an invalidate. text and provider
 * are plain public fields: callers set them and must invalidate for the change to appear.
 */
package bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import caption.bridge.CaptionStyle;

/** Draws the caption, one line per "\n", in the saved CaptionStyle, with a small provider label. */
public final class CaptionOverlayView extends View {
    public String text = "";
    public String provider = "";
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CaptionOverlayView(final Context context) {
        super(context);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Empty text draws nothing at all, not even the background or the provider label.
        if (text.isEmpty()) return;
        final CaptionStyle style = CaptionStyle.load(getContext().getSharedPreferences("bridge", Context.MODE_PRIVATE));
        final float density = getResources().getDisplayMetrics().density;
        // Opacities are percentages of the 0–255 alpha range.
        paint.setColor(Color.parseColor(style.background));
        // Example: an opacity of 80 gives round(80 × 2.55) = 204.
        paint.setAlpha((int) Math.round(style.opacity * 2.55));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), 8 * density, 8 * density, paint);
        paint.setColor(Color.parseColor(style.foreground));
        paint.setAlpha((int) Math.round(style.textOpacity * 2.55));
        paint.setTypeface(Typeface.create(style.family, style.bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(12 * density);
        // ascent is negative, so subtracting it moves the baseline down. The top of the label then
        // sits 8dp below the top edge.
        canvas.drawText(provider, 8 * density, 8 * density - paint.ascent(), paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((float) style.font * density);
        final String[] lines = text.split("\n");
        final float lineHeight = paint.getFontSpacing();
        // Centres the whole block. With height 200, font spacing 40 and two lines, the first
        // line's top is at (200 − 80) / 2 = 60 and its baseline at 60 minus ascent. Each later
        // line is one spacing lower.
        float y = (getHeight() - lineHeight * lines.length) / 2 - paint.ascent();
        for (final String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += lineHeight;
        }
    }
}
