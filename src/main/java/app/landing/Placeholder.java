/*
 * An empty class with no fields or methods, so it carries no behaviour.
 */
package app.landing;

public class Placeholder
{

}
