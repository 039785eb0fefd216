/*
 * Named KeyValueSerializer subtype for header values; it adds no behavior of its own.
 */
package app.captions

class HeaderParams : KeyValueSerializer()
