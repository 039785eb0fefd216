/*
 * Four login states; listeners are notified only of LoggedIn and LoggedOut.
 */
package com.symerex.client.connect.core.login

enum class LoginStatus { LoggingOut, LoggedOut, LoggingIn, LoggedIn }
