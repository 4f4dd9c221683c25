/*
 * Opens the gallery picker on construction. When the picked image's bytes arrive, it passes them
 * to the transfer handler at three quarters of the view size and ends the screen batch. It then
 * sends the FrameView a CAMERA_KIND event with no payload and marks its source as the camera.
 */
package Platform.dialog.camera;

import Platform.Browser.C_Canvas;
import Platform.transfer.FileTransferHandler;

import app.event.EventType;
import app.main.GameController;
import app.message.Node2;
import app.ui.layout.FrameView;

import android.ident.AccountCallback;
import android.ident.ActivityResultListener;
import android.ident.IntentByteReader;

import start.MainActivity;

// обработчик получения фото с камеры
public final class CameraCaptureHandler implements AccountCallback
{

    private static CameraCaptureHandler instance = null;

    private FrameView callback;

    public CameraCaptureHandler(FrameView callback)
    {
        this.callback = callback;
        MainActivity.activeInstance.pickFromGallery(this);
    }

    @Override
    public final void onComplete(ActivityResultListener result)
    {
        byte data[] = ((IntentByteReader) result).getBytes();
        // Null bytes skip every step below, so the FrameView gets neither the event nor the new
        // source.
        if (data != null)
        {
            FileTransferHandler.startTransfer(data, C_Canvas.getViewWidth() * 3 / 4, C_Canvas.getViewHeight() * 3 / 4);
            GameController.instance.screenInfo.endBatch();
            callback.handleEvent(new Node2(EventType.CAMERA_KIND, EventType.DIALOG_ID, null));
            callback.setSource("!!Camera");
        }

    }

    @Override
    public final String toString()
    {
        return "CLASS{107}";
    }
}
