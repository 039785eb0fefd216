/*
 * Creates KeyNavigator instances; implementations choose the concrete type.
 */
package app.factory

import app.input.keys.KeyNavigator

interface FactoryProvider {

    fun create(): KeyNavigator
}
