package tordania.texture2;

/**
 * A texture that can be bound, unbound and reloaded.
 *
 */
public interface Material {
	/**
	 * Applies this texture for drawing; paired with unbind().
	 */
	public void bind();
	public void dispose();
	public String getName();
	public int getId();
	public void unbind();
	public TextureType getType();
	public void reload();
}
