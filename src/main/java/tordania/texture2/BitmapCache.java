package tordania.texture2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.CrashReport;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates and recycles bitmaps and reports their memory to the runtime through a {@link MemoryAllocator}.
 *
 */
public final class BitmapCache {
	
	/** Bytes of recycled bitmaps that were never reported to the allocator. */
	private static long unaccountedBytes = 0;
	
	/** Bytes of live bitmaps reported to the allocator. */
	private static long trackedBytes = 0;
	
	/** Reports external memory events to the runtime. */
	private static MemoryAllocator allocator = new MemoryAllocator();
	
	/** All currently allocated bitmaps. */
	private static Set liveBitmaps = new HashSet();
	
	/** Bitmaps reported to the allocator. */
	private static Set managedBitmaps = new HashSet();
	
	public static Bitmap createBitmap(int w, int h, Bitmap.Config config) {
		return allocateBitmap(w, h, config);
	}
	
	public static Bitmap decodeBitmap(InputStream in, BitmapFactory.Options opts) {
		return decodeStreamBitmap(in, opts);
	}
	
	/**
	 * Reports 500 KB of external memory as freed to the runtime.
	 */
	public static void trim() {
		// Fixed size, unrelated to any bitmap; the tracked totals are not changed.
		allocator.free(500*1024);
	}
	
	public static void recycleBitmap(Bitmap bm) {
		// Size is rows times row bytes, read before recycle() because the bitmap cannot be queried
		// after it is recycled.
		long rawSize = bm.getRowBytes() * bm.getHeight();
		bm.recycle();
		// Only bitmaps reported at creation are reported back to the allocator; others just add to
		// the unaccounted total.
		if (managedBitmaps.contains(bm)) {
			allocator.allocate(rawSize);
			managedBitmaps.remove(bm);
			trackedBytes -= rawSize;
		} else {
			unaccountedBytes += rawSize;
		}
		liveBitmaps.remove(bm);
	}
	
	/**
	 * Creates a bitmap and reports twice its size as freed to the runtime.
	 * @param w width
	 * @param h height
	 * @param conf type
	 * @return the bitmap, or null if creation failed
	 */
	private static Bitmap allocateBitmap(int w, int h, Bitmap.Config conf) {
		Bitmap bm = null;
		try {
			// createBitmap failures such as OutOfMemoryError are Errors, so the catch below takes
			// Error rather than Exception; the method then returns null.
			bm = Bitmap.createBitmap(w, h, conf);
			// Reported as twice the raw size: a 100x100 ARGB_8888 bitmap has 400 row bytes, so
			// 40000 bytes are tracked and 80000 reported freed.
			long rawSize = bm.getRowBytes() * bm.getHeight();
			trackedBytes += rawSize;
			allocator.free(rawSize+rawSize);
			managedBitmaps.add(bm);
			if (bm != null)
				liveBitmaps.add(bm);
		} catch (Error ex) {
			Log.e("BitmapManager", "crashed trying to create bitmap "+w+"x"+h);
			Log.e("BitmapManager", ex.getLocalizedMessage());
			CrashReport.logger.logMessage(ex.getLocalizedMessage());
			ex.printStackTrace();
		}
		return bm;
	}
	
	private static Bitmap decodeStreamBitmap(InputStream in, BitmapFactory.Options opts) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(in, null, opts);
			// A stream that cannot be decoded yields null here, and the null dereference lands in
			// the catch below, so the method returns null.
			long rawSize = bm.getRowBytes() * bm.getHeight();
			trackedBytes += rawSize;
			allocator.free(rawSize+rawSize);
			managedBitmaps.add(bm);
			if (bm != null)
				liveBitmaps.add(bm);
		} catch(Exception ex) {
			CrashReport.logger.logException(ex);
			ex.printStackTrace();
		}
		return bm;
	}
}
