// Stand-in for the enchanted view pager library (not served by any registry): a ViewPager whose
// pages beside the current one are drawn smaller (useScale) and fainter (useAlpha).
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    public static final String ENCHANTED_VIEWPAGER_POSITION = "ENCHANTED_VIEWPAGER_POSITION";
    private boolean scale, alpha;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, (page, position) -> {
            float away = Math.min(1f, Math.abs(position));
            if (scale) {
                page.setScaleY(1f - 0.1f * away);
            }
            if (alpha) {
                page.setAlpha(1f - 0.5f * away);
            }
        });
    }

    public void useScale() {
        scale = true;
    }

    public void useAlpha() {
        alpha = true;
    }
}
