/*
 * Keeps the local bank card table in step with the server list. updateCardsList runs doUpdateCards
 * inside a database transaction. doUpdateCards fetches the cards through the facade, clears the
 * table and inserts one row for each card that is neither an account nor a phone. findAllCards
 * reads the stored rows back, ordered by id. Both public methods log SQL errors instead of
 * throwing them.
 */
package ru.pelraro.money.wallet.service;

import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.BankCard;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.cards.CardInfo;
import ru.pelraro.money.wallet.network.cards.DMRApiCardsListResponse;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class CardsService implements ICardsService
{
    /**
     * Лог тэг.
     */
    private static final String TAG = Utils.logTag(CardsService.class);

    /**
     * Хэлпер для базы данных.
     */
    @Inject
    private DBHelper helper;

    /**
     * Фасад.
     */
    @Inject
    private IDMRApiFacade facade;


    @Override
    public List<BankCard> findAllCards()
    {
        List<BankCard> result;

        try
        {
            final Dao<BankCard, Integer> dao = helper.getBankCardDao();
            final QueryBuilder<BankCard, Integer> builder = dao.queryBuilder();
            // Rows come back in ascending id order, which follows insertion order; on a SQL error
            // the caller gets an empty list instead of null.
            result = builder.orderBy("id", true).query();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "An error handled while finding bank cards:", e);
            result = new ArrayList<BankCard>();
        }
        return result;
    }


    @Override
    public void updateCardsList()
    {
        try
        {
            final Callable<Void> updateCardsCallable = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    doUpdateCards();
                    return null;
                }
            };

            // Running the clear and the inserts in one transaction means they are committed
            // together; an exception inside the callable aborts the transaction, so the previous
            // card list is kept.
            TransactionManager.callInTransaction(helper.getConnectionSource(), updateCardsCallable);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "An error was caught while updating fees:", e);
        }
    }


    /**
     * Обновляет список карт.
     *
     * @throws SQLException если произошла ошибка во время выполнения операции
     */
    private void doUpdateCards() throws SQLException
    {
        final DMRApiCardsListResponse cards = facade.getCardsList();
        if (cards != null)
        {
            // The table is cleared as soon as any response arrives, so a response carrying an
            // error code or a null result leaves no cards stored.
            helper.clearBankCardsDatabase();

            // A non-empty error code wins over any result in the same response, and no cards are
            // inserted.
            if (!Utils.isNullOrEmpty(cards.getErrorCode()))
            {
                Log.d(TAG, String.format("Cards list error %s: %s", cards.getErrorCode(), cards.getErrorMessage()));
            }
            else
            {
                if (cards.getResult() == null)
                {
                    Log.d(TAG, "Cards list empty result");
                }
                else
                {
                    final Dao<BankCard, Integer> cardDao = helper.getBankCardDao();
                    for (CardInfo card : cards.getResult())
                    {
                        // счета и телефоны в список банковских карт не попадают
                        if (Utils.safeParseBoolean(card.getAccount()) || Utils.safeParseBoolean(card.getPhone()))
                        {
                            continue;
                        }

                        // Each remaining card becomes a new row, and its string flags are turned
                        // into booleans through safeParseBoolean.
                        final BankCard dbCard = new BankCard();
                        dbCard.setCid(card.getCid());
                        dbCard.setNumber(card.getNumber());
                        dbCard.setBlocked(Utils.safeParseBoolean(card.getBlocked()));
                        dbCard.setError(Utils.safeParseBoolean(card.getError()));
                        dbCard.setValidationError(Utils.safeParseBoolean(card.getValidationError()));
                        dbCard.setNew(Utils.safeParseBoolean(card.getNewCard()));
                        dbCard.setProcess(Utils.safeParseBoolean(card.getProcess()));
                        dbCard.setVerified(Utils.safeParseBoolean(card.getVerified()));

                        Log.d(TAG, dbCard.toString());

                        // Because the table was cleared above, rows from earlier updates are not
                        // duplicated, but repeated cards within one response are each inserted.
                        cardDao.create(dbCard);
                    }
                }
            }
        }
    }
}
