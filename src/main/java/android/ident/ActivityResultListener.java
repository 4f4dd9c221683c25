package android.ident;

import android.content.Intent;

/**
 * Reads the result of an activity started through the launcher.
 */
public interface ActivityResultListener {

    /**
     * The Intent may be null when the started activity returned no data.
     */
    void onActivityResult(int resultCode, Intent data);
}
