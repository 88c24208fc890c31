/*
 * Tests the fee formula on two fee rows written by hand into a reset database, so no server answer
 * is involved and each expected sum can be traced from the rows alone.
 */
package ru.pelraro.money.wallet.service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.FeeInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeesServiceTest {

    private IFeesService fees;

    @Before
    public void setUp() throws Exception {
        // The rows are written after Stand.reset, so each test starts from these two payment
        // types.
        Stand.reset();
        DBHelper helper = Stand.get(DBHelper.class);
        // 2% of the amount, at least 10, at most 500; plus an outside commission of 1%, at least 1, at most 3
        helper.getFeeDao().create(fee("card", "0.02", "10", "500", "0.01", "1", "3"));
        // a minimum above its maximum: the maximum wins
        helper.getFeeDao().create(fee("odd", "0", "50", "20", "0", "0", FeeInfo.MAX_FEE_VALUE.toString()));
        fees = Stand.get(IFeesService.class);
    }

    @Test
    public void feeIsRaisedToItsMinimumAndCappedAtItsMaximum() {
        // For 100: 2% gives 2, which is raised to the minimum of 10; the outside 1% gives 1, which
        // is already at its minimum of 1; 10 + 1 = 11.
        assertEquals(0, new BigDecimal("11").compareTo(fees.calculate("card", new BigDecimal("100"))));
        // For 1000: 2% gives 20, which lies between 10 and 500; the outside 1% gives 10, which is
        // capped at 3; 20 + 3 = 23.
        assertEquals(0, new BigDecimal("23").compareTo(fees.calculate("card", new BigDecimal("1000"))));
        // For 100000: 2000 is capped at 500 and the outside 1000 is capped at 3, which gives 503.
        assertEquals(0, new BigDecimal("503").compareTo(fees.calculate("card", new BigDecimal("100000"))));
        // For odd: 0% gives 0, which is raised to 50 and then capped at 20; the outside part has a
        // rate of 0 and adds nothing.
        assertEquals(0, new BigDecimal("20").compareTo(fees.calculate("odd", new BigDecimal("100"))));
    }

    @Test
    public void unknownOrMissingPaymentTypeCostsNothing() {
        // assertEquals is used here, not compareTo, so the result must be exactly BigDecimal.ZERO,
        // scale included.
        assertEquals(BigDecimal.ZERO, fees.calculate("none", new BigDecimal("100")));
        assertEquals(BigDecimal.ZERO, fees.calculate("", new BigDecimal("100")));
    }

    private static FeeInfo fee(String type, String fee, String min, String max, String ext, String extMin, String extMax) {
        FeeInfo info = new FeeInfo();
        info.setPaymentType(type);
        info.setFee(new BigDecimal(fee));
        info.setFeeMin(new BigDecimal(min));
        info.setFeeMax(new BigDecimal(max));
        info.setExtFee(new BigDecimal(ext));
        info.setExtFeeMin(new BigDecimal(extMin));
        info.setExtFeeMax(new BigDecimal(extMax));
        return info;
    }
}
