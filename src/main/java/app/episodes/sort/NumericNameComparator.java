/*
 * Orders season summaries by their names read as integers, highest first; for example "10" sorts
 * before "3".
 */
package app.episodes.sort;

import d.a.a.a.b.tiles.SeasonSummary;

import java.util.Comparator;

public class NumericNameComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        SeasonSummary season1 = (SeasonSummary) obj1;
        SeasonSummary season2 = (SeasonSummary) obj2;

        int result = 0;
        try {
            // A name that is null or not a number makes the pair compare equal.
            result = Integer.valueOf(season2.name) - Integer.valueOf(season1.name);
        }catch (NumberFormatException e){
            // keep 0 when either name is not a number
        }

        return result;
    }
}
