package app.featureflags

import com.symerex.client.connect.core.featureflags.FeatureFlagPropertyCalculatedValue
import kotlin.reflect.KProperty

class FeatureFlagPropertyDelegate constructor(
    val jsonKey: String,
    val defaultValue: Boolean,
    val onEnabled: (() -> Boolean)? = null,
    val onDisabled: (() -> Boolean?)? = null
) {

    // Computed once, on first access
    val calculatedValue by lazy(FeatureFlagPropertyCalculatedValue(this))

    /**
     * Every read of the delegated property returns the json config value (or defaultValue), cached lazily on first access.
     */
    operator fun getValue(thisRef: Any, prop: KProperty<*>) = calculatedValue
}
