/*
 * Holds an ordered list of child widgets, fills it from an inline markup string, and routes
 * events, layout and drawing through it with margins and a vertical scroll offset applied.
 * parseScript splits markup into text panels, line and tab panels, content slots and image views.
 * A braced command ending in ';' goes through parseCommand and is wrapped into the current style,
 * so later text carries that action. handleEvent shifts the event into the frame's own
 * coordinates, acts on the codes it knows, forwards the rest to the children and undoes both
 * shifts in a finally block. read and write must stay mirror images for each format version.
 */
package app.ui.layout;

import Platform.ui.GameView;
import Platform.ui.SwitchView;
import app.serial.Diagnostics;
import app.action.ChainedAction;
import app.event.EventType;
import app.expression.Expression;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.main.GameController;
import app.message.Cell;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.ObjectList;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.sprite.SpriteList;
import app.render.sprite.align.Alignment;
import app.render.sprite.align.GridAlignment;
import app.render.sprite.align.NoAlignment;
import app.render.sprite.align.SimpleAlignment;
import app.ui.script.Command;
import app.ui.script.Dispatcher;
import app.ui.script.ItemData;
import app.text.style.AppContext;
import app.style.ColorStyle;
import app.style.ScriptStyle;
import app.text.style.StandardFormat;
import app.style.TypedStyle;
import app.style.WrappedStyle;
import app.serial2.ElementSerializer;
import app.serial2.Widget;
import app.serial2.Widget2;
import app.ui.panel.FlagPanel;
import app.ui.panel.SpacerPanel;
import app.ui.panel.TextPanel;

import java.io.IOException;

public class Frame extends Widget2 {

	/**
	 * Shared by all frames and incremented after each use, so every generated ScriptStyle name
	 * gets a distinct numeric suffix.
	 */
	static private int scriptCounter = 0;
	/**
	 * When set, the first ANCHOR event fixes anchorY and getScrollOffset returns a real value.
	 * Stored as flag bit 0x10.
	 */
	public boolean clipChildren = false;
	/**
	 * Stored as flag bit 0x20 of the serialized flags byte.
	 */
	public boolean stretchable = false;
	/**
	 * A value above zero draws the background inset by this radius on every side.
	 */
	public float borderRadius = 0;
	/**
	 * Passed to the layout strategy on ALIGN. Persisted only from format version 34.
	 */
	public byte alignment = 0;
	public AppContext defaultStyle = StandardFormat.standard1;

	/**
	 * Set from the flags byte on read. When true, the frame registers itself with GameController
	 * as a listener.
	 */
	private boolean visible = false;
	/**
	 * Added to the top margin in every event translation, so it shifts children vertically.
	 */
	public int scrollY = 0;
	public int marginTop = 0;
	public int marginBottom = 0;
	/**
	 * Side margins default to 4, while top and bottom default to 0. setLayoutSpec zeroes all four.
	 */
	public int marginRight = 4;
	public int marginLeft = 4;
	/**
	 * When set, and borderRadius is not positive, the background is drawn 8 pixels wider on the
	 * left and right.
	 */
	public boolean clipOverflow = false;
	/**
	 * Stays null until ALIGN creates a NoAlignment, or until read or setLayoutSpec sets it. write
	 * stores null as type 0.
	 */
	private Alignment layoutStrategy = null;
	
	public Expression background = null;
	public Expression overlay = null;
	/**
	 * Owns the child widgets and their selection state. Most event routing goes through this list.
	 */
	public SpriteList children = new SpriteList();
	protected int baseWidth = 0;
	protected int baseHeight = 0;
	
	// Выделение
	public int selectedIndex = 0;
	public boolean autoCommit = false;
	/**
	 * Bit 0 is the primary flag and bit 1 the secondary flag, so the value ranges from 0 to 3.
	 */
	private byte level = 0;
	/**
	 * Background size recorded at the last ALIGN. ANCHOR compares it with the current size to
	 * detect a change.
	 */
	int lastWidth = 0;
	int lastHeight = 0;

	public Frame() {
		this(StandardFormat.standard1);
	}
	
	public Frame(AppContext style) {
		super(style);
	}
	
	/**
	 * Builds a frame with the default style, then parses the script as markup into children.
	 */
	public Frame(String script){
		this();
		appendMarkup(script);
	}
	
