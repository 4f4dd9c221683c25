/*
 * Result listener for a camera capture. It is built with the file URI given to the camera and,
 * once the result arrives, reads that file fully into a byte array for getBytes.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.CrashReport;

import fileutil.FileUtils;

import java.io.EOFException;
import java.io.InputStream;

public final class UriByteReader implements ActivityResultListener {

    private Activity activity;

    private Uri uri;

    private byte[] bytes = null;

    public UriByteReader(Uri uri, Activity activity) {
        this.uri = uri;
        this.activity = activity;
    }

    /**
     * Reads from the fixed file URI regardless of result code.
     */
    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            bytes = FileUtils.readAll(inputStream);
        } catch (Throwable throwable) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                throw throwable;
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.logger.logException(e);
            }
            return;
        }
        try {
            // Close errors are logged but leave bytes set.
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }
    }

    public final byte[] getBytes() {
        return bytes;
    }

}
