/*
 * Shows the user's bank cards in a list and sends card actions to web pages. Each time the view is
 * created, a background task refreshes the cards through the cards service and then rebinds the
 * list from the service's stored cards. If the device is offline, the refresh is cancelled before
 * it starts and the list is left as it was. Tapping a card that needs activation, or the new-card
 * button, builds a form-encoded body from the login key and opens a WebFragment through the
 * fragment switcher. Nothing opens when the key is null or empty.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.inject.Inject;

import java.net.URLEncoder;
import java.util.List;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.user.BankCard;
import ru.pelraro.money.wallet.fragment.adapter.CardArrayAdapter;
import ru.pelraro.money.wallet.service.ICardsService;
import ru.pelraro.money.wallet.service.WebCCardResultBehavior;
import ru.pelraro.money.wallet.utils.Utils;

public class CardFragment extends AbstractTabContentFragment {

    public static final String TAG = Utils.logTag(CardFragment.class);

    @InjectView(R.id.list_view_content)
    private ListView listView;
    @InjectView(R.id.cardsButtonNew)
    private Button buttonNewCard;

    @Inject
    private ICardsService cardsService;

    public static CardFragment newInstance() {
        CardFragment cardFragment = new CardFragment();
return cardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
        // The layout is inflated without a parent, so it is not attached here; the fragment
        // manager attaches the returned view.
        return layoutInflater.inflate(R.layout.layout_fragment_cards, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonNewCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleOnNewCardAction();
            }
        });

        // The refresh starts on every view creation, so coming back to this tab after its view was
        // destroyed fetches the cards again.
        new UpdateCardsTask().execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BankCard card = (BankCard)adapterView.getItemAtPosition(position);
                Log.i(TAG, String.format("A card [%s] was selected: ", card));
                // Tapping a card that needs no activation does nothing.
                if (card.needsActivation()) {
                    final String key = loginService.getKey();
                    if (!Utils.isNullOrEmpty(key)) {
                        // Builds a form body with the key URL-encoded and the cid appended as is;
                        // for key "a b" and cid 7 it gives key=a+b&cid=7.
                        StringBuilder postData = new StringBuilder();
                        postData.append("key=")
                                .append(URLEncoder.encode(key));
                        postData.append("&");
                        postData.append("cid=")
                                .append(card.getCid());
                        // This page gets no result behavior, unlike the one opened for a new card.
                        WebFragment webFragment = WebFragment.newInstance(getString(R.string.api_chk_card_url), postData.toString());
                        fragmentSwitcher.switchFragment(getActivity(), webFragment);
                    }
                }
            }

        });
    }

    private void handleOnNewCardAction() {
        final String key = loginService.getKey();
        if (!Utils.isNullOrEmpty(key)) {
            String postData = "key=" + URLEncoder.encode(key);
            // The result behavior is given the resources, the fragment switcher and the activity,
            // so it can act once the new-card page finishes.
            WebFragment webFragment = WebFragment.newInstance(getString(R.string.api_new_card_url), postData, new WebCCardResultBehavior(getResources(), fragmentSwitcher, getActivity()));
            fragmentSwitcher.switchFragment(getActivity(), webFragment);
        }
    }

    protected void reloadListViewData() {
        List<BankCard> cards = cardsService.findAllCards();
        // This runs from the task's onPostExecute, which can come after the fragment is detached
        // and getActivity() returns null; binding is then skipped. A null list also leaves the
        // previous adapter in place.
        if (getActivity() != null && cards != null) {
            CardArrayAdapter listArrayAdapter = new CardArrayAdapter(getActivity(),
                    R.layout.list_item_card, R.id.cardNr, R.id.cardStatus, R.id.verifyCard, cards);
            listView.setAdapter(listArrayAdapter);
        }
    }

    private class UpdateCardsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // AsyncTask does not call onPostExecute for a cancelled task, so the loading dialog is
            // only dismissed on the path that showed it.
            if (!Utils.isOnline(getActivity())) {
                informer.showToast(R.string.offline_error);
                cancel(true);
            } else {
                informer.showLoadingDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            cardsService.updateCardsList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed first, so it closes even when reloadListViewData skips
            // binding.
            informer.dismissLoadingDialog();
            reloadListViewData();
        }
    }
}
