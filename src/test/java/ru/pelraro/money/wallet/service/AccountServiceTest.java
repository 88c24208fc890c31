package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.FeeInfo;
import ru.pelraro.money.wallet.domain.user.BankCard;
import ru.pelraro.money.wallet.domain.user.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void balanceRefreshStoresTheServerBalance() throws Exception {
        final ILoginService login = Stand.login();
        User user = login.getUser();
        user.setBalance(BigDecimal.ZERO);
        user.setAccount("");
        login.updateUser(user);
        Stand.get(IBalanceService.class).updateBalance();
        Stand.waitFor(() -> login.getUser().getBalance().signum() > 0);
        assertEquals(0, new BigDecimal("5000").compareTo(login.getUser().getBalance()));
        assertEquals("4100 1111 2222 3333", login.getUser().getAccount());
    }

    /** Accounts and phones among the server's cards are not bank cards. */
    @Test
    public void cardsListKeepsBankCardsWithTheirFlags() throws Exception {
        Stand.login();
        ICardsService cards = Stand.get(ICardsService.class);
        cards.updateCardsList();
        List<BankCard> list = cards.findAllCards();
        assertEquals(2, list.size());
        assertEquals("4276 **** **** 1234", list.get(0).getNumber());
        assertEquals(1, (int) list.get(0).getCid());
        assertTrue(list.get(0).isVerified());
        assertFalse(list.get(0).isNew());
        assertTrue(list.get(1).isNew());
        assertFalse(list.get(1).isVerified());
    }

    /** An empty maximum on the server means no cap. */
    @Test
    public void feesUpdateStoresTheServerTable() throws Exception {
        Stand.login();
        IFeesService fees = Stand.get(IFeesService.class);
        fees.updateFees();
        Stand.waitFor(() -> Stand.get(DBHelper.class).getFeeDao().countOf() == 5);
        FeeInfo tv = Stand.get(DBHelper.class).getFeeDao().queryForId("tv");
        assertEquals(0, FeeInfo.MAX_FEE_VALUE.compareTo(tv.getExtFeeMax()));
        assertEquals(0, new BigDecimal("1000").compareTo(fees.calculate("tv", new BigDecimal("100000"))));
        assertEquals(0, new BigDecimal("100").compareTo(fees.calculate("mobile", new BigDecimal("100000"))));
        assertEquals(0, new BigDecimal("5").compareTo(fees.calculate("ruru", new BigDecimal("10"))));
    }
}
