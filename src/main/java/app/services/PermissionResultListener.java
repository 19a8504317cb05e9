/*
 * Receives a permission request's outcome: its request code, the requested permissions and their
 * grant results.
 */
package app.services;

public interface PermissionResultListener {

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