	/**
	 * Scans the markup once. Each space, newline, tab or '{' ends the pending text run, which
	 * becomes a TextPanel. For example, "Hi {~ab}\nyo" gives TextPanel "Hi", an animated FrameView
	 * "WXab", a SpacerPanel and TextPanel "yo". A space adds nothing of its own. Null markup adds
	 * nothing, and this is returned either way.
	 */
	private Frame parseScript(String markup, AppContext style) {
		AppContext currentStyle = style;
		if (markup != null) {
			int start = 0;
			int length = markup.length();
			int end;
			for (end = 0; end < length; end++) {
				char token = markup.charAt(end);
				if ((token != ' ') && (token != '\n') && (token != '\t') && (token != '{'))
					continue;
				
				if (start < end) {
					// Фиксируем участок с тестом до встреченного спецсимвола
					children.add(new TextPanel(markup.substring(start, end), currentStyle));
				}

				if (token == '\n') {
					// Перевод строки
					children.add(new SpacerPanel(currentStyle));
				} else if (token == '\t') {
					// Табуляция
					children.add(new FlagPanel(currentStyle));
				} else if (token == '{'){
					// Спецсимвол
					String command = "";
					// Skips the '{'. If no '}' follows, the command takes the rest of the string,
					// and the final text check finds nothing left.
					end++;
					for (; end < length; end++) {
						char symbol = markup.charAt(end);
						if (symbol == '}') {
							break;
						} else {
							command += symbol;
						}
					}
					
					// Empty braces "{}" add no child.
					if (!command.equalsIgnoreCase("")) {
						// A trailing ';' toggles a link script. With a command before it, the
						// style is wrapped in a ScriptStyle; a lone "{;}" removes one ScriptStyle
						// level.
						if (command.charAt(command.length() - 1) == ';') {
							if (command.length() > 1) {
								// Nothing changes when the dispatcher is null, which includes a
								// command that parseCommand rejected.
								Dispatcher action = Dispatcher.wrapCommand(parseCommand(command));
								if (action != null) {
									// For a wrapper style, the ScriptStyle goes under its inner
									// field so the wrapper stays outermost.
									if (currentStyle instanceof WrappedStyle) {
										currentStyle = currentStyle.copy();
										((WrappedStyle) currentStyle).inner = new ScriptStyle(((WrappedStyle) currentStyle).inner, "LinkScript" + scriptCounter++, action);
									} else {
										currentStyle = new ScriptStyle(currentStyle, "LinkScript" + scriptCounter++, action);
									}
								}
							} else {
								// The unwrap succeeds only when a ScriptStyle sits on top or
								// directly inside a wrapper. Otherwise the style is kept.
								if (currentStyle instanceof ScriptStyle) {
									currentStyle = ((ScriptStyle) currentStyle).inner;
								} else if (currentStyle instanceof WrappedStyle && ((WrappedStyle) currentStyle).inner instanceof ScriptStyle) {
									currentStyle = currentStyle.copy();
									((WrappedStyle) currentStyle).inner = ((ScriptStyle) ((WrappedStyle) currentStyle).inner).inner;
								}
							}
						} else {
							String imName = command;
							switch(command.charAt(0)){
							//примитивная обработка
							case '?':
								// Form "?a:b". Each part is either '?' plus a decimal number or a
								// name for EventType.parseCode. For example, "??5:X" gives first =
								// 5 and second = parseCode("X"). A missing second part gives
								// DEFAULT_VALUE.
								String[] commands = command.substring(1).split(":");
								int first = commands[0].charAt(0) == '?' && commands[0].length() > 1?
											Integer.parseInt(commands[0].substring(1)):
											EventType.parseCode(commands[0]);
								int second = commands.length > 1?
														commands[1].charAt(0) == '?' && commands[1].length() > 1?
														Integer.parseInt(commands[1].substring(1)):
														EventType.parseCode(commands[1])
														: EventType.DEFAULT_VALUE;
								children.add(new ContentSlot(first, second, currentStyle));
								break;
							case '~':
								int width = -1;
								int height = -1;
								int ind = 1;
								// Optional size prefix "(w;h)". For "~(32;16)ab", ind becomes 8,
								// sizes is "32;16", width is 32, height is 16 and the name left is
								// "ab".
								if (imName.charAt(ind) == '('){					
									ind = imName.indexOf(')') + 1;
									String sizes = imName.substring(2, ind - 1);
									int param = sizes.indexOf(';');
									width = Integer.parseInt(sizes.substring(0, param));
									height = Integer.parseInt(sizes.substring(param + 1));
								}
								imName = imName.substring(ind);
								// As in the default case, names of at most two characters get the
								// "WX" prefix.
								if (imName.length() <= 2) {
									imName = "WX" + imName;
								}
								FrameView sw = new FrameView(imName, currentStyle);
								// The size is applied only when both numbers were parsed;
								// otherwise the view keeps its own size.
								if (width >= 0 && height >= 0) {
									sw.width = width;
									sw.height = height;
								}
								sw.animated = true;
								children.add(sw);
								break;
							default:
								if (command.length() <= 2) {
									imName = "WX" + command;
								} else {
									imName = command;
								}
								children.add(new FrameView(imName, currentStyle));
							}
						}
					}
					
				}
				// Moves past the separator, or past the closing brace for commands.
				start = end + 1;
			}
			
			// Flushes the text that follows the last separator.
			if (end > start) {
				children.add(new TextPanel(markup.substring(start, end), currentStyle));
			}
			
			return this;
		}
		
		return this;
	}

