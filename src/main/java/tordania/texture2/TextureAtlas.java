package tordania.texture2;

import tordania.scene4.Scene;

/**
 * Packs texture coordinate regions into a shared atlas, row by row.<BR>
 * Texture coordinates are expected in the [0..1] range.
 *
 */
public final class TextureAtlas {
	/** Size of this atlas. */
	private int width = 2048, height = 1024;
	
	/** Whether sizes are divided by MaterialManager.textureScale. */
	protected boolean scaled = true;
	
	/** Position of the next region: x in the current row, y of the current row. */
	private int cursorX = 0, rowY = 0;
	
	/** Height of packing row so far. */
	private int rowHeight = 0;
	
	public TextureAtlas() {
		// scaled is always true at this point, so the default 2048x1024 atlas is divided by the
		// texture scale.
		if (scaled) {
			width /= MaterialManager.textureScale;
			height /= MaterialManager.textureScale;
		}
	}
	
	public TextureAtlas(int w, int h) {
		if (scaled) {
			width = w / MaterialManager.textureScale;
			height = h / MaterialManager.textureScale;
		} else {
			width = w;
			height = h;
		}
	}
	
	/**
	 * Converts the texture coordinates of a scene's mesh into atlas coordinates.
	 * @param state
	 */
	public final void packTexture(Scene state) {
		packRegion(state.getState().texCoords.data, 256, 256);
	}
	
	/**
	 * Packs a region into this atlas by adjusting it's coordinates to fit as necessary.
	 * @param buffer
	 * @param rectHeight
	 * @param rectWidth
	 */
	public final void packRegion(float[] buffer, int rectHeight, int rectWidth) {
		if (scaled) {
			rectHeight /= MaterialManager.textureScale;
			rectWidth /= MaterialManager.textureScale;
		}
		if (rectWidth > width) rectWidth = width;
		if (rectHeight > height) rectHeight = height;
		// A region wider than the room left in the row starts a new row below the tallest region
		// of the current one.
		if (rectWidth > (width - cursorX)) { 
			// start a new row
			cursorX = 0;
			rowY += rowHeight;
			rowHeight = 0;
		}
		// A region that still does not fit is left unchanged and the atlas is not advanced.
		if ((rectWidth > (width-cursorX)) || (rectHeight > (height-rowY))) {
			return;
		}
		
		float left = (float)cursorX / (float)width;
		float top = (float)rowY / (float)height;
		float widthNrm = (float)rectWidth / (float)width;
		float heightNrm = (float)rectHeight / (float)height;
		cursorX += rectWidth;
		if (rectHeight > rowHeight)
			rowHeight = rectHeight;
		// The buffer holds interleaved u,v pairs; an odd length would read past the end on the
		// last pair.
		for (int i = 0; i < buffer.length; i++) {
			// Example: in a 2048x1024 atlas, a 256x256 region at cursor 512 maps u=1 to
			// 0.25+0.125=0.375.
			buffer[i] = (float)buffer[i] * widthNrm + left;
			i++;
			buffer[i] = (float)buffer[i] * heightNrm + top;
		}
	}
}
