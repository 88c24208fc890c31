/*
 * Checks that CorrectionService rewrites a form item's validator only when it is the old bracketed
 * phone pattern, setting a ten-digit validator and a matching hint. Other validators and a missing
 * one are left as they were.
 */
package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CorrectionServiceTest {

    @Test
    public void onlyTheOldPhonePatternIsReplaced() {
        CorrectionService service = new CorrectionService();
        ProviderFormItem phone = item("^\\(\\d{3}\\)\\d{3}-\\d{2}-\\d{2}$");
        ProviderFormItem other = item("^\\d{8}$");
        service.fix(new Provider(), phone);
        service.fix(new Provider(), other);
        // A null validator must pass through without an exception.
        service.fix(new Provider(), item(null));
        assertEquals("^\\d{10}$", phone.getValidator());
        assertEquals("10 цифр", phone.getHint());
        assertEquals("^\\d{8}$", other.getValidator());
    }

    private static ProviderFormItem item(String validator) {
        ProviderFormItem item = new ProviderFormItem();
        item.setValidator(validator);
        return item;
    }
}
