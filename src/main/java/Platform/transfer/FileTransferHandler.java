package Platform.transfer;

import Platform.graphics.ScaledBitmap;

import app.event.EventType;
import app.message.ByteBlob;
import app.message.Node2;
import app.resource.ResourceManager;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A picture taken or picked on the device: shown as the image "!!Camera" and uploaded to the game server. */
public final class FileTransferHandler {
	public static final String IMAGE_NAME = "!!Camera";

	/** Fits the picture into maxWidth x maxHeight, keeps it as "!!Camera" and sends it (as JPEG) to the server. */
	public static void startTransfer(byte[] data, int maxWidth, int maxHeight) {
		ScaledBitmap image = new ScaledBitmap(data, maxWidth, maxHeight);
		ResourceManager.INSTANCE.put(IMAGE_NAME, image);
		// The bytes as given are the fallback, sent unchanged when decoding or JPEG compression
		// fails.
		byte[] upload = data;
		Bitmap bitmap = image.decode();
		// A null bitmap means the data could not be decoded; the picture is still kept as
		// "!!Camera" above.
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 85 of 100. When compression succeeds, the upload is the decoded bitmap's
			// JPEG and not the bytes that came in.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) upload = out.toByteArray();
		}
		Node2.sharedRef.handleEvent(new Node2(EventType.CAMERA_KIND, EventType.DATA, new ByteBlob(upload)));
	}
}
