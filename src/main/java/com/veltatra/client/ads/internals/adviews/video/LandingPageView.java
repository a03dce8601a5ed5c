/*
 * A full-size WebView for ad landing pages, with a close button at the top right and, optionally,
 * a replay button at the top left, stacked in a RelativeLayout. The constructor flags choose the
 * WebViewClient and whether the replay button exists. Content comes in either as inline HTML
 * through setLandingViewUrl or as a URL through setLandingUrl or loadLandingUrl, and these also
 * control when the close button appears. Lifecycle calls forward to the WebView and run the page's
 * JavaScript show and hide functions. An optional Handler, shared with the caller, delays
 * revealing the close button for interaction templates and is cleared in onDestroy.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.utils.DensityUtil;
import com.veltatra.client.ads.internals.utils.DrawableUtil;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.ViewIdHelper;

public class LandingPageView  extends RelativeLayout {
    /**
     * Supplied through setHandler. Its only use here is the delayed LandingShowTask, so it must be
     * set before setLandingViewUrl.
     */
    Handler handler;
    private WebView landingView;
    ImageView closeView;
    private ImageView lookBackView;
    Context mContext;
    private boolean showLookBack;
    /**
     * Chooses the DownloadInfoWebViewClient over the LandingWebViewClient and suppresses the
     * replay button. The constructor assigns it before initView because setupWebClients and the
     * replay-button branch both read it.
     */
    private boolean closeWhenLoaded;
    /**
     * Gesture coordinates with package access, kept as zeros by the code here.
     */
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;
    boolean interactionTemplate = false;

    public LandingPageView(Context context, boolean showLookBack) {
        this(context, null, showLookBack, false);
    }

    public LandingPageView(Context context, boolean showLookBack, boolean closeWhenLoaded) {
        this(context, null, showLookBack, closeWhenLoaded);
    }

    public LandingPageView(Context context, AttributeSet attrs, boolean showLookBack, boolean closeWhenLoaded) {
        this(context, attrs, 0, showLookBack, closeWhenLoaded);
    }

    /**
     * mContext is assigned only after initView returns, so it is still null while the views are
     * being built, and initView uses the passed context instead.
     */
    public LandingPageView(Context context, AttributeSet attrs, int defStyleAttr, boolean showLookBack, boolean closeWhenLoaded) {
        super(context, attrs, defStyleAttr);
        this.showLookBack = showLookBack;
        this.closeWhenLoaded = closeWhenLoaded;
        initView(context);
        mContext = context.getApplicationContext();
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context) {
        // The layout itself is transparent and the WebView paints black behind the page content.
        setBackgroundColor(Color.TRANSPARENT);
        landingView = new WebView(context);
        landingView.setBackgroundColor(Color.BLACK);

        setupWebClients();

        WebSettings ws = this.landingView.getSettings();
        // From API 17, autoplaying media in the page may start without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }
        // From API 21, the page may not load HTTP sub-resources over HTTPS, and third-party
        // cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.info("cookie hotfix android 5.0");
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(landingView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ws.setSafeBrowsingEnabled(true);
        }
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAppCacheEnabled(true);
        ws.setJavaScriptEnabled(true);
        // Exposes a LandingJsBridge bound to this view to page scripts under the global name
        // "yezi". It depends on JavaScript being enabled on the line above.
        landingView.addJavascriptInterface(new LandingJsBridge(this),
                "yezi");
        ws.setDefaultTextEncodingName("UTF-8");
        // Single-column layout together with wide viewport and overview mode makes pages fit the
        // view width when zoomed out.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            landingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // The WebView is added first so that the buttons added later are drawn above it.
        LayoutParams wvlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        landingView.setHorizontalScrollBarEnabled(false);
        landingView.setVerticalScrollBarEnabled(false);
        addView(landingView, wvlayoutParams);

        closeView = new ImageView(context);
        closeView.setId(ViewIdHelper.generateViewId());
        closeView.setBackgroundColor(Color.TRANSPARENT);
        AdConfig cfg = AdConfig.getInstance();
        // When no state-list drawable is available, the close button falls back to the configured
        // close bitmap set as its image instead of its background.
        StateListDrawable closeDrawable = DrawableUtil.getStateDrawable(context);
        if(closeDrawable == null) {
            closeView.setImageBitmap(cfg.closeButtonBitmap);
        } else {
            closeView.setBackgroundDrawable(closeDrawable);
        }
        // The button size is 33 dp, converted to pixels, but the 30 margins below are raw pixels,
        // so their on-screen distance varies with screen density.
        LayoutParams layout = new LayoutParams(DensityUtil.dp2px(context, 33),
                DensityUtil.dp2px(context, 33));
        layout.addRule(ALIGN_PARENT_TOP);
        layout.addRule(ALIGN_PARENT_RIGHT);
        layout.setMargins(0, 30, 30, 0);

        // The close button starts hidden. Only setLandingViewUrl, loadLandingUrl or the delayed
        // LandingShowTask reveal it.
        closeView.setVisibility(GONE);
        addView(closeView, layout);

        // The replay button exists only when closeWhenLoaded is false; otherwise lookBackView
        // stays null.
        if (!closeWhenLoaded) {
            lookBackView = new ImageView(context);
            lookBackView.setId(ViewIdHelper.generateViewId());
            lookBackView.setBackgroundColor(Color.TRANSPARENT);
            lookBackView.setImageBitmap(cfg.loadBitmap(context, "afk_ctrl_play_again.png"));
            LayoutParams lookBackParams = new LayoutParams(DensityUtil.dp2px(context, 33),
                    DensityUtil.dp2px(context, 33));
            lookBackParams.addRule(ALIGN_PARENT_LEFT);
            lookBackParams.addRule(ALIGN_PARENT_TOP);
            lookBackParams.setMargins(30, 30, 0, 0);
            lookBackView.setLayoutParams(lookBackParams);
            addView(lookBackView);
            if(!showLookBack) {
                lookBackView.setVisibility(GONE);
            } else {
                lookBackView.setVisibility(VISIBLE);
            }
        }
        // Focus in touch mode lets this layout receive key events such as Back while it is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);

        landingView.setOnTouchListener(new LandingTouchListener(this));

    }

    private void setupWebClients() {
        if (closeWhenLoaded) {
            landingView.setWebViewClient(new DownloadInfoWebViewClient(this));
        } else {
            landingView.setWebViewClient(new LandingWebViewClient(this));
        }
        landingView.setWebChromeClient(new LandingWebChromeClient(this));
    }

    /**
     * Resizes the close button to a square of buttonWidth pixels. The layout params are written
     * back so that the change triggers a new layout.
     */
    public void setSize(int buttonWidth) {
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.width = buttonWidth;
        params.height = buttonWidth;
        closeView.setLayoutParams(params);
    }

    public void setCloseViewClickListener(View.OnClickListener onClick) {
        closeView.setOnClickListener(onClick);
    }

    /**
     * Valid only on instances built with closeWhenLoaded false, since lookBackView is created only
     * then.
     */
    public void setLookBackViewClickListener(View.OnClickListener onClick) {
        lookBackView.setOnClickListener(onClick);
    }

    public void setLandingViewDownloadListener(DownloadListener listener) {
        landingView.setDownloadListener(listener);
    }

    /**
     * The argument is HTML markup, not an address: it is loaded as data with no base URL. Markup
     * containing the marker "INTERACION_TEMPLATE" keeps the close button hidden and, if a handler
     * is set, schedules LandingShowTask after 1000 × 10 = 10,000 ms. Any other markup shows the
     * close button at once.
     */
    public void setLandingViewUrl(String url) {
        if (url.contains("INTERACION_TEMPLATE")) {
            interactionTemplate = true;
            if (handler != null) {
                handler.postDelayed(new LandingShowTask(this), 1000 * 10);
            }
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
        landingView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
    }

    public void setLandingUrl(String url) {
        landingView.loadUrl(url);
    }

    /**
     * When the closeWhenLoaded argument is false, the field is set to true and the close button is
     * shown before loading. When the argument is true, both stay as they were.
     */
    public void loadLandingUrl(String url, boolean closeWhenLoaded) {
        if (!closeWhenLoaded) {
            this.closeWhenLoaded = true;
            closeView.setVisibility(View.VISIBLE);
        }
        landingView.loadUrl(url);
    }

    /**
     * The HONEYCOMB check guards WebView.onResume, which exists from API 11. After resuming, the
     * page's cssAnimation script is run.
     */
    public void onResume() {
        if (landingView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            landingView.onResume();
            show();
        }
    }

    public void show() {
        playCssAnimation();
    }

    /**
     * Runs a page-defined global cssAnimation() through a javascript: URL. Nothing happens if the
     * loaded page does not define it.
     */
    private void playCssAnimation() {
        landingView.loadUrl("javascript:cssAnimation()");
    }

    public void onPause() {
        if (landingView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            landingView.onPause();
            hide();
        }
    }

    public void hide() {
        playCssHideAnimation();
    }

    private void playCssHideAnimation() {
        landingView.loadUrl("javascript:cssAnimationHide()");
    }

    /**
     * hide() goes first because it still needs the WebView. After that, the view is detached,
     * destroyed and nulled, and every pending callback on the shared handler is removed, including
     * a queued LandingShowTask.
     */
    public void onDestroy() {
        hide();
        removeAllViews();
        if (landingView != null) {
            // removeAllViews has normally detached the WebView already. The parent check keeps
            // removeView from running on a null parent.
            ViewParent parent = landingView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(landingView);
            }
            landingView.clearHistory();
            landingView.destroy();
            landingView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public WebView getLandingView() {
        return landingView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
