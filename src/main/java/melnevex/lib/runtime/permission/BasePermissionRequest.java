package melnevex.lib.runtime.permission;

/**
 * A request for a set of runtime permissions: it tells whether they are held and starts the
 * screen that asks for them, tagging the result with the caller's request code.
 */
public abstract class BasePermissionRequest {

    public abstract boolean hasPermissions();

    public abstract void startWithCallback(int requestCode);
}
