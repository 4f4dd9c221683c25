/*
 * Checkbox widget that keeps a toggled flag, flips it on CLICK, and reports or sets it on
 * REQUEST_INPUT and REPAINT. It pads itself to a square size of 11% of the smaller screen
 * dimension. It draws either a tick image or, when the style maps the tick to a skinned texture,
 * one of two full checkbox textures. toggled is serialized after the base fields.
 */
package app.chat;

import app.expression.ParamExpression;
import app.expression.NamedExpression;
import app.expression.Expression;
import app.message.Cell;
import app.message.Node2;
import app.message.value.BoolValue;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.style.ColorStyle;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;
import app.resource.ResourceManager;

import Platform.graphics.ScaledBitmap;

import java.io.IOException;

public final class CheckBox extends AnimatedSprite implements Layoutable {
	public boolean	toggled		= false;
	int				offsetY		= 0;
	boolean			focusable;
	int				lineHeight;
	SimpleFormat	checkFont	= new SimpleFormat("georgia.ttf", false, true, false, 0x3f190e, (byte) 0, (byte) 0);

	protected Expression	boxImage, tickImage;

	public CheckBox() {
		this(StandardFormat.standard63);
	}

	public CheckBox(AppContext styles) {
		super(styles);

		this.style = this.checkFont;
		this.focusable = true;
		this.style = StandardFormat.standard56;
		this.lineHeight = 22;

		this.background = this.idleSprite = ParamExpression.tag24;
		this.leftSprite = ParamExpression.tag25;
		this.rightSprite = ParamExpression.tag26;

		this.boxImage = ParamExpression.tag27;
		this.tickImage = ParamExpression.tag28;
	}

	/**
	 * Example: on a 1280 by 720 screen this is (int)(720 * 0.11) = 79.
	 */
	private static int getCheckSize() {
		return (int) (Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight) * 0.110f);
	}

	private boolean isSkinned(Node2 event) {
		boolean skinned = false;

		// Skinned means the style resolves the tick parameter to a NamedExpression with that exact
		// image name; any other form counts as unskinned.
		if (this.tickImage instanceof ParamExpression) {
			Expression variant = event.target.screenInfo.texture.lookup(( (ParamExpression) this.tickImage ).code);
			if (variant instanceof NamedExpression) {
				skinned = "!Style/CheckBox/a5.png".equals(( (NamedExpression) variant ).name);
			}
		}

		return skinned;
	}

	@Override
	public final void handleEvent(Node2 event) {
		if (( event.kind == this.typeId ) || ( event.kind == EventType.KIND_PARENT )) {
			if ((event.code == EventType.REQUEST_INPUT) || (event.code == EventType.REPAINT)) {
				if (event.payload instanceof BoolValue) {
					this.toggled = ((BoolValue) event.payload).value;
				}

				// The current state is always returned in the wrapper, after any BoolValue payload
				// has been applied.
				event.wrapper = new BoolValue(this.toggled);
			}
		}

		if (event.code == EventType.CLICK) {
			this.toggled = !this.toggled;
		}

		// Base handling runs shifted down by offsetY so the content sits centered in the padded
		// height, and the finally block removes the shift.
		event.translate(0, this.offsetY);
		try
		{

			super.handleEvent(event);

		} finally {
			event.translate(0, -this.offsetY);
		}

		if (event.code == EventType.MEASURE) {
			if (isSkinned(event)) {
				// Skinned boxes get a line height of 1.2 times the check size and are then
				// measured again with it.
				this.lineHeight = (int) (getCheckSize() * 1.2f);

				super.handleEvent(event);
			}

			if (this.height < getCheckSize()) {
				// Example: height 60 and check size 79 give offsetY 9 and a new height of 79.
				this.offsetY = ( getCheckSize() - this.height ) / 2;
				this.height = getCheckSize();
			}
		}

		if (event.code == EventType.BEGIN_FRAME) {
			if (!isSkinned(event)) {
				if (this.toggled) {
					// When unskinned, only the tick is drawn, in a cell 18 pixels wide, and only
					// while toggled.
					event.target.screenInfo.drawAtPoint(this.tickImage, new Cell(this.posX, this.posY, 18,
							this.height + 1));
				}
			} else {
				String texPath = this.toggled ? "!Style/CheckBox/a4.png" : "!Style/CheckBox/a5.png";
				ScaledBitmap tex = ResourceManager.INSTANCE.loadImage(texPath, false);

				int ss = getCheckSize();
				event.target.screenInfo.drawCachedImageScaled(texPath, tex, this.posX, this.posY +
						( ( this.height - ss ) / 2 ), ss, ss);
			}
		}
	}

	@Override
	public final void read(DataReader data) throws IOException {
		super.read(data);

		this.toggled = data.readBoolean();

		for (int i = 0; i < this.children.size(); i++) {
			Widget child = this.children.get(i);
			// read wraps each child's existing style in a fixed color.
			child.style = new ColorStyle(0x3f190e, child.style);
		}
	}

	@Override
	public final void write(DataWriter data) throws IOException {
		super.write(data);

		data.writeBoolean(this.toggled);
	}

	@Override
	public final String toString() {
		return "CLASS{58}";
	}
}
