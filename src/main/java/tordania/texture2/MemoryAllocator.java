/*
 * Reports the size of memory held outside the Java heap to the Dalvik runtime, so that the
 * runtime's heap accounting includes it. The constructor looks up the runtime object and its
 * tracking methods by reflection once. After that, allocate and free pass a byte count to those
 * methods and return whether the runtime accepted it. If the lookup fails, every call only logs
 * and returns false.
 */
package tordania.texture2;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reports external memory allocations and frees to the Dalvik runtime through reflection, when the runtime offers it.
 */
public final class MemoryAllocator {
	/** Current virtual machine runtime. */
	private Object runtime = null;
	/** Track allocation event (argument type long). */
	private Method trackAllocMethod = null;
	/** Track free event (argument type long). */
	private Method trackFreeMethod = null;
	/** Queries how much external memory was allocated. */
	private Method getAllocatedMethod = null;

	public MemoryAllocator() {
		// Any lookup failure clears all four fields below, so runtime is either non-null with
		// every method found, or null; allocate and free rely on this by checking only runtime.
		boolean ok = true;
		// Use reflection to obtain the allocation tracking methods.
		try {
			Class<?> cl = Class.forName("dalvik.system.VMRuntime");
			// getRuntime is static, hence the null receiver.
			runtime = cl.getMethod("getRuntime").invoke(null);
			trackAllocMethod = cl.getMethod("trackExternalAllocation", new Class[]{ long.class });
			trackFreeMethod = cl.getMethod("trackExternalFree", new Class[]{ long.class });
			getAllocatedMethod = cl.getMethod("getExternalBytesAllocated", new Class[]{ });
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			ok = false;
		} catch (SecurityException ex) {
			ex.printStackTrace();
			ok = false;
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
			ok = false;
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			ok = false;
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
			ok = false;
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
			ok = false;
		}
		if (!ok) {
			Log.i("MemoryAllocator", "VMRuntime hack does not work!");
			runtime = null;
			trackAllocMethod = null;
			trackFreeMethod = null;
			getAllocatedMethod = null;
		}
	}
	
	public final boolean allocate(long size) {
		boolean ok = false;
		if (runtime == null) {
			Log.i("MemoryAllocator", "Can not allocate memory with null runtime.");
		} else {
			try {
				Object retval = trackAllocMethod.invoke(runtime, new Object[]{ size });
				// A Boolean result is passed through; any other result, including null from a void
				// method, counts as success.
				if (retval instanceof Boolean) {
					ok = (Boolean)retval;
				} else
					ok = true;
			} catch (IllegalArgumentException ex) {
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
		// Stays false when a reflection call throws, since those exceptions are swallowed.
		return ok;
	}

	public final boolean free(long size) {
		boolean ok = false;
		if (runtime == null) {
			Log.i("MemoryAllocator", "Can not free memory with null runtime.");
		} else {
			try {
				// Handled like allocate: a Boolean result is passed through, anything else is
				// true, and a swallowed exception leaves false.
				Object o = trackFreeMethod.invoke(runtime, new Object[]{ size });
				if (o instanceof Boolean) {
					ok = (Boolean)o;
				} else {
					ok = true;
				}
			} catch (IllegalArgumentException ex) {
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
		return ok;
	}
}
