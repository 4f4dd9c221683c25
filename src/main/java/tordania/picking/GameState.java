package tordania.picking;

/** One drag sample of a touch gesture: the move and when it happened. */
public final class GameState {
	/**
	 * The move of this one sample, not a running total.
	 */
	public int dx;
	public int dy;
	public long time;

	public GameState(int dx, int dy, long time) {
		this.dx = dx;
		this.dy = dy;
		this.time = time;
	}
}
