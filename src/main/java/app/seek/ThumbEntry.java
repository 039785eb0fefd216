/*
 * Pairs a thumbnail's time with the file name used to build its URL.
 */
package app.seek;

public class ThumbEntry {
    public String fileName;
    public int time;

    public ThumbEntry(int time, String file) {
        this.time = time;
        this.fileName = file;
    }
}
