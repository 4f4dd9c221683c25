/*
 * Chat view widget that keeps a bounded list of message frames stacked upward above an input bar
 * (root), scrolls them through an AnimatedValue, and serializes its settings and optional custom
 * input parts. Events enter handleEvent. It first acts on commands addressed to its typeId (add,
 * clear, template swap, emoticon popup). It then passes translated events to the messages and the
 * input bar, and lays the stack out again on MEASURE or whenever the eased input-bar offset moves.
 * A SETUP event reads the typed text back from this widget, sends it out, then resets the input.
 * read must run first, because handleEvent does nothing while root is null.
 */
package app.chat;

import Platform.Browser.C_Canvas;

import app.border.InsetBackground;
import app.expression.Expression;
import app.expression.NamedLeafExpression;
import app.expression.NamedNullExpression;
import app.expression.NamedScaledExpression;
import app.expression.RectExpression;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.ObjectList;
import app.message.Point;
import app.message.PropertyMap;
import app.message.value.JsonData;
import app.motion.AnimatedValue;
import app.motion.InstantValue;
import app.serial2.Widget2;
import app.text.style.AppContext;
import app.ui.layout.Frame;
import app.ui.layout.PageDocument;
import app.ui.menu.WindowPanel;
import app.ui.script.Command;
import app.ui.script.Dispatcher;

import Platform.graphics.SimpleGraphics;

import java.io.IOException;
import java.util.ArrayList;

import start.MainActivity;

public final class ChatPanel extends Widget2 {
	/**
	 * hidden and bottomLimit are static, so every instance shares them. While hidden, the input
	 * bar eases toward gapHeight and pointer events do not reach the messages.
	 */
	public static boolean	hidden		= false;
	public static int		bottomLimit	= 0;

	private static Integer	nameKey	= EventType.idOf("name"),
							msgKey	= EventType.idOf("msg");

	private int	targetX, targetY;
	private Frame	root;

	/**
	 * ADD_MESSAGE keeps at most maxMessages - 2 entries, so the default of 40 holds 38.
	 */
	private int	maxMessages	= 40;

	AnimatedValue	scroller	= new InstantValue();

	ArrayList	messages		= new ArrayList();
	/**
	 * Messages added while the view is scrolled away from the bottom wait here until the next
	 * layout pass, which shifts the scroll by their height.
	 */
	ArrayList	pendingMessages	= new ArrayList();

	Frame	messageTemplate	= new Frame().appendMarkup("{?name}{?msg}");

	/**
	 * gapHeight is the free space below the input bar. scrollTop is where the input bar sits when
	 * fully shown: the view height minus the bar's height.
	 */
	int		gapHeight	= 0, scrollTop = 0;
	/**
	 * smoothOffset eases the input bar's Y toward scrollTop or gapHeight. prevOffset records its
	 * last laid-out value, so a change triggers a new layout pass.
	 */
	float	smoothOffset	= 0, prevOffset	= 0;

	Expression	backgroundImage	= new NamedNullExpression("!smilies/backgroundReports.png");

	private WindowPanel	smileyBubble	= null;
	private Frame		inputRoot		= null;

	private WindowPanel	emoticonPanel	= null;
	private boolean		singleLine		= true;

	long lastTime = 0;

	boolean userScrolled = false;

