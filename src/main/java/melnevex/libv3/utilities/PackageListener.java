package melnevex.libv3.utilities;

/**
 * Listens to the package list of the "my packages" screen; the screen keeps it for its host.
 */
public interface PackageListener {
}
