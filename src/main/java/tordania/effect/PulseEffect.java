/*
 * Draws a point-sprite pulse through a pulse shader for accepted cameras, raising age by one per
 * frame without wrapping, so shader time is 0.2 * age, with point size divided by the scale given
 * to setScale.
 */
package tordania.effect;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shader.PulseShader;
import tordania.shader.ShaderProgram;

public final class PulseEffect extends EffectBase {
	
	private PulseShader pulseShader;
	
	private float scale;
	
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

		pulseShader.applyUniforms(gl, age * 0.2f, size / scale);
		// Draws with premultiplied-alpha blending, then returns to source-alpha blending for
		// whatever draws next.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mesh.drawModel(gl, state, transform, camera, light);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	@Override
	public final void setShader(ShaderProgram shader) {
		pulseShader = (PulseShader) shader;
	}
	
	public final void setScale(float f) {
		this.scale = f;
	}
}
