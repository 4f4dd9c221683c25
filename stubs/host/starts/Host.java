package starts;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.sprite.SpriteList;
import app.serial2.Widget;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

/** The host's part of a start under Robolectric: the input given to it (-Dstart.input), turned into touches and keys, and a print of widgets. */
final class Host {
	/** The start's screen in pixels (-Dstart.width, -Dstart.height). */
	static final int WIDTH = Integer.getInteger("start.width", 480), HEIGHT = Integer.getInteger("start.height", 800);

	/** The display, and so the activity's view that takes the touches, gets the start's screen size (at mdpi a dp is a pixel). */
	static void screen() {
		org.robolectric.RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-mdpi");
	}

	/** The steps of -Dstart.input: "tap X Y; drag X1 Y1 X2 Y2; key CODE; text WORDS; wait MS", separated by ';'. */
	static String[] steps(String fallback) {
		String input = System.getProperty("start.input", fallback).trim();
		return input.isEmpty() ? new String[0] : input.split("\\s*;\\s*");
	}

	/** Passes one step to the activity, as Android hands it touches and keys; frame draws frames in between. */
	static void pass(String step, android.app.Activity activity, Runnable frame) {
		String[] w = step.trim().split("\\s+");
		long t = SystemClock.uptimeMillis();
		switch (w[0]) {
		case "tap":
			touch(activity, t, MotionEvent.ACTION_DOWN, w[1], w[2]);
			frame.run();
			touch(activity, t, MotionEvent.ACTION_UP, w[1], w[2]);
			break;
		case "drag":
			float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]), x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
			touch(activity, t, MotionEvent.ACTION_DOWN, w[1], w[2]);
			for (int i = 1; i <= 5; i++) {
				frame.run();
				touch(activity, t, MotionEvent.ACTION_MOVE, String.valueOf(x1 + (x2 - x1) * i / 5), String.valueOf(y1 + (y2 - y1) * i / 5));
			}
			frame.run();
			touch(activity, t, MotionEvent.ACTION_UP, w[3], w[4]);
			break;
		case "key":
			int code = Integer.parseInt(w[1]);
			if (code == KeyEvent.KEYCODE_BACK) {
				// the system's back, as Android hands it to the activity
				activity.onBackPressed();
				break;
			}
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			frame.run();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "text":
			// the words typed into the open text dialog (an AlertDialog with an EditText), then its OK
			android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			((android.widget.EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(step.trim().substring(4).trim());
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			break;
		case "wait":
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	private static void touch(android.app.Activity activity, long down, int action, String x, String y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, Float.parseFloat(x), Float.parseFloat(y), 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A widget tree: class, bounds, its own text fields, then the widgets it holds, indented. */
	static void print(StringBuilder out, Object o, String indent, Map<Object, Boolean> seen) {
		if (o == null || seen.put(o, true) != null) return;
		out.append(indent).append(o.getClass().getSimpleName());
		if (o instanceof Widget) {
			Widget w = (Widget) o;
			out.append(" [").append(w.posX).append(',').append(w.posY).append(' ').append(w.width).append('x').append(w.height).append(']');
		}
		out.append(fields(o, true)).append('\n');
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				Object v = get(f, o);
				if (v instanceof SpriteList) {
					SpriteList list = (SpriteList) v;
					for (int i = 0; i < list.size(); i++) print(out, list.get(i), indent + "  ", seen);
				} else if (v instanceof java.util.List) {
					// widgets kept in a plain list (a chat panel's messages)
					for (Object item : ((java.util.List<?>) v).toArray()) if (item instanceof Widget) print(out, item, indent + "  ", seen);
				} else if (v instanceof Widget) {
					print(out, v, indent + "  ", seen);
				} else if (v instanceof tordania.scene2.Scene && seen.put(v, true) == null) {
					// the 3D scene of a map view or model viewer, with its state
					out.append(indent).append("  scene ").append(v.getClass().getSimpleName()).append(fields(v, false)).append('\n');
				}
			}
		}
	}

	static void print(StringBuilder out, Object o, String indent) {
		print(out, o, indent, new IdentityHashMap<Object, Boolean>());
	}

	/** The state a widget shows besides its text (a check box's mark, a slider's value, a list's choice...). */
	private static final java.util.Set<String> STATE = new java.util.HashSet<String>(java.util.Arrays.asList(
			"toggled", "value", "selectedIndex", "dropState", "cardIndex", "progress"));

	/** The object's text fields and (all, or only its state) number and flag fields, non-zero ones, as " name=value". */
	static String fields(Object o, boolean textOnly) {
		StringBuilder s = new StringBuilder();
		for (Class<?> c = o.getClass(); c != null && c != Object.class && !c.getName().startsWith("android"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				Object v = get(f, o);
				if (v instanceof app.motion.AnimatedValue && textOnly && ((app.motion.AnimatedValue) v).getCurrentY() != 0) {
					// a scroll pane's offset
					s.append(' ').append(f.getName()).append("Y=").append(((app.motion.AnimatedValue) v).getCurrentY());
				}
				if (v instanceof app.chat.TextHolder) v = ((app.chat.TextHolder) v).getText();
				boolean plain = v instanceof String || ((!textOnly || STATE.contains(f.getName())) && (v instanceof Number || v instanceof Boolean));
				if (!plain || v.equals(0) || v.equals(0f) || v.equals(false)) continue;
				s.append(' ').append(f.getName()).append('=').append(v instanceof String ? "\"" + v + "\"" : v);
			}
		}
		return s.toString();
	}

	private static Object get(Field f, Object o) {
		try {
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			return null;
		}
	}
}
