package app.data.tokens;

import rx.functions.Func1;

import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import java.util.Map;

/**
 * Resolves a token by applying its translator from the map to the bound data.
 */
public final class TokenResolver extends TokenTranslationMaps.StringTranslator {
    public final Map tokenMap;

    public final Object data;

    public TokenResolver(Map tokenMap, Object obj) {
        super();
        this.tokenMap = tokenMap;
        data = obj;
    }

    @Override
    public String call(String token) {
        // A token missing from the map yields null, which replaceTokens treats like an empty
        // value.
        Func1 tf = (Func1) tokenMap.get(token);
        return (tf != null) ? (String) tf.call(data) : null;
    }
}
