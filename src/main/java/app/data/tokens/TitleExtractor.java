/*
 * Translator that returns a content item's title field as is. Its constructor is private, so
 * INSTANCE is the only instance.
 */
package app.data.tokens;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

/**
 * Resolves the title of a content item.
 */
public final class TitleExtractor implements TokenTranslationMaps.ContentTranslator {
    public static final TitleExtractor INSTANCE = new TitleExtractor();

    @Override
    public final String call(ContentData src) {
        return src.title;
    }

    private TitleExtractor() {}
}
