package tordania.shader2;

import android.opengl.GLES20;
import android.util.Log;
import android.util.SparseArray;

import app.CrashReport;

import tordania.shader.BumpmapShader;
import tordania.shader.CubemapShader;
import tordania.shader.PerPixelTexturedColoredShader;
import tordania.shader.PerPixelTexturedShader;
import tordania.shader.PerPixelTexturedShaderNoLight;
import tordania.shader.PerVertexColoredShaderNoLight;
import tordania.shader.PerVertexTexturedShader;
import tordania.shader.PointShader;
import tordania.shader.ShaderProgram;
import tordania.shader.SkinnedMeshShader;
import tordania.shader.WaterShader;
import tordania.shader.WaterShaderLighted;

import java.util.HashMap;

public final class ShaderManager {

	private Object lock = new Object();
	/**
	 * Custom shaders get ids above 50, so they never collide with the fixed ShaderType ids 0 to
	 * 11. The counter is raised before use, so the first registered shader gets 51.
	 */
	private int nextShaderId = 50;
	private SparseArray shaders = new SparseArray();
	private int currentShader;
	private HashMap shaderIdsByName = new HashMap();
	
	public int getCurrentShader()
	{
		return currentShader;
	}
	
	/**
	 * Creates and returns shader for current context
	 * 
	 * @param shaderType type of shader to create
	 * @return id of shader
	 */
	public synchronized int getOrCreateShader(ShaderType shaderType)
	{		
		// The method is synchronized on this and also on lock, because the other methods here lock
		// only on lock.
		synchronized (lock)
		{
			// A type is created at most once. Later calls return the id that was already stored.
			if (shaders.indexOfKey(shaderType.getId()) < 0)
				return create(shaderType);
			
			return shaderType.getId();
		}
	}
	
	/**
	 * Registers a custom shader so it can be used via {@link #useShaderNamed(String)} with the same name
	 * 
	 * @param name name of custom shader
	 * @param shader instance of shader
	 * @return id assigned to the shader
	 */
	public int registerShader(String name, ShaderProgram shader)
	{		
		synchronized (lock)
		{
			// Each call takes a fresh id even when the name is already present. Re-registering a
			// name points it at the new id and leaves the old shader stored under its old id.
			nextShaderId++;
			shaderIdsByName.put(name, nextShaderId);
			shaders.put(nextShaderId, shader);
			return nextShaderId;
		}
	}
	
	/**
	 * Returns shader by id, throws if it is not created yet
	 */
	public ShaderProgram getShaderById(int shaderId)
	{		
		synchronized (lock)
		{	
			if (shaders.indexOfKey(shaderId) < 0)
				throw new RuntimeException("Shader " + shaderId + " is not created yet.");
			
			return (ShaderProgram)shaders.get(shaderId);
		}
	}
	
	/**
	 * Returns shader registered under the given name
	 */
	public ShaderProgram getShaderByName(String shaderName)
	{
		// An unknown name gives null from the map, and unboxing it into int throws
		// NullPointerException. Use getShaderId for a lookup that does not throw.
		int id = (int)shaderIdsByName.get(shaderName);
		return getShaderById(id);
	}
	
	/**
	 * Returns -1 for an unknown name, which is never a valid id.
	 */
	public int getShaderId(String shaderName)
	{
		if (shaderIdsByName.containsKey(shaderName))
			return (int)shaderIdsByName.get(shaderName);
		else
			return -1;
	}
	
	public ShaderProgram getShaderByType(ShaderType shaderType)
	{
		return getShaderById(shaderType.getId());
	}
	
	public void setDefaultShader()
	{
		// The None id (0) is never stored in shaders, so useShader would reject it.
		currentShader = ShaderType.None.getId();
	}
	
	/**
	 * Uses and compiles, if needed, shader of specified id
	 */
	public void useShader(int shaderId)
	{		
		synchronized (lock)
		{
			// A missing id is reported and skipped rather than thrown, so currentShader keeps its
			// previous value.
			if (shaders.indexOfKey(shaderId) < 0) {
				CrashReport.logger.logException(new IllegalArgumentException("shader "+shaderId+" not found"));
				Log.e("ShaderManager", "shader not found");
				return;
			}
			
			((ShaderProgram)shaders.get(shaderId)).compileIfNeeded();
			GLES20.glUseProgram(((ShaderProgram)shaders.get(shaderId)).getProgramHandle());
			((ShaderProgram)shaders.get(shaderId)).bindLocations();
			
			// Set only after the GL program is bound, so it always names the program actually in
			// use.
			currentShader = shaderId;
		}
	}
	
	public void unbindAll()
	{
		synchronized (lock)
		{
			if (shaders.size() == 0)
			{
				Log.v("ShaderManager","No shaders created");
				return;
			}			
			
			// Despite the name, this only compiles every stored shader. Nothing is unbound.
			for (int i = 0; i < shaders.size(); i++)
			{
				int key = shaders.keyAt(i);
				((ShaderProgram)shaders.get(key)).compileIfNeeded();
			}
		}
	}
	
	public void useShaderOfType(ShaderType shaderType)
	{
		synchronized (lock)
		{
			useShader(shaderType.getId());
		}
	}
	
	public void useShaderNamed(String shaderName)
	{
		synchronized (lock)
		{
			// The same unboxing rule applies as in getShaderByName: an unknown name throws
			// NullPointerException before useShader runs.
			int shaderId = (int)shaderIdsByName.get(shaderName);
			useShader(shaderId);
		}
	}

	/**
	 * 	
	 * @param shaderType type of shader to create
	 * @return id of the created shader, or the id of PerPixelTexturedShaderNoLight for unknown types
	 */
	private int create(ShaderType shaderType)
	{		
		// Every ShaderType except None has a case here.
		switch (shaderType)
		{
			case PerPixelTexturedShader: 			    shaders.put(shaderType.getId(), new PerPixelTexturedShader()); break;
			case PerPixelTexturedColoredShader:	        shaders.put(shaderType.getId(), new PerPixelTexturedColoredShader()); break;
			case PerPixelTexturedShaderNoLight:			shaders.put(shaderType.getId(), new PerPixelTexturedShaderNoLight()); break;
			case PerVertexColoredShaderNoLight:			shaders.put(shaderType.getId(), new PerVertexColoredShaderNoLight()); break;
			case SkeletonTexturedShader:		        shaders.put(shaderType.getId(), new SkinnedMeshShader()); break;	 
			case PointShader:		   		            shaders.put(shaderType.getId(), new PointShader()); break;
			case WaterShader:	     			        shaders.put(shaderType.getId(), new WaterShader()); break;
			case CubemapShader:	     			        shaders.put(shaderType.getId(), new CubemapShader()); break;
			case WaterShaderLighted:		            shaders.put(shaderType.getId(), new WaterShaderLighted()); break;
			case BumpmapShader:		            		shaders.put(shaderType.getId(), new BumpmapShader()); break;
			case PerVertexTexturedShader:		        shaders.put(shaderType.getId(), new PerVertexTexturedShader()); break;
		
			default:
				Log.v("ShaderManager","not found shader "+shaderType+". Using default PerPixelTexturedShader");
				// the fallback instance is not registered
				new PerPixelTexturedShaderNoLight();
				// Returns an id that may not be stored yet, so getShaderById on it can throw until
				// that type is created.
				return ShaderType.PerPixelTexturedShaderNoLight.getId();
		}
		
		return shaderType.getId();
	}	
}
