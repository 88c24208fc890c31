/*
 * Shows a dialog describing a payment provider: its minimum and maximum amounts and a period text
 * with the HTML reduced to plain text. There are two factory methods, one storing an integer id
 * and one storing a whole serialized Provider. onCreate picks the source by checking for a
 * non-negative "provider_id" and resolves an id through the injected ICatalogService.
 * onViewCreated fills the views from that provider. onResume re-applies the tiled divider
 * background each time the dialog returns to the foreground.
 */
package ru.pelraro.money.wallet.dialog;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.fragment.BaseDialogFragment;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.Utils;

public class ProviderInfoDialog extends BaseDialogFragment {
    @Inject
    private ICatalogService catalogService;

    /**
     * Set in onCreate. onViewCreated dereferences it without a null check, so the chosen source
     * must yield a provider.
     */
    private Provider provider;

    @InjectView(R.id.provider_info_amounts)
    private TextView providerInfoAmounts;
    @InjectView(R.id.provider_info_amounts_row)
    private View providerInfoAmountsRow;
    @InjectView(R.id.provider_info_text)
    private TextView providerInfoText;
    @InjectView(R.id.provider_info_button_close)
    private Button providerInfoButtonClose;
    @InjectView(R.id.divider)
    private ImageView dividerView;

    /**
     * putInt unboxes the Integer, so a null id throws here. A negative id, such as -1, fails the
     * >= 0 test in onCreate, which then reads an absent "provider_object" and gets null.
     */
    public static ProviderInfoDialog newInstance(Integer providerId) {
        ProviderInfoDialog f = new ProviderInfoDialog();

        Bundle args = new Bundle();
        args.putInt("provider_id", providerId);
        f.setArguments(args);

        return f;
    }

    /**
     * No "provider_id" key is stored, so getInt in onCreate returns the default -1 and the
     * serialized branch is taken.
     */
    public static ProviderInfoDialog newInstance(Provider provider) {
        ProviderInfoDialog f = new ProviderInfoDialog();

        Bundle args = new Bundle();
        args.putSerializable("provider_object", provider);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);

        // -1 means "no id given". Because the test is >= 0, id 0 counts as a real id.
        int providerId = getArguments().getInt("provider_id", -1);
        if (providerId >= 0) {
            // Only the id is kept in the arguments, so this lookup runs again whenever the
            // fragment is recreated.
            this.provider = this.catalogService.findProviderById(providerId);

        } else {
            this.provider = (Provider) getArguments().getSerializable("provider_object");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_provider_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background is cleared and then replaced by a newly loaded drawable tiled along X, so
        // each resume installs a fresh drawable instance.
        dividerView.setBackgroundDrawable(null);
        BitmapDrawable dividerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.point_line);
        dividerDrawable.setTileModeX(Shader.TileMode.REPEAT);
        //noinspection deprecation
        dividerView.setBackgroundDrawable(dividerDrawable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setCancelable(true);
        // getDialog() returns a dialog only when the fragment is shown as a dialog.
        getDialog().setTitle(getString(R.string.provider_info_title));

        // fill amounts
        StringBuilder amountsBuilder = new StringBuilder();
        // The same formatter formats both limits.
        DecimalFormat formatter = Constants.createMoneyFullTextFormatter();
        // The minimum line ends with "\n". If there is no maximum, the trim below removes that
        // newline, so min 10 with max null yields just the minimum line.
        if (provider.getMinAmount() != null) {
            amountsBuilder.append(getString(R.string.provider_info_min_amount_template, formatter.format(provider.getMinAmount())))
                    .append("\n");
        }

        if (provider.getMaxAmount() != null) {
            amountsBuilder.append(getString(R.string.provider_info_max_amount_template, formatter.format(provider.getMaxAmount())));
        }

        String amountsString = amountsBuilder.toString().trim();
        // With both limits null the string is empty, and the row keeps whatever visibility the
        // layout gives it.
        if (amountsString.length() > 0) {
            this.providerInfoAmounts.setText(amountsString);
            this.providerInfoAmountsRow.setVisibility(View.VISIBLE);
        }
        // fill provider info text
        if (!Utils.isNullOrEmpty(provider.getPeriod())) {
            this.providerInfoText.setText(getString(R.string.provider_info_period_template, cleanPeriodText(provider.getPeriod())));
        }

        this.providerInfoButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without throwing if the activity state has already been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Simple cleaning of HTML markup: removes links, turns line breaks into "\n" and strips other tags
     */
    protected String cleanPeriodText(String text) {
        // remove link blocks
        Pattern r = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);

        // The match is non-greedy and case-insensitive, but DOTALL is not set. "Pay <a
        // href='x'>here</a> now" becomes "Pay  now". A link that spans a line break is not removed
        // here; its tags are stripped later and its text remains.
        Matcher matcher = r.matcher(text);
        text = matcher.replaceAll("");

        // replace <br/>, <br />  with <br>
        text = text.replaceAll("<br/>", "<br>");
        // The replacements are case-sensitive. They map all three lowercase forms to "<br>" before
        // "<br>" becomes "\n". An uppercase <BR> does not become a newline and is removed by the
        // tag pattern below instead. &nbsp; turns into a space, and other entities are left as
        // they are.
        text = text.replaceAll("<br />", "<br>");
        text = text.replaceAll("<br>", "\n");
        text = text.replaceAll("&nbsp;", " ");

        // strip tags
        r = Pattern.compile("<.+?>");
        // The non-greedy "<.+?>" removes each tag on its own, so "<b>Daily</b>" becomes "Daily".
        // "<>" is not matched because .+ needs at least one character. The result is not trimmed.
        matcher = r.matcher(text);

        text = matcher.replaceAll("");

        return text;
    }
}
