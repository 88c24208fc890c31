package ru.pelraro.money.wallet.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Host part: the host renders no pages; this WebView keeps the address and post data a page is opened with. */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    public String url;

    public String data;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.url = url;
        // The body is decoded with the platform's default charset; a null postData throws
        // NullPointerException.
        data = new String(postData);
    }
}
