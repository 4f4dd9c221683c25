/*
 * Holds the draw settings one object carries into rendering: a shader id, a texture handle, a
 * frame index, an index count, a GL primitive mode and a visibility flag. The texture can be set
 * as a raw handle or resolved through GameContext's texture manager from a Material or a name. The
 * shader can be assigned directly or resolved by name through the shader manager. copy and clone
 * build a fresh instance and carry over every field except scale, which stays at the constructor's
 * 0.
 */
package tordania.scene4;

import android.opengl.GLES20;

import tordania.core.GameContext;
import tordania.shader2.ShaderType;
import tordania.texture2.Material;

/**
 * Per-object draw state: shader, texture handle, frame, index count, primitive mode and visibility. A
 * new state has texture -1, frame -1, scale 0 and draws triangles.
 */
public final class RenderState {
	private String name;
	public int shader;
	private int primitiveMode;
	private int indexCount;
	private int texture;
	private int frame;
	private float scale;
	private boolean visible;


	public RenderState() {
		this.name = "";
		// The default shader is the id of PerPixelTexturedShaderNoLight. It stays in place until
		// setShaderName runs or the public field is assigned.
		this.shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
		this.texture = -1;
		this.primitiveMode = GLES20.GL_TRIANGLES;
		this.indexCount = 0;
		this.frame = -1;
		this.scale = 0.0f;
		this.visible = true;
	}

	public final void setScale(final float scale) {
		this.scale = scale;
	}

	public final void setTexture(final int texture) {
		this.texture = texture;
	}

	public final void loadTexture(final Material obj) {
		// The handle returned by registerMaterial overwrites the current texture; nothing here
		// releases the handle it replaces.
		this.texture = GameContext.getTextureManager().registerMaterial(obj);
	}

	public final void loadTextureByName(final String s) {
		this.texture = GameContext.getTextureManager().registerMaterialName(s);
	}

	public final void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final float getScale() {
		return this.scale;
	}

	public final void setFrame(final int frame) {
		this.frame = frame;
	}

	public final void setShaderName(final String s) {
		// Whatever id the shader manager returns for the name is stored unchanged.
		this.shader = GameContext.getShaderManager().getShaderId(s);
	}

	public final int getTexture() {
		return this.texture;
	}

	public final void setIndexCount(final int indexCount) {
		this.indexCount = indexCount;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	@Override
	public final Object clone() {
		return this.copy();
	}

	public final int getFrame() {
		return this.frame;
	}

	public final int getIndexCount() {
		return this.indexCount;
	}

	public final void drawAsPoints() {
		// No method here switches the mode back to triangles once it is set to points.
		this.primitiveMode = GLES20.GL_POINTS;
	}

	public final int getPrimitiveMode() {
		return this.primitiveMode;
	}

	public final String getName() {
		return this.name;
	}

	public final RenderState copy() {
		// scale is not assigned below, so the copy keeps the constructor's 0.0f whatever this
		// state's scale is.
		final RenderState state = new RenderState();
		state.name = new String(this.name);
		state.shader = this.shader;
		state.texture = this.texture;
		state.primitiveMode = this.primitiveMode;
		state.indexCount = this.indexCount;
		state.frame = this.frame;
		state.visible = this.visible;
		return state;
	}
}
