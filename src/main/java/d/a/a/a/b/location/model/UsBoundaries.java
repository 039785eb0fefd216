package d.a.a.a.b.location.model;

import android.content.Context;

import app.base.ArrayResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is meant to load and store polygons used as arguments for
 * point-in-polygon test. These polygons define boundaries that cover
 * the continental US and the following US areas:
 * <ul>
 * <li>Alaska</li>
 * <li>Hawaii</li>
 * <li>US Virgin Islands</li>
 * <li>Puerto Rico</li>
 * <li>Guam and the Northern Mariana Islands</li>
 * <li>American Samoa</li>
 * </ul>
 */
public class UsBoundaries {
    public Context context;
    /**
     * Each entry is {xs, ys}; vertex k of a polygon is (p[0][k], p[1][k]).
     */
    public List<double[][]> polygons;

    /**
     * Constructor. Loads all the polygons from the array resources
     * of the given context.
     */
    public UsBoundaries(Context context) {
        this.context = context;
        polygons = null;
        polygons = new ArrayList<double[][]>();
        // The list order is fixed: continental, Alaska, Hawaii, Virgin Islands, Puerto Rico, Guam
        // and Mariana, Samoa.
        polygons.add(loadPolygon(ArrayResourceIds.USA_CONTINENTAL_X, ArrayResourceIds.USA_CONTINENTAL_Y));
        polygons.add(loadPolygon(ArrayResourceIds.USA_ALASKA_X, ArrayResourceIds.USA_ALASKA_Y));
        polygons.add(loadPolygon(ArrayResourceIds.USA_HAWAII_X, ArrayResourceIds.USA_HAWAII_Y));
        polygons.add(loadPolygon(ArrayResourceIds.USA_VIRGIN_ISLANDS_X, ArrayResourceIds.USA_VIRGIN_ISLANDS_Y));
        polygons.add(loadPolygon(ArrayResourceIds.USA_PUERTO_RICO_X, ArrayResourceIds.USA_PUERTO_RICO_Y));
        polygons.add(loadPolygon(ArrayResourceIds.USA_GUAM_MARIANA_X, ArrayResourceIds.USA_GUAM_MARIANA_Y));
        polygons.add(loadPolygon(ArrayResourceIds.USA_AMERICA_SAMOA_X, ArrayResourceIds.USA_AMERICA_SAMOA_Y));
    }

    /**
     * Loading the coordinate of the boundary. The array is
     * represented by the resource identifier number.
     *
     * The array holds one coordinate of each point of the boundary,
     * the other coordinate is stored in a separate array.
     *
     * @return Loaded array of double coordinates
     */
    public final double[] loadCoordinates(int coordId) {
        String[] coords =  context.getResources().getStringArray(coordId);
        // A null resource array gives an empty coordinate array. An entry that is not a number
        // makes parseDouble throw NumberFormatException.
        double[] ret = new double[coords != null ? coords.length : 0];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] =  Double.parseDouble(coords[i]);
        }
        return ret;
    }
    /**
     * Now we need to load polygons. Each of them should be
     * represented by two arrays, being represented by
     * just two coordinates. The first one is the array is
     * X coordinates, the second one is for Y, so that
     * a two dimensional array is constructed that represents
     * polygon.
     *
     * This method is meant to load them easily having
     * resource identifiers of X and Y
     *
     */
    public double[][] loadPolygon(int xId, int yId) {
        // Row 0 holds X and row 1 holds Y, so both resources must list the same number of entries
        // for the vertices to pair up.
        double[][] polygon = new double[][] {
            loadCoordinates(xId), loadCoordinates(yId)
        };
        return polygon;
    }

}
