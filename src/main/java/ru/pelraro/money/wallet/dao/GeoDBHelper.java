/*
 * Keeps a read-only SQLite database of map points and answers queries on it by zoom level and map
 * bounds. The database arrives as a zip downloaded from an address kept in the app resources.
 * checkForNewDatabase compares the server's Last-Modified header with the stamp in shared
 * preferences and leaves the server value in a field. updateDatabase then deletes the local zip,
 * and loadDatabase starts DownloadFile, which streams the zip, unzips it on the same background
 * thread and saves the stamp. The caller, the task and the unzipper share the progress view, the
 * finish handler and the interrupt flag through fields.
 */
package ru.pelraro.money.wallet.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.common.base.Function;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.geo.GeoData;
import ru.pelraro.money.wallet.domain.geo.ZoomLevel;
import ru.pelraro.money.wallet.service.IProgress;
import ru.pelraro.money.wallet.utils.Utils;

/**
 * Работа с бд по регионам
 */
@Singleton
public class GeoDBHelper extends SQLiteOpenHelper {

    /**
     * Название файла БД
     */
    private static final String DATABASE_NAME = "DMRGeoDataModel.sqlite";

    /**
     * Версия БД
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Адрес, с которого идет загрузка БД (файл .zip)
     */
    private final String DATABASE_SERVER_URL;

    /**
     * Имя zip файла
     */
    private static final String DATABASE_ZIP_NAME = "DMRGeoDataModel.sqlite.zip";

    /**
     * Last-Modified value from the latest checkForNewDatabase call. DownloadFile writes it to
     * preferences after a finished download. If no check ran first, the stamp saved is 0, which
     * the next check treats as never downloaded.
     */
    private long lastServerModified;

    /**
     * Инстанс контекста
     */
    private Context context;

    /**
     * Настройки приложения
     */
    private SharedPreferences preferences;

    /**
     * Логтег
     */
    private static final String TAG = Utils.logTag(GeoDBHelper.class);

    /**
     * Таблица ZOOM_LEVELS
     */
    private static final String ZOOM_LEVEL_TABLE = "GEO_ZOOM_LEVEL";

    /**
     * Поле ID модели ZoomLevel
     */
    private static final String ZOOM_LEVEL_FIELD_ID = "ID";

    /**
     * Поле LATITUDE_DELTA
     */
    private static final String ZOOM_LEVEL_FIELD_LATITUDE_DELTA = "LATITUDE_DELTA";

    /**
     * Поле LONGITUDE_DELTA
     */
    private static final String ZOOM_LEVEL_FIELD_LONGITUDE_DELTA = "LONGITUDE_DELTA";

    /**
     * Ссылка на экземпляр загрузчика базы
     */
    private DownloadFile downloadFile;

    /**
     * Хендлер, через которого уведомляем о конце загрузки бд
     */
    private Handler finishedHandler;

    /**
     * Ссылка на индикатор загрузки
     */
    private IProgress progress;

    /**
     * Поле прерывания загрузки
     */
    private boolean interrupting = false;

    /**
     * Флаг занятости хелпера загрузкой
     */
    private boolean isBusy;

