// Stand-in for the Xiaomi Mimo ad SDK's banner: a plain placeholder view (solid colour, one word)
// put into the container, reported as presented.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;

/**
 * Adds a fixed orange 300dp text view to the container at once and always reports onAdPresent,
 * ignoring posId; the real SDK requests an ad for that position and can report failure.
 */
class PlaceholderBannerWorker implements IAdWorker {
    private final Context context;
    private final ViewGroup container;
    private final MimoAdListener listener;
    private TextView placeholder;

    PlaceholderBannerWorker(Context context, ViewGroup container, MimoAdListener listener) {
        this.context = context;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void loadAndShow(String posId) {
        placeholder = new TextView(context);
        placeholder.setText("AD 广告");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(230, 120, 0));
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                context.getResources().getDisplayMetrics());
        container.addView(placeholder, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
    }

    @Override
    public void recycle() {
        if (placeholder != null) {
            container.removeView(placeholder);
            placeholder = null;
        }
    }
}
