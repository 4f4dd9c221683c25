package Platform.dialog.camera;

import Platform.Browser.C_Canvas;
import Platform.transfer.FileTransferHandler;

import app.core.EventType;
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

    private CameraCaptureHandler.Holder unusedHolder;

    private static CameraCaptureHandler instance = null;

    CameraDevice cameraDevice = null;

    private FrameView callback;

    public CameraCaptureHandler(FrameView callback)
    {
        this.callback = callback;
        MainActivity.activeInstance.removeHelperCallback(this);
    }

    @Override
    public final void onResult(ActivityResultListener result)
    {
        byte data[] = ((IntentByteReader) result).getBytes();
        if (data != null)
        {
            FileTransferHandler.startTransfer(data, C_Canvas.getViewWidth() * 3 / 4, C_Canvas.getViewHeight() * 3 / 4);
            GameController.instance.screenInfo.refresh();
            callback.handleMessage(new Node2(EventType.CAMERA_KIND, EventType.DIALOG_ID, null));
            callback.setSource("!!Camera");
        }

    }

    @Override
    public final String toString()
    {
        return "CLASS{107}";
    }
}