    /**
     * Reads the download address from a string resource. Opens the preferences file named after
     * the package, where the geoLastModified stamp is kept. Passes version 1 and no cursor factory
     * to SQLiteOpenHelper.
     */
    public GeoDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        DATABASE_SERVER_URL = context.getString(R.string.geo_database_url);
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Serializes obj with Java object serialization into a byte array; obj and everything it
     * references must be Serializable, or writeObject throws.
     */
    public static byte[] getBytes(Object obj) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        byte[] data = bos.toByteArray();
        oos.close();
        return data;
    }

    /**
     * Проверка наличия новой версии базы на сервере
     *
     * @return да - если есть новая
     */
    public boolean checkForNewDatabase() {
        // Starts as false, so a ResourceAccessException caught below means no download is
        // requested.
        boolean needDownload = false;
        try {
            RestTemplate rest = new RestTemplate();
            // An HTTP HEAD request fetches only the headers, not the zip itself.
            HttpHeaders headers = rest.headForHeaders(DATABASE_SERVER_URL);
            lastServerModified = headers.getLastModified();
            long lastModified = preferences.getLong("geoLastModified", 0);
            // A stored 0 means no download has been stamped yet, and any difference, older or
            // newer, also triggers one. Example: stored 1000 and server 2000 gives true; both 2000
            // gives false.
            if (lastModified == 0 || lastServerModified != lastModified) {
                needDownload = true;
            }
        } catch (final ResourceAccessException ex) {
            // Records the failure through the crash reporter without crashing, then falls through
            // to return false.
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), ex), null);
        }
        return needDownload;
    }

    /**
     * Returns points clustered at the given zoom level inside the box: LATITUDE between uLat and
     * dLat, LONGITUDE between dLon and uLon. SQL BETWEEN matches nothing when its first bound is
     * larger, so uLat must not exceed dLat and dLon must not exceed uLon. Returns null, never an
     * empty list, when no row matches or the query throws SQLiteException, as it does while the
     * downloaded tables are absent.
     */
    public List<GeoData> findDataByZoomLevel(final ZoomLevel zoomLevel, final double dLat, final double uLat, final double dLon, final double uLon) throws SQLException {
        Cursor cursor;
        List<GeoData> data;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("SELECT ID, TYPE, ADDRESS, LONGITUDE, LATITUDE FROM GEO_DATA WHERE " +
                    "ID IN (SELECT PIN_ID FROM GEO_CLUSTERS WHERE ZOOM_LEVEL_ID = " + zoomLevel.getId() + ") AND " +
                    "(LATITUDE BETWEEN " + uLat + " AND " + dLat + ") AND " +
                    "(LONGITUDE BETWEEN " + dLon + " AND " + uLon + ")", null);
        } catch (final SQLiteException e) {
            return null;
        }

        if (cursor.moveToFirst()) {
            data = new ArrayList<GeoData>();
            // Columns are read by position in the SELECT order: 0 ID, 1 TYPE, 2 ADDRESS, 3
            // LONGITUDE, 4 LATITUDE.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                final GeoData geoData = new GeoData();
                geoData.setId(cursor.getInt(0));
                geoData.setLon(cursor.getDouble(3));
                geoData.setLat(cursor.getDouble(4));
                geoData.setAddress(cursor.getString(2));
                geoData.setType(cursor.getString(1));
                data.add(geoData);
            }
        } else {
            data = null;
        }
        cursor.close();
        return data;
    }

    /**
     * Only raises the flag. The download loop checks it once per chunk, and the unzipper reads it
     * through the function built in unzipFile. A call made before DownloadFile starts is lost,
     * because doInBackground resets the flag to false.
     */
    public void interruptLoading() {
        interrupting = true;
    }

    /**
     * No schema is created here; the tables come only from the downloaded file, so a database this
     * helper creates on its own has none.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // NOP
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // NOP
    }

    /**
     * Looks up one zoom level by ID using a bound argument and reads only the first row. Returns
     * null when no row matches or when opening or querying throws any exception.
     */
    public ZoomLevel queryForId(String id) throws SQLException {
        Cursor cursor;
        ZoomLevel result = new ZoomLevel();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] aColumns = {ZOOM_LEVEL_FIELD_ID,
                    ZOOM_LEVEL_FIELD_LATITUDE_DELTA,
                    ZOOM_LEVEL_FIELD_LONGITUDE_DELTA};
            cursor = db.query(ZOOM_LEVEL_TABLE, aColumns,
                    ZOOM_LEVEL_FIELD_ID + "=?",
                    new String[]{id}, null, null, null);
        } catch (final Exception e) {
            return null;
        }

        if (cursor.moveToFirst()) {
            result.setId(cursor.getInt(0));
            result.setLatDelta(cursor.getDouble(1));
            result.setLonDelta(cursor.getDouble(2));
        } else {
            result = null;
        }
        cursor.close();

        return result;
    }

    /**
     * Распаковка zip файла в заданный каталог
     *
     * @param zipfile      zip файл
     * @param progressView индикатор прогресса
     */
    public void unzipFile(final File zipfile, final IProgress progressView) {
        String location = zipfile.getParent();
        location = location + "/";
        // Lets UnZip poll the same interrupting field that interruptLoading sets, so one flag
        // stops both the download and the unzip.
        Function<Void, Boolean> interruptHandler = new Function<Void, Boolean>() {
            @Override
            public Boolean apply(Void nothing) {
                return interrupting;
            }
        };
        // Lets UnZip write back into the shared interrupt flag.
        Function<Boolean, Void> interruptSetter = new Function<Boolean, Void>() {
            @Override
            public Void apply(Boolean value) {
                interrupting = value;
                return null;
            }
        };
        final Thread unzipThread = new Thread(new Utils.UnZip(zipfile,
                location,
                progressView,
                interruptHandler,
                interruptSetter
        ));
        // Calling run() rather than start() executes UnZip on the calling thread, so unzipFile
        // returns only after extraction ends. DownloadFile relies on this when it checks for the
        // unzipped database right after.
        unzipThread.run();
    }

    /**
     * Обновить базу данных
     *
     * @param progressView Вью, которое отображает прогресс загрузки
     * @param handler      Обработчик окончания загрузки базы
     * @throws java.io.IOException при ошибке ввода-вывода
     */
    public void updateDatabase(final IProgress progressView, final Handler handler) throws java.io.IOException {
        // Keeps the view and handler in fields because DownloadFile reports through them later.
        // Max is 100 since progress is published as a percentage. The increment of 1 is reset to 0
        // by onPreExecute if a download starts.
        progress = progressView;
        progressView.setMax(100);
        progressView.incrementProgressBy(1);
        finishedHandler = handler;
        // Removing the local zip first makes databaseExists return false, so loadDatabase goes on
        // to start a download.
        deleteDatabase();
        loadDatabase();
    }

    /**
     * Удалить базу с устройства
     *
     * @throws java.io.IOException при ошибке ввода-вывода
     */
    private void deleteDatabase() throws java.io.IOException {
        // getDatabasePath points at the zip, so this removes the downloaded archive; a failed
        // delete is ignored.
        File dbFile = new File(getDatabasePath(context));
        if (dbFile.exists()) {
            dbFile.delete();
        }
    }

    /**
     * Вернуть полный путь к файлу БД
     *
     * @param context Инстанс контекста
     * @return Полный путь к файлу БД
     */
    public static String getDatabasePath(final Context context) {
        // Joins the database directory and the zip name, giving the path of
        // DMRGeoDataModel.sqlite.zip inside the app's databases folder.
        return String.format("%s/%s", getDatabaseDirectory(context), DATABASE_ZIP_NAME);
    }

    /**
     * Вернуть полный путь к каталогу БД
     *
     * @param context Инстанс контекста
     * @return Полный путь к каталогу БД
     */
    public static String getDatabaseDirectory(final Context context) {
        // Parent folder of the path Android uses for DMRGeoDataModel.sqlite, which is also where
        // the zip is written and extracted.
        return context.getDatabasePath(DATABASE_NAME).getParent();
    }

    /**
     * Загрузать базу
     *
     * @throws java.io.IOException Если не удачно
     */
    public void loadDatabase() throws java.io.IOException {
        // execute() returns at once; the download runs in the background and completion is
        // reported through finishedHandler. The log line below therefore runs before any data has
        // arrived.
        boolean dbExist = databaseExists(context);
        if (!dbExist) {
            downloadFile = new DownloadFile();
            downloadFile.execute();
            Log.d(TAG, "The database was copied successfully...");
        } else {
            Log.d(TAG, "DB exists");
        }
    }

    /**
     * Проверяет наличие базы
     *
     * @param context Инстанс контекста
     * @return Если база существует - true
     */
    public static boolean databaseExists(final Context context) {
        SQLiteDatabase checkDatabase = null;
        try {
            Log.d(TAG, getDatabasePath(context));
            checkDatabase = SQLiteDatabase.openDatabase(getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
        } catch (final SQLiteException e) {
            Log.w(TAG, "Error:", e);
            // Database does't exist;
        } finally {
            if (checkDatabase != null) {
                checkDatabase.close();
            }
        }
        // Opens the file at getDatabasePath read-only as SQLite; checkDatabase stays non-null
        // after close, so true means that open succeeded.
        return checkDatabase != null;
    }

    /**
     * Downloads the zip in the background. onPreExecute and onProgressUpdate update the shared
     * progress view on the UI thread, and onPostExecute messages finishedHandler.
     */
    private class DownloadFile extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(final Void... unused) {
            try {
                // Clears any earlier interrupt and marks the helper busy before any network work.
                interrupting = false;
                isBusy = true;
                URL url = new URL(DATABASE_SERVER_URL);
                /**
                 * Тип <code>URLConnection</code> используется для представления
                 * связи между приложением и URL. Экземпляры класса <code>URLConnection</code>
                 * используются для чтения и записи в ресурс на который указывает URL.
                 * Если открыть соединение можно вызвав метод <code>openConnection</code>
                 * у объекта <code>URL</code>.
                 *
                 * @see URL#openConnection()
                 */
                URLConnection connection = url.openConnection();
                connection.connect();
                /**
                 * Размер загружаемого файла
                 */
                final int fileLength = connection.getContentLength();

                /**
                 * Локальный каталог локальной БД
                 */
                final File dbDir = new File(getDatabaseDirectory(context));
                // Make sure the directory exists
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                final File zipFile = new File(getDatabasePath(context));
                if (!zipFile.exists()) {
                    zipFile.createNewFile();
                }

                final InputStream input = new BufferedInputStream(url.openStream());
                final OutputStream output = new FileOutputStream(zipFile);

                // Copies in 1024-byte chunks, so an interrupt takes effect within one chunk; the
                // partial file is then closed and deleted.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (!interrupting) {
                        total += count;
                        // Percentage of bytes received against Content-Length; 512000 of 1024000
                        // bytes gives 50. total is a long, so total * 100 does not overflow int.
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    } else {
                        output.flush();
                        output.close();
                        input.close();
                        // After an interrupt the partial file is removed and nothing is unzipped
                        // or stamped.
                        zipFile.delete();
                        isBusy = false;
                        interrupting = false;
                        return null;
                    }
                }

                // Streams are closed before unzipping so the complete zip is on disk when UnZip
                // reads it.
                output.flush();
                output.close();
                input.close();

                //unzip file
                unzipFile(zipFile, progress);

                // The stamp is saved only after unzip returns, and only if the database is there (an
                // interrupted unzip deletes it), so a later check compares against data on disk.
                if (context.getDatabasePath(DATABASE_NAME).exists())
                    preferences.edit().putLong("geoLastModified", lastServerModified).commit();
                isBusy = false;
            } catch (final Exception e) {
                // Any network, file or unzip failure ends here without saving the stamp;
                // onPostExecute still runs.
                isBusy = false;
                Log.e(TAG, "Couldn't load database", e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the bar at 0; progress is null if loadDatabase was called without
            // updateDatabase.
            if (progress != null) {
                progress.setProgress(0);
            }
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {
            // The parameter shadows the field of the same name, hence GeoDBHelper.this.progress;
            // progress[0] is the percentage published in doInBackground.
            super.onProgressUpdate(progress);
            if (GeoDBHelper.this.progress != null) {
                GeoDBHelper.this.progress.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Fires with code 0 after success, interrupt and caught failure alike, so the message
            // alone does not tell them apart.
            if (finishedHandler != null) {
                finishedHandler.sendEmptyMessage(0);
            }
        }
    }
}
