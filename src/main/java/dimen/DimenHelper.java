package dimen;

/**
 * Adds no members; the Dimens static conversions are reached through it.
 */
public class DimenHelper extends Dimens {

    protected DimenHelper() {
        // This class is not publicly instantiable.
    }

}
