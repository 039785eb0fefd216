/*
 * Marker interface with no members; AlertManager implements it.
 */
package app.alert

interface AlertHost
