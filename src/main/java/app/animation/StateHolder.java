/*
 * Declares an empty interface with no methods or constants.
 */
package app.animation;

public interface StateHolder {

}
