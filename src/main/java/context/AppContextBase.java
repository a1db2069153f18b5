package context;

/**
 * Adds no members; only inherits AppContext's static helpers.
 */
public class AppContextBase extends AppContext {

    protected AppContextBase() {
        // This class is not publicly instantiable.
    }

}