	// Разбор команды вида <тип>.<код>.<код>(<аргументы>)
	private Command parseCommand(String script) {
		// The type must be one character, with the first dot at index 1, and a second dot is
		// required. Otherwise the problem is logged and null is returned. Quoted arguments become
		// JsonData with the quotes removed, and others are parsed as ints. Several arguments give
		// an ObjectList, one gives a single value, and "()" gives a null payload.
		Command command;
		int subStart = script.indexOf('.');
		int subEnd = script.indexOf('.', subStart + 1);
		
		int param = script.indexOf('(');
		if (subStart == 1 && subEnd != -1) {
			char envType = script.charAt(0);
			int layer = EventType.parseCode(script.substring(++subStart, subEnd));
			// The payload type spans from the second dot up to '('.
			int payloadType = EventType.parseCode(script.substring(subEnd + 1, param));

			Object payload = null;
			// Pre-increments param past '(' so argument scanning starts at the first argument
			// character.
			int nextComma = script.indexOf(',', ++param);
			if (nextComma > 0) {
				ObjectList values = new ObjectList();
				payload = values;
				
				while (nextComma > 0) {
					String data = script.substring(param, nextComma);
					if (data.charAt(0) == '\'') {
						data = data.substring(1, data.length() - 1);
						values.add(new JsonData(data));
					} else {
						values.add(new IntValue(Integer.parseInt(data)));
					}
					param = nextComma + 1;
					nextComma = script.indexOf(',', param);
				}
				
				// The last argument stops two characters before the end, dropping ")" and ";". For
				// "a.X.Y(1,'t');" this yields IntValue 1, then JsonData "t".
				String data = script.substring(param, script.length() - 2);
				if (data.charAt(0) == '\'') {
					data = data.substring(1, data.length() - 1);
					values.add(new JsonData(data));
				} else {
					values.add(new IntValue(Integer.parseInt(data)));
				}
				 
			} else {
				int closer = script.indexOf(')', param);
				if (param < closer) {
					String data = script.substring(param, closer);
					if (data.charAt(0) == '\'') {
						data = data.substring(1, data.length() - 1);
						payload = new JsonData(data);
					} else {
						payload = new IntValue(Integer.parseInt(data));
					}
				}
			}

			command = new Command(envType, layer, payloadType, payload);
		} else {
			Diagnostics.logMessage(this, "Ненайдена точка в имени файла! Имя файла\"=" + script + "\"");
			command = null;
		}
		
		return command;
	}

	/**
	 * Appends without style changes. Returns this for chaining.
	 */
	public final Frame addChild(Widget child) {
		children.add(child);
		return this;
	}
	
	/**
	 * Wraps every child's style in a ColorStyle with the alpha. A child frame's own children get
	 * wrapped through the recursion.
	 */
	public final void applyOpacity(int alpha) {
		for (int i = 0; i < children.size(); i++) {
			Widget child = children.get(i);
			child.style = new ColorStyle(alpha, child.style);
			if (child instanceof Frame) {
				((Frame)child).applyOpacity(alpha);
			}
		}
	}
	
