/*
 * Result listener that, when a result intent arrives, opens the URI it carries through the content
 * resolver and keeps the whole stream as a byte array for getBytes.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import fileutil.FileUtils;

import java.io.EOFException;
import java.io.InputStream;

public final class IntentByteReader implements ActivityResultListener {
    private Activity activity;

    private byte[] bytes;

    public IntentByteReader(Activity activity) {
        this.bytes = null;

        this.activity = activity;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        // The result code is not checked, so any non-null intent is read; on failure bytes stays
        // null.
        if (data != null) {
            Uri uri = data.getData();
            InputStream inputStream = null;
            try {
                inputStream = activity.getContentResolver().openInputStream(uri);
                this.bytes = FileUtils.readAll(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed separately, so a close error is only printed.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public final byte[] getBytes() {
        return this.bytes;
	}

}
