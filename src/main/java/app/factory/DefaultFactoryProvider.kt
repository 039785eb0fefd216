/*
 * Default provider; each create call returns a new KeyCodeMapper.
 */
package app.factory

import app.input.keys.KeyCodeMapper
import app.input.keys.KeyNavigator

class DefaultFactoryProvider : FactoryProvider {

    override fun create(): KeyNavigator = KeyCodeMapper()
}
