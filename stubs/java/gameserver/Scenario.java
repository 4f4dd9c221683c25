package gameserver;

import app.chat.AnimatedSprite;
import app.event.EventType;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.serial2.Widget;
import app.ui.layout.Frame;
import app.ui.layout.PageDocument;
import app.ui.script.Dispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	/** The messages that answer a command: those named for it with its argument, else for it without. */
	public List<Node2> answer(String command) {
		List<String> names = rules.get(command);
		if (names == null && command.indexOf('(') > 0) names = rules.get(command.substring(0, command.indexOf('(')));
		List<Node2> messages = new ArrayList<Node2>();
		if (names != null) for (String name : names) messages.add(build(name));
		return messages;
	}

	/** The message of one screen. */
	public Node2 build(String name) {
		List<String> lines = screens.get(name);
		if (lines == null) throw new IllegalArgumentException("no screen " + name);
		String[] form = lines.get(0).split("\\s+", 3);
		if (form[0].equals("window")) {
			PageDocument page = new PageDocument();
			for (String part : lines.subList(1, lines.size())) {
				if (part.startsWith("title ")) page.title = part.substring(6);
				else if (part.startsWith("text ")) page.appendMarkup(part.substring(5));
				else page.addChild(widget(part));
			}
			return new Node2(EventType.KIND_STACK, EventType.CODE_ADD_DIALOG, page);
		}
		// "message kind.code [text|int] value": one message with a plain value
		String[] call = form[1].split("\\.");
		return new Node2(EventType.parseCode(call[0]), EventType.parseCode(call[1]), form.length > 2 ? value(form[2]) : null);
	}

	private static Dispatchable value(String text) {
		try {
			return new IntValue(Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return new JsonData(text);
		}
	}

	/** A command a button sends to the server: kind.code or kind.code(int). */
	private static Dispatcher command(String call) {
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
			return new AnimatedSprite(words[1], command(words[2]));
		default:
			throw new IllegalArgumentException("unknown part: " + part);
		}
	}
}
