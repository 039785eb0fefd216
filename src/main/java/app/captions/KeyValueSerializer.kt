/*
 * Flattens params into a comma-separated list of key|value pairs in insertion order and drops
 * entries whose value is empty.
 */
package app.captions

open class KeyValueSerializer {

    val params = LinkedHashMap<String,String>()

    fun serialize() : String {
        val sb = StringBuilder()
        for(key in params.keys) {
            val value = params.get(key)
            // For example, {a=1, b="", c=2} gives "a|1,c|2". Keys and values are written as they
            // are, so a ',' or '|' inside them is not escaped.
            if(value != null && !value.isEmpty()) {
                if(sb.isNotEmpty()) {
                    sb.append(',')
                }
                sb.append(key)
                sb.append('|')
                sb.append(value.toString())
            }
        }
        return sb.toString()
    }
}
