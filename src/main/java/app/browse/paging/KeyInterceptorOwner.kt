/*
 * Implemented by objects that accept a key event interceptor, or null.
 */
package app.browse.paging

interface KeyInterceptorOwner {

    fun setKeyEventInterceptor(interceptor: KeyEventInterceptor?)
}
