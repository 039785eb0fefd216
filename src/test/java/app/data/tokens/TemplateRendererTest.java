/*
 * Checks two helpers. TemplateRenderer.replaceTokens fills {name} tokens from a translator and
 * drops empty ones along with their separator. padList grows a list with empty strings up to a
 * minimum size.
 */
package app.data.tokens;

import static org.junit.Assert.assertEquals;

import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateRendererTest {

    /**
     * Builds a translator from name, value pairs; any name not listed maps to null.
     */
    private static TokenTranslationMaps.StringTranslator values(final String... pairs) {
        final Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new TokenTranslationMaps.StringTranslator() {
            @Override
            public String call(String token) {
                return map.get(token);
            }
        };
    }

    @Test
    public void replaceTokensCutsEmptyTokensWithTheirSeparator() {
        TokenTranslationMaps.StringTranslator tr = values("a", "A", "b", "", "c", "C", "d", "$1\\");

        // b is empty, so "{b} | " is cut along with its separator, and "{a} | {b} | {c}" becomes
        // "A | C".
        assertEquals("A | C", TemplateRenderer.replaceTokens("{a} | {b} | {c}", tr));
        assertEquals("C", TemplateRenderer.replaceTokens("{b} | {c}", tr));
        // The unknown token x, which translates to null, is cut the same way as an empty one,
        // together with the separator before it.
        assertEquals("A", TemplateRenderer.replaceTokens("{a} | {x}", tr));
        assertEquals("text", TemplateRenderer.replaceTokens("{x} text", tr));
        // The value of d holds $1 and a backslash, and both must come out literally rather than be
        // read as a group reference or an escape.
        assertEquals("$1\\ / A", TemplateRenderer.replaceTokens("{d} / {a}", tr));
        // Null and empty templates both render as "".
        assertEquals("", TemplateRenderer.replaceTokens(null, tr));
        assertEquals("", TemplateRenderer.replaceTokens("", tr));
    }

    @Test
    public void padListFillsUpToTheMinimumAndNeverTrims() {
        List<String> shortList = new ArrayList<>(Arrays.asList("x"));
        TemplateRenderer.padList(shortList, 3);
        assertEquals(Arrays.asList("x", "", ""), shortList);

        List<String> longList = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // padList never trims: a list already longer than the minimum keeps all three items.
        TemplateRenderer.padList(longList, 2);
        assertEquals(Arrays.asList("a", "b", "c"), longList);

        assertEquals(10, TemplateRenderer.defaultFormats.size());
    }
}
