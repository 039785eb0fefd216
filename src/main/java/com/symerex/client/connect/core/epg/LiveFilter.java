/*
 * Holds display name, category and genre list strings, each starting empty.
 */
package com.symerex.client.connect.core.epg;

public class LiveFilter {
    public String display_name = "";
    public String category = "";
    public String genre_list = "";
}
