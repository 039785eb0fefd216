/*
 * Plain data holder for one stream's state; strings start null and the flags start false.
 */
package media.rules;

public class StreamState {
    public String category = null;
    public String type = null;
    public String name = null;
    public Boolean active = false;
    public Boolean enabled = false;
    public String value = null;
    public String label = null;
}
