package tordania.shader;

/** PerPixelTexturedShader whose texture is tinted by the vertex colours. */
public final class PerPixelTexturedColoredShader extends PerPixelTexturedShader {

	public PerPixelTexturedColoredShader() {
		// The flag turns on both vertex colours and back-face culling.
		super(true);
	}
}
