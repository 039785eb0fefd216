package com.symerex.client.auth.data;

import kotlin.jvm.functions.Function0;

/**
 * Developer overrides of the token lifetimes (in seconds) used by the auth layer. The app sets a
 * provider for each at start (AppConfigOverrides.init); a provider that returns null, or none at
 * all, leaves the lifetime from the server in place.
 */
public final class Overrides {

    public static final Overrides INSTANCE = new Overrides();

    private Function0<Integer> retrofitIdmAccessTokenTtlOverride;
    private Function0<Integer> retrofitIdmRefreshTokenTtlOverride;
    private Function0<Integer> retrofitMobiAccessTokenTtlOverride;
    private Function0<Integer> retrofitMobiRefreshTokenTtlOverride;

    private Overrides() {
    }

    public void setRetrofitIdmAccessTokenTtlOverride(Function0<Integer> override) {
        retrofitIdmAccessTokenTtlOverride = override;
    }

    public void setRetrofitIdmRefreshTokenTtlOverride(Function0<Integer> override) {
        retrofitIdmRefreshTokenTtlOverride = override;
    }

    public void setRetrofitMobiAccessTokenTtlOverride(Function0<Integer> override) {
        retrofitMobiAccessTokenTtlOverride = override;
    }

    public void setRetrofitMobiRefreshTokenTtlOverride(Function0<Integer> override) {
        retrofitMobiRefreshTokenTtlOverride = override;
    }

    public Integer getIdmAccessTokenTtl() {
        return valueOf(retrofitIdmAccessTokenTtlOverride);
    }

    public Integer getIdmRefreshTokenTtl() {
        return valueOf(retrofitIdmRefreshTokenTtlOverride);
    }

    public Integer getMobiAccessTokenTtl() {
        return valueOf(retrofitMobiAccessTokenTtlOverride);
    }

    public Integer getMobiRefreshTokenTtl() {
        return valueOf(retrofitMobiRefreshTokenTtlOverride);
    }

    private static Integer valueOf(Function0<Integer> override) {
        return override == null ? null : override.invoke();
    }
}
