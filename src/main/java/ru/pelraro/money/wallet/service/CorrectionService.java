/*
 * Rewrites one known phone-number validator on provider form items before they are stored; every
 * other validator passes through unchanged.
 */
package ru.pelraro.money.wallet.service;

import android.util.Log;

import com.google.inject.Singleton;

import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.utils.Utils;

@Singleton
public class CorrectionService implements ICorrectionService {

    private static final String TAG = Utils.logTag(CorrectionService.class);

    @Override
    public void fix(Provider provider, ProviderFormItem formItem) {
        if(Utils.isNullOrEmpty(formItem.getValidator())){
            return;
        }

        // Only an exact string match is changed. The pattern for input like "(123)456-78-90" is
        // replaced by one requiring exactly ten digits, such as "1234567890", and the hint is
        // changed to match.
        if(formItem.getValidator().equals("^\\(\\d{3}\\)\\d{3}-\\d{2}-\\d{2}$")){
            formItem.setValidator("^\\d{10}$");
            formItem.setHint("10 цифр");

            // The message is formatted only when debug logging is enabled for this tag.
            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, String.format(
                        "Fixed a validator for a provider's [%s] field [%s].",
                        provider.getAlias(),
                        formItem.getName()));
            }
        }
    }
}
