/*
 * Turns brace-delimited templates into text for a content item. render and formatsFor both bind a
 * TokenResolver to the item and the shared contentTranslators map. They pass template strings
 * through replaceTokens, which swaps each {token} for its value and drops unresolved tokens with
 * neighbouring text. formatsFor first picks a named format list from client configuration by the
 * item's type ordinals, renders each entry and pads the result to at least ten entries. When no
 * list is configured it returns the shared defaultFormats of ten empty strings.
 */
package app.data.tokens;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.base.AppServices;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class TemplateRenderer {
    /**
     * Minimum length of every list formatsFor returns, and the size of defaultFormats.
     */
    private static final int MIN_FMT_COUNT = 10;

    public static final Pattern tokenPattern = Pattern.compile("\\{(.+?)\\}");

    public static final List<String> defaultFormats;

    static {
        ArrayList<String> list = new ArrayList<String>(MIN_FMT_COUNT);
        // Ten empty strings, wrapped unmodifiable because every caller without a configured list
        // receives this same instance.
        padList(list, MIN_FMT_COUNT);
        defaultFormats = Collections.unmodifiableList(list);
    }

    public static String render(ContentData data, String template) {
        TokenResolver tr = new TokenResolver(TokenTranslationMaps.contentTranslators, data);
        StringBuilder sb = new StringBuilder();
        // A null or empty template renders as an empty string without consulting the resolver.
        if (StringUtils.isNotEmpty(template)) {
            sb.append(replaceTokens(template, tr));
        }
        return sb.toString();
    }

    public static List<String> formatsFor(ContentData data) {
        TokenResolver tr = new TokenResolver(TokenTranslationMaps.contentTranslators, data);
        String fmtName;
        // Format key chosen by the ordinal of the data type, then of the content type
        switch (data.dataType.ordinal()) {
            // Case labels are enum ordinals, so reordering either enum changes which key is
            // chosen.
            case 0:
                fmtName = "network";
                break;
            case 1:
                // Ordinal 1 splits on whether the item has a vending offer flagged as an external
                // app.
                fmtName = data.getVendingOffer() != null && data.getVendingOffer().isExternalApp() ?
                          "external_offer" : "package";
                break;
            case 2:
                fmtName = "channel";
                break;
            case 5:
            case 7:
                fmtName = "series";
                break;
            case 10:
                fmtName = "external";
                break;
            case 11:
                fmtName = "service";
                break;
            default:
                switch (data.contentType.ordinal()) {
                    case 0:
                        fmtName = "episode";
                        break;
                    case 1:
                        fmtName = "movie";
                        break;
                    case 3:
                        fmtName = "clip";
                        break;
                    case 4:
                        fmtName = "music";
                        break;
                    default:
                        fmtName = "vod";
                }
                break;
        }
        // The key selects an array inside the config's module_metadata_formats object; a missing
        // array falls back to the defaults.
        JSONArray formats = StringUtils.isNotEmpty(fmtName) ?  AppServices.getClientConfig()
                .getJSONObject("module_metadata_formats").optJSONArray(fmtName) : null;
        List<String> result;
        if (formats != null) {
            // Capacity already covers the padding, so padList adds without reallocating.
            ArrayList<String> arr = new ArrayList<String>(Math.max(formats.length(), MIN_FMT_COUNT));
            result = arr;
            for (int i = 0; i < formats.length(); i++) {
                String fmt = formats.optString(i);
                if (fmt != null) {
                    // Each entry is itself a template rendered against the same item.
                    arr.add(replaceTokens(fmt, tr));
                }
            }
            padList(result, MIN_FMT_COUNT);
        } else {
            // This list is shared and unmodifiable, so adding to the result throws
            // UnsupportedOperationException.
            result = defaultFormats;
        }
        return result;
    }

    /**
     * Appends empty strings until the list holds at least {@code minSize} entries.
     */
    public static void padList(List<String> list, int minSize) {
        if (list.size() < minSize) {
            // pad is computed once before adding, so the growing size does not shorten the loop; a
            // 3-entry list with minSize 10 gets 7 empty strings.
            for (int i = 0, pad = minSize - list.size(); i < pad; i++) {
                list.add("");
            }
        }
    }

    /**
     * Replaces every {token} in the template with its translation; tokens without
     * a value are cut out together with the text around them.
     */
    public static String replaceTokens(String template, TokenTranslationMaps.StringTranslator tr) {
        String replaced = null;
        if (template != null && template.length() != 0) {
            StringBuffer sb = new StringBuffer();
            Matcher m = tokenPattern.matcher(template);
            replaced = template;
            String token;
            while (m.find()) {
                token = m.group(1);
                if (token != null) {
                    String value = tr.call(token);
                    if (value == null || value.length() <= 0) {
                        // An unresolved token after earlier output drops the text since the last
                        // replacement together with the token. The reset matcher appends from the
                        // new string's start. Example: "{a} - {b} - {c}" with a=X, b empty and c=Z
                        // gives "X - Z".
                        if (sb.length() > 0) {
                            replaced = replaced.substring(m.end());
                            m.reset(replaced);
                        } else if (m.find()) {
                            replaced = replaced.substring(m.start());
                            m.reset(replaced);
                        } else if (m.find(0)) {
                            replaced = replaced.substring(m.end());
                            m.reset(replaced);
                        }
                    } else {
                        // quoteReplacement keeps $ and backslashes in values literal instead of
                        // reading them as group references.
                        m.appendReplacement(sb, Matcher.quoteReplacement(value));
                    }
                }
            }
            m.appendTail(sb);
            // Trimming removes spaces left at either end by dropped tokens.
            replaced = sb.toString().trim();
        }
        return (replaced != null) ? replaced : "";
    }
}