	public final void setMargins(int left, int right, int top, int bottom) {
		this.marginLeft = left;
		this.marginRight = right;
		this.marginTop = top;
		this.marginBottom = bottom;
	}
	
	/**
	 * After super, a NOOP gets DEFAULT_RESULT and returns untranslated. Other events are shifted
	 * into frame space. Then commands for this frame's type run, followed by per-code handling:
	 * replacement, hit tests, drawing and layout. Events that are neither ALIGN nor GLOBAL go to
	 * the children, and INPUT and REMOVE then choose a result.
	 */
	@Override
	public void handleEvent(Node2 event) {
		super.handleEvent(event);
		if (event.code == EventType.NOOP) {
			event.wrapper = EventType.DEFAULT_RESULT;
			return;
		}
		
		// Исключение для сдвига
		int scrollOffset = anchorY != -1 && event.target != null? computeScrollDelta(event) + posY + extraOffset: posY + extraOffset;
		event.translate(posX, scrollOffset);
		event.translateAndShrink(marginLeft, marginTop + scrollY, marginRight + marginLeft, marginTop + scrollY + marginBottom);
		try {
			// Only events of this frame's own type, or GLOBAL ones, can replace or clear the
			// children.
			if (event.kind == typeId || event.kind == EventType.GLOBAL) {
				if (event.code == EventType.SET_CONTENT || event.code == EventType.SET_CONTENT_ALT) {
					Object content = event.payload;
					// A ChainedAction is run against a scratch node, and whatever it leaves in
					// wrapper becomes the content.
					if(content instanceof ChainedAction){
						Node2 temp = new Node2();
						((ChainedAction) content).execute(temp);
						content = temp.wrapper;
					}
					if (content instanceof Widget) {
						children.addWithOffset((Widget) content, event.layout);
					} else if (content instanceof JsonData) {
						appendMarkup(((JsonData) content).text);
					} else {
						Diagnostics.logMessage(this, "Неправльный тип пораметра:" + Diagnostics.describe(event.payload));
					}
					// SET_CONTENT is not forwarded to children. The finally block still restores
					// the coordinates.
					return;
				} else if (event.code == EventType.POP_CHILD) {
					children.removeAt(children.size() - 1);
				} else if (event.code == EventType.CLEAR_CHILDREN) {
					children.clear();
				}
			}
			
			// Every child Widget2 whose typeId equals event.kind is replaced by the payload, which
			// keeps the old child's style. All matching slots receive the same payload instance.
			if (event.code == EventType.ADD_CHILD || event.code == EventType.RELINK_CHILD) {
				// Замена дочернего элемента по типу
				if (event.code == EventType.RELINK_CHILD) {
					children.reselect();
				}
				if (event.payload instanceof Widget) {
					for (int i = 0; i < children.size(); i++) {
						Widget object = children.get(i);
						if (object instanceof Widget2 && ((Widget2)object).typeId == event.kind) {
								Widget oldObject = children.get(i);
								Widget newObject = (Widget) event.payload;
								newObject.style = oldObject.style;
								children.replace(newObject, i);
								GameController.pendingAction = 11;
								// Контроль линкованности при замене в фиксированном слоту
								if (newObject instanceof Frame && ((Frame)newObject).isLinked()) {
									if (event.host != null) {
										event.host.pushGroupCommand(children.getCursor(i), oldObject, newObject);
									}
								}
						}
					}
				}
			} else if (event.code == EventType.LAYOUT) {
				// The visible band runs from offsetY to offsetY plus logicalHeight. The child
				// nearest the pointer inside it is selected.
				int size = event.target.screenInfo.getOffsetY();
				int child = event.target.screenInfo.getLogicalHeight() + size;
				children.selectNearest(event.getPointerX(), event.getPointerY(), size, child);
			} else if (event.code == EventType.ANCHOR){
				// With clipping, anchorY is fixed once, relative to posY, at the first ANCHOR.
				// Without clipping it is reset to -1, which turns the scroll delta off.
				if (clipChildren){
					if (anchorY == -1){
						anchorY = event.getHeightOrSpace() - posY;
					}
				}else{
					anchorY = -1;
				}
				int p = event.target.screenInfo.getOffsetY();
				int d = event.target.screenInfo.getLogicalHeight();
				
				SpriteList cursor = children;
				
				if (background != null && isInteractive()) {
					// Temporarily removes the margin and scroll shift so the background covers the
					// whole frame. The finally block restores the shift even if drawing throws.
					event.translate(-marginLeft, -marginTop - scrollY);
					try {
						if(borderRadius>0){
							// Example: width 100 and radius 10 give Cell(10, 10, 80, height - 20).
							event.target.screenInfo.drawAtPoint(background, new Cell((int)borderRadius, (int)borderRadius, width - (int)(borderRadius + borderRadius), height - (int)(borderRadius + borderRadius)));
						}else{
							if (clipOverflow) {
								// Example: width 100 gives a cell from x = -8 with width 116.
								event.target.screenInfo.drawAtPoint(background, new Cell(-8, 0, width + 16, height));
							} else {
								// Отображаем задний фон фрейма
								event.target.screenInfo.drawInBounds(background, this);
							}
						}
					} finally {
						event.translate(marginLeft, marginTop + scrollY);
					}
				}
			}else if(event.code == EventType.REMOVE) {
				if (event.payload instanceof Cell) {
					// Moves the hit cell into frame coordinates for findAt, then restores it so
					// the caller's cell is unchanged. Other payloads select the last child
					// (SCOPE_IN) or reset the selection (SCOPE_OUT).
					Cell renderProgr = (Cell) event.payload;
					renderProgr.cellX -= posX;
					renderProgr.cellY -= posY;
					
					int size = event.target.screenInfo.getOffsetY();
					int child = event.target.screenInfo.getLogicalHeight() + size;
					children.findAt(renderProgr, size, child);
					renderProgr.cellX += posX;
					renderProgr.cellY += posY;
				} else if(event.payload.equals(EventType.SCOPE_IN)) {
					children.selectLast();
				} else if(event.payload.equals(EventType.SCOPE_OUT)) {
					children.reselect();
				}
			}
			
			// Замена фона и эффектов...
			if (event.code == EventType.ANCHOR) {
				// A background whose size differs from the one recorded at the last ALIGN sets a
				// pending action for GameController.
				if(background != null){
					int w = background.evaluateWidth(event.target.screenInfo.texture);
					int h = background.evaluateHeight(event.target.screenInfo.texture);
					if(lastWidth != w || lastHeight != h){
						GameController.pendingAction = 12;
					}
				}
				// Отображаем наложение на выбранный элемент
				if (overlay != null && !children.isEmpty()) {
					// The overlay is drawn around the child at selectedIndex, after the
					// background, so it appears on top.
					event.target.screenInfo.drawWithBounds(overlay, children.get(selectedIndex));
				}
			}
			
			// Lays out children through the strategy and returns without forwarding the event.
			if (event.code == EventType.ALIGN) {
				if (event.target != null) {
					if(layoutStrategy == null){ //Ленивая инициализация стратегии
						layoutStrategy = new NoAlignment();
					}
					try{
						if(background!=null){
							int w = background.evaluateWidth(event.target.screenInfo.texture);
							int h = background.evaluateHeight(event.target.screenInfo.texture);
							lastWidth = w; //запомниаем для проверки
							lastHeight = h;
							// Example: a 200x100 background with side margins of 4 gives a
							// strategy offset of 192x100.
							int wm = w - (marginLeft +marginRight);
							int hm = h - (marginTop +marginBottom);
							layoutStrategy.setOffset(wm, hm);
						}else{
							layoutStrategy.setOffset(0, 0);
						}
						layoutStrategy.layout(children, this, event, marginLeft + marginRight, marginTop + marginBottom, alignment);
					}finally{
						//размер выставляется всегда, даже при ошибке
						width  = layoutStrategy.getWidth()  + marginLeft + marginRight;
						height = layoutStrategy.getHeight() + marginTop + marginBottom;
					}
					return;
				}else{
					Diagnostics.logMessage(this, "xcP.cEB==null");
					return;
				}
			} else if(event.kind != EventType.GLOBAL) { //события GLOBAL не должны рассылать дальше
				try{
					// LAYOUT_KIND goes to children.layout and SELECT_KIND only to the selected
					// child. Other kinds are broadcast. Child exceptions are logged here so the
					// result steps below still run.
					if(!children.isEmpty())
						if(event.kind == EventType.LAYOUT_KIND){
							children.layout(event);
						}else if(event.kind == EventType.SELECT_KIND){
							children.dispatchToSelected(event);
						}else{
							dispatchToChildren(event);
						}
				}catch(Exception e){
					Diagnostics.logExceptionWithMessage(this, e, "IN");
				}
			}
			
			if (event.code == EventType.REMOVE) {
				// If no child claimed the REMOVE, the selected child becomes the result.
				if (event.wrapper == null) {
					int selectedIndex = children.getSelectedIndex();
					if (selectedIndex != -1) {
						attach(event, children.get(selectedIndex));
					}
				}
			} else if (event.code == EventType.NOOP) {
				if (autoCommit && event.wrapper == null) {
					event.wrapper = EventType.DEFAULT_RESULT;
				}
			} else if (event.code == EventType.INPUT) {
				// Перемещение выделения
					if (event.wrapper == null && event.payload instanceof InputEvent) {
						int size = event.target.screenInfo.getOffsetY();
						int pane = size + event.target.screenInfo.getLogicalHeight();
						int index = children.getSelectedIndex();
						if (index != -1) {
							byte dir = ((InputEvent)event.payload).flags;
							Widget selector = children.get(index);
							index = children.findNeighbor(dir, size, pane);
							if (index != -1) {
								boolean up = (dir & 16) > 0; 
								boolean forward = (dir & 8) > 0;
								Node2 actionEvent = null;
								Widget child = children.get(index);
								if (up) {
									if ((dir & 4) > 0) {
										actionEvent = new Node2(event.target, EventType.ROOT, EventType.REMOVE, EventType.SCOPE_IN);//Действие во вне(переход в)
									} else if (forward) {
										actionEvent = new Node2(event.target, EventType.ROOT, EventType.REMOVE, EventType.SCOPE_OUT);
									}
								} else {
									//Выбор прокруткой
									actionEvent = new Node2(event.target, EventType.ROOT, EventType.REMOVE, selector);
								}

								if (actionEvent != null) {
									child.handleEvent(actionEvent);
										if (actionEvent.wrapper == null) {
											attach(event, child);
										} else {
											event.wrapper = actionEvent.wrapper;
										}
								}
							}
						}
					}
			}
		} catch (Exception e) {
			// Any failure is logged rather than thrown. The finally block reverses both
			// translations in the opposite order.
			Diagnostics.logException(this, e);
		} finally {
			event.translateAndShrink(-marginLeft, -marginTop - scrollY, -marginRight - marginLeft, -marginTop - scrollY - marginBottom);
			event.translate(-posX, -scrollOffset);
		}
	}
	
