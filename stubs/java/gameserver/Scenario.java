package gameserver;

import Platform.ui.SwitchView;
import app.chat.AnimatedSprite;
import app.chat.ChatPanel;
import app.chat.CheckBox;
import app.chat.ComboBox;
import app.chat.EditField;
import app.chat.LabelWidget;
import app.chat.SliderWidget;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.ObjectList;
import app.message.PropertyMap;
import app.message.value.BoolValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.serial2.Widget;
import app.store.StyleRegistry;
import app.style.ScriptStyle;
import app.style.WrappedStyle;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.ui.layout.Frame;
import app.ui.layout.PageDocument;
import app.ui.menu.ListMenu;
import app.ui.menu.WindowPanel;
import app.ui.panel.TextPanel;
import app.ui.script.ActionList;
import app.ui.script.Command;
import app.ui.script.Dispatcher;
import app.ui.widget.BaseWidget;
import app.ui.widget.ProgressBar;
import app.ui.widget.TabPane;
import style.DefaultStyleSheet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The stand-in server's scenario (a plain file, stubs/scenario.txt): which screens answer which client command, and
 * what each screen holds. Screens are built with the client's own classes each time they are sent.
 */
public final class Scenario {
	/** Command ("connect", "kind.code(arg)" or "kind.code") to the names of the screens sent for it. */
	private final Map<String, List<String>> rules = new LinkedHashMap<String, List<String>>();
	/** Screen name to its lines: the first is its form, the rest its parts. */
	private final Map<String, List<String>> screens = new LinkedHashMap<String, List<String>>();

