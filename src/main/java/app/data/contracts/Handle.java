/*
 * Empty marker interface; BaseHandle holds one as its source.
 */
package app.data.contracts;

public interface Handle {
}
