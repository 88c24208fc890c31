/*
 * Fetches the balance through the API facade and stores the account number, balance limit, balance
 * and the current time in the stored user row with id 1. updateBalance runs this work on an
 * AsyncTask background thread and discards the outcome. updateBalanceImmediately runs it on the
 * caller's thread and returns the response, or null if any step throws. Before it is saved, the
 * account number is reformatted into groups of four digits.
 */
package ru.pelraro.money.wallet.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.balance.AccountInfo;
import ru.pelraro.money.wallet.network.balance.DMRApiBalanceResponse;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class BalanceService implements IBalanceService
{
    /**
     * Лог тэг.
     */
    private static final String TAG = Utils.logTag(BalanceService.class);

    /**
     * Паттерн для разбора строки с номером кошелька на группы по 4 цифры.
     */
    private static final Pattern ACCOUNT_PATTERN = Pattern.compile("^(\\d{4})(\\d{4})(\\d{4})(\\d{4})$");

    /**
     * Паттерн замены.
     */
    private static final String REPLACE_PATTERN = "$1 $2 $3 $4";

    /**
     * Фасад.
     */
    @Inject
    private IDMRApiFacade facade;

    /**
     * Хэлпер для базы данных.
     */
    @Inject
    private DBHelper helper;


    @Override
    public void updateBalance()
    {
        new UpdateBalanceTask().execute();
    }


    @Override
    public DMRApiBalanceResponse updateBalanceImmediately()
    {
        DMRApiBalanceResponse result = null;
        try
        {
            final DMRApiBalanceResponse response = facade.getBalance();
            // The response is returned even when its result is missing, but the database is
            // written only when both the account and the balance are present.
            result = response;
            if (response != null && response.getResult() != null)
            {
                final AccountInfo info = response.getResult();
                if (info.getAccount() != null && info.getBalance() != null)
                {
                    final Dao<User, Integer> dao = helper.getUserDao();
                    // This expects the user row with id 1 to exist; if the query returns null, the
                    // setter call below throws, and the catch turns that into a null result.
                    final User user = dao.queryForId(1);
                    user.setAccount(convertAccount(info.getAccount()));
                    // A missing or unparsable limit or balance is stored as zero rather than
                    // stopping the update.
                    user.setBalancelimit(Utils.safeParseBigDecimal(info.getBalanceLimit(), BigDecimal.ZERO));
                    user.setBalance(Utils.safeParseBigDecimal(info.getBalance(), BigDecimal.ZERO));
                    user.setBalanceDate(new Date());
                    Log.d(TAG, user.toString());
                    dao.update(user);
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "An exception was caught when updating an account balance:", e);
            // Any failure, including a database error after a successful network call, makes the
            // caller see null rather than a partial response.
            result = null;
        }
        return result;
    }


    /**
     * Конвертирует номер кошелька.
     *
     * @param source строка с номером кошелька
     * @return поддерживаемый формат
     */
    protected String convertAccount(final String source)
    {
        // Only a string of exactly sixteen digits matches the anchored pattern; for example
        // "1234567812345678" becomes "1234 5678 1234 5678", and any other string comes back
        // unchanged.
        final Matcher matcher = ACCOUNT_PATTERN.matcher(source);
        return matcher.replaceAll(REPLACE_PATTERN);
    }

    private class UpdateBalanceTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
        }


        @Override
        protected Void doInBackground(final Void... params)
        {
            // The response is dropped here, so callers of updateBalance learn of the new balance
            // only by reading the stored user.
            updateBalanceImmediately();
            return null;
        }


        @Override
        protected void onPostExecute(final Void result)
        {
        }
    }
}
