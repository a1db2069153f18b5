package context;

/**
 * Adds no members; only inherits the static helpers of ResourceHelper.
 */
public class AppContextSupport extends ResourceHelper {

    protected AppContextSupport() {
        // This class is not publicly instantiable.
    }

}
