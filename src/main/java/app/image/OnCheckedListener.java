/*
 * Callback taking the group and child position of a checked item.
 */
package app.image;

public interface OnCheckedListener {
    void onChecked(int groupPosition, int childPosition);
}
