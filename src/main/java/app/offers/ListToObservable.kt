/*
 * Flattens an emitted list into a stream of its elements, in list order.
 */
package app.offers

import rx.Observable
import rx.functions.Func1

object ListToObservable : Func1<Any, Observable<Any>> {
    override fun call(obj: Any): Observable<Any> {
        return Observable.from(obj as List<Any>)
    }
}
