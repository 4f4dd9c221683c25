/*
 * Packs three tiles into a 256-sized atlas and checks that each fits inside the texture and that
 * none overlap. It then checks eviction: after markAllUnused, only the tile looked up again
 * survives the repack that follows the adding of a new tile.
 */
package app.atlas;

import static org.junit.Assert.*;

import Platform.graphics.ScaledBitmap;
import android.graphics.Bitmap;
import app.ui.UiHost;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureAtlasTest {

	/**
	 * A blank PNG of w by h, wrapped as a ScaledBitmap for a 1000x1000 screen.
	 */
	private static ScaledBitmap image(int w, int h) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return new ScaledBitmap(png.toByteArray(), 1000, 1000);
	}

	@Test
	public void packsImagesWithoutOverlapAndEvictsUnusedTiles() {
		new UiHost();
		TextureAtlas atlas = new TextureAtlas(0, 256);
		Tile a = atlas.addBitmapTile("a", image(100, 40));
		Tile b = atlas.addBitmapTile("b", image(60, 20));
		Tile c = atlas.addBitmapTile("c", image(30, 30));
		atlas.repack();

		Tile[] all = { a, b, c };
		for (Tile t : all) {
			// Texture coordinates above 1 would reach outside the texture.
			assertTrue(t.texRight <= 1f && t.texBottom <= 1f);
			for (Tile u : all) {
				// Two rectangles are apart when one ends at or before the other starts, on x or on
				// y; a tile is not compared with itself.
				boolean apart = t == u || t.offsetX + t.width <= u.offsetX || u.offsetX + u.width <= t.offsetX
						|| t.offsetY + t.height <= u.offsetY || u.offsetY + u.height <= t.offsetY;
				assertTrue(apart);
			}
		}

		// a new frame: only the tile looked up again survives the next repack (made by a new tile)
		atlas.markAllUnused();
		// Looking b up marks it as used again.
		assertSame(b, atlas.findTile("b"));
		Tile d = atlas.addBitmapTile("d", image(20, 20));
		atlas.repack();
		// a and c were not looked up since markAllUnused, so the repack dropped them.
		assertNull(atlas.findTile("a"));
		assertNull(atlas.findTile("c"));
		assertSame(b, atlas.findTile("b"));
		assertSame(d, atlas.findTile("d"));
	}
}
