/*
 * Starts a photo capture on construction and, when the activity result arrives, forwards its bytes
 * to the transfer handler and marks the FrameView source as the camera; a null byte array leaves
 * everything untouched.
 */
package Platform.dialog;

import Platform.Browser.C_Canvas;
import Platform.transfer.FileTransferHandler;

import app.main.GameController;
import app.ui.layout.FrameView;

import android.ident.AccountCallback;
import android.ident.ActivityResultListener;
import android.ident.UriByteReader;

import start.MainActivity;

public final class CameraListener implements AccountCallback
{

    FrameView listener;

    public CameraListener(FrameView listener)
    {
        this.listener = listener;
        MainActivity.activeInstance.capturePhoto(this);
    }

    @Override
    public final void onComplete(ActivityResultListener act)
    {
        byte data[] = ((UriByteReader) act).getBytes();
        if (data != null)
        {
            // Target size is three quarters of the view, e.g. 1080x1920 gives 810x1440.
            FileTransferHandler.startTransfer(data, C_Canvas.getViewWidth() * 3 / 4, C_Canvas.getViewHeight() * 3 / 4);
            GameController.instance.screenInfo.endBatch();
            listener.setSource("!!Camera");
        }

    }

}
