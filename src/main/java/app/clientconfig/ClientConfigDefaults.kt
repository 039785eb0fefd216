package app.clientconfig

/**
 * Brings the values read from the base config asset to the value types [AppSettingDefinitions]
 * declares, so each key can be read with the accessor for its declared type.
 */
object ClientConfigDefaults {

    /**
     * JSON numbers parse as Integer or Double depending on how they are written, so a number
     * whose key is declared Integer or Double is converted to that type. Other values are left
     * as they are.
     */
    @JvmStatic
    fun ensureDefaults(config: MutableMap<String, Any>) {
        for (definition in AppSettingDefinitions.definitions) {
            val value = config[definition.key] as? Number ?: continue
            when (definition.valueType) {
                Integer::class.java -> config[definition.key] = value.toInt()
                java.lang.Double::class.java -> config[definition.key] = value.toDouble()
            }
        }
    }
}
