package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.report.model.AdReportBuilder;
import com.veltatra.client.ads.internals.adviews.CustomerWebView;
import com.veltatra.client.ads.internals.constants.Config;
import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.callback.IndexListener;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ViewIdHelper;

import java.lang.ref.WeakReference;

/**
 * Shows an ad web page in the host activity with a progress bar and a close button, forwarding
 * lifecycle calls to the delegate.
 */
public class LandingPagePresenter implements ActivityDelegate {

	WeakReference<Activity> activityRef;
	public LandingPagePresenter(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.context = activity.getApplicationContext();
	}
	private ActivityDelegate delegate;
	private Context context;
	
	private CustomerWebView webView;
	ProgressBar progressBar;
	ImageView closeButton;
	private String pageUrl;
	private AdBeanNormal adBean;
	AdReportBuilder report;

	IndexListener webListener = new ProgressStateListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState, ActivityDelegate delegate) {
		this.delegate = delegate;
		delegate.onCreate(savedInstanceState, null);
		
		// loadPage needs the web view built here, and bindCloseButton needs the close button.
		buildLayout();
		loadPage();
		bindCloseButton();
	}

	@Override
	public void onStart() {
		delegate.onStart();
	}

	@Override
	public void onStop() {
		delegate.onStop();
	}

	@Override
	public void onPause() {
		delegate.onPause();
	}

	@Override
	public void onResume() {
		delegate.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
		delegate.onBackPressed();
	}
	
	private void buildLayout() {
		RelativeLayout root = new RelativeLayout(context);
		
		progressBar = new ProgressBar(
				context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setVisibility(View.GONE);
		progressBar.setId(ViewIdHelper.generateViewId());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 30);
		progressBar.setLayoutParams(params);
		root.addView(progressBar);

		webView = new CustomerWebView(context, webListener);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The same params object gets the BELOW rule after being set; that is fine because the
		// view holds the reference.
		params.topMargin = 5;
		webView.setLayoutParams(params);
		params.addRule(RelativeLayout.BELOW, progressBar.getId());
		root.addView(webView);

		closeButton = new ImageView(context);
		closeButton.setId(ViewIdHelper.generateViewId());
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(AdConfig.getInstance().closeButtonBitmap);
		
		int width = ScreenUtils.getScreenWidth(context); 
		// The close button scales with screen width; at 1080 pixels wide it is 216 by 86 pixels.
		params = new RelativeLayout.LayoutParams(width * 20/100, width * 8/100);
		params.setMargins(0, 30, 30, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(closeButton, params);
		
		if (activityRef == null || activityRef.get() == null)
			return;
		activityRef.get().setContentView(root);
	}
	
	private void bindCloseButton() {
		closeButton.setOnClickListener(new CloseButtonListener(this));
	}
	
	private void loadPage() {
		if (activityRef == null || activityRef.get() == null)
			return;
		Intent intent = activityRef.get().getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra(Config.INTENT_BUNDLE);
			if (bundle != null) {
				// The class loader must be set before reading so parcelled ad data in the bundle
				// can be rebuilt.
				bundle.setClassLoader(AdBeanNormal.class.getClassLoader());
				pageUrl = bundle.getString(Config.INTENT_WEB_URL);
				adBean = intent.getParcelableExtra(Config.INTENT_ADDATA);

				webView.loadUrl(pageUrl);
				
					if (adBean != null) {
						report = new AdReportBuilder.Builder().setPageUrl("")
							.setAdBean(adBean).build();
					}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back walks the web history first and goes to the delegate only when there is none.
			if (webView.canGoBack()) {
				webView.goBack();
				result = true;
			} else {
				result = delegate.onKeyDown(keyCode, event);
			}
			break;
			
		default:
			result = delegate.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
			
			webListener = null;
			
			// The web view is detached from its parent before destroy so it is no longer in the
			// view tree.
			ViewParent container = webView.getParent();
			if (container != null) {
				((ViewGroup)container).removeView(webView);
			}

			webView.destroy();
			webView = null;
		}
		
		delegate.onDestroy();
	}

}
