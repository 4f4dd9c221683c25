/*
 * Built-in shader kinds, each with a fixed id from 0 to 11 that ShaderManager uses as its shader
 * key.
 */
package tordania.shader2;

public enum ShaderType
{
	None(0), 
	PerPixelTexturedShader(1), 
	PerPixelTexturedColoredShader(2), 
	PerPixelTexturedShaderNoLight(3), 
	PerVertexColoredShaderNoLight(4), 
	SkeletonTexturedShader(5), 
	PointShader(6), 
	WaterShader(7), 
	CubemapShader(8), 
	WaterShaderLighted(9), 
	BumpmapShader(10),
	PerVertexTexturedShader(11);

	private int id;
	
	private ShaderType(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
}
