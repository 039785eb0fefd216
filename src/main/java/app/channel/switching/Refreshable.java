/*
 * Declares a single no-argument refresh() callback for implementers to supply.
 */
package app.channel.switching;

public interface Refreshable {
    void refresh();
}
