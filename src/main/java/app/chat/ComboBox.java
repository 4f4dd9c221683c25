/*
 * Drop-down selector that draws a closed box showing the selected entry of its ListMenu, or a
 * fixed content frame. On CLICK it opens that list as a dialogue below or above itself, depending
 * on which half of the view it sits in. The static current field marks the box whose list was
 * opened last, so that box is drawn in its active look while a list menu is on top. Looks come
 * from style parameters, and a skinned style detected by isSkinned switches to image arrows and an
 * extra content offset. Serialization writes the optional content frame, then the base fields,
 * then the list.
 */
package app.chat;

import Platform.Browser.C_Canvas;

import app.expression.NamedLeafExpression;
import app.expression.NamedPlainExpression;
import app.expression.NamedRefExpression;
import app.expression.NamedExpression;
import app.expression.MaxPairExpression;
import app.expression.ParamExpression;
import app.expression.RectExpression;
import app.expression.Expression;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.serial.Diagnostics;
import app.serial2.Component;
import app.serial2.Widget;
import app.text.style.AppContext;
import style.StyleSheet;
import app.text.style.StandardFormat;
import app.message.Node2;
import app.ui.menu.ListMenu;
import app.ui.layout.Frame;
import app.resource.ResourceManager;

import java.io.IOException;

public final class ComboBox extends Component {

	public static Expression	selectIcon				= new NamedLeafExpression("!Style/ComboBox/select.png");
	public static Expression	topBackground			= new MaxPairExpression(new NamedRefExpression("!Style/ComboBox/ZZZtop0.png"),
			new NamedRefExpression("!Style/ComboBox/top0.png"));
	public static Expression	bottomBackground		= new MaxPairExpression(new NamedPlainExpression("!Style/ComboBox/ZZZbottom1.png"),
			new NamedPlainExpression("!Style/ComboBox/bottom1.png"));
	public static Expression	topBackgroundActive		= new MaxPairExpression(new NamedPlainExpression("!Style/ComboBox/ZZZtop0.png"),
			new NamedPlainExpression("!Style/ComboBox/top0.png"));
	public static Expression	bottomBackgroundActive	= new MaxPairExpression(new NamedRefExpression("!Style/ComboBox/ZZZbottom1.png"),
			new NamedRefExpression("!Style/ComboBox/bottom1.png"));
	/**
	 * Shared by all instances; holds the box whose list was opened last.
	 */
	public static ComboBox		current					= null;

	/**
	 * Set on each BEGIN_FRAME and used by the next CLICK to place the list, so they are 0 before
	 * the first frame.
	 */
	int	mouseX, mouseY;

	private final ListMenu	dropList	= new ListMenu();

	public Frame dropContent = null;

	private boolean pendingOpen = false;

	/**
	 * 0 for the unskinned open look, 1 for opening downward, 2 for opening upward.
	 */
	public byte dropState = 0;
	int contentOffset = 0;

	public ComboBox() {
		this(StandardFormat.standard66);
	}

	public ComboBox(AppContext formats) {
		super(formats);
		this.dropList.fixedHeight = true;
	}

	/**
	 * The tag22 style entry is resolved, taking the right side of a MaxPairExpression. The style
	 * counts as skinned only when that entry names that exact image.
	 */
	public static boolean isSkinned(StyleSheet formats) {
		boolean result = false;

		if (ParamExpression.tag22 instanceof ParamExpression) {
			Expression variant = formats.lookup(((ParamExpression) ParamExpression.tag22).code);
			if (variant instanceof MaxPairExpression) {
				variant = ((MaxPairExpression) variant).right;
			}
			if (variant instanceof NamedExpression) {
				result = "!Style/ComboBox/a1.png".equals(((NamedExpression) variant).name);
			}
		}

		return result;
	}

