/*
 * Downloads the payment diary list from the API and replaces the locally stored PaymentTemplate
 * rows with it, each with its child PaymentTemplateItem rows, inside one database transaction.
 * updateDiaries runs tryToUpdateDiaries on an AsyncTask and can run a Runnable once it finishes.
 * Inside the transaction the diaries are cleared first, then each entry is saved as a parent row
 * before its parameters. Prefix, number and account fields are merged into a single account
 * parameter. The find methods read the stored templates back and return null or an empty list on
 * database errors.
 */
package ru.pelraro.money.wallet.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.domain.user.PaymentTemplateItem;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.diary.DMRApiTemplatesResponse;
import ru.pelraro.money.wallet.network.diary.DiaryEntry;
import ru.pelraro.money.wallet.network.diary.Field;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class TemplatesService implements ITemplatesService {

    private static final String TAG = Utils.logTag(TemplatesService.class);

    @Inject
    private DBHelper helper;

    @Inject
    private IDMRApiFacade facade;

    /**
     * Returns at once while the download and database rewrite run in the background, with nothing
     * run afterwards.
     */
    public void updateDiaries() {
        new UpdateDiariesTask().execute();
    }

    public void updateDiaries(Runnable runnable) {
        // When finishing a background operation execute runnable if present.
        new UpdateDiariesTask(runnable).execute();
    }

    /**
     * Method that actually processes template updates.
     */
    public void tryToUpdateDiaries() {
        try {
            // The network call runs before the transaction opens, so no transaction is held during
            // the download; a null response leaves the stored diaries untouched.
            final DMRApiTemplatesResponse response = facade.getDiariesList();
            if (response != null) {
                // The clear and all inserts commit together; if any step inside throws, ORMLite
                // rolls the transaction back, so the previous diaries survive a failed refresh.
                TransactionManager.callInTransaction(helper.getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // An error or an empty result keeps the current payment diaries.
                                if (!Utils.isNullOrEmpty(response.getErrorCode())) {
                                    Log.d(TAG, String.format("Diaries error %s: %s", response.getErrorCode(), response.getErrorMessage()));
                                } else if (response.getResult() == null) {
                                    Log.d(TAG, "Diaries empty result");
                                } else {
                                    // Remove current payment diaries.
                                    helper.clearDiariesDatabase();
                                    Dao<PaymentTemplate, Integer> diaryDao = helper.getPaymentTemplateDao();
                                    // Each result entry becomes one parent row plus its parameter
                                    // rows, inserted in the order the API returned them.
                                    for (DiaryEntry item : response.getResult()) {
                                        PaymentTemplate entry = new PaymentTemplate();
                                        entry.setName(Utils.safeDecodeBase64String(item.getName()));
                                        entry.setDescription(Utils.safeDecodeBase64String(item.getName()));
                                        entry.setProvider(item.getStore() == null ? "" : item.getStore());
                                        entry.setCategory(item.getCategory() == null ? "" : item.getCategory());
                                        // The alias copies the already decoded description rather
                                        // than decoding the raw field again.
                                        entry.setAlias(entry.getDescription());
                                        // Save a parent row.
                                        diaryDao.create(entry);
                                        // Parameters are created only after the parent row is
                                        // saved, because each item refers to it through
                                        // setTemplate.
                                        createTemplateParameters(entry, item.getFields());
                                        Log.d(TAG, entry.toString());
                                    }
                                }
                                return null;
                            }
                        });
            }
        } catch (SQLException e) {
            // Only SQLException is caught here, which includes a failed transaction.
            Log.e(TAG, "An error was caught while updating diaries:", e);
        }
    }

    /**
     * Asynchronous task that updates diaries.
     */
    private class UpdateDiariesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when no runnable is given, which onPostExecute checks before calling it.
         */
        Runnable onFinish;

        public UpdateDiariesTask(Runnable runnable) {
            if (runnable != null) {
                this.onFinish = runnable;
            }
        }

        public UpdateDiariesTask() {
        }

        @Override
        protected void onPreExecute() {
            // Nothing to do.
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread; onPostExecute then runs on the UI thread, so the
            // finish runnable may touch views.
            tryToUpdateDiaries();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }

    @Override
    public PaymentTemplate findDiaryEntryById(Integer diaryEntryId) {
        PaymentTemplate diary = null;
        try {
            final Dao<PaymentTemplate, Integer> diaryDao = helper.getPaymentTemplateDao();
            // Returns null both when no row has this id and when the query fails.
            diary = diaryDao.queryForId(diaryEntryId);
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding a diary:", e);
        }
        return diary;
    }

    @Override
    public List<PaymentTemplate> findDiaryEntriesForCategory(String category) {
        List<PaymentTemplate> diaries;
        try {
            final Dao<PaymentTemplate, Integer> diaryDao = helper.getPaymentTemplateDao();
            // Matches the category exactly and sorts by ascending id; on error an empty list is
            // returned instead of null.
            diaries = diaryDao.queryBuilder().orderBy("id", true).where()
                    .eq("category", category).query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding all diary items:", e);
            diaries = new ArrayList<PaymentTemplate>();
        }
        return diaries;
    }

    @Override
    public List<PaymentTemplate> findAllDiaryEntries() {
        List<PaymentTemplate> diaries;
        try {
            final Dao<PaymentTemplate, Integer> diaryDao = helper.getPaymentTemplateDao();
            // Returns every stored template, or an empty list if the query fails.
            diaries = diaryDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding all diary items:", e);
            diaries = new ArrayList<PaymentTemplate>();
        }
        return diaries;
    }

    /**
     * Create payment parameters for a payment diary entry.
     * @param entry parent entry with parameters
     * @param fields list of fields
     * @exception SQLException in case of dao error
     */
    private void createTemplateParameters(PaymentTemplate entry, List<Field> fields) throws SQLException {
        if (fields != null) {
            // Create all parameters of a diary.
            Map<String, String> fieldsMap = new HashMap<>();
            for (Field item : fields) {
                String label = item.getLabel();
                // Values arrive Base64-encoded and are decoded before storing, while labels are
                // kept as received.
                String value = Utils.safeDecodeBase64String(item.getValue());
                // Handle some specific fields.
                if (label.equals("prefix") || label.equals("number") || label.equals("account")) {
                    // store the field in the map
                    fieldsMap.put(label, value);
                } else {
                    createPaymentTemplateItem(entry, item.getLabel(), value);
                }
            }
            // Called even when none of the special fields appeared; in that case it writes
            // nothing.
            handleComplexAccount(entry, fieldsMap);
        }
    }

    /**
     * Create a parameter for a payment diary entry.
     * @param parent parent entry with parameters
     * @param name param name
     * @param value param value
     * @exception SQLException in case of dao error
     */
    private void createPaymentTemplateItem(PaymentTemplate parent, String name, String value) throws SQLException {
        Dao<PaymentTemplateItem, Integer> dao = helper.getPaymentTemplateItemDao();
        PaymentTemplateItem item = new PaymentTemplateItem();
        item.setTemplate(parent);
        item.setName(name);
        item.setValue(value);
        dao.create(item);
    }

    /**
     * Creates a single 'account' parameter either from the 'account' field or, if it is empty,
     * by joining the 'prefix' and 'number' fields.
     * @param parent parent entry with parameters
     * @param fields fields to be analyzed
     * @throws SQLException database error
     */
    private void handleComplexAccount(PaymentTemplate parent, Map<String, String> fields) throws SQLException {
        // An empty map means the diary had none of the three fields, so no account item is
        // created.
        if (fields.size() > 0) {
            String account = fields.get("account");
            // Example: {prefix=40, number=123} gives account 40123; a non-empty account value wins
            // and prefix and number are dropped; a missing part is skipped, so only number=123
            // gives 123.
            if (Utils.isNullOrEmpty(account)) {
                StringBuilder sb = new StringBuilder();
                String prefix = fields.get("prefix");
                if (prefix != null) {
                    sb.append(prefix);
                }
                String number = fields.get("number");
                if (number != null) {
                    sb.append(number);
                }
                account = sb.toString();
            }
            createPaymentTemplateItem(parent, "account", account);
        }
    }

}