	public ChatPanel(AppContext formats) {
		super(formats);
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final void handleEvent(Node2 event) {
		// The loop body runs once per event, except for SETUP, which can loop again to push an
		// empty value through the normal path.
		while (this.root != null) {
			C_Canvas.pendingWidget = this;
			super.handleEvent(event);
			// Scrolling back to Y 0 ends the user-scrolled state, so new messages are no longer
			// held back.
			if (this.userScrolled && this.scroller.getCurrentY() == 0) {
				this.userScrolled = false;
			}

			if (event.code != EventType.SETUP) {
				if (event.code == EventType.INIT) {
					// The emoticon popup is created once. A loaded smiley bubble is reused;
					// otherwise a page of glyph scripts is built, each bound to a PAINT command on
					// this widget whose one-character payload comes from the glyph index.
					if (this.emoticonPanel == null) {
						if (this.smileyBubble == null) {
							PageDocument smilies = new PageDocument();
							for (int i = 0; i < SimpleGraphics.glyphMap.length; i++) {
								Dispatcher smileCmd = Dispatcher.wrapCommand(new Command('g', this.typeId, EventType.PAINT,
										new JsonData("" + (char) (0xf5a1 + i))));
								smileCmd.reset();
								smilies.addScript("{" + SimpleGraphics.glyphMap[i] + "}", smileCmd);
							}

							WindowPanel bubble = new WindowPanel(smilies);
							// Three 33px columns: the glyph page wraps inside the insets (12+12) and margins (8+8).
							bubble.width = 3 * 33 + 40;
							bubble.frameImage = new InsetBackground(new RectExpression("!chat/smile_bubble.png", 0, 50, 12, 12, 50), 12, 12, 12,
									50);
							smilies.setMargins(8, 8, 8, 8);
							this.emoticonPanel = bubble;

						} else {
							this.emoticonPanel = this.smileyBubble;
						}
					}

					// Opens the popup by handing it to the shared root node.
					Node2.sharedRef.handleEvent(new Command('g', EventType.KIND_ROOT, EventType.CODE_SELF_REF, this.emoticonPanel));
				} else {
					if (this.emoticonPanel != null) {
						// Lifts the popup above the input bar. For example, height 400 and
						// smoothOffset 340 give offsetY -60.
						this.emoticonPanel.offsetY = -(int) (this.height - this.smoothOffset);
					}

					event.translate(this.posX, this.posY);

					if ((event.target != null) && (event.code == EventType.BEGIN_FRAME)) {
						// The clip pushed on BEGIN_FRAME is popped in the finally block below, so
						// the push and pop stay paired even if handling throws.
						event.target.screenInfo.clipRect(0, 0, this.width, this.height);
					}

					try {
						Object content;

						if (event.kind == this.typeId) {
							if (event.code == EventType.PAINT) {
								// Painting is passed to the input bar as PAINT_INNER, and the code
								// is then restored so later checks still see PAINT.
								event.code = EventType.PAINT_INNER;
								this.root.handleEvent(event);
								event.code = EventType.PAINT;
							}

							/* Overwrite the default message template (usually a Frame with {?name}{?msg}) */
							else if (event.code == EventType.SET_CONTENT) {
								if (event.payload instanceof Frame) {
									this.messageTemplate = (Frame) event.payload;
								}
							}

							else if (event.code == EventType.CLEAR) {
								this.scroller.setTargetY(0);
								this.userScrolled = true;
							} else if (event.code == EventType.ADD_MESSAGE) {
								// A PropertyMap is filled into a copy of messageTemplate. If
								// copying or filling throws, the stack trace is printed and the
								// message is dropped.
								if (event.payload instanceof PropertyMap) {
									Frame msg = null;

									try {
										PropertyMap map = (PropertyMap) event.payload;
										map.setChanged(true);

										msg = (Frame) PropertyMap.copy(this.messageTemplate);
										msg.background = this.backgroundImage;
										msg.handleEvent(new Node2(event.target, EventType.KIND_ROOT, EventType.CODE_MESSAGE,
												map));
									} catch (Exception ex) {
										ex.printStackTrace();
										msg = null;
									}

									content = msg;
								} else if (event.payload instanceof Frame) {
									content = event.payload;
								} else if (event.payload instanceof ObjectList) {
									// A list is used only when its first item is a Frame and its
									// second a PropertyMap. That Frame itself is filled and added,
									// not a copy of it.
									ObjectList data = (ObjectList) event.payload;
									content = null;

									if (data.size() >= 2) {
										Dispatchable msgTemplate = data.get(0),
												props = data.get(1);

										if ((msgTemplate instanceof Frame) && (props instanceof PropertyMap)) {
											content = msgTemplate;

											((Frame) content).handleEvent(new Node2(event.target, EventType.KIND_ROOT,
													EventType.CODE_MESSAGE, props));
										}
									}
								} else {
									content = null;
								}

								if (content != null) {
									// Removing the oldest entry once the list reaches maxMessages
									// - 2 keeps the size from growing past that bound.
									if (this.messages.size() == (this.maxMessages - 2)) {
										this.messages.remove(0);
									}

									this.messages.add(content);
									// When the user has not scrolled but the view is more than 10
									// off the bottom, the new entry is queued so the layout pass
									// can hold the view steady.
									if (!this.userScrolled && (this.scroller.getCurrentY() > 10)) {
										this.pendingMessages.add(content);
									}
								}

								// Set after every ADD_MESSAGE, even when the payload produced no
								// message.
								GameController.pendingAction = 764;
							}
						}

						if (event.code == EventType.MEASURE) {
							this.width = super.computeWidth(event);
							// The view fills the screen from posY down, leaving 5 pixels.
							this.height = (event.target.screenInfo.getHeight() - this.posY) - 5;
						}

						if (event.code == EventType.BEGIN_FRAME) {
							this.scroller.advance();
						}

						if (event.code == EventType.FLUSH) {
							AnimatedValue scroller = this.scroller;
						}

						if (event.code == EventType.REFRESH) {
							// REFRESH sets the scroll target to the current position.
							this.scroller.setTarget(this.scroller.getCurrentX(), this.scroller.getCurrentY());
						}

						if (event.code == EventType.RESET_ORIGIN) {
							event.wrapper = EventType.ORIGIN_DEFAULT;
						}

						if (event.code == EventType.SCROLL_TO) {
							int newTargetX = this.scroller.getCurrentX(),
									newTargetY = this.scroller.getCurrentY();

							if (event.payload instanceof Point) {
								// With no origin, the Point is a relative move. With
								// ORIGIN_CENTER, the view moves so the pointer lands in its
								// middle. The target and wrapper change only when the new target
								// differs from the current one.
								if (event.wrapper == null) {
									Point destination = (Point) event.payload;
									newTargetX += destination.x;
									newTargetY += destination.y;
								} else if (event.wrapper == EventType.ORIGIN_CENTER) {
									newTargetX += (this.width / 2) - event.getPointerX();
									newTargetY += (this.height / 2) - event.getPointerY();
								}
							}

							if (newTargetY != this.scroller.getTargetY() || newTargetX != this.scroller.getTargetX()) {
								this.scroller.setTarget(newTargetX, newTargetY);
								event.wrapper = EventType.ORIGIN_DEFAULT;
							}
						}

						/* Event does not fall outside of the Y (taking into account the gap) */
						if ((event.kind != EventType.CHILD)
								|| ((event.getPointerY() < this.root.posY))) {
							// Non-pointer events always reach the messages; pointer (CHILD) events
							// do so only when above the input bar. The messages are shifted by the
							// scroll position and by the bar's distance from scrollTop, and the
							// finally block undoes exactly that shift.
							int offset = this.root.posY - this.scrollTop;
							event.translate(this.scroller.getCurrentX(), this.scroller.getCurrentY() + offset);
							try {
								// While hidden, a click ends text input instead of reaching the
								// messages, and other pointer events are held back from them.
								if ((event.code == EventType.CLICK) && ChatPanel.hidden) {
									MainActivity.activeInstance.endTextInput();
								} else if (!(ChatPanel.hidden && (event.kind == EventType.CHILD))) {
									for (int msgIndex = 0; msgIndex < this.messages.size(); msgIndex++) {
										( (Frame) this.messages.get(msgIndex) ).handleEvent(event);
									}
								}
							} finally {
								event.translate(-this.scroller.getCurrentX(), -this.scroller.getCurrentY() - offset);
							}
						}

						if (event.code != EventType.BEGIN_FRAME) {
							// Time-based easing. With tDelta 200, the offset covers half the
							// remaining distance: 0 toward scrollTop 100 becomes 50. When hidden,
							// the 100 ms constant covers two thirds: 0 toward 90 becomes 60.
							// BEGIN_FRAME does not advance it.
							long now = System.currentTimeMillis();
							long tDelta = now - this.lastTime;
							if (!ChatPanel.hidden) {
								this.smoothOffset = (this.smoothOffset * 200.0F + this.scrollTop * tDelta)
										/ (tDelta + 200.0F);
							} else {
								this.smoothOffset = (this.smoothOffset * 100.0F + this.gapHeight * tDelta) / (tDelta + 100.0F);
							}

							this.root.posY = (int) this.smoothOffset;
							this.lastTime = now;
						}

						if ((event.kind != EventType.CHILD)
								|| ((event.getPointerY() > this.root.posY))) {
							// Pointer events reach the input bar only below its top edge.
							this.root.handleEvent(event);
						}

						// Example: bottomLimit 600, posY 20 and an input bar 80 high give a
						// gapHeight of 498.
						this.gapHeight = ChatPanel.bottomLimit - this.posY - this.root.getHeight() - 2;

						// The layout pass runs on MEASURE or whenever smoothOffset has changed
						// since the last pass.
						if (event.code == EventType.MEASURE || this.prevOffset != this.smoothOffset) {
							this.prevOffset = this.smoothOffset;

							this.scrollTop = (this.height - this.root.getHeight());

							if (!ChatPanel.hidden) {
								// When shown, the bar snaps to scrollTop and the easing value is
								// set to match.
								this.root.posY = (int) (this.smoothOffset = this.scrollTop);
							}

							// Stack the messages upward from the bottom of the view
							int y = this.scrollTop;
							// Example: scrollTop 420 and two 50-pixel messages put the last at 370
							// and the first at 320.
							for (int i = this.messages.size() - 1; i >= 0; --i) {
								Frame child = (Frame) this.messages.get(i);
								y -= child.getHeight();

								child.posY = y;
							}

							// The topmost message's Y, corrected for the bar's distance from
							// scrollTop, sets the scroll range. If that message is still on screen
							// the range is 0; otherwise the range is how far it overshoots the
							// top, so a topmost Y of -150 allows scrolling up to 150.
							final int lowestChildY = (int) (y - (this.scrollTop - this.smoothOffset));
							y = (lowestChildY > 0) ? 0 : lowestChildY;

							this.scroller.setBounds(0, 0, -y);

							y = 0;

							// The total height of the pending messages is added to both current
							// and target Y, offsetting how far the new entries push the stack up.
							for (int i = 0; i < this.pendingMessages.size(); i++) {
								y += ( (Frame) this.pendingMessages.get(i) ).getHeight();
							}
							this.pendingMessages.clear();

							this.scroller.setCurrentY(this.scroller.getCurrentY() + y);
							this.scroller.setTargetY(y + this.scroller.getTargetY());
						}
					}

					finally {
						if ((event.target != null) && (event.code == EventType.BEGIN_FRAME)) {
							event.target.screenInfo.popClip();
						}

						event.translate(-this.posX, -this.posY);
					}
				}
				break;
			}

			// SETUP submits the typed text, then passes an empty value on to reset the input
			this.handleEvent(new Command('g', this.typeId, EventType.CLEAR, null));

			// The text is read back by sending SET_VALUE with no payload to this widget and taking
			// the JsonData left in its wrapper.
			Command inputRequest = new Command('g', this.typeId, EventType.SET_VALUE, null);
			this.handleEvent(inputRequest);

			if ((inputRequest.wrapper instanceof JsonData)
					&& (!"".equals(((JsonData) inputRequest.wrapper).text))) {
				// Non-empty text goes to the shared offset node together with targetX and targetY.
				// The loop then runs SET_VALUE with an empty JsonData as an ordinary event. An
				// empty or missing reply ends the busy state and stops the loop.
				Node2.sharedOffset.handleEvent(new Node2(this.targetX, this.targetY, inputRequest.wrapper));

				event = new Command('g', this.typeId, EventType.SET_VALUE, new JsonData());
			} else {
				GameController.instance.endBusy();
				break;
			}
		}
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	public final WindowPanel getSmileyBubble() {
		return this.smileyBubble;
	}

	@Override
	public final void read(DataReader xdr) throws IOException {
		super.read(xdr);

		this.maxMessages = xdr.readCompactInt();

		this.targetX = xdr.readInt();
		this.targetY = xdr.readInt();

		byte inputFlags = xdr.readByte();

		// The flag bits must match write: 1 means an input root follows, 2 a smiley bubble,
		// and 4 single-line input. The read order of these fields must stay the same as the write
		// order.
		final boolean hasInputRoot = (inputFlags & 1) > 0;

		// Set root/container
		if (hasInputRoot) {
			// Each flag bit is tested on its own, so any combination of the optional blocks can be
			// present.
			this.inputRoot = new Frame(this.style);
			this.inputRoot.read(xdr);
		}

		// Set Smiley Bubble
		if ((inputFlags & 2) > 0) {
			this.smileyBubble = new WindowPanel();
			this.smileyBubble.read(xdr);
		}

		this.singleLine = (inputFlags & 4) > 0;

		Frame container = this.inputRoot;
		final WindowPanel menu = this.smileyBubble;
		final boolean singleLine = this.singleLine;

		// Default Input
		if (container == null) {
			// Without a loaded input root, a default bar is built from three parts. A smiley
			// button switches between INIT, which opens the emoticon popup, and a root TOGGLE. A
			// text field sits in the middle, and a send button fires SETUP. This default is not
			// stored in inputRoot, so write leaves flag bit 1 clear and the next read builds the
			// bar again.
			Dispatcher initCommand = Dispatcher.wrapCommand(new Command('g', this.typeId, EventType.INIT, null));
			Dispatcher toggleCommand = Dispatcher.wrapCommand(new Command('g', EventType.KIND_ROOT, EventType.TOGGLE,
					null));

			Dispatcher sendCommand = Dispatcher.wrapCommand(new Command('g', this.typeId, EventType.SETUP,
					null));

			SwitchingSprite smileyBtn = new SwitchingSprite()
					.setPrimarySprite(new NamedScaledExpression("!chat/smile_button.png").resetScale())
					.setPrimaryAlt(new NamedScaledExpression("!chat/smile_button_active.png").resetScale())
					.setSecondarySprite(new NamedScaledExpression("!chat/close_button.png").resetScale())
					.setSecondaryAlt(new NamedScaledExpression("!chat/close_button_active.png").resetScale())
					.setPrimaryAction(initCommand)
					.setSecondaryAction(toggleCommand);

			AnimatedSprite sendBtn = new AnimatedSprite("", sendCommand);
			sendBtn.idleSprite = new NamedScaledExpression("!chat/tosend_button.png").resetScale();
			sendBtn.rightSprite
					= smileyBtn.leftSprite = new NamedScaledExpression("!chat/tosend_button_active.png").resetScale();

			Widget2 input;
			// singleLine chooses LabelWidget over EditField; both get the same two images.
			if (singleLine) {
				LabelWidget txt = new LabelWidget(this.typeId);
				txt.normalImage = new NamedLeafExpression("!chat/input.png");
				txt.pressedImage = new NamedLeafExpression("!chat/input_active.png");

				input = txt;
			} else {
				EditField txt = new EditField(this.typeId);
				txt.normalImage = new NamedLeafExpression("!chat/input.png");
				txt.pressedImage = new NamedLeafExpression("!chat/input_active.png");

				input = txt;
			}

			container = new Frame().setLayoutSpec("-#-")
					.addChild(smileyBtn).addChild(input).addChild(sendBtn);

			container.setMargins(12, 12, 12, 12);
			container.background = new NamedLeafExpression("!chat/bg_chat.png");
		}

		this.root = container;
	}

	@Override
	public final void write(DataWriter xdo) throws IOException {
		super.write(xdo);

		xdo.writeCompactInt(this.maxMessages);

		xdo.writeInt(this.targetX);
		xdo.writeInt(this.targetY);

		// Bit layout read back by read; the optional blocks follow in the same order.
		xdo.writeByte(( (this.inputRoot != null) ? 1 : 0 ) |
				( (this.smileyBubble != null) ? 2 : 0 ) |
				( this.singleLine ? 4 : 0 ));

		if (this.inputRoot != null) {
			this.inputRoot.write(xdo);
		}

		if (this.smileyBubble != null) {
			this.smileyBubble.write(xdo);
		}
	}
}
