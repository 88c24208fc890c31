/*
 * Computes the fee for a payment from fee rules cached in the local database, and refreshes those
 * rules from the remote API on a background AsyncTask. calculate() looks up the FeeInfo row for
 * the payment type and adds two clamped parts. updateFees() starts a task that calls
 * clearFeesDatabase and reinserts all fee rows within one transaction. Server values are
 * normalized on the way in: missing, unparsable or negative multipliers and minimums become zero,
 * and missing, unparsable or non-positive maximums become FeeInfo.MAX_FEE_VALUE.
 */
package ru.pelraro.money.wallet.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.FeeInfo;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.fees.DMRApiFeesResponse;
import ru.pelraro.money.wallet.network.fees.Fee;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class FeesService implements IFeesService {

    private static final String TAG = Utils.logTag(FeesService.class);
    @Inject
    private DBHelper helper;
    @Inject
    private IDMRApiFacade facade;

    @Override
    public BigDecimal calculate(String paymentSystem, BigDecimal amount) {
        // A missing payment system or missing stored rule means no fee, never an error.
        if (Utils.isNullOrEmpty(paymentSystem)) {
            return BigDecimal.ZERO;
        }

        FeeInfo feeInfo = findFeeInfoByPaymentType(paymentSystem);
        if (feeInfo == null) {
            return BigDecimal.ZERO;
        }

        // Each part is amount times its multiplier, raised to its minimum and then capped at its
        // maximum. For example, fee 0.01, feeMin 10 and feeMax 50 on amount 500 give 5, then 10,
        // then 10. If a minimum exceeds its maximum, the maximum wins because it is applied last.
        BigDecimal mainFee = feeInfo.getFee().multiply(amount);
        mainFee = greatest(feeInfo.getFeeMin(), mainFee);
        mainFee = least(feeInfo.getFeeMax(), mainFee);

        // The external part is clamped the same way and added to the main part.
        BigDecimal commission = feeInfo.getExtFee().multiply(amount);
        commission = greatest(feeInfo.getExtFeeMin(), commission);
        commission = least(feeInfo.getExtFeeMax(), commission);

        return mainFee.add(commission);
    }

    @Override
    public void updateFees() {
        // Runs asynchronously and returns at once, so a calculate() right after may still see the
        // old rules.
        new UpdateFeesTask().execute();
    }

    private FeeInfo findFeeInfoByPaymentType(final String paymentSystem) {
        FeeInfo feeInfo = null;
        try {
            // An empty result makes get(0) throw, and the broad catch turns that into null, so an
            // unknown payment type is logged as an error. If several rows match, the first one
            // wins.
            feeInfo = helper.getFeeDao().queryBuilder().where().eq("payment_type", paymentSystem).query().get(0);
        } catch (Exception e) {
            Log.e(TAG, "An error handled while finding a fee:", e);
        }

        return feeInfo;
    }

    private void tryToUpdateFees() {
        try {
            // The network call and the rewrite both run inside this transaction, so a failed
            // insert rolls back to the previous fees.
            TransactionManager.callInTransaction(this.helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            doUpdateFees();
                            return null;
                        }
                    });
        } catch (SQLException e) {
            Log.e(TAG, "An error was caught while updating fees:", e);
        }
    }

    private void doUpdateFees() throws SQLException {
        DMRApiFeesResponse response = this.facade.getFeesList();
        // A missing response keeps the stored fees. Clearing happens only when there is a result
        // to write.
        if (response == null || response.getResult() == null) {
            //skip
        } else {
            this.helper.clearFeesDatabase();
            Dao<FeeInfo, String> dao = this.helper.getFeeDao();
            for (Fee feeEntity : response.getResult()) {
                FeeInfo fee = new FeeInfo();
                fee.setPaymentType(feeEntity.getPaymentType());
                fee.setFee(parseAndNormalizeDecimalNumber(feeEntity.getFee()));
                fee.setFeeMin(parseAndNormalizeDecimalNumber(feeEntity.getFeeMin()));
                fee.setFeeMax(parseAndNormalizeMaxDecimalNumber(feeEntity.getFeeMax()));
                fee.setExtFee(parseAndNormalizeDecimalNumber(feeEntity.getExtFee()));
                fee.setExtFeeMin(parseAndNormalizeDecimalNumber(feeEntity.getExtFeeMin()));
                fee.setExtFeeMax(parseAndNormalizeMaxDecimalNumber(feeEntity.getExtFeeMax()));

                Log.d(TAG, fee.toString());
                dao.create(fee);
            }
        }
    }

    /**
     * Missing, unparsable or negative input becomes zero, so a multiplier or minimum is never
     * below 0.
     */
    private BigDecimal parseAndNormalizeDecimalNumber(String number) {

        BigDecimal value;
        if (Utils.isNullOrEmpty(number)) {
            value = BigDecimal.ZERO;
        } else {
            value = Utils.safeParseBigDecimal(number);
            if (value == null || value.compareTo(BigDecimal.ZERO) < 0) {
                value = BigDecimal.ZERO;
            }
        }

        return value;
    }

    /**
     * Missing, unparsable, zero or negative input becomes FeeInfo.MAX_FEE_VALUE. A maximum of 0
     * from the server is therefore treated as unset rather than as a zero cap.
     */
    private BigDecimal parseAndNormalizeMaxDecimalNumber(String number) {

        BigDecimal value;
        if (Utils.isNullOrEmpty(number)) {
            value = FeeInfo.MAX_FEE_VALUE;
        } else {
            value = Utils.safeParseBigDecimal(number);
            if (value == null || value.compareTo(BigDecimal.ZERO) <= 0) {
                value = FeeInfo.MAX_FEE_VALUE;
            }
        }

        return value;
    }

    /**
     * Returns the smaller value; on a tie it returns a.
     */
    private BigDecimal least(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) > 0 ? b : a;
    }

    /**
     * Returns the larger value; on a tie it returns a.
     */
    private BigDecimal greatest(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) < 0 ? b : a;
    }

    /**
     * onPreExecute and onPostExecute are empty; all work runs in doInBackground, off the UI
     * thread.
     */
    private class UpdateFeesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Do nothing
        }

        @Override
        protected Void doInBackground(Void... params) {
            tryToUpdateFees();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Do nothing
        }
    }
}