	@Override
	public final void handleEvent(Node2 event) {
		if (event.code != EventType.SKIP) {
			event.translate(this.posX, this.posY);

			try {
				// This first MEASURE block only sets dropState and sizes the list; the MEASURE
				// branch further down computes width and height.
				if (event.code == EventType.MEASURE) {
					final boolean skinned = isSkinned(GameController.instance.screenInfo.texture);
					if (skinned) {
						// Lists in the upper half of the view open downward (state 1); the rest
						// open upward (state 2).
						if (event.getHeight() < ( C_Canvas.viewSize.y / 2 )) {
							this.dropState = 1;
						} else {
							this.dropState = 2;
						}
					}
					this.dropList.resizeForItem(this);
				}

				// OPEN_REQUEST only marks the box. The next BEGIN_FRAME draws one background for
				// it and clears the mark.
				if (event.code == EventType.OPEN_REQUEST) {
					this.pendingOpen = true;
				} else if (event.code == EventType.CLICK) {
					current = this;

					// Example with a view 800 high: mouseY 300 opens the list below, at mouseY +
					// height. mouseY 500 measures the list first so its height is known, then
					// opens it that far above.
					if (this.mouseY < ( C_Canvas.viewSize.y / 2 )) {
						this.dropState = 1;
						this.dropList.resizeForItem(this);
						GameController.addDialogue(this.dropList, this.mouseX, this.mouseY + this.height);
					} else {
						this.dropState = 2;
						this.dropList.resizeForItem(this);
						this.dropList.handleEvent(new Node2(event.target, EventType.KIND_ROOT, EventType.MEASURE, null));
						GameController.addDialogue(this.dropList, this.mouseX, this.mouseY - this.dropList.height);
					}
					current = this;
				} else if (event.code == EventType.BEGIN_FRAME) {
					this.dropList.style = event.target.screenInfo.textureMode;
					this.mouseX = event.getWidth();
					this.mouseY = event.getHeight();

					final boolean skinned = isSkinned(GameController.instance.screenInfo.texture);
					if (skinned) {
						// contentOffset changes only on skinned frames; unskinned frames keep its
						// last value.
						this.contentOffset = getArrowSize();
					}

					if (this.pendingOpen) {
						if ((!skinned) && (!C_Canvas.isFirstTouch())) {
							event.target.screenInfo.drawInBounds(ParamExpression.tag21, this);
						} else {
							event.target.screenInfo.drawInBounds(ParamExpression.tag22, this);
						}
						this.pendingOpen = false;
					}

					else if (GameController.instance.screenStack.isListMenuTop() && current == this) {
						// While this box's list is open, skinned styles draw the top background
						// that matches the opening direction, and unskinned styles draw tag21 with
						// dropState 0.
						if (skinned) {
							if (event.getHeight() < ( C_Canvas.viewSize.y / 2 )) {
								this.dropState = 1;
								event.target.screenInfo.drawInBounds(topBackground, this);
							} else {
								this.dropState = 2;
								event.target.screenInfo.drawInBounds(topBackgroundActive, this);
							}
						} else {
							this.dropState = 0;
							event.target.screenInfo.drawInBounds(ParamExpression.tag21, this);
						}
					} else {
						event.target.screenInfo.drawInBounds(ParamExpression.tag22, this);
					}

					if (skinned) {
						// draw arrow
						if (event.getHeight() < ( C_Canvas.viewSize.y / 2 )) {
							// The skinned arrow is a square image, as wide as the box is high, at
							// the right edge.
							event.target.screenInfo.drawCachedImageScaled("!Style/ComboBox/top2.png",
									ResourceManager.INSTANCE.loadImage("!Style/ComboBox/top2.png", false),
									this.width - this.height, 0, this.height, this.height);
						} else {
							event.target.screenInfo.drawCachedImageScaled("!Style/ComboBox/bottom2.png",
									ResourceManager.INSTANCE.loadImage("!Style/ComboBox/bottom2.png", false),
									this.width - this.height, 0, this.height, this.height);
						}
					}

					this.dropList.getSelectedTile();
					// The content's position is zeroed so it is drawn at the box origin, shifted
					// by contentOffset and half a list unit down; its position is then put back.
					Widget frame = this.dropContent == null ? this.dropList.getSelectedTile() : this.dropContent;
					if (frame != null) {
						final int fx = frame.posX, fy = frame.posY;
						frame.posX = 0;
						frame.posY = 0;

						final int yLoc = (ListMenu.getUnit() / 2);
						event.translate(contentOffset, yLoc);

						try
						{
							frame.handleEvent(event);
						} finally {
							event.translate(-contentOffset, -yLoc);
						}
						frame.posX = fx;
						frame.posY = fy;
					}

					if (!skinned) {
						// The unskinned arrow is a triangle in a square whose width comes from the
						// tag22 RectExpression count, or the box height when that is 0. It points
						// down in the upper half of the view and up in the lower half. For
						// example, width 24 gives w0 6 and a triangle 12 wide and 12 high.
						int px = this.width, py = (this.height >>> 1) - 3;

						final int windowHeight = event.getHeight();

						event.target.screenInfo.setColor(event.target.screenInfo.texture.getColor(50, 0));
						Expression btnBg = ParamExpression.tag22;

						int width = 0;
						if (btnBg instanceof ParamExpression) {
							btnBg = event.target.screenInfo.texture.lookup(( (ParamExpression) btnBg ).code);
							if (btnBg instanceof RectExpression) {
								width = ( (RectExpression) btnBg ).count;
							}
						} else if (btnBg instanceof RectExpression) {
							width = ( (RectExpression) btnBg ).count;
						}
						if (width == 0) {
							width = this.height;
						}

						px -= width;

						final int w0 = width / 4;

						if (windowHeight < ( C_Canvas.viewSize.y / 2 )) {
							event.target.screenInfo.drawTriangle(px + ( width / 2 ), py + ( width / 4 ),
									px + w0, py - ( width / 4 ), px + width - w0,
									py - ( width / 4 ));
						} else {
							event.target.screenInfo.drawTriangle(px + ( width / 2 ), py - ( width / 4 ),
									px + w0, py + ( width / 4 ), px + width - w0,
									py + ( width / 4 ));
						}
					}
				} else if (event.code == EventType.MEASURE) {
					if (event.target != null) {
						this.width = this.computeWidth(event);

						// The list is measured with the event sized to this width and the screen
						// height, and the returned Runnable undoes that sizing in finally.
						final Runnable r = event.setSize(this.width, event.target.screenHeight);
						try {
							this.dropList.handleBackground(event);
						} finally {
							r.run();
						}

						if (this.dropContent == null) {
							this.height = this.dropList.getSelectedTile().getHeight();
						} else {
							this.dropContent.handleEvent(event);
							this.height = this.dropContent.height;
						}

						// Adds half a list unit above and below; integer halving means a unit of 7
						// adds 6.
						this.height += (ListMenu.getUnit() / 2) * 2;
					}

					else {
						Diagnostics.logMessage(this, "xcP.cEB==null");
					}
				} else {
					// Events with any other code go to the list's background handler.
					this.dropList.handleBackground(event);
				}
			} finally {
				event.translate(-this.posX, -this.posY);
			}
		}
	}

