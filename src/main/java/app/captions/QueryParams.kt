/*
 * Named KeyValueSerializer subtype for query values; it adds no behavior of its own.
 */
package app.captions

class QueryParams : KeyValueSerializer()
