/*
 * Builds the client Dictionary from the module's appContext plus a placeholder table, after
 * throwing NullPointerException when no module was supplied.
 */
package app.di;

import com.symerex.client.connect.core.dependency.ClientDictionaryProvider;

import java.util.HashMap;

import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;

import dagger.internal.Factory;

import kotlin.jvm.functions.Function0;

public final class ClientDictionaryFactory implements Factory {
    public final AppServices module;

    public ClientDictionaryFactory(AppServices module) {
        this.module = module;
    }

    @Override
    public Object get() {
        AppServices instance = module;
        if (instance == null) {
            throw null;
        }
        // Each token maps to a Function0 supplier rather than a fixed string, so the map holds
        // ClientDictionaryProvider.INSTANCE itself and not a computed carrier name; when it is
        // invoked is left to Dictionary.
        HashMap<String, Function0<String>> placeholders = new HashMap<>();
        placeholders.put("{CARRIER_DISPLAY_NAME}", ClientDictionaryProvider.INSTANCE);
        Dictionary result = new Dictionary(instance.appContext, placeholders);
        StringUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
