package app.main;

import Platform.Browser.C_Canvas;
import Platform.socket.FailoverConnection;

import app.CrashReport;
import app.event.EventType;
import app.event.Layoutable;
import app.message.ClipCanvas;
import app.message.Node2;
import app.message.Point;
import app.message.value.InputEvent;
import app.protocol.Connection;
import app.protocol.MessageAdapter;
import app.serial2.Widget;
import app.store.CommandHandler;
import app.store.MemoryCache;
import app.store.PersistentStore;
import app.store.StyleRegistry;
import app.ui.layout.Frame;
import app.ui.menu.MenuItem;
import app.ui.script.Command;

import com.fenix.legacy.R;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import start.MainActivity;
import stuffs.gcmutils.GCMIntentService;
import style.LoadScreenStyle;

/**
 * The client's controller, made on the canvas's first surface change: it owns the server connection, the screen stack
 * and the canvas, turns each frame's input into messages for the screens, and lays out and draws them.
 */
public final class GameController implements Layoutable {
	/**
	 * Set by each new controller, so the static helpers reach the latest one; before the first
	 * construction it is null and those helpers do nothing.
	 */
	public static GameController instance;
	/** Set by widgets that need a new layout; the number names who asked. */
	public static int pendingAction;
	/** The pointer position of the current frame. */
	public static int pointerX;
	public static int pointerY;
	/** Time of the last traffic on the connection. */
	public static long idleSince = 0L;
	public static LoadScreenStyle styleLoader;
	/** Frames told of each new frame; a frame no longer used elsewhere drops out. */
	private static final Set listeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

	public final C_Canvas canvas;
	/** The one canvas the screens and widgets draw on (reached as event.target.screenInfo). */
	public ClipCanvas screenInfo;
	public int screenWidth;
	public int screenHeight;
	/** The screen stack. */
	public final ScreenStack screenStack = new ScreenStack();
	/** The style sheets by id. */
	public final StyleRegistry styleRegistry = new StyleRegistry(EventType.lookupId("style"));
	public final ClientHandler clientHandler = new ClientHandler();
	public final Connection connection;
	private final FailoverConnection transport;
	private final Hashtable handlers = new Hashtable();
	private final ConcurrentLinkedQueue incoming = new ConcurrentLinkedQueue();
	private int busy;
	/** Where the pointer was last pressed or moved to. */
	private Point lastPointer = new Point();
	private long lastConnect;
	/** The launch's push registration has started (once connected). */
	private boolean pushStarted;

	public GameController(C_Canvas canvas) {
		instance = this;
		this.canvas = canvas;
		styleLoader = new LoadScreenStyle("!");
		// The server list: the system property game.server, else the string resource server_address (this machine).
		String hosts = System.getProperty("game.server", C_Canvas.appContext.getString(R.string.server_address));
		// The server list is split on commas, so several hosts can be given in the property or the
		// resource.
		transport = new FailoverConnection('0', hosts.split(","));
		connection = new Connection(transport, new MessageAdapter[] { clientHandler });
		addHandler(new MemoryCache(EventType.lookupId("mem")));
		addHandler(new PersistentStore(EventType.lookupId("UTMEM2")));
		addHandler(styleRegistry);
		Node2.sharedRef = new MessageDispatcher(this);
		Node2.sharedOffset = Node2.sharedRef;
		transport.connect();
		new UpdateThread(this);
		new FileWatchThread(this);
	}

	private void addHandler(CommandHandler handler) {
		// Stores are keyed by their message kind; a second store of the same kind replaces the
		// first.
		handlers.put(new Integer(handler.kind), handler);
	}