	/**
	 * The script string both names the style, with a counter suffix, and is parsed as markup. All
	 * of its text sits under a TypedStyle of type 0 whose inner ScriptStyle carries the action
	 * over this frame's style.
	 */
	public final void addScript(String script, ItemData action) {
		WrappedStyle wrapped = new TypedStyle((byte) 0);
		wrapped.inner = new ScriptStyle(style, script + scriptCounter++, action);
		parseScript(script, wrapped);
	}
	
	/**
	 * Replaces the strategy and zeroes every margin, including the default side margins of 4.
	 * Returns this for chaining.
	 */
	public final Frame setLayoutSpec(String type) {
		layoutStrategy = new SimpleAlignment(type);
		marginBottom = 0;
		marginTop = 0;
		marginLeft = 0;
		marginRight = 0;
		return this;
	}
	
	public final void setMarginTop(int margin){
		this.marginTop = margin;
	}
	
	public final void setMarginBottom(int margin){
		this.marginBottom = margin;
	}
	
	/** Makes the child the event's result: the widget that takes the selection or the hit. */
	private void attach(Node2 event, Widget child) {
		event.wrapper = child;
	}
	
	/**
	 * Default forwarding for kinds other than layout and select. It broadcasts to every child.
	 */
	public void dispatchToChildren(Node2 event){
		children.broadcast(event);
	}
	