	public Scenario(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<String> screen = null;
		for (String line; (line = reader.readLine()) != null; ) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			if (Character.isWhitespace(line.charAt(0))) {
				screen.add(line.trim());
			} else if (line.startsWith("on ")) {
				int colon = line.indexOf(':');
				List<String> names = new ArrayList<String>();
				for (String name : line.substring(colon + 1).trim().split("\\s+")) if (!name.isEmpty()) names.add(name);
				rules.put(key(line.substring(3, colon).trim()), names);
			} else if (line.startsWith("screen ")) {
				String[] words = line.split("\\s+", 3);
				screen = new ArrayList<String>();
				screen.add(words.length > 2 ? words[2] : "window");
				screens.put(words[1], screen);
			}
		}
	}

	/** A command written with names or numbers, in the form describe() prints. */
	private static String key(String command) {
		if (command.equals("connect")) return command;
		int dot = command.indexOf('.');
		int paren = command.indexOf('(');
		String code = paren < 0 ? command.substring(dot + 1) : command.substring(dot + 1, paren);
		return EventType.nameOf(EventType.parseCode(command.substring(0, dot))) + "." + EventType.nameOf(EventType.parseCode(code))
				+ (paren < 0 ? "" : command.substring(paren));
	}

	/** The messages that answer a command: a window's page for "COMMAND.page(n)", else those named for the command with its argument, else without. */
	public List<Node2> answer(String command) {
		List<Node2> messages = new ArrayList<Node2>();
		String page = EventType.nameOf(EventType.COMMAND) + "." + EventType.nameOf(EventType.codeOf("page")) + "(";
		if (command.startsWith(page)) {
			String name = new ArrayList<String>(screens.keySet()).get(Integer.parseInt(command.substring(page.length(), command.length() - 1)));
			List<String> lines = screens.get(name);
			PageDocument content = page(lines.subList(1, lines.size()));
			// to the views still waiting for their content
			messages.add(new Node2(EventType.DEFAULT_KIND, EventType.CODE_RELOAD, content));
			for (String part : lines) {
				if (part.startsWith("map ")) messages.add(new MapView(part.substring(4), content.typeId));
				if (part.startsWith("then ")) messages.add(build(part.substring(5)));
				if (part.startsWith("style ")) messages.add(style(part.substring(6).split("\\s+")));
			}
			return messages;
		}
		List<String> names = rules.get(command);
		if (names == null && command.indexOf('(') > 0) names = rules.get(command.substring(0, command.indexOf('(')));
		if (names != null) for (String name : names) messages.add(build(name));
		return messages;
	}

	/** The message of one screen. */
	public Node2 build(String name) {
		List<String> lines = screens.get(name);
		if (lines == null) throw new IllegalArgumentException("no screen " + name);
		String[] form = lines.get(0).split("\\s+", 3);
		List<String> parts = lines.subList(1, lines.size());
		switch (form[0]) {
		case "window":
			// a window the size of the screen, loading until its page, asked of the server by its source, arrives
			WindowPanel window = new WindowPanel("@COMMAND.page(" + new ArrayList<String>(screens.keySet()).indexOf(name) + ")");
			window.fillWidth();
			window.fillHeight();
			for (String part : parts) if (part.startsWith("style ")) window.style = Integer.parseInt(part.split("\\s+")[1]);
			// "view <kind>": the window's view (which shows its page) takes the messages of that kind meant for it: a photo
			// (kind.CODE_CAMERA_LISTENER) or a gallery pick (kind.CODE_CAMERA_HANDLER) to upload
			for (String part : parts) if (part.startsWith("view ")) ((app.ui.layout.FrameView) get(window, "content")).typeId = EventType.parseCode(part.substring(5));
			return new Node2(EventType.KIND_STACK, EventType.CODE_ADD_DIALOG, window);
		case "list":
			return new Node2(EventType.KIND_STACK, EventType.CODE_ADD_DIALOG, list(parts));
		case "chat":
			// "chat <chat id> <name> <text>": a message for the chat panel of that id
			String[] chat = form[2].split("\\s+", 2);
			return new Node2(EventType.parseCode(form[1]), EventType.ADD_MESSAGE,
					new PropertyMap().putStringByName("name", chat[0]).putStringByName("msg", chat[1]));
		case "sectors":
			// "sectors kind.code <image>": the world map's sector labels (a world cell's "type" picks one), its button template,
			// and the image of the button a tap on empty land opens
			ObjectList sectors = new ObjectList();
			for (String label : parts) sectors.add(new Frame(label));
			// a button is told of each frame (a visible frame), where it notes its place, so that a touch on it stays off the map
			AnimatedSprite button = new AnimatedSprite();
			set(button, "visible", true);
			sectors.add(button);
			sectors.addString(form[2]);
			return message(form[1], sectors);
		case "element":
			// "element kind.code <label> <kind.code>": a button the map shows (the world map's route element), a visible
			// frame like the panel's buttons, whose label link sends the command
			Widget element = widget("button " + form[2]);
			set(element, "visible", true);
			return message(form[1], element);
		case "reload":
			// "reload <kind> <screen>": that window screen's page to the view showing a page of id <kind>, which moves its
			// window to it; the page comes pending, as the view records only such a page in its window's history
			List<String> next = screens.get(form[2]);
			PageDocument page = page(next.subList(1, next.size()));
			set(page, "pending", true);
			return new Node2(EventType.parseCode(form[1]), EventType.CODE_RELOAD, page);
		default:
			// "message kind.code [value]": one message with an int or text value
			return message(form[1], form.length > 2 ? value(form[2]) : null);
		}
	}

	/** A message to kind.code (by EventType names or numbers) with its payload. */
	private static Node2 message(String call, Object payload) {
		String[] to = call.split("\\.");
		return new Node2(EventType.parseCode(to[0]), EventType.parseCode(to[1]), payload);
	}

	private PageDocument page(List<String> parts) {
		PageDocument page = new PageDocument();
		for (String part : parts) {
			String[] w = part.split("\\s+", 2);
			switch (w[0]) {
			case "title": page.title = w[1]; break;
			case "id": page.typeId = EventType.parseCode(w[1]); break;
			case "map": case "then": case "view": break;
			// the page waits, pending, until the client has its window's style
			case "style": set(page, "pending", true); break;
			case "text": page.appendMarkup(w[1].replace("\\n", "\n")); break;
			case "tabs": page.primaryView = tabs(w[1].split("\\s+")); break;
			case "progress": page.secondaryView = new ProgressBar(new TextPanel(w[1], StandardFormat.standard1), null, null); break;
			default: page.addChild(widget(part));
			}
		}
		noWait(page);
		return page;
	}

	/** The links' commands don't keep the client busy (waiting for an answer): the stand-in answers each at once. */
	private static void noWait(Frame frame) {
		for (int i = 0; i < frame.children.size(); i++) {
			Widget child = frame.children.get(i);
			for (AppContext style = child.style; style instanceof WrappedStyle; style = ((WrappedStyle) style).inner) {
				if (style instanceof ScriptStyle && ((ScriptStyle) style).action instanceof Dispatcher) ((Dispatcher) ((ScriptStyle) style).action).reset();
			}
			if (child instanceof Frame) noWait((Frame) child);
		}
	}

	/** A list menu: each part a row of markup; the row's value is its number, which a tap on the row sends (COMMAND.item(n)). */
	private static ListMenu list(List<String> rows) {
		ListMenu menu = new ListMenu();
		Vector<Dispatchable> items = new Vector<Dispatchable>();
		for (String row : rows) {
			items.add(new IntValue(items.size() + 1));
			menu.children.add(new AnimatedSprite("{g.COMMAND.item(" + items.size() + ");}" + row + "{;}", null));
		}
		set(menu, "items", items);
		return menu;
	}

	/** A tab pane, written in its wire form (base, count, per tab a FrameView and its Dispatcher) and read back. */
	private static TabPane tabs(String[] calls) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataWriter out = new DataWriter(bytes, GameServer.VERSION);
			new BaseWidget().write(out);
			out.writeInt(calls.length);
			for (String call : calls) {
				new app.ui.layout.FrameView(call.substring(0, call.indexOf('='))).write(out);
				command(call.substring(call.indexOf('=') + 1)).write(out);
			}
			TabPane pane = new TabPane();
			pane.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), GameServer.VERSION));
			pane.fillWidth();
			return pane;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "style <id> <ms>": the client's default style sheet as style <id>, sent <ms> after the page. */
	private static Node2 style(String[] words) {
		ObjectList pair = new ObjectList();
		pair.add(new IntValue(Integer.parseInt(words[0])));
		pair.add(new DefaultStyleSheet());
		return new Later(Long.parseLong(words[1]), EventType.codeOf("style"), StyleRegistry.addKey, pair);
	}

	/** A message the stand-in sends some time after the rest of its answer. */
	static final class Later extends Node2 {
		final long ms;

		Later(long ms, int kind, int code, Object payload) {
			super(kind, code, payload);
			this.ms = ms;
		}
	}

	/** A field the wire form fills but the class lets no one else set (the stand-in builds what the client reads). */
	private static void set(Object o, String name, Object value) {
		try {
			Class<?> c = o.getClass();
			while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			Object old = field.get(o);
			if (old instanceof Vector) ((Vector) old).addAll((Vector) value);
			else field.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Object o, String name) {
		try {
			Field field = o.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A value as the scenario writes it: an int, true or false, a list [a,b,...] of values, else text. */
	private static Dispatchable value(String text) {
		if (text.equals("true") || text.equals("false")) return new BoolValue(Boolean.parseBoolean(text));
		if (text.startsWith("[")) {
			ObjectList list = new ObjectList();
			for (String item : text.substring(1, text.length() - 1).split(",")) list.add(value(item.trim()));
			return list;
		}
		try {
			return new IntValue(Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return new JsonData(text);
		}
	}

	/** A command sent to the server: kind.code or kind.code(int). */
	static Dispatcher command(String call) {
		int dot = call.indexOf('.');
		int paren = call.indexOf('(');
		int code = EventType.parseCode(paren < 0 ? call.substring(dot + 1) : call.substring(dot + 1, paren));
		Object arg = paren < 0 ? null : value(call.substring(paren + 1, call.length() - 1));
		return Dispatcher.createCommand('g', EventType.parseCode(call.substring(0, dot)), code, arg);
	}

	/** One widget of a window: "<kind> <args>". */
	private Widget widget(String part) {
		String[] words = part.split("\\s+");
		switch (words[0]) {
		case "button":
			// the label is a link running the command (the wire form of a button carries no action of its own)
			return new AnimatedSprite("{g." + words[2] + (words[2].indexOf('(') < 0 ? "()" : "") + ";}" + words[1] + "{;}", null);
		case "check":
			CheckBox check = new CheckBox(StandardFormat.standard1);
			check.appendMarkup(words[1]);
			return check;
		case "combo":
			ComboBox combo = new ComboBox(StandardFormat.standard1);
			combo.fillWidth();
			ListMenu drop = (ListMenu) get(combo, "dropList");
			Vector<Dispatchable> values = new Vector<Dispatchable>();
			for (int i = 1; i < words.length; i++) {
				drop.children.add(new Frame(words[i]));
				values.add(new IntValue(i));
			}
			set(drop, "items", values);
			return combo;
		case "slider":
			SliderWidget slider = new SliderWidget(StandardFormat.standard1);
			slider.fillWidth();
			set(slider, "maxValue", Integer.parseInt(words[1]));
			return slider;
		case "field":
			// "field <id> <kind.code>": when the server echoes ENTER, the field's script asks the field for its value
			// (l.<id>.SET_VALUE) and sends it as kind.code
			EditField field = new EditField(StandardFormat.standard1);
			field.typeId = EventType.parseCode(words[1]);
			ActionList actions = new ActionList();
			actions.mode = 0;
			actions.add(new Command('g', EventType.parseCode(words[2].substring(0, words[2].indexOf('.'))),
					EventType.parseCode(words[2].substring(words[2].indexOf('.') + 1)), new Command('l', field.typeId, EventType.SET_VALUE, null)));
			Dispatcher script = new Dispatcher();
			set(script, "handlers", new java.util.Hashtable<Integer, ActionList>(java.util.Collections.singletonMap(EventType.ENTER, actions)));
			((Widget) field).style = new ScriptStyle(((Widget) field).style, "enter", script);
			return field;
		case "label":
			LabelWidget label = new LabelWidget(StandardFormat.standard1);
			label.typeId = EventType.parseCode(words[1]);
			return label;
		case "chat":
			// "chat <id> <kind.code>": the typed text is sent as kind.code; the input row is the client's own (which it
			// builds when the stream has none), sent with links: a tap on the input asks for the text dialog
			// (<id>.SHOW_DIALOG), the send button sends <id>.SETUP, which the scenario echoes; neither keeps the client busy
			ChatPanel chat = new ChatPanel(StandardFormat.standard1);
			chat.typeId = EventType.parseCode(words[1]);
			chat.fillWidth();
			set(chat, "targetX", EventType.parseCode(words[2].substring(0, words[2].indexOf('.'))));
			set(chat, "targetY", EventType.parseCode(words[2].substring(words[2].indexOf('.') + 1)));
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				chat.write(new DataWriter(bytes, GameServer.VERSION));
				chat.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), GameServer.VERSION));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Frame row = (Frame) get(chat, "root");
			Dispatcher ask = command(words[1] + ".SHOW_DIALOG"), send = command(words[1] + ".SETUP");
			ask.reset();
			send.reset();
			row.children.get(1).style = new ScriptStyle(row.children.get(1).style, "input", ask);
			row.children.get(2).style = new ScriptStyle(row.children.get(2).style, "send", send);
			set(chat, "inputRoot", row);
			return chat;
		case "login":
			// "login <kind> <code of a tap on the right half> <code of a tap on the left half>"
			SwitchView login = new SwitchView(StandardFormat.standard1);
			set(login, "state", EventType.parseCode(words[1]));
			set(login, "level", EventType.parseCode(words[2]));
			set(login, "variant", EventType.parseCode(words[3]));
			return login;
		case "model":
			// "model <card>": the model viewer showing that card's model
			Platform.ui.FrameView model = new Platform.ui.FrameView(StandardFormat.standard1);
			set(model, "cardIndex", Integer.parseInt(words[1]));
			return model;
		default:
			throw new IllegalArgumentException("unknown part: " + part);
		}
	}
}