	/** Runs one frame: server messages, then the input of this frame, then layout and drawing of the screens. */
	public final void processFrame(ViewParams input) {
		// While disconnected, a new connect is tried at most once every 3000 ms.
		if (!transport.isConnected() && System.currentTimeMillis() - lastConnect > 3000L) {
			lastConnect = System.currentTimeMillis();
			transport.connect();
		}
		// The launch's push registration starts once the connection is up, so that a known id reaches the server
		// (TokenSender gives up after about 100 ms without a connection).
		if (!pushStarted && isConnected()) {
			pushStarted = true;
			if (MainActivity.gcmActive) GCMIntentService.register(canvas.getContext());
		}
		Node2 message;
		// Messages queued by receive on another thread are drained here in arrival order, each
		// addressed to this controller.
		while ((message = (Node2) incoming.poll()) != null) {
			message.target = this;
			message.parent = this;
			dispatchMessage(message);
			// The server has answered: one wait (a cell sent, a page asked for, an action list's mode) ends.
			endBusy();
		}
		// The size is read before input so that tile hit-tests below use the current canvas.
		screenWidth = screenInfo.getWidth();
		screenHeight = screenInfo.getHeight();
		pointerX = input.x;
		pointerY = input.y;
		if (input.pressPoint != null) {
			lastPointer = input.pressPoint;
			sendPointer(EventType.CODE_POINTER_PRESS, input.pressPoint);
			// The widget under the press is asked to take the focus (a slider's thumb starts its drag), and
			// the layout that follows moves the frames' selection to the pointer.
			sendPointer(EventType.REQUEST_FOCUS, EventType.BY_POINTER);
			invalidate();
		}
		// A move carries the change since the last pointer position (a slider's or a scroll pane's step).
		if (input.movePoint != null) {
			// Example: last pointer (100, 200), move to (110, 195) sends (10, -5); the next move
			// is measured from (110, 195).
			sendPointer(EventType.CODE_POINTER_MOVE, new Point(input.movePoint.x - lastPointer.x, input.movePoint.y - lastPointer.y));
			lastPointer = input.movePoint;
		}
		if (input.releasePoint != null) sendPointer(EventType.CODE_POINTER_RELEASE, input.releasePoint);
		// A release that stayed within the touch slop since the press is a tap.
		if (input.tapped && input.releasePoint != null) sendPointer(EventType.CLICK, input.releasePoint);
		// With tap set, only the tile whose rows contain pointerY gets the tap.
		if (input.tapped && input.releasePoint != null) sendToTiles(new Node2(this, EventType.KIND_FOCUSED, EventType.PRESS, EventType.TAP), true);
		// Back: the top screen sees the key, then it is taken off the stack as the server's close would.
		if (input.backPressed) {
			sendInput(EventType.CODE_KEY_EVENT, EventType.KEY_BACK);
			dispatchMessage(new Node2(this, EventType.KIND_STACK, EventType.CODE_REMOVE_SCREEN, null));
		}
		// D-pad moves as direction flags: 16 vertical, 8 forward (down, right), 4 into (centre key).
		if (input.dpadY != 0) sendInput(EventType.CODE_KEY_EVENT, new InputEvent(16 | (input.dpadY > 0 ? 8 : 0)));
		if (input.dpadX != 0) sendInput(EventType.CODE_KEY_EVENT, new InputEvent(input.dpadX > 0 ? 8 : 0));
		if (input.centerPressed) sendInput(EventType.CODE_KEY_EVENT, new InputEvent(16 | 4));
		// A copy is iterated, so frames may join or drop out while handling the event.
		for (Object frame : listeners.toArray()) {
			((Frame) frame).handleEvent(new Node2(this, EventType.TYPE_CLIENT, EventType.BEGIN_FRAME, null));
		}
		// The request is kept for the tiles below, and cleared before the layout so any invalidate
		// made during it schedules the next frame's layout.
		int layout = pendingAction;
		if (pendingAction != 0) {
			pendingAction = 0;
			screenStack.relayoutTop();
			screenStack.handleEvent(new Node2(this, EventType.KIND_STACK, EventType.LAYOUT, null));
		}
		// Read again so that drawing and tile placement use the size as it is after layout.
		screenWidth = screenInfo.getWidth();
		screenHeight = screenInfo.getHeight();
		screenStack.handleEvent(new Node2(this, EventType.KIND_STACK, EventType.DRAW, input.canvas));
		// The widgets' own pass of each frame, over the page, where they are: a combo box draws its box and takes its
		// place on the screen (where its list opens), a check box its tick, a button its images.
		screenStack.handleEvent(new Node2(this, EventType.KIND_STACK, EventType.BEGIN_FRAME, null));
		// The top screen's tiles are laid out and drawn over the screens.
		if (layout != 0) sendToTiles(new Node2(this, EventType.KIND_STACK, EventType.LAYOUT, null), false);
		sendToTiles(new Node2(this, EventType.KIND_STACK, EventType.DRAW, input.canvas), false);
	}

