/*
 * Marker type with no methods; EpgFragment implements it and passes itself to bind.
 */
package d.a.a.a.b.epg;

public interface EpgHost {
}
