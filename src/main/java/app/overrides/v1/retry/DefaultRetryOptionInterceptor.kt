/*
 * Concrete retry interceptor that uses the base class behaviour and registry unchanged.
 */
package app.overrides.v1.retry

class DefaultRetryOptionInterceptor : RetryInterceptorBase()