	/**
	 * The top screen's tiles get the message: its default tile (a bar over it) at the top of the canvas, its focused
	 * tile (a bar under it) at the bottom; a tap goes only to the tile under the pointer.
	 */
	private void sendToTiles(Node2 message, boolean tap) {
		// Index 0 (default tile) is placed at the top, index 1 (focused tile) at the bottom.
		Widget[] tiles = { screenStack.getDefaultTile(), screenStack.getFocusedTile() };
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] == null) continue;
			// Example: screenHeight 800 and a focused tile 60 high gives posY 740.
			tiles[i].posY = i == 0 ? 0 : screenHeight - tiles[i].getHeight();
			// The hit range is half-open: posY is inside, getBottom() is not.
			if (!tap || (pointerY >= tiles[i].posY && pointerY < tiles[i].getBottom())) tiles[i].handleEvent(message);
		}
	}

	/** Pointer messages are of kind POINTER, so that widgets hit-test them. */
	private void sendPointer(int code, Object payload) {
		screenStack.handleEvent(new Node2(this, EventType.POINTER, code, payload));
	}

	private void sendInput(int code, Object payload) {
		screenStack.handleEvent(new Node2(this, EventType.KIND_FOCUSED, code, payload));
	}

	/** The node of this frame for drawing over the screens (the loading bar): it carries the frame's canvas, as the screens' draw does. */
	public final Node2 addListener(ViewParams input) {
		return new Node2(this, EventType.TYPE_CLIENT, EventType.DRAW, input.canvas);
	}

	/** A visible frame read from the server is told of each new frame. */
	public static void addListener(Frame frame) {
		listeners.add(frame);
	}

	/** Opens a popup (a drop list, a panel) at the given point over the screens. */
	public static void addDialogue(Widget widget, int x, int y) {
		// Widgets that are not MenuItems are ignored.
		if (instance != null && widget instanceof MenuItem) {
			MenuItem popup = (MenuItem) widget;
			popup.posX = x;
			popup.posY = y;
			instance.screenStack.pushScreen(popup, true);
		}
	}

	public static void resumeGame() {
		if (instance != null) instance.invalidate();
	}

	/** The canvas was made or resized: the screens get the new size. */
	public final void onScreenRotation(ClipCanvas screen) {
		screenInfo = screen;
		screenWidth = screen.getWidth();
		screenHeight = screen.getHeight();
		screenStack.handleEvent(new Node2(this, EventType.KIND_STACK, EventType.CODE_RESIZE, null));
		invalidate();
	}

	public final int getTopHeight() {
		return screenStack.getDockedHeight(4);
	}

	public final int getBottomHeight() {
		return screenStack.getDockedHeight(8);
	}

	public final boolean isBusy() {
		return busy > 0;
	}

	public final void beginBusy() {
		busy++;
	}

	public final void endBusy() {
		if (busy > 0) busy--;
	}

	public final void adjustBusy(int mode) {
		// mode is added as given; unlike endBusy this does not stop at zero.
		busy += mode;
	}

	public final boolean isConnected() {
		// A connection counts only once its handshake is done as well.
		return connection.isConnected() && connection.isHandshakeDone();
	}

	public final boolean isGraphicsReady() {
		return screenInfo != null;
	}

	/** Asks for a new layout and a redraw. */
	public final void invalidate() {
		// -1 is the generic request; a number a widget already set is kept.
		if (pendingAction == 0) pendingAction = -1;
		canvas.requestRender();
	}

	/** Runs a command (ENTER from the keyboard) as if a screen of this controller sent it. */
	public final void handleCommand(Command command) {
		command.execute(new Node2(this, command.kind, command.code, null));
	}

	/** A message for the client: to the store that owns its kind, else to the screens. */
	public final void dispatchMessage(Node2 message) {
		CommandHandler handler = (CommandHandler) handlers.get(new Integer(message.kind));
		if (handler != null) {
			handler.handleEvent(message);
		} else {
			screenStack.handleEvent(message);
		}
		// Every dispatched message, whichever side handled it, asks for a layout and redraw.
		invalidate();
	}

	@Override
	public final void handleEvent(Node2 event) {
		dispatchMessage(event);
	}

	/** A message read from the server; it is handled on the render thread in the next frame. */
	final void receive(Node2 message) {
		// The queue is thread-safe; requestRender wakes the render thread to drain it.
		incoming.add(message);
		canvas.requestRender();
	}

	public final void onError(Exception exception) {
		CrashReport.logger.logException(exception);
	}

	public final void closeConnection() {
		transport.disconnect();
	}
}