	public final int getArrowSize() {
		int result;

		if (GameController.instance.screenWidth > GameController.instance.screenHeight) {
			// Example: a box 510 wide gives 3 in landscape and 5 in portrait.
			result = ( this.width * 7 ) / 1020;
		} else {
			result = ( this.width * 7 ) / 620;
		}

		return result;
	}

	@Override
	public final void read(DataReader data) throws IOException {
		// A boolean flag comes before the optional content frame; it must match write, which
		// writes the flag, content, base fields, then the list.
		if (data.readBoolean()) {
			this.dropContent = new Frame();
			this.dropContent.read(data);
		} else {
			this.dropContent = null;
		}
		super.read(data);
		// restoreState reads what dropList.write produced, so it must stay last.
		this.dropList.restoreState(data, this);
	}

	@Override
	public final void write(DataWriter data) throws IOException {
		if (this.dropContent == null) {
			data.writeBoolean(false);
		} else {
			data.writeBoolean(true);
			this.dropContent.write(data);
		}

		super.write(data);
		this.dropList.write(data);
	}

	public final int getDropWidth() {
		int dropWidth;

		if (GameController.instance.screenWidth > GameController.instance.screenHeight) {
			// Same as getArrowSize in landscape. Portrait uses 9/620, so a box 620 wide gives 9.
			dropWidth = this.width * 7 / 1020;
		} else {
			dropWidth = this.width * 9 / 620;
		}

		return dropWidth;
	}

	@Override
	public final String toString() {
		return "CLASS{54k}";
	}
}
