package app.featureflags

import kotlin.reflect.KProperty

class FeatureFlagPropertyDelegate constructor(
    val jsonKey: String,
    val defaultValue: Boolean,
    val onEnabled: (() -> Boolean)? = null,
    val onDisabled: (() -> Boolean)? = null
) {

    // Computed once, on first access
    val calculatedValue by lazy { defaultValue }

    /**
     * Every read of the delegated property returns defaultValue, cached lazily on first access.
     */
    operator fun getValue(thisRef: Any, prop: KProperty<*>) = calculatedValue
}
