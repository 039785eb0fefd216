/*
 * Stand-in for com.vimeo.stag.generated.Stag, the class that the Stag annotation processor
 * (com.vimeo.stag) generates at build time. The build runs no annotation processors, so this
 * hand-written one takes its place; the processor's runtime library is served but not needed here.
 * Only what this app calls, written from its call sites.
 */
package com.vimeo.stag.generated;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class Stag {
    private Stag() {
    }

    /**
     * Generated adapters read and write the same JSON as Gson's reflective ones, only faster.
     * With none generated, this factory declines every type, so Gson uses its own adapters.
     */
    public static final class Factory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return null;
        }
    }
}