	/**
	 * Last delta stored by computeScrollDelta. getScrollOffset reads it.
	 */
	int scrollDelta = 0;
	
	/**
	 * Returns anchorY minus the current height or space, and stores it. Returns 0 and leaves the
	 * stored delta unchanged when there is no anchor or target.
	 */
	public final int computeScrollDelta(Node2 event) {
		int result = 0;
		if(anchorY != -1 && event.target != null){
			scrollDelta = anchorY - event.getHeightOrSpace();
			result = scrollDelta;
		}
		return result;
	}
	
	public final Frame appendMarkup(String script) {
		return parseScript(script, defaultStyle);
	}

	public final void addText(String markup){
		// Marks the text by wrapping the default style in a TypedStyle of type 2.
		parseScript(markup, new TypedStyle((byte) 2, defaultStyle));
	}
	
	/**
	 * Concatenates only direct TextPanel children, without separators. Separators consumed by the
	 * parser are not restored, so parsing "Hi yo" returns "Hiyo".
	 */
	public final String getText(){
		StringBuilder result=new StringBuilder();
		for(int i=0;i<children.size();i++){
			Widget child = children.get(i);
			if(child instanceof TextPanel){
				result.append( ((TextPanel)child).getText() );
			}
		}
		return result.toString();
	}
	
