/*
 * Plain holder that RuntimePermissionActivity fills and publishes: the requested permission names,
 * whether all were granted, and the integer the requester passed through PermissionRequest.
 */
package melnevex.lib.runtime.permission;

public class PermissionResult {

  private String[] permissions;
  private boolean granted;
  private int pageCallback;

  public int getPageCallback() {
    return pageCallback;
  }

  public String[] getPermissions() {
    return permissions;
  }

  public boolean isGranted() {
    return granted;
  }

  public void setGranted(boolean granted) {
    this.granted = granted;
  }

  public void setPageCallback(int pageCallback) {
    this.pageCallback = pageCallback;
  }

  public void setPermissions(String[] permissions) {
    this.permissions = permissions;
  }
}
