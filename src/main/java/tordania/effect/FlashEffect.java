/*
 * Draws a point-sprite flash with a falling-particle shader, advancing age by one per rendered
 * frame without wrapping and switching blending around the draw.
 */
package tordania.effect;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shader.FallingParticleShader;
import tordania.shader.ShaderProgram;

public final class FlashEffect extends EffectBase {
	
	private FallingParticleShader fallingShader;
	
	private float scale;
	
	public FlashEffect(){
		
	}
	
	@Override
	public final void render(AndroidGL20 gl, Camera camera, Light light) {
		if (!acceptsCamera(camera)){
			return;
		}

		if (listener != null){
			listener.apply(transform);
		}
		
		reset();

		age++;

		GameContext.getTextureManager().bindMaterial(state.getTexture());
		buffer.bind();

		// Time grows by 0.2 per frame; scale starts at 0, so size / scale is only finite after
		// setScale gives a nonzero value.
		fallingShader.applyUniforms(gl, age * 0.2f, size / scale);
		// One-plus-inverse-alpha treats sprite colors as premultiplied; the call after the draw
		// sets source-alpha blending back for later draws.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mesh.drawModel(gl, state, transform, camera, light);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	@Override
	public final void setShader(ShaderProgram shader) {
		fallingShader = (FallingParticleShader) shader;
	}
	
	public final void setScale(float scale) {
		this.scale = scale;
	}
}
