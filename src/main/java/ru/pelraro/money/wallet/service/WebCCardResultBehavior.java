package ru.pelraro.money.wallet.service;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.asynctasks.DelayedCardsListTask;
import ru.pelraro.money.wallet.mixin.FragmentSwitcher;
import ru.pelraro.money.wallet.utils.Utils;

public class WebCCardResultBehavior implements IWebBehavior {

    public static final String TAG = Utils.logTag(WebCCardResultBehavior.class);

    protected Resources resources;

    protected FragmentSwitcher fragmentSwitcher;

    protected FragmentActivity activity;

    public WebCCardResultBehavior(Resources resources, FragmentSwitcher fragmentSwitcher, FragmentActivity activity) {
        this.resources = resources;
        this.fragmentSwitcher = fragmentSwitcher;
        this.activity = activity;
    }

    @Override
    public void reactOnPageStarted(WebView view, String url) {

    }

    /**
     * Checks URI of the returned page and goes to the cards list if it matches the expected return URL.
     * @param view current WebView
     * @param url URL of return page
     */
    @Override
    public void reactOnPageFinished(WebView view, String url) {
        // Handle only a return URL.
        try {
            // Parse the page URI.
            URI uri = new URI(url);
            // Only the configured return path triggers navigation; other pages are ignored.
            if (getResources()
                    .getString(R.string.api_new_card_ret_path)
                    .equals(uri.getPath())) {
                if (!Utils.isNullOrEmpty(uri.getQuery())) {
                    List<String> retQueryParts = Arrays.asList(uri.getQuery().split("&"));
                    List<String> desiredRetQueryParts = Arrays.asList(getResources().getStringArray(R.array.api_new_card_ret_query));
                    // Checking containment both ways requires the same set of query parts in any
                    // order, for example "b=2&a=1" matches "a=1&b=2".
                    if (retQueryParts.containsAll(desiredRetQueryParts) && desiredRetQueryParts.containsAll(retQueryParts)) {
                        // Return query matches the expected one. Go to the list of cards.
                        Log.i(TAG, "New card added. Go to cards list.");
                        // Navigation to the card list runs as a delayed task rather than directly
                        // from the page callback.
                        new DelayedCardsListTask(getFragmentSwitcher(), getActivity()).execute();
                    }
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    protected Resources getResources() {
        return resources;
    }

    protected FragmentSwitcher getFragmentSwitcher() {
        return fragmentSwitcher;
    }

    protected FragmentActivity getActivity() {
        return activity;
    }

}
