/*
 * Builds the help screen in code: a ScrollView holding a vertical list of TextViews, one per ITEMS
 * entry, with the first drawn larger as a title. Each item is focusable and gets its own rounded
 * GradientDrawable, which is handed to a FocusStrokeListener together with the activity.
 * ScrollView scrolls to keep the focused child visible, so moving focus item by item with the
 * D-pad drives the scrolling. No state is kept beyond the views themselves.
 */
package com.galvaro.tv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import caption.bridge.FocusStrokeListener;

/**
 * Setup steps and answers to common questions; every item is focusable so the remote's D-pad
 * scrolls through them.
 */
public class HelpActivity extends Activity {
    /**
     * Entry 0 is the title. Each later entry is one multi-line string whose newlines show as line
     * breaks inside a single TextView.
     */
    private static final String[] ITEMS = {
        "Kurulum ve SSS",
        "1. GalvaRo TV'yi açın; alıcı kendiliğinden başlar.\n"
                + "2. Telefonunuzu TV ile aynı Wi-Fi ağına bağlayın.\n"
                + "3. Telefondaki GalvaRo uygulamasına ekrandaki adresi ve eşleşme kodunu girin.\n"
                + "4. Altyazı telefondan geldikçe TV'de görünür.",
        "Eşleşme kodu nedir?\nTelefonun bu TV ile eşleşmesi için girilen 8 haneli koddur. "
                + "Yardım > Bağlantı > Eşleşmeyi sıfırla ile yeni bir kod alınır ve eski telefon "
                + "bağlantısı silinir.",
        "Adres nedir?\nTV'nin yerel ağdaki IP adresi ve 8765 bağlantı noktasıdır. Adres "
                + "görünmüyorsa TV'nin ağ bağlantısını kontrol edin.",
        "HDMI testi ne işe yarar?\nTest başlayınca uygulama arka plana geçer ve 3 dakika "
                + "boyunca deneme altyazısı gösterilir. Başka bir HDMI girişindeyken de "
                + "görünüyorsa 'Görünüyor' seçin.",
        "Overlay izni neden gerekli?\nAltyazı, diğer uygulamaların üzerinde gösterilir. TV bu "
                + "izni vermezse Ayarlar > Uygulamalar > GalvaRo bölümünden 'Diğer uygulamaların "
                + "üzerinde gösterme' iznini açın.",
        "Uyumluluk modu nedir?\nİzin verilmeyen TV'lerde altyazı erişilebilirlik hizmeti ile "
                + "gösterilir. Ayarlar > Erişilebilirlik bölümünden GalvaRo hizmetini açın.",
    };

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(48), dp(32), dp(48), dp(32));
        for (int i = 0; i < ITEMS.length; i++) {
            final TextView item = new TextView(this);
            item.setText(ITEMS[i]);
            // Sizes are in sp, the TextView default unit: 28 for the title and 18 for the rest.
            item.setTextSize(i == 0 ? 28 : 18);
            item.setTextColor(Color.WHITE);
            item.setPadding(dp(16), dp(12), dp(16), dp(12));
            // Plain TextViews are skipped by D-pad navigation unless made focusable. Without this
            // the ScrollView would have no focus target to scroll to.
            item.setFocusable(true);
            // A new drawable for each item, so whatever the focus listener does to the drawable it
            // holds affects only that item.
            final GradientDrawable background = new GradientDrawable();
            background.setColor(-15193018);
            background.setCornerRadius(dp(12));
            item.setBackground(background);
            item.setOnFocusChangeListener(new FocusStrokeListener(this, background));
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only a bottom margin is set, which leaves 12dp gaps between items and none above the
            // first.
            params.setMargins(0, 0, 0, dp(12));
            list.addView(item, params);
        }
        final ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(-16248283);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Converts dp to pixels with rounding. At density 1.5, 12 becomes 18 and 48 becomes 72.
     */
    public int dp(final int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
