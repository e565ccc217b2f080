package sai.slitmod.geo;

/**
 * A thing that renders as a geo model. All but {@link #geoModel} are
 * optional with defaults.
 */
public interface GeoThing {
    /** Geo model path. */
    String geoModel();

    /** Current clip, {@code "#variant"} suffixed; empty = geometry only. */
    default String geoAnim() {
        return "";
    }

    /** Clip time in seconds. */
    default float geoAnimTime(float partialTicks) {
        // Zero pairs with the empty default clip; a thing that overrides geoAnim should supply its
        // own time as well.
        return 0F;
    }

    /**
     * Geo clip whose {@code visible:} timeline drives this model's
     * sub-visibility ({@code #variant} suffix allowed); empty =
     * everything shown.
     */
    default String geoGroups() {
        return "";
    }

    /** Make the render state carry a per-frame aim direction. */
    default boolean geoAims() {
        return false;
    }

    /** Uniform model scale. */
    default float geoSize() {
        // 1 keeps the model at its authored size.
        return 1F;
    }

    /** Vertical render offset. */
    default float geoLift() {
        return 0F;
    }
}
