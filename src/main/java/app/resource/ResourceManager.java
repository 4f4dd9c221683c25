package app.resource;

import app.expression.Expression;
import app.expression.NamedExpression;
import app.message.Dispatchable;
import app.message.Estimable;
import app.ui.layout.PageDocument;
import Platform.Resources;
import Platform.graphics.ScaledBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The image and page cache. "!" names are packaged assets (asset path = the name without "!", opened as
 * Platform.Resources "/"+path); other names are looked up in the package under the name itself, and those not
 * there wait, pending, until put (downloaded, camera). A name that fails to load is not tried again until put. Least recently used non-packaged entries go past the budget.
 */
public final class ResourceManager {
	public static final ResourceManager INSTANCE = new ResourceManager();
	public static final ResourceManager images = INSTANCE;

	/**
	 * Access order: get moves an entry to the end, so iteration runs least recently used first,
	 * which the eviction in put relies on.
	 */
	private final LinkedHashMap<String, Dispatchable> cache = new LinkedHashMap<String, Dispatchable>(64, 0.75f, true);
	/**
	 * Names that failed to load; getResource returns null for them without retrying until put
	 * clears them.
	 */
	private final HashSet<String> missing = new HashSet<String>();
	/**
	 * Holds only non-packaged failures, since packaged assets never arrive later.
	 */
	private final HashSet<String> pending = new HashSet<String>();
	private int loadCount;

	public synchronized ScaledBitmap loadImage(String name, boolean load) {
		Dispatchable d = getResource(name, load);
		return d instanceof ScaledBitmap ? (ScaledBitmap) d : null;
	}

	/** An image or a markup page, from the cache or loaded now. */
	public synchronized Dispatchable getResource(String name, boolean load) {
		if (name == null) {
			return null;
		}
		Dispatchable d = cache.get(name);
		// A missing name returns the null d without touching the file again.
		if (d != null || missing.contains(name)) {
			return d;
		}
		// "!logo.png" loads asset "logo.png", and a plain name is opened under itself.
		boolean packaged = name.startsWith("!");
		String path = packaged ? name.substring(1) : name;
		try {
			if (isImage(path)) {
				ScaledBitmap image = new ScaledBitmap();
				image.loadResource(path);
				d = image;
			} else {
				PageDocument page = new PageDocument();
				page.loadResource(path);
				d = page;
			}
		} catch (IOException e) {
			// Marked before returning, so later calls skip the load.
			missing.add(name);
			if (!packaged) {
				pending.add(name);
			}
			return null;
		}
		loadCount++;
		// Goes through put so that new loads are held to the budget too.
		put(name, d);
		return d;
	}

	public synchronized void put(String name, Dispatchable resource) {
		// Clears any earlier failure so the name can be served again.
		pending.remove(name);
		missing.remove(name);
		cache.put(name, resource);
		long budget = getBudget();
		java.util.Iterator<Map.Entry<String, Dispatchable>> it = cache.entrySet().iterator();
		// Walks oldest first, keeping packaged entries and the one just put, so the total may stay
		// above budget.
		while (totalBytes() > budget && it.hasNext()) {
			Map.Entry<String, Dispatchable> e = it.next();
			if (!e.getKey().startsWith("!") && !e.getKey().equals(name)) {
				it.remove();
			}
		}
	}

	/** An image when the file starts like a PNG, JPEG or GIF; anything else is a markup page. */
	private static boolean isImage(String path) throws IOException {
		InputStream in = Resources.openStream("/" + path);
		try {
			int b = in.read();
			// Only the first byte is checked: 0x89 for PNG, 0xFF for JPEG, 'G' for GIF. An empty
			// file reads -1 and counts as a page.
			return b == 0x89 || b == 0xFF || b == 'G';
		} finally {
			in.close();
		}
	}

	/** Whether the expression's image is loaded; asks for it to be loaded when it is not. */
	public static boolean isStorable(Expression e) {
		// Anything other than a NamedExpression counts as stored at once.
		return !(e instanceof NamedExpression) || INSTANCE.loadImage(((NamedExpression) e).name, true) != null;
	}

	public static boolean isReady(String name) {
		return INSTANCE.getResource(name, true) != null;
	}

	/** Bytes held by every cached resource. */
	public static long totalBytes() {
		long total = 0;
		// Locks the shared instance so the values cannot change mid-sum; the lock is reentrant, so
		// put may call this.
		synchronized (INSTANCE) {
			for (Dispatchable d : INSTANCE.cache.values()) {
				// A resource without a size estimate counts as 16 bytes.
				total += d instanceof Estimable ? ((Estimable) d).estimateSize() : 16;
			}
		}
		return total;
	}

	/** Bytes of the entries that may be evicted (not packaged). */
	public synchronized long getCachedBytes() {
		long total = 0;
		for (Map.Entry<String, Dispatchable> e : cache.entrySet()) {
			if (!e.getKey().startsWith("!")) {
				total += e.getValue() instanceof Estimable ? ((Estimable) e.getValue()).estimateSize() : 16;
			}
		}
		return total;
	}

	public long getBudget() {
		// One eighth of the heap limit, so a 256 MB maximum allows 32 MB.
		return Runtime.getRuntime().maxMemory() / 8;
	}

	public synchronized int pendingCount() {
		return pending.size();
	}

	public synchronized int cacheCount() {
		return cache.size();
	}

	public int getLoadCount() {
		// Counts successful loads only, not puts or cache hits.
		return loadCount;
	}
}
