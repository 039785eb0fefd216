/*
 * Global, reassignable ContentPlayerFactory slot that starts as DefaultContentPlayerFactory.
 */
package app.di

object PlayerFactoryHolder {
    @JvmField
    var factory: ContentPlayerFactory = DefaultContentPlayerFactory()
}
