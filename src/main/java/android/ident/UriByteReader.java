package android.ident;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.CrashReport;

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
     * Reads from the fixed file URI regardless of result code, sized by available(); a short
     * stream throws EOFException.
     */
    @Override
    public final void onActivityResult(int requestCode, Intent data) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            int numReadBytes = 0;
            bytes = new byte[inputStream.available()];
            do {
                int i = inputStream.read(bytes, numReadBytes, bytes.length - numReadBytes);
                if (i == -1) {
                    throw new EOFException();
                }
                numReadBytes += i;
            } while (bytes.length != numReadBytes);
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
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }
    }

    /**
     * Null until a result has been read.
     */
    public final byte[] getBytes() {
        return bytes;
    }

}