	public void clearChildren(){
		children.clear();
	}
	
	/**
	 * Walks the chain through each frame's second child. A first child that is a non-interactive
	 * Frame returns false. At the end of the chain, a GameView or SwitchView as first or second
	 * child also returns false. A frame without children is interactive.
	 */
	public final boolean isInteractive() {
		Frame cursor = this;
		while (true) {
			if (cursor.children.size() > 0 && cursor.children.get(0) instanceof Frame
					&& !((Frame) cursor.children.get(0)).isInteractive()) {
				return false;
			}
			
			if (cursor.children.size() > 1 && cursor.children.get(1) instanceof Frame) {
				cursor = (Frame) cursor.children.get(1);
			} else {
				break;
			}
		}
		
		return !(cursor.children.size() > 0
				   && (cursor.children.get(0) instanceof GameView || cursor.children.get(0) instanceof SwitchView)
				|| cursor.children.size() > 1 && (cursor.children.get(1) instanceof GameView || cursor.children.get(1) instanceof SwitchView));
	}

	public final boolean isLinked() {
		return level > 0;
	}
	
	/**
	 * Only level 3 passes, which needs both the primary and the secondary flag.
	 */
	public final boolean isLinkedDeep() {
		return level > 2;
	}

	// API прокрутки
	public int anchorY = -1;
	/**
	 * Added to posY in every vertical event translation.
	 */
	public int extraOffset = 0;
	
	/**
	 * Equals the height or space seen at the last computeScrollDelta. For example, anchorY 100 and
	 * delta 20 give 80.
	 */
	public final int getScrollOffset(){
		return !clipChildren ? 0 : anchorY - scrollDelta;
	}

	@Override
	public void read(DataReader reader) throws IOException {
		super.read(reader);
		
		if (reader.version >= 24) {
			//Чтение стратегии выравнивания
			Alignment layoutStrategy;
			byte type = reader.readByte();
			switch(type){
				case 0 : layoutStrategy = new NoAlignment(); break;
				case 1 : layoutStrategy = new SimpleAlignment(reader); break;
				case 2 : layoutStrategy = new GridAlignment(reader); break;
				default:throw new FormatException("AligmentN="+type);
			}
			this.layoutStrategy = layoutStrategy;
		}
		
		AppContext currentStyle;
		if (reader.version < 17) {
			background = (Expression) NumberSerializer.readValue(reader);
			currentStyle = style = AppContext.readStyle(reader);

			children.clear();
			children.setMaxSize(reader.readInt());
			InputEvent inputEvent = new InputEvent();
			inputEvent.flags = reader.readByte();
			visible = inputEvent.isVisible();
			clipOverflow = inputEvent.isClipOverflow();
			
			// Rebuilds the level bits, so isLinked and isLinkedDeep reflect the stored flags.
			level = inputEvent.isPrimary()? (byte) 1 : (byte) 0;
			level |= inputEvent.isSecondary()? 2 : 0;

			marginLeft = reader.readCompactInt();
			marginRight = reader.readCompactInt();
			int count = reader.readCompactInt();
			children.ensureCapacity(count);
			Widget child;
			for (int i = 0; i < count; i++) {
				// In the old format, true means a new style follows and becomes current for this
				// and later children.
				if (reader.readBoolean()) {
					currentStyle = AppContext.readStyle(reader);
				}
				child = ElementSerializer.readElementOrPlaceholder(reader, currentStyle);
				children.add(child);
			}
		} else {
			background = reader.getBackground(reader.readCompactInt());
			style = reader.getFont(reader.readCompactInt());
			
			children.clear();
			children.setMaxSize(reader.readInt());
			InputEvent inputEvent = new InputEvent();
			inputEvent.flags = reader.readByte();
			visible = inputEvent.isVisible();
			clipOverflow = inputEvent.isClipOverflow();
			
			level = inputEvent.isPrimary() ? (byte) 1 : (byte) 0;
			level |= inputEvent.isSecondary() ? (byte) 2 : (byte) 0;
			
			// Only the newer format restores these two flags on read.
			clipChildren = (inputEvent.flags & 0x10) != 0;
			stretchable = (inputEvent.flags & 0x20) != 0;
			
			marginLeft = reader.readCompactInt();
			marginRight = reader.readCompactInt();
			// Top and bottom margins exist only from version 25; older data keeps the current
			// values.
			if (reader.version >= 25) {
				marginTop = reader.readCompactInt();
				marginBottom = reader.readCompactInt();
			}

			int count = reader.readCompactInt();
			children.ensureCapacity(count);
			Widget child;
			for (int i = 0; i < count; i++) {
				child = ElementSerializer.readElementOrPlaceholder(reader, reader.getFont(reader.readCompactInt()));
				children.add(child);
			}
		}

		// Registration happens after every field is read.
		if (visible) {
			GameController.addListener(this);
		}
		
		if (reader.version >= 34) {
			alignment = reader.readByte();
		}
		
	}

