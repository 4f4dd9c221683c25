package tordania.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import tordania.model.ModelLoader;
import tordania.shader.FogShader;
import tordania.shader.MaskFogShader;
import tordania.shader.PerPixelTexturedShaderNoLight;
import tordania.shader.RippleShader;
import tordania.shader.SmokeParticleShader;
import tordania.shader.SmokeParticleShader2;
import tordania.shader.SparkShader;
import tordania.shader.WavingWaterShader;
import tordania.shader2.ShaderManager;
import tordania.shader2.ShaderType;
import tordania.texture2.MaterialManager;

/** Static access to the activity, its resources and the engine's shader and texture managers. */
public final class GameContext {
	private static Activity activity;
	private static ShaderManager shaderManager;
	private static MaterialManager textureManager;

	/**
	 * Keeps the activity and creates the managers, every built-in shader and the named shaders
	 * the scenes look up. Shaders compile on first use, on the GL thread.
	 */
	public static void initialize(Activity a) {
		activity = a;
		textureManager = new MaterialManager();
		shaderManager = new ShaderManager();
		// Every shader type except None is created here, before any scene asks for one.
		for (ShaderType type : ShaderType.values()) {
			if (type != ShaderType.None) shaderManager.getOrCreateShader(type);
		}
		// These names are the keys the scenes look up.
		shaderManager.registerShader("fog", new FogShader());
		// The mask spans the castle plane once, so its texture coordinates are the mask coordinates.
		shaderManager.registerShader("mask", new MaskFogShader(ModelLoader.loadDrawableNoFlip("castleplane").getState().texCoords.buffer));
		shaderManager.registerShader("kea", new WavingWaterShader());
		shaderManager.registerShader("energytower", new RippleShader());
		shaderManager.registerShader("etcalpha", new PerPixelTexturedShaderNoLight(true));
		shaderManager.registerShader("smokeparticles", new SparkShader());
		shaderManager.registerShader("smoke2d", new SmokeParticleShader());
		shaderManager.registerShader("circles", new SmokeParticleShader2());
		// No class in the tree draws the land picker's fading glow; the unlit shader of its GL1 branch stands in.
		shaderManager.registerShader("landspick", new PerPixelTexturedShaderNoLight());
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getContext() {
		// The activity is also the Context; both getters return null until initialize has run.
		return activity;
	}

	public static Resources getResources() {
		return activity.getResources();
	}

	public static ShaderManager getShaderManager() {
		return shaderManager;
	}

	public static MaterialManager getTextureManager() {
		return textureManager;
	}
}
