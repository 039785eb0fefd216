/*
 * Declares an empty listener type with no methods.
 */
package app.content;

public interface ContentListener {
}
