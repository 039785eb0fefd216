/*
 * Persists authentication info as Gson JSON in the private "authtoken" shared preferences, along
 * with a save timestamp and a billing id, and keeps the last saved or parsed value in memory.
 * saveAuthInfo writes the JSON and the timestamp in one blocking commit. authInfo serves the cache
 * first and otherwise parses the stored JSON. accessToken and isAuthenticated both read through
 * authInfo. clear drops the cache and removes all three keys. Every overridden member is
 * synchronized on the instance.
 */
package app.auth.store

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import app.auth.TokenStore
import app.auth.log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.data.AuthenticationInfo

class DefaultAuthTokenStore(private val context: Context) : TokenStore {
    /**
     * Holds the last value saved successfully or parsed from preferences; it is null at start,
     * after clear, and after a failed parse.
     */
    @Volatile
    private var cachedAuthInfo: AuthenticationInfo? = null

    @Synchronized
    override fun saveAuthInfo(authInfo: AuthenticationInfo, timestamp: Long): Boolean {
        AuthController.logger.log.i(TAG, "store auth token START")
        return try {
            val gson = GsonBuilder().create()
            val store = gson.toJson(authInfo)
            AuthController.logger.log.d(
                TAG,
                "writing new access token"
            )
            AuthController.logger.log.i(TAG, "timestamp: $timestamp")
            // Timestamp and JSON go in one editor, so a single blocking commit writes both, and
            // its Boolean result is what the method returns.
            val didSucceed = preferences.edit()
                .putLong(TS, timestamp)
                .putString(AUTHINFO, store)
                .commit()
            // When the commit fails, the cache keeps its earlier value.
            if (didSucceed) {
                cachedAuthInfo = authInfo
            }
            AuthController.logger.log.i(
                TAG, "Token writing " + (if (didSucceed) "did" else "did NOT") + " succeed"
            )
            didSucceed
        } finally {
            AuthController.logger.log.i(TAG, "store auth token END")
        }
    }

    override val accessToken: String?
        @Synchronized get() {
            // An empty token string maps to null, the same as a missing token, missing auth info
            // or missing stored JSON.
            val token = authInfo?.token?.accessToken
            return if (token == null || token.isEmpty()) null else token
        }

    override val refreshToken: String
        /**
         * Reads the key that updateBillingId writes; when that key is absent, the default given
         * here is returned instead of null.
         */
        @Synchronized get() = preferences.getString(BILLINGID, "")!!

    override val authInfo: AuthenticationInfo?
        @Synchronized get() {
            var authInfo = cachedAuthInfo
            // A cache hit returns deepCopy of the cached value rather than the cached instance
            // itself.
            if (authInfo != null) {
                return authInfo.deepCopy()
            }
            val json = preferences.getString(AUTHINFO, null)
            if (json != null) {
                AuthController.logger.log.v(
                    TAG, "READ auth info from shared prefs"
                )
                try {
                    val gson = GsonBuilder().create()
                    authInfo = gson
                        .fromJson<AuthenticationInfo>(json, AuthenticationInfo::class.java)
                    AuthController.logger.log.v(
                        TAG, "READ auth info idm credential"
                    )
                    // Later reads then hit the cache and skip parsing.
                    cachedAuthInfo = authInfo
                    AuthController.logger.log.v(
                        TAG,
                        "READ set cachedAuthInfo instance " + Integer.toHexString(authInfo.hashCode())
                    )
                    return authInfo
                } catch (je: JsonSyntaxException) {
                    AuthController.logger.log.e(
                        TAG, "READ JsonSyntaxException reading auth info: $je"
                    )
                }
            }
            AuthController.logger.log.v(TAG, "NO auth info found, returning null")
            return null
        }

    /**
     * Returns 0 when auth info was never saved, or after clear.
     */
    @get:Synchronized
    override val timestampSecs: Long
        get() = preferences.getLong(TS, 0L)

    @Synchronized
    override fun isAuthenticated(): Boolean {
        // Checks only for null, so an empty access token counts as authenticated here even though
        // accessToken reports it as null.
        return authInfo?.token?.accessToken != null
    }


    /**
     * Uses commit instead of apply, so the removal has finished when this returns; the timestamp
     * and billing id are removed too, so billingId returns null afterwards.
     */
    @SuppressLint("ApplySharedPref")
    @Synchronized
    override fun clear() {
        AuthController.logger.log.i(TAG, "clear auth token START")
        cachedAuthInfo = null
        preferences.edit().remove(AUTHINFO).remove(TS).remove(BILLINGID).commit()
        AuthController.logger.log.i(TAG, "clear auth token END")
    }

    /**
     * The preferences are looked up on every access rather than held in a field.
     */
    private val preferences: SharedPreferences
        private get() =
            context.getSharedPreferences(
                "authtoken",
                Context.MODE_PRIVATE
            )

    @Synchronized
    override fun updateBillingId(billingId: String): Boolean {
        AuthController.logger.log.i(TAG, "store billing id")
        return try {
            AuthController.logger.log.d(
                TAG, "writing billingId: $billingId"
            )
            val didSucceed =
                preferences.edit().putString(BILLINGID, billingId).commit()
            AuthController.logger.log.i(
                TAG, "BillingId writing " + (if (didSucceed) "did" else "did NOT") + " succeed"
            )
            didSucceed
        } finally {
            AuthController.logger.log.i(TAG, "store Billing Id END")
        }
    }

    @get:Synchronized
    override val billingId: String?
        get() = preferences.getString(BILLINGID, null)

    companion object {

        private const val AUTHINFO = "auth_info"
        private const val TS = "auth_token_response_timestamp"
        private const val BILLINGID = "auth_billing_id"
        private const val TAG = "DefaultAuthTokenStore"
    }
}
