package Platform.ui;

import app.event.Layoutable;

/**
 * A panel of a map view that slides out from the right edge and shows an image label; a tap on one of its rows sends
 * that row's id to the model. Sizes are fractions of the screen set at layout (see GameView).
 */
public final class SliderControl {
	public final String[] labels;
	public final int[] itemSizes;
	public final Layoutable model;
	public float minValue;
	public float maxValue;
	public float step;
	public float offset;
	public float itemWidth;
	public float topRatio;
	public float bottomRatio;
	public int height;
	public int top;
	public int column;
	public int hoverIndex;
	public int lastTouch;
	public int selectedIndex;
	public float left;
	/** Pixels per millisecond the panel moves while not held: positive closes it, negative opens it. */
	public float scale = 1.0F;
	/**
	 * Start of the current slide; setPressed restarts it whenever the press state changes.
	 */
	public long startTime = System.currentTimeMillis();
	public boolean pressed;

	public SliderControl(String[] labels, int[] ids, double minValue, double maxValue, double step, double offset, double itemWidth, Layoutable model, double topRatio, double bottomRatio) {
		this.labels = labels;
		this.itemSizes = ids;
		this.minValue = (float) minValue;
		this.maxValue = (float) maxValue;
		this.step = (float) step;
		this.offset = (float) offset;
		this.itemWidth = (float) itemWidth;
		this.model = model;
		this.topRatio = (float) topRatio;
		this.bottomRatio = (float) bottomRatio;
	}

	/** Whether the point is on the panel. */
	public boolean handleTouch(int x, int y) {
		// Edges count as on the panel. Here column is the panel's width in pixels.
		return x >= left && x <= left + column && y >= top && y <= top + height;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		// The slide's elapsed time counts from this change, so the panel moves from where it is
		// now.
		startTime = System.currentTimeMillis();
	}
}
