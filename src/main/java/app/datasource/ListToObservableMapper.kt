/*
 * Emits each element of a list as its own item, in list order.
 */
package app.datasource

import rx.Observable
import rx.functions.Func1

object ListToObservableMapper : Func1<List<Any>, Observable<Any>> {

    override fun call(items: List<Any>): Observable<Any> {
        return Observable.from(items)
    }

}
