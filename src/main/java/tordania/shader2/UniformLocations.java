package tordania.shader2;

/** Attribute and uniform locations of one shader program; -1 (ignored by GL) until looked up. */
public final class UniformLocations {
	/**
	 * Shaders fill in only the locations they use. Uniform uploads through a field left at -1 do
	 * nothing.
	 */
	public int positionLocation = -1;
	public int normalLocation = -1;
	public int texCoordLocation = -1;
	public int colorLocation = -1;
	public int textureLocation = -1;
	public int textureLocation2 = -1;
	public int normalTextureLoc = -1;
	public int mvpLocation = -1;
	public int modelMatrixLocation = -1;
	public int modelViewLocation = -1;
	public int lightLocation = -1;
	public int cameraPositionLoc = -1;
	public int boneIndexLocation = -1;
	public int boneWeightLocation = -1;
	public int bonesLocation = -1;
}
