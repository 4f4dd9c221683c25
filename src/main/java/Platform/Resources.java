package Platform;

import Platform.Browser.C_Canvas;

import java.io.IOException;
import java.io.InputStream;

/** Opens a file packaged with the app (src/main/assets) by its path, "/" + name. */
public final class Resources {
	public static InputStream openStream(String path) throws IOException {
		// Asset paths are relative, so one leading slash is dropped: "/a.png" opens "a.png".
		return C_Canvas.appContext.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
	}
}
