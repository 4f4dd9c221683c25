package android.ident;

/**
 * Told when a launcher request is done, with the listener that read its result.
 */
public interface AccountCallback {

    /**
     * The listener passed in has already taken in the launcher's result.
     */
    void onComplete(ActivityResultListener result);
}
