package ru.pelraro.money.wallet.service;

import android.webkit.WebView;

/**
 * 
 * Object, that describes a behavior of {@link android.webkit.WebViewClient},
 * in order to simplify webview forwarding to third-party
 * applications and data binding.
 * 
 */
public interface IWebBehavior {

    /**
     * Called, when a url is forwarded to {@link WebView}.
     * @param view
     * @param url
     */
	void reactOnPageStarted(WebView view, String url);
	
	/**
	 * Called, when a page has finished loading.
	 * @param view
	 * @param url
	 */
	void reactOnPageFinished(WebView view, String url);
	
}
