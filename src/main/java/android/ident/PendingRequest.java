/*
 * Holds the launcher, callback and result listener filed under one request code until its result
 * is dispatched.
 */
package android.ident;

final class PendingRequest {

    final ActivityLauncher monitor;
    public AccountCallback request;
    public ActivityResultListener listener;

    public PendingRequest(ActivityLauncher m, AccountCallback r, ActivityResultListener l) {
        this.monitor = m;
        this.request = r;
        this.listener = l;
    }
}
