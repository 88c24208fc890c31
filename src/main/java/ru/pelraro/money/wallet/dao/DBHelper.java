/*
 * Keeps the wallet's SQLite file and hands out ORMLite DAOs for each stored type. The constructor
 * copies a bundled database from the app assets when no readable file exists, and onCreate builds
 * empty tables and one default User only when no copy was made. On a version change, onUpgrade
 * loads the user with id 1 into DMRWalletApplication and sets a flag. The next getWritableDatabase
 * call then swaps the file for a fresh bundled copy and notifies a static listener. The clear
 * methods empty groups of tables with raw DELETE statements, and close drops every cached DAO so
 * the getters rebuild them on demand.
 */
package ru.pelraro.money.wallet.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import ru.pelraro.money.wallet.activities.DMRWalletApplication;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.FeeInfo;
import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.domain.geo.GeoCluster;
import ru.pelraro.money.wallet.domain.geo.ZoomLevel;
import ru.pelraro.money.wallet.domain.user.BankCard;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.domain.user.PaymentItem;
import ru.pelraro.money.wallet.domain.user.PaymentLogEntry;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.domain.user.PaymentTemplateItem;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;
import ru.pelraro.money.wallet.service.IProgress;
import ru.pelraro.money.wallet.utils.Utils;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Callback fired from getWritableDatabase after an upgrade has replaced the database file. The
     * user loaded in onUpgrade is by then held only by DMRWalletApplication, not in the new file.
     */
    public interface OnUserBackedUpListener {
        void userBackedUp();
    }

    /**
     * Static, so one listener is shared by every DBHelper instance. It is replaced, never added
     * to, by setOnUserBackedUpListener.
     */
    private static OnUserBackedUpListener onUserBackedUpListener;

	private final static String TAG = Utils.logTag(DBHelper.class);

	/**
	 * Changing this value makes an existing file trigger onUpgrade, and through it a full
	 * replacement by the bundled copy.
	 */
	private static final int DATABASE_VERSION = 129;
	private static final String DATABASE_NAME = "data.db";

	private Dao<Property, String> propertyDao = null;
	private Dao<CatalogItem, Integer> catalogItemDao = null;
	private Dao<Provider, Integer> providerDao = null;
	private Dao<ProviderFormItem, Integer> providerFormItemDao = null;
	private Dao<FeeInfo, String> feeDao = null;
	private Dao<BankCard, Integer> bankCardDao = null;
	private Dao<Invoice, String> invoiceDao = null;
	private Dao<Payment, String> paymentDao = null;
	private Dao<PaymentItem, Integer> paymentItemDao = null;
	private Dao<PaymentLogEntry, String> paymentLogEntryDao = null;
	private Dao<PaymentTemplate, Integer> paymentTemplateDao = null;
	private Dao<PaymentTemplateItem, Integer> paymentTemplateItemDao = null;
	private Dao<User, Integer> userDao = null;
	private Dao<GeoCluster, String> clusterStringDao = null;
	private Dao<ZoomLevel, String> zoomLevelStringDao = null;

	private Context context;

    private IProgress dbCreationProgress;

    /**
     * Three states: null until the constructor's createDatabase call returns, TRUE when the asset
     * file was copied, FALSE when an existing file was found or the copy failed. onCreate branches
     * on all three.
     */
    protected Boolean copied;

    // Set by onUpgrade: the next getWritableDatabase replaces the file with the bundled copy.
    private boolean upgraded;

    /**
     * No database is opened here. createDatabase checks for the file with a direct SQLiteDatabase
     * call, so it runs before the framework could call onCreate. The progress sink is kept so
     * getWritableDatabase can report a later re-copy.
     */
    public DBHelper(Context context, IProgress dbCreationProgress) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.dbCreationProgress = dbCreationProgress;
        this.context = context;
        try {
            this.copied = Boolean.valueOf(createDatabase(dbCreationProgress));
        } catch (IOException e) {
            Log.e(TAG, "Error:", e);
            // Nothing was copied, so onCreate builds the tables and the default user.
            this.copied = Boolean.FALSE;
        }
    }

    public DBHelper(Context context) {
        this(context, null);
    }

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		Log.i(TAG, "onCreate");

        // A copied file is used as it is, so no tables are created. When copied is still null,
        // neither branch runs and nothing is created.
        if (copied != null && copied) {
            Log.i(TAG, "Skipping, as DB was copied");
        } else if (copied != null) {
            try {
                TableUtils.createTable(connectionSource, Property.class);
                TableUtils.createTable(connectionSource, CatalogItem.class);
                TableUtils.createTable(connectionSource, Provider.class);
                TableUtils.createTable(connectionSource, ProviderFormItem.class);
                TableUtils.createTable(connectionSource, FeeInfo.class);
                TableUtils.createTable(connectionSource, BankCard.class);
                TableUtils.createTable(connectionSource, Invoice.class);
                TableUtils.createTable(connectionSource, Payment.class);
                TableUtils.createTable(connectionSource, PaymentItem.class);
                TableUtils.createTable(connectionSource, PaymentLogEntry.class);
                TableUtils.createTable(connectionSource, PaymentTemplate.class);
                TableUtils.createTable(connectionSource, PaymentTemplateItem.class);
                TableUtils.createTable(connectionSource, User.class);

                // A local DAO is made from the passed connectionSource rather than through
                // getUserDao, so the row is written on the connection of the database being
                // created. A failure here rethrows as RuntimeException, which aborts the open.
                Dao<User, Integer> dao = DaoManager.createDao(connectionSource, User.class);
                dao.create(new User());
            } catch (SQLException e) {
                Log.e(TAG, "Can't create database", e);
                throw new RuntimeException(e);
            }
        }
	}

    public static void setOnUserBackedUpListener(OnUserBackedUpListener onUserBackedUpListener) {
        DBHelper.onUserBackedUpListener = onUserBackedUpListener;
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
            try {
                // Backup the user
                User user = getUserDao().queryForId(1);

                DMRWalletApplication.setCurrentUser(user);
            } catch (SQLException ignored) {}

            // The framework still runs its upgrade transaction on db and sets the version on it
            // after this returns, so the file is replaced in getWritableDatabase, once db is
            // handed back.
            upgraded = true;

			Log.i(TAG, "onUpgrade");

		} catch (Exception e) {
			// Any other failure is wrapped in a RuntimeException, so opening the database fails
			// instead of continuing with a half-handled upgrade.
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (upgraded) {
            upgraded = false;
            // The file must be closed before deleteDatabase removes it. Otherwise the open handle
            // from super.getWritableDatabase would still point at the deleted file.
            db.close();

            try {
                deleteDatabase();
                // If this throws IOException, the error is only logged and copied keeps its
                // earlier value.
                this.copied = Boolean.valueOf(createDatabase(dbCreationProgress));
            } catch (IOException e) {
                Log.e(TAG, "Error:", e);
            }

            // Notify that the user was backed up
            if (onUserBackedUpListener != null) {
                // Called after the new file is in place but before it is reopened.
                onUserBackedUpListener.userBackedUp();
            }
            // The copy already has the current version, so it opens with no upgrade.
            db = super.getWritableDatabase();
        }
        return db;
    }

    public void clearCatalogDatabase() throws SQLException {
        Log.d(TAG, "Truncating catalog related tables...");
        // Empties the catalog-side tables only. fee_infos is left alone and has its own
        // clearFeesDatabase.
        clearTables(
            "provider_form_items",
            "providers",
            "catalog_items",
            "properties"
        );
    }

    public void clearUserDatabase() throws SQLException {
        // Child rows go first, for example payment_items, which point at payments through
        // payment_id (see clearHistoryDatabase), are deleted before payments.
        clearTables(
            "template_items",
            "templates",
            "payment_items",
            "payments",
            "invoices",
            "bank_cards"
        );
    }

    public void clearBankCardsDatabase() throws SQLException {
        clearTables("bank_cards");
    }

    /**
     * Despite the name, this clears the same two template tables that clearUserDatabase also
     * empties.
     */
    public void clearDiariesDatabase() throws SQLException {
        clearTables(
            "template_items",
            "templates"
        );
    }

    public void clearFeesDatabase() throws SQLException {
        clearTables("fee_infos");
    }

    public void clearInvoicesDatabase() throws SQLException {
        clearTables("invoices");
    }

    /**
     * Builds an optional filter on payments.income. INCOME gives " WHERE income = 1", any other
     * non-ALL mode gives " WHERE income = 0", and ALL leaves it empty so every payment and item is
     * deleted.
     */
    public void clearHistoryDatabase(HistoryMode mode) throws SQLException {
        String whereIncome = "";
        if (mode != HistoryMode.ALL) {
            whereIncome = String.format(
                " WHERE income = %d",
                mode == HistoryMode.INCOME ? 1 : 0
            );
        }
        Dao<User, Integer> dao = getUserDao();
        // Items must go first. Their subquery selects the payment ids still present, and if
        // payments were deleted first it would find none and leave those items behind.
        dao.executeRaw(
            String.format(
                "DELETE FROM payment_items WHERE payment_id IN (SELECT id FROM payments%s)",
                whereIncome
            )
        );
        dao.executeRaw(
            String.format("DELETE FROM payments%s", whereIncome)
        );
    }

    /**
     * Runs one DELETE per table name, in the order given. The user DAO only serves as a handle for
     * executeRaw, which sends any SQL on its connection regardless of the DAO's own table. The
     * names are formatted straight into the SQL, so callers pass fixed table names.
     */
    private void clearTables(String... tables) throws SQLException {
        Dao<User, Integer> dao = getUserDao();
        for (String table : tables) {
            dao.executeRaw(
                String.format("DELETE FROM %s WHERE 1", table)
            );
        }
    }

    /**
     * Each getter creates its DAO lazily on first use and caches it in the field until close
     * clears it. The null check is repeated inside the lock so two threads racing past the first
     * check still create only one DAO.
     */
    public Dao<Property, String> getPropertyDao() throws SQLException {
        if (propertyDao == null) {
            synchronized (this) {
                if (propertyDao == null) {
                    propertyDao = DaoManager.createDao(getConnectionSource(), Property.class);
                }
            }
        }
        return propertyDao;
    }

    public Dao<CatalogItem, Integer> getCatalogItemDao() throws SQLException {
        if (catalogItemDao == null) {
            synchronized (this) {
                if (catalogItemDao == null) {
                    catalogItemDao = DaoManager.createDao(getConnectionSource(), CatalogItem.class);
                }
            }
        }
        return catalogItemDao;
    }

    public Dao<Provider, Integer> getProviderDao() throws SQLException {
        if (providerDao == null) {
            synchronized (this) {
                if (providerDao == null) {
                    providerDao = DaoManager.createDao(getConnectionSource(), Provider.class);
                }
            }
        }
        return providerDao;
    }

    public Dao<ProviderFormItem, Integer> getProviderFormItemDao() throws SQLException {
        if (providerFormItemDao == null) {
            synchronized (this) {
                if (providerFormItemDao == null) {
                    providerFormItemDao = DaoManager.createDao(getConnectionSource(), ProviderFormItem.class);
                }
            }
        }
        return providerFormItemDao;
    }

    public Dao<FeeInfo, String> getFeeDao() throws SQLException {
        if (feeDao == null) {
            synchronized (this) {
                if (feeDao == null) {
                    feeDao = DaoManager.createDao(getConnectionSource(), FeeInfo.class);
                }
            }
        }
        return feeDao;
    }

    public Dao<BankCard, Integer> getBankCardDao() throws SQLException {
        if (bankCardDao == null) {
            synchronized (this) {
                if (bankCardDao == null) {
                    bankCardDao = DaoManager.createDao(getConnectionSource(), BankCard.class);
                }
            }
        }
        return bankCardDao;
    }

    public Dao<Invoice, String> getInvoiceDao() throws SQLException {
        if (invoiceDao == null) {
            synchronized (this) {
                if (invoiceDao == null) {
                    invoiceDao = DaoManager.createDao(getConnectionSource(), Invoice.class);
                }
            }
        }
        return invoiceDao;
    }

    public Dao<Payment, String> getPaymentDao() throws SQLException {
        if (paymentDao == null) {
            synchronized (this) {
                if (paymentDao == null) {
                    paymentDao = DaoManager.createDao(getConnectionSource(), Payment.class);
                }
            }
        }
        return paymentDao;
    }

    public Dao<PaymentItem, Integer> getPaymentItemDao() throws SQLException {
        if (paymentItemDao == null) {
            synchronized (this) {
                if (paymentItemDao == null) {
                    paymentItemDao = DaoManager.createDao(getConnectionSource(), PaymentItem.class);
                }
            }
        }
        return paymentItemDao;
    }

    public Dao<PaymentLogEntry, String> getPaymentLogEntryDao() throws SQLException {
        if (paymentLogEntryDao == null) {
            synchronized (this) {
                if (paymentLogEntryDao == null) {
                    paymentLogEntryDao = DaoManager.createDao(getConnectionSource(), PaymentLogEntry.class);
                }
            }
        }
        return paymentLogEntryDao;
    }

    public Dao<PaymentTemplate, Integer> getPaymentTemplateDao() throws SQLException {
        if (paymentTemplateDao == null) {
            synchronized (this) {
                if (paymentTemplateDao == null) {
                    paymentTemplateDao = DaoManager.createDao(getConnectionSource(), PaymentTemplate.class);
                }
            }
        }
        return paymentTemplateDao;
    }

    public Dao<PaymentTemplateItem, Integer> getPaymentTemplateItemDao() throws SQLException {
        if (paymentTemplateItemDao == null) {
            synchronized (this) {
                if (paymentTemplateItemDao == null) {
                    paymentTemplateItemDao = DaoManager.createDao(getConnectionSource(), PaymentTemplateItem.class);
                }
            }
        }
        return paymentTemplateItemDao;
    }

    /**
     * Also used by clearTables and clearHistoryDatabase for raw SQL, and by onUpgrade for the user
     * backup.
     */
    public Dao<User, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            synchronized (this) {
                if (userDao == null) {
                    userDao = DaoManager.createDao(getConnectionSource(), User.class);
                }
            }
        }
        return userDao;
    }

    /**
     * Returns the GeoCluster DAO, although GeoCluster has no table created in onCreate. Its table
     * is expected to come with the bundled copy.
     */
    public Dao<GeoCluster, String> getGeoClustersDao() throws SQLException {
        if (clusterStringDao == null) {
            synchronized (this) {
                if (clusterStringDao == null) {
                    clusterStringDao = DaoManager.createDao(getConnectionSource(), GeoCluster.class);
                }
            }
        }
        return clusterStringDao;
    }

    public Dao<ZoomLevel, String> getGeoZoomDao() throws SQLException {
        if (zoomLevelStringDao == null) {
            synchronized (this) {
                if (zoomLevelStringDao == null) {
                    zoomLevelStringDao = DaoManager.createDao(getConnectionSource(), ZoomLevel.class);
                }
            }
        }
        return zoomLevelStringDao;
    }

	@Override
	public void close() {
		// All fifteen DAO fields are nulled so that calls after close build new DAOs on the
		// connection source instead of reusing ones tied to the closed helper.
		propertyDao = null;
		catalogItemDao = null;
		providerDao = null;
		providerFormItemDao = null;
		feeDao = null;
		bankCardDao = null;
		invoiceDao = null;
		paymentDao = null;
		paymentItemDao = null;
		paymentLogEntryDao = null;
		paymentTemplateDao = null;
		paymentTemplateItemDao = null;
		userDao = null;
        zoomLevelStringDao = null;
        clusterStringDao = null;
        clusterStringDao = null;
        zoomLevelStringDao = null;

		super.close();
	}

    // Copies the bundled database from assets if none exists yet; returns whether it was copied.
    protected boolean createDatabase(IProgress dbCreationProgress) throws IOException {
        // A file that exists but cannot be opened as a database counts as absent here.
        // copyDatabase then overwrites it, because FileOutputStream truncates the target.
        boolean dbExist = databaseExists(context);
        boolean dbCopied = false;

        if (!dbExist) {
            Log.d(TAG, "Copying the etalon database...");
            copyDatabase(dbCreationProgress);
            Log.d(TAG, "The database was copied successfully...");
            dbCopied = true;
        } else {
            Log.d(TAG, "DB exists");
        }
        return dbCopied;
    }

    /**
     * Only the main database file is removed, and only when databaseExists can open it. The result
     * of delete is ignored.
     */
    private void deleteDatabase() throws IOException {
        boolean dbExist = databaseExists(context);

        if (dbExist) {
            // The path comes from Context.getDatabasePath, the location the open helper uses for
            // DATABASE_NAME.
            File databaseFile = new File(DBHelper.getDatabasePath(context));
            if (databaseFile.exists()) {
                databaseFile.delete();
            }
        }
    }

    // Check whether the database exists in the system
    public static boolean databaseExists(Context context)
    {
        // Opened read-only without a create flag, so a missing file raises SQLiteException instead
        // of creating an empty database. This check runs outside the helper, so no onCreate or
        // onUpgrade callbacks fire.
        SQLiteDatabase checkDatabase = null;

        try
        {
            Log.d(TAG, DBHelper.getDatabasePath(context));
            checkDatabase = SQLiteDatabase.openDatabase(
                    DBHelper.getDatabasePath(context),
                    null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        }
        catch(SQLiteException e)
        {
            Log.w(TAG, "Error:", e);
        } finally {
            if (checkDatabase != null){

                checkDatabase.close();
            }
        }

        // checkDatabase is still non-null after close, so the result is true exactly when the open
        // succeeded.
        return checkDatabase != null;
    }

    //Copy the database from assets
    private void copyDatabase(IProgress dbCreationProgress) throws IOException
    {
        // Reads the bundled asset named like the database file, data.db.
        InputStream mInput = context.getAssets().open(DATABASE_NAME);

        try {
            //Open the empty db as the output stream
            File dstPathF = new File(DBHelper.getDatabaseDirectory(context));
            if (!dstPathF.exists()) {
                // The databases directory may not exist yet on a fresh install, and
                // FileOutputStream would fail without it.
                dstPathF.mkdirs();
            }
            File dstF = new File(DBHelper.getDatabasePath(context));
            if (!dstF.exists()) {
                dstF.createNewFile();
            }

            // Skipping to the end returns the asset's byte count, which serves as the total for
            // progress. reset then rewinds to the start for the copy loop.
            long size = mInput.skip(Long.MAX_VALUE);

            Log.d(TAG, String.format("DB size: %d", size));

            mInput.reset();

            long copied = 0;

            if (dbCreationProgress != null) {
                // Progress is reported in percent, 0 to 100, independent of the file size.
                dbCreationProgress.setMax(100);
                dbCreationProgress.setProgress(0);
            }

            OutputStream mOutput = new FileOutputStream(dstF);

            try {
                //transfer bytes from the input file to the output file
                byte[] buffer = new byte[1024];
                int length;
                while ((length = mInput.read(buffer)) > 0)
                {
                    mOutput.write(buffer, 0, length);

                    copied += length;

                    if (dbCreationProgress != null) {
                        // Rounded up so any partial chunk shows. For example, with size 2048, the
                        // first 1024-byte read gives ceil(50.0) = 50 and the second gives 100.
                        int percent = (int)Math.ceil((double)copied / size * 100.0);
                        dbCreationProgress.setProgress(percent);
                    }
                }
                mOutput.flush();
            } finally {
                mOutput.close();
                if (dbCreationProgress != null) {
                    // Runs in finally, so the bar ends at 100 even when a read or write throws.
                    dbCreationProgress.setProgress(100);
                }
            }

        } finally {
            mInput.close();
        }
    }

    public static String getDatabaseDirectory(Context context) {
        // On a device this is "/data/data/<package>/databases"; getDatabasePath then appends "/data.db".
        return context.getDatabasePath(DATABASE_NAME).getParent();
    }

    /**
     * Joins getDatabaseDirectory with DATABASE_NAME, which names the same file the open helper
     * uses. databaseExists, deleteDatabase and copyDatabase all rely on this path.
     */
    public static String getDatabasePath(Context context) {
        return String.format("%s/%s",
                DBHelper.getDatabaseDirectory(context),
                DBHelper.DATABASE_NAME);
    }
}
