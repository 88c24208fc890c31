/*
 * Collects static helpers for log tags, null-tolerant parsing of server strings (Base64, decimals,
 * flags, timestamps), network state and a zip extractor. The safe methods swallow bad input and
 * return null or false, while decodeBase64String and encodeWithBase64 let exceptions through.
 * UnZip is the only stateful piece: it runs over one file, reporting progress and polling an
 * interruption flag through the two supplied functions.
 */
package ru.pelraro.money.wallet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.google.common.base.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.pelraro.money.wallet.service.IProgress;

/**
 * Common static helpers.
 */
public final class Utils {

    private static final String TAG = logTag(Utils.class);

    private Utils() {
    }

    public static String logTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace counts as content, so " " is not empty.
        return value == null || value.length() == 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which reads as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Base64 (no line breaks) of the UTF-8 bytes of the text. */
    public static String encodeWithBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** UTF-8 text of a Base64 value; throws on bad input. */
    public static String decodeBase64String(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Like decodeBase64String, but null for null or bad input. */
    public static String safeDecodeBase64String(String value) {
        try {
            // Only IllegalArgumentException, which Base64.decode throws on bad input, is caught.
            // Null is handled before decoding.
            return value == null ? null : decodeBase64String(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The number, or null when the value is missing or not a number. */
    public static BigDecimal safeParseBigDecimal(String value) {
        try {
            // A null value makes trim() throw, and the catch turns that into null. Surrounding
            // spaces are dropped, so " 12.50 " parses as 12.50.
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static BigDecimal safeParseBigDecimal(String value, BigDecimal defaultValue) {
        BigDecimal result = safeParseBigDecimal(value);
        // For example, "abc" gives defaultValue and "7" gives 7.
        return result != null ? result : defaultValue;
    }

    /** True for "1" and "true" (any case). */
    public static boolean safeParseBoolean(String value) {
        // Null, "0", "yes" and " 1" are all false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** Seconds since the epoch to a Date; null when the value is not a number. */
    public static Date safeParseUnixTimestamp(String value) {
        try {
            // Parsing as a double keeps fractional seconds: "12.5" gives 12500 ms. The cast
            // truncates anything below a millisecond, and null throws into the catch.
            return new Date((long) (Double.parseDouble(value.trim()) * 1000));
        } catch (Exception e) {
            return null;
        }
    }

    public static SimpleDateFormat getDateFormat() {
        // Builds a new formatter on each call, with the same pattern as
        // Constants.historyDateFormatter.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    }

    /** Message of an exception reported without a crash. */
    public static String generateNonCrashMessage(String message) {
        return "Non-crash report: " + message;
    }

    /** The first non-loopback IPv4 address of the device, or null. */
    public static String getLocalIpAddress() {
        try {
            // A null enumeration from getNetworkInterfaces makes Collections.list throw, and the
            // catch logs it before returning null. Interface order decides which address comes
            // first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot get the local address", e);
        }
        return null;
    }

    /**
     * Extracts a zip file into a directory, reporting 0..100 by bytes written. Stops when
     * isInterrupted answers true, then deletes the partly written file and clears the flag.
     */
    public static class UnZip implements Runnable {
        private final File zip;
        private final String dir;
        private final IProgress progress;
        private final Function<Void, Boolean> isInterrupted;
        private final Function<Boolean, Void> setInterrupted;

        public UnZip(File zip, String dir, IProgress progress, Function<Void, Boolean> isInterrupted,
                     Function<Boolean, Void> setInterrupted) {
            this.zip = zip;
            this.dir = dir;
            this.progress = progress;
            this.isInterrupted = isInterrupted;
            this.setInterrupted = setInterrupted;
        }

        @Override
        public void run() {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zip);
                long total = 0;
                for (ZipEntry entry : Collections.list(zipFile.entries())) {
                    // getSize() is -1 when unknown, and clamping stops that from shrinking the
                    // total. If every size is unknown, the total is 0 and no progress beyond 0 is
                    // reported.
                    total += Math.max(entry.getSize(), 0);
                }
                long written = 0;
                int percent = 0;
                if (progress != null) {
                    progress.setProgress(0);
                }
                byte[] buffer = new byte[8192];
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // A zip need not list a file's directory as its own entry, so the parent is
                    // created here too.
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            // The check runs once per buffer of up to 8192 bytes. Files finished
                            // earlier stay on disk; only the current one is deleted.
                            if (Boolean.TRUE.equals(isInterrupted.apply(null))) {
                                out.close();
                                target.delete();
                                setInterrupted.apply(false);
                                // The finally below then closes out again and closes in, and the
                                // outer finally closes the zip.
                                return;
                            }
                            out.write(buffer, 0, count);
                            written += count;
                            // Reports only when the whole percent rises. For example, with a total
                            // of 2000, reaching 530 bytes gives 530*100/2000 = 26, which is sent
                            // once even if the next read still gives 26.
                            if (progress != null && total > 0 && written * 100 / total > percent) {
                                percent = (int) (written * 100 / total);
                                progress.setProgress(percent);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing zip or an unwritable target, ends the run here
                // with a log entry and no rethrow. Files already written stay on disk.
                Log.e(TAG, "Cannot unzip " + zip, e);
            } finally {
                if (zipFile != null) {
                    try {
                        // A failure to close is ignored and not logged.
                        zipFile.close();
                    } catch (Exception ignored) {
                        // Do nothing.
                    }
                }
            }
        }
    }
}
