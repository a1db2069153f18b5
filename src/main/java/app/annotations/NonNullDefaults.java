package app.annotations;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker type whose method parameters are non-null by default.
 */
@ParametersAreNonnullByDefault
interface NonNullDefaults {
}
