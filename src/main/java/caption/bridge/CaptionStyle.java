/*
 * Holds the caption box geometry as percentages, plus font, opacities and colors, and converts
 * them to and from JSON. fromJson is strict: a missing or out-of-range field throws, except
 * textOpacity, which is defaulted or clamped. load parses the stored JSON, and when that is absent
 * or invalid it falls back to defaults with three older integer keys.
 */
package caption.bridge;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptionStyle {
    /**
     * The defaults pass the fit check in fromJson: 7 + 86 = 93 and 60 + 15 = 75.
     */
    public double left=7.0;
    public double top=60.0;
    public double width=86.0;
    public double height=15.0;
    public double font=32.0;
    public double opacity=93.0;
    public double textOpacity=100.0;
    public String family="sans-serif";
    public String foreground="#FFFFFF";
    public String background="#141E2B";
    public boolean bold;

    public static CaptionStyle load(final SharedPreferences preferences) {
        try {
            // A missing key yields an empty string, which does not parse as JSON, so that case
            // also takes the fallback.
            return fromJson(new JSONObject(preferences.getString("captionStyle", "")));
        } catch (final Exception ignored) {
            CaptionStyle style = new CaptionStyle();
            // Only top, height and font come from the older separate keys; every other field keeps
            // its default.
            style.top = preferences.getInt("top", 60);
            style.height = preferences.getInt("height", 15);
            style.font = preferences.getInt("font", 32);
            return style;
        }
    }

    public static CaptionStyle fromJson(final JSONObject object) throws JSONException {
        CaptionStyle style = new CaptionStyle();
        style.left = inRange(object, "left", 0, 60);
        style.top = inRange(object, "top", 0, 92);
        style.width = inRange(object, "width", 40, 100);
        style.height = inRange(object, "height", 8, 30);
        style.font = inRange(object, "font", 16, 56);
        style.opacity = inRange(object, "opacity", 0, 100);
        // textOpacity is optional. An absent, non-numeric, NaN or infinite value gives 100, and
        // other values are clamped; for example, 140 becomes 100 and -5 becomes 0.
        Object legacyTextOpacity = object.opt("textOpacity");
        double textOpacity = legacyTextOpacity instanceof Number ? ((Number) legacyTextOpacity).doubleValue() : 100;
        style.textOpacity = Double.isFinite(textOpacity) ? Math.max(0, Math.min(100, textOpacity)) : 100;
        // The box must fit on screen, with 0.01 of slack for rounding. For example, left 14 with
        // width 86 gives 100 and passes, while left 15 fails.
        if (style.left + style.width > 100.01 || style.top + style.height > 100.01) throw new IllegalArgumentException("bounds");
        style.family = object.getString("family");
        style.bold = object.getBoolean("bold");
        if (!"sans-serif".equals(style.family) && !"serif".equals(style.family) && !"monospace".equals(style.family)) {
            throw new IllegalArgumentException("font");
        }
        style.foreground = object.getString("foreground");
        style.background = object.getString("background");
        // matches needs the whole string to be "#" followed by exactly six hex digits, so an alpha
        // channel is rejected.
        if (!style.foreground.matches("#[0-9A-Fa-f]{6}") || !style.background.matches("#[0-9A-Fa-f]{6}")) {
            throw new IllegalArgumentException("color");
        }
        return style;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("left", left).put("top", top).put("width", width)
                .put("height", height).put("font", font).put("opacity", opacity)
                .put("textOpacity", textOpacity)
                .put("family", family).put("bold", bold).put("foreground", foreground)
                .put("background", background);
    }

    public static double inRange(
            final JSONObject object,
            final String name,
            final double min,
            final double max)
            throws JSONException {
        // Both bounds are inclusive, and NaN or infinity is rejected even though such values
        // compare oddly.
        double value = object.getDouble(name);
        if (!Double.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }
}
