package stuffs.social;

/** One post to publish on a social network: the network (type, 2 = VK), the game's post id, text, picture and link. */
public final class SharePost {
	/**
	 * The network; SocialManager acts only on 2 (VK) and ignores other types.
	 */
	private final int type;
	/**
	 * The game's post id, sent back to the server when sharing fails.
	 */
	private final int id;
	private final String message;
	private final String pictureUrl;
	private final String linkUrl;

	public SharePost(int type, int id, String message, String pictureUrl, String linkUrl) {
		this.type = type;
		this.id = id;
		this.message = message;
		this.pictureUrl = pictureUrl;
		this.linkUrl = linkUrl;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
