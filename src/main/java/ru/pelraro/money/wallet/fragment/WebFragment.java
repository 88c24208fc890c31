/*
 * Hosts a WebView that loads a URL taken from the fragment arguments, using POST when post data is
 * present and GET otherwise, and forwards page start and finish events to an optional
 * IWebBehavior. While the view exists, the host activity's key listener sends Back to the WebView
 * history, and onDestroyView removes that listener. The WebViewClient keeps link navigation inside
 * the view, passes .pdf links to an external viewer through the Google Docs viewer URL, shows the
 * progress bar only until the first page has finished, and shows a try-again layout on load
 * errors. The try-again button reloads the same request.
 */
package ru.pelraro.money.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import org.apache.http.util.EncodingUtils;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.service.IWebBehavior;
import ru.pelraro.money.wallet.utils.Utils;

public class WebFragment extends AbstractTabContentFragment {
	
	public static final String TAG = Utils.logTag(WebFragment.class);
	
	@InjectView(R.id.webview) private WebView webView;
    @InjectView(R.id.web_loading_progressbar) private ProgressBar progressBar;
	@InjectView(R.id.try_again) private Button tryAgainButton;
	@InjectView(R.id.try_again_layout) private View tryAgainLayout;
	
	/**
	 * Optional hooks, null when the fragment is created without one; both callbacks check for null
	 * before calling.
	 */
	private IWebBehavior webBehavior;
    /**
     * Set once the first page finishes without a redirect in between; after that, onPageStarted
     * stops showing the progress bar.
     */
    private boolean initialized;
	
	public static WebFragment newInstance(String url) {
		// An empty postData makes loadUrl use a plain GET.
		return newInstance(url, "");
	}
	
	public static WebFragment newInstance(String url, IWebBehavior webBehavior) {
		return newInstance(url, "", webBehavior);
	}
	
	public static WebFragment newInstance(String url, String postData) {
		return newInstance(url, postData, null);
	}
	
	public static WebFragment newInstance(String url, String postData, IWebBehavior webBehavior) {
		WebFragment f = new WebFragment();
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("post_data", postData);
		f.setArguments(b);
		f.webBehavior = webBehavior;
		return f;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Removes the listener so Back presses no longer reach a WebView whose view is gone.
		Activity a = getActivity();
		if (a instanceof AbstractAsyncActivity) {		
			((AbstractAsyncActivity) a).setOnKeyListener(null);
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_web, null);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);
		
		// Stays hidden until onPageStarted fires for the first load.
		progressBar.setVisibility(View.GONE);
		
		Activity a = getActivity();
		if (a instanceof AbstractAsyncActivity) {
			((AbstractAsyncActivity) a).setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returns true only when history was popped, so with no history Back is left
					// unconsumed for normal handling.
					boolean ok = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
							ok = true;
						}
					}
					return ok;
				}
				
			});
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setWebViewClient(new WebViewClient() {
			
			// These states let onPageFinished tell whether the load it ends started directly or
			// was replaced through shouldOverrideUrlLoading.
			private final int PAGE_STARTED = 1;
			private final int PAGE_REDIRECTED = 2;
			private int webViewPreviousState;
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				// Example: page A starts (PAGE_STARTED), a link is overridden (PAGE_REDIRECTED),
				// and if A's finish arrives now, initialized stays false until a later start
				// followed by a finish.
				webViewPreviousState = PAGE_REDIRECTED;
                
                if(urlNewString.endsWith(".pdf")) {
                	// The target URL is encoded so its own query characters are not read as
                	// parameters of the viewer URL.
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url="+Uri.encode(urlNewString)));
            	 	startActivity(intent);
                } else {
                	webView.loadUrl(urlNewString);
                }
             
				// True in both branches: the WebView does not load the URL itself, because it was
				// either handed off or loaded explicitly above.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				webViewPreviousState = PAGE_STARTED;
				
				if (!initialized) {
					progressBar.setVisibility(View.VISIBLE);
				}
				
				if (webBehavior != null) {
					webBehavior.reactOnPageStarted(view, url);
				}
			}
			
			@Override
            public void onPageFinished(WebView view, String url) 
            {
                if(!initialized && webViewPreviousState == PAGE_STARTED)
                {
                	initialized = true;
                }

                // The bar is hidden on every finish, including finishes that do not set
                // initialized.
                progressBar.setVisibility(View.GONE);
				
				if (webBehavior != null) {
					webBehavior.reactOnPageFinished(view, url);
				}
            }
			
			@Override
			// Пропускать или нет проверки сертификата
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				
				if (getActivity().getString(R.string.api_skip_cert_verification).equals("1")) {
				    handler.proceed();
				} else {
					super.onReceivedSslError(view, handler, error);
				}
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The error layout stays visible until the try-again button hides it.
				tryAgainLayout.setVisibility(View.VISIBLE);
			}
			
		});
		
		webView.setWebChromeClient(new WebChromeClient());
		
		// Gives the WebView focus on tap so the page can receive key input; returning false still
		// lets the WebView handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				
				return false;
			}
			
		});
		
		loadUrl();

		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the failed page before the same request is sent again.
				webView.clearView();
				progressBar.setVisibility(View.VISIBLE);
				tryAgainLayout.setVisibility(View.GONE);
				loadUrl();
			}
		});
    }
	
	/**
	 * Reads the arguments on every call, so a retry repeats the original request; if both url and
	 * post data are empty, nothing is loaded.
	 */
	private void loadUrl() {
		String url = getArguments().getString("url");
		Log.d(TAG, "URL: " + url);
		String postData = getArguments().getString("post_data");
		if (!Utils.isNullOrEmpty(postData)) {
			Log.d(TAG, "POST data: " + postData.length() + " chars");
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else {
			if (!Utils.isNullOrEmpty(url)) {
				webView.loadUrl(url);
			}
		}
	}
	
}
