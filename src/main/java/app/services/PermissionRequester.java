/*
 * Asks for a permission and hands the outcome to a PermissionResultListener.
 */
package app.services;

public interface PermissionRequester {

    void requestPermission(PermissionResultListener listener);
}
