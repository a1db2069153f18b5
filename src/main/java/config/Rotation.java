package config;

/**
 * Defines screen rotations, each mapped to its number of quarter turns.
 */
public enum Rotation {
    DEGREES_0(0),
    DEGREES_90(1),
    DEGREES_180(2),
    DEGREES_270(3);

    /**
     * Stores quarter turns, not degrees: DEGREES_270 holds 3.
     */
    int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Gets the rotation for the given number of quarter turns, or DEGREES_0 if none matches.
     */
    public static Rotation fromDegrees(int degrees) {
        // fromDegrees(90) matches nothing and returns DEGREES_0; DEGREES_90 needs 1.
        for (Rotation rotation : Rotation.values()) {
            if (rotation.degrees == degrees) {
                return rotation;
            }
        }
        return DEGREES_0;
    }
}
