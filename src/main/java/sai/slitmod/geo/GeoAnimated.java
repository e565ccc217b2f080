package sai.slitmod.geo;

/**
 * A thing that keeps its own animation clock and names the clip whose
 * {@code visible:} timeline drives sub-model visibility.
 */
public interface GeoAnimated {
    /** Per-entity animation clock. */
    AnimTracker animTracker();

    /**
     * Geo clip whose {@code visible:} timeline drives visibility
     * ({@code #variant} suffix allowed); empty = everything shown.
     */
    String geoGroups();
}
