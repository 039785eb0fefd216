/*
 * Single mutable provider slot that starts with DefaultFactoryProvider and can be replaced.
 */
package app.factory

internal object FactoryHolder {

    var provider: FactoryProvider = DefaultFactoryProvider()

}