	@Override
	public void write(DataWriter writer) throws IOException {
		super.write(writer);
		
		if (writer.version >= 24) {
			if(layoutStrategy == null){
				writer.writeByte(0);
			}else{
				Alignment type = this.layoutStrategy;
				if(type instanceof NoAlignment){
					writer.writeByte(0);
				}else if(type instanceof SimpleAlignment){
					writer.writeByte(1);
				}else if(type instanceof GridAlignment){
					writer.writeByte(2);
				}else{
					throw new NullPointerException();
				}
				type.write(writer);
			}
		}
		
		if (writer.version < 17) {
			NumberSerializer.writeValue(writer, background);
			AppContext currentStyle = this.style;
			currentStyle.write(writer);
			writer.writeInt(children.getMaxSize());
			writer.writeByte(new InputEvent(visible, clipOverflow, (level & 1) != 0, (level & 2) != 0, clipChildren, stretchable).flags);
			writer.writeCompactInt(marginLeft);
			writer.writeCompactInt(marginRight);
			Widget child;
			writer.writeCompactInt(children.size());
			// Each child is preceded by a boolean. True means its style follows and becomes
			// current.
			for (int i = 0; i < children.size(); i++) {
				child = children.get(i);
				if (currentStyle != child.style && currentStyle.equals(child.style)) {
					writer.writeBoolean(false);
				} else {
					writer.writeBoolean(true);
					child.style.write(writer);
					currentStyle = child.style;
				}
				ElementSerializer.writeElement(writer, child);
			}
		}else{
			// Background and fonts are written as indices into the writer's tables, matching the
			// lookups in read.
			writer.writeCompactInt(writer.indexOfBackground(background));
			writer.writeCompactInt(writer.indexOfFont(style));
			writer.writeInt(children.getMaxSize());
			// This format writes clipChildren and stretchable in the flags byte.
			writer.writeByte(new InputEvent(visible, clipOverflow, (level & 1) != 0, (level & 2) != 0, clipChildren, stretchable).flags);
			writer.writeCompactInt(marginLeft);
			writer.writeCompactInt(marginRight);
			if (writer.version >= 25) {
				writer.writeCompactInt(marginTop);
				writer.writeCompactInt(marginBottom);
			}
			writer.writeCompactInt(children.size());
			Widget child;
			for (int i = 0; i < children.size(); i++) {
				child = children.get(i);
				writer.writeCompactInt(writer.indexOfFont(child.style));
				ElementSerializer.writeElement(writer, child);
			}
		}
		// The alignment byte comes last, after the children, as read expects.
		if (writer.version >= 34) {
			writer.writeByte(alignment);
		}
	}

	@Override
	public String toString() {
		return "CLASS{63}";
	}
}
