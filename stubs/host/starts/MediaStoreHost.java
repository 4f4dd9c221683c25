package starts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media store under Robolectric (the launcher's start and CameraUploadTest register it), as far
 * as a capture intent needs it: Android scans the intent's output file into it (for an app that targets a version before
 * R) and passes the camera app the store's URI; the file's path is kept here for the camera app's write.
 */
public class MediaStoreHost extends ContentProvider {
	public static String scanned;

	@Override public Bundle call(String method, String arg, Bundle extras) {
		scanned = arg;
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
		return out;
	}
	@Override public boolean onCreate() { return true; }
	@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
	@Override public String getType(Uri u) { return null; }
	/**
	 * insert returns null here, where the real media store returns the new row's URI.
	 */
	@Override public Uri insert(Uri u, ContentValues v) { return null; }
	@Override public int delete(Uri u, String s, String[] a) { return 0; }
	@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
