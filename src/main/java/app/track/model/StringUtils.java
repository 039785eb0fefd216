package app.track.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.squareup.moshi.Types;
import com.symerex.client.mediaengine.policy.NetworkType;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.db.PurchaseTableColumn;

import app.content.AppUtils;
import app.vending.db.PurchaseRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

import rx.Subscription;

/**
 * Null-safe helpers for texts, collections and throwables, plus the comma-separated form in which
 * lists are sent to the services and stored in the database columns. Lists are joined with "," and
 * split on ","; parts of a content description are joined with a single space.
 */
public final class StringUtils {

    /**
     * Separator of the comma-separated form of a list.
     */
    public static final String LIST_SEPARATOR = ",";

    private StringUtils() {
    }

    // ---- texts ----

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return !isEmpty(items);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Same as {@link #isNotEmpty(CharSequence)}.
     */
    public static boolean c(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(Collection<?> items) {
        return isEmpty(items);
    }

    public static boolean isNotNullOrEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isTextEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isTextNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for null, "" and texts made of whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /**
     * True when the text has at least one character that is not whitespace.
     */
    public static boolean hasText(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean hasValue(CharSequence text) {
        return !isBlank(text);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * True for a non-empty text of decimal digits, optionally signed, e.g. "30" or "-5".
     */
    public static boolean isNumeric(CharSequence text) {
        if (isEmpty(text)) {
            return false;
        }
        int start = (text.charAt(0) == '-' || text.charAt(0) == '+') ? 1 : 0;
        if (start == text.length()) {
            return false;
        }
        for (int i = start; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a well-formed web URL, e.g. "https://example.com/path".
     */
    public static boolean isValidUrl(String url) {
        return hasText(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The number a text holds, or the default for a missing or non-numeric text.
     */
    public static long valueOrDefault(String text, long defaultValue) {
        return parseLongOrDefault(text, defaultValue);
    }

    // ---- collections ----

    public static boolean hasItems(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean hasItems(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Same as {@link #hasItems(Collection)}.
     */
    public static boolean a(Collection<?> items) {
        return hasItems(items);
    }

    public static boolean hasElements(Collection<?> items) {
        return hasItems(items);
    }

    public static boolean hasContent(Collection<?> items) {
        return hasItems(items);
    }

    public static boolean isEmptyCollection(Collection<?> items) {
        return isEmpty(items);
    }

    public static boolean isNotEmptyCollection(Collection<?> items) {
        return !isEmpty(items);
    }

    /**
     * The size of a collection, or the given default for anything else, e.g. as the initial
     * capacity of a list that is filled from it.
     */
    public static int capacityFor(Iterable<?> items, int defaultSize) {
        return items instanceof Collection ? ((Collection<?>) items).size() : defaultSize;
    }

    /**
     * Puts every pair into the map; a later pair overwrites an earlier one with the same key.
     */
    public static <K, V> void putAll(Map<K, V> map, Pair<? extends K, ? extends V>[] pairs) {
        for (Pair<? extends K, ? extends V> pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
    }

    /**
     * A modifiable list of the given items, in their order.
     */
    public static List<String> toList(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The entries of a comma-separated text, e.g. "a, b" gives ["a", "b"].
     */
    public static List<String> toList(String csv) {
        return split(csv);
    }

    /**
     * The items in their comma-separated form, e.g. ["a", "b"] gives "a,b".
     */
    public static String toList(Collection<String> items) {
        return join(items);
    }

    // ---- joining and splitting ----

    /**
     * The items joined with commas, e.g. ["a", "b", "c"] gives "a,b,c". Null items are written
     * as "null"; null or no items give an empty string.
     */
    public static String join(Collection<?> items) {
        return join(items, LIST_SEPARATOR);
    }

    public static String join(Collection<?> items, CharSequence separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    /**
     * The non-empty parts joined with single spaces, e.g. for a content description or an
     * announcement; null and empty parts are left out.
     */
    public static String join(CharSequence... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (CharSequence part : parts) {
                if (isEmpty(part)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String concat(CharSequence... parts) {
        return join(parts);
    }

    /**
     * The non-empty parts, in their text form, joined with single spaces.
     */
    public static String buildContentDescription(Object... parts) {
        List<CharSequence> texts = new ArrayList<>();
        for (Object part : parts) {
            if (part != null) {
                texts.add(String.valueOf(part));
            }
        }
        return join(texts.toArray(new CharSequence[0]));
    }

    public static String joinList(Collection<?> items) {
        return join(items);
    }

    public static String joinIds(Collection<?> ids) {
        return join(ids);
    }

    public static String joinCsv(Collection<?> items) {
        return join(items);
    }

    public static String joinValues(Collection<?> items) {
        return join(items);
    }

    public static String joinWithCommas(Collection<?> items) {
        return join(items);
    }

    public static String listToCSV(Collection<?> items) {
        return join(items);
    }

    public static String toIdString(Collection<?> ids) {
        return join(ids);
    }

    public static String formatCategory(Collection<?> categories) {
        return join(categories);
    }

    public static String listToString(Collection<?> items) {
        return join(items);
    }

    public static String listToString(Collection<?> items, String separator) {
        return join(items, separator);
    }

    /**
     * The items joined with commas in sorted order, so the same set always gives the same text.
     */
    public static String joinSorted(Collection<String> items) {
        if (items == null) {
            return "";
        }
        List<String> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        return join(sorted);
    }

    /**
     * The entries of a comma-separated text, trimmed and without empty ones, e.g. "a, b,,c" gives
     * ["a", "b", "c"]. A null text gives an empty list.
     */
    public static List<String> split(String csv) {
        List<String> result = new ArrayList<>();
        if (csv == null) {
            return result;
        }
        for (String entry : csv.split(LIST_SEPARATOR)) {
            String trimmed = entry.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result;
    }

    public static List<String> splitToList(String csv) {
        return split(csv);
    }

    public static List<String> splitValues(String csv) {
        return split(csv);
    }

    public static List<String> csvToList(String csv) {
        return split(csv);
    }

    public static List<String> stringToList(String csv) {
        return split(csv);
    }

    /**
     * The path segments trimmed, without empty ones; null gives an empty list.
     */
    public static List<String> cleanSegments(List<String> segments) {
        List<String> result = new ArrayList<>();
        if (segments != null) {
            for (String segment : segments) {
                if (segment != null && !segment.trim().isEmpty()) {
                    result.add(segment.trim());
                }
            }
        }
        return result;
    }

    public static List<String> normalizeSegments(List<String> segments) {
        return cleanSegments(segments);
    }

    /**
     * The value followed by "::" and the device name is looked for in the list, so "play" matches
     * "play::" plus this device's name.
     */
    public static boolean matchesListEntry(String value, List<String> list) {
        return AppUtils.matchesListEntry(value, list);
    }

    // ---- comparing ----

    /**
     * Nulls first, otherwise the natural order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareValues(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    @SuppressWarnings("rawtypes")
    public static int compare(Comparable a, Comparable b) {
        return compareValues(a, b);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    // ---- throwables ----

    /**
     * The full stack trace, as printed, including the causes.
     */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String getStackTrace(Throwable t) {
        return getStackTraceString(t);
    }

    public static String stackTraceOf(Throwable t) {
        return getStackTraceString(t);
    }

    public static String throwableToString(Throwable t) {
        return getStackTraceString(t);
    }

    /**
     * One line, the class name and the message, e.g. "IOException: timeout".
     */
    public static String errorDescription(Throwable t) {
        if (t == null) {
            return "";
        }
        String message = t.getMessage();
        return t.getClass().getSimpleName() + (message != null ? ": " + message : "");
    }

    public static String describeThrowable(Throwable t) {
        return errorDescription(t);
    }

    /**
     * Rethrows the throwable: unchecked ones as they are, checked ones wrapped in a
     * RuntimeException.
     */
    public static RuntimeException propagate(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }

    /**
     * Waits until the latch is released. When the waiting thread is interrupted, the subscription
     * is unsubscribed and the interruption is rethrown as a RuntimeException.
     */
    public static void awaitForComplete(CountDownLatch latch, Subscription subscription) {
        if (latch.getCount() == 0) {
            return;
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            subscription.unsubscribe();
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while waiting for subscription to complete.", e);
        }
    }

    // ---- formatting ----

    /**
     * A message with its "{}" placeholders replaced by the params, in order.
     */
    public static final class FormattedMessage {
        public final String message;
        public final Throwable throwable;

        FormattedMessage(String message, Throwable throwable) {
            this.message = message;
            this.throwable = throwable;
        }
    }

    /**
     * Replaces each "{}" of the pattern with the next param, e.g. ("a {} b {}", [1, 2]) gives
     * "a 1 b 2". A trailing throwable without a placeholder is kept as the throwable.
     */
    public static FormattedMessage arrayFormat(String pattern, Object[] params) {
        FormattingTuple tuple = MessageFormatter.arrayFormat(pattern, params);
        return new FormattedMessage(tuple.getMessage(), tuple.getThrowable());
    }

    /**
     * The type List&lt;X&gt; (or any raw type with arguments), e.g. for a JSON adapter.
     */
    public static ParameterizedType parameterizedType(Type rawType, Type[] typeArguments) {
        return Types.newParameterizedType(rawType, typeArguments);
    }

    /**
     * A value that is created on first use, by one thread only.
     */
    public static <T> Lazy<T> lazyOf(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    /**
     * The bytes as lowercase hex, two digits each, e.g. {0x0f, (byte) 0xa0} gives "0fa0"; the
     * form a url signature takes.
     */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    // ---- device ----

    /**
     * The ANDROID_ID of the device, or null when the system has none.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The id that identifies this device to the services: the ANDROID_ID, or an empty string
     * when the system has none.
     */
    public static String getDeviceId(Context context) {
        return nullToEmpty(getAndroidId(context));
    }

    /**
     * The installed version name, or an empty string when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The type of the active network: Wi-Fi, Ethernet, WiMAX, or for mobile data LTE, CDMA or GSM
     * by the radio technology. No active network, or any other kind, gives DEFAULT.
     */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetworkType.DEFAULT;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETH;
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkType.WIMAX;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.LTE;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NetworkType.CDMA;
                    default:
                        return NetworkType.GSM;
                }
            default:
                return NetworkType.DEFAULT;
        }
    }

    // ---- purchase tables ----

    /**
     * "CREATE TABLE IF NOT EXISTS name (column type, ...)" with one column per constant of the
     * column enum: its toString() is the column name and getKey() its SQL type and constraint.
     */
    public static <E extends Enum<E> & PurchaseRecord> String createTableSql(String tableName, Class<E> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        E[] constants = columns.getEnumConstants();
        for (int i = 0; i < constants.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(constants[i].toString()).append(' ').append(constants[i].getKey());
        }
        return sql.append(')').toString();
    }

    /**
     * The purchase as one row of a purchase table; the sku ids are stored comma-separated.
     */
    public static ContentValues toContentValues(PurchasedData purchase) {
        ContentValues values = new ContentValues();
        values.put(PurchaseTableColumn.ID.toString(), purchase.id);
        values.put(PurchaseTableColumn.TYPE.toString(), purchase.type);
        values.put(PurchaseTableColumn.OFFER_ID.toString(), purchase.offer_id);
        values.put(PurchaseTableColumn.OFFER_TYPE.toString(), purchase.offer_type);
        values.put(PurchaseTableColumn.CREATED_TIME.toString(), purchase.created_time);
        values.put(PurchaseTableColumn.REMAINING_DURATION.toString(), purchase.remaining_duration);
        values.put(PurchaseTableColumn.STATUS.toString(), purchase.status);
        values.put(PurchaseTableColumn.HAS_TRIAL.toString(), purchase.has_trial ? 1 : 0);
        values.put(PurchaseTableColumn.SHORT_DESCRIPTION.toString(), purchase.short_description);
        values.put(PurchaseTableColumn.TRIAL_REMAINING_DURATION.toString(), purchase.trial_remaining_duration);
        values.put(PurchaseTableColumn.TRIAL_START_TIME.toString(), purchase.trial_start_time);
        values.put(PurchaseTableColumn.TRIAL_END_TIME.toString(), purchase.trial_end_time);
        values.put(PurchaseTableColumn.SKU_IDS.toString(), purchase.sku_ids != null ? join(purchase.sku_ids) : null);
        return values;
    }

    /**
     * The purchase in the cursor's current row, the reverse of {@link #toContentValues}.
     */
    public static PurchasedData rsToPurchasedData(Cursor cursor) {
        PurchasedData purchase = new PurchasedData();
        purchase.id = cursor.getString(cursor.getColumnIndexOrThrow(PurchaseTableColumn.ID.toString()));
        purchase.type = cursor.getString(cursor.getColumnIndexOrThrow(PurchaseTableColumn.TYPE.toString()));
        purchase.offer_id = cursor.getString(cursor.getColumnIndexOrThrow(PurchaseTableColumn.OFFER_ID.toString()));
        purchase.offer_type = cursor.getString(cursor.getColumnIndexOrThrow(PurchaseTableColumn.OFFER_TYPE.toString()));
        purchase.created_time = cursor.getLong(cursor.getColumnIndexOrThrow(PurchaseTableColumn.CREATED_TIME.toString()));
        purchase.remaining_duration = cursor.getLong(cursor.getColumnIndexOrThrow(PurchaseTableColumn.REMAINING_DURATION.toString()));
        purchase.status = cursor.getString(cursor.getColumnIndexOrThrow(PurchaseTableColumn.STATUS.toString()));
        purchase.has_trial = cursor.getInt(cursor.getColumnIndexOrThrow(PurchaseTableColumn.HAS_TRIAL.toString())) != 0;
        purchase.short_description = cursor.getString(cursor.getColumnIndexOrThrow(PurchaseTableColumn.SHORT_DESCRIPTION.toString()));
        purchase.trial_remaining_duration = cursor.getLong(cursor.getColumnIndexOrThrow(PurchaseTableColumn.TRIAL_REMAINING_DURATION.toString()));
        purchase.trial_start_time = cursor.getLong(cursor.getColumnIndexOrThrow(PurchaseTableColumn.TRIAL_START_TIME.toString()));
        purchase.trial_end_time = cursor.getLong(cursor.getColumnIndexOrThrow(PurchaseTableColumn.TRIAL_END_TIME.toString()));
        int skuIndex = cursor.getColumnIndexOrThrow(PurchaseTableColumn.SKU_IDS.toString());
        purchase.sku_ids = cursor.isNull(skuIndex) ? null : split(cursor.getString(skuIndex));
        return purchase;
    }

    // ---- checks ----

    /**
     * Returns the reference, or throws a NullPointerException with the message when it is null.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
