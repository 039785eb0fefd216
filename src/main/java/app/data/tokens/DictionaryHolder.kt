/*
 * Reads the client dictionary from the app component once, at construction.
 */
package app.data.tokens

import com.symerex.client.connect.core.AppManager
import app.di.AppComponent
import app.content.dictionary.Dictionary

class DictionaryHolder {

    val dictionary: Dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
}
