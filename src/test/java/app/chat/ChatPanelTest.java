/*
 * Checks a ChatPanel of type id 7 that is read back from its own written form, which gives it a
 * default input row. Each message added with a name and a msg is a copy of the panel's template,
 * with the two template slots filled, and at most 38 are kept. Typed text, whether set directly or
 * through the input's dialog, goes out through Node2.sharedOffset only when a SETUP event arrives,
 * and the input is emptied once the text is sent.
 */
package app.chat;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.PropertyMap;
import app.message.value.JsonData;
import app.serial2.Widget;
import app.text.style.StandardFormat;
import app.ui.UiHost;
import app.ui.layout.Frame;
import app.ui.panel.TextPanel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import style.DefaultStyleSheet;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

	/** A chat panel of id 7 read from a stream without an input row: reading builds the default one (smiley, text input, send). */
	private static ChatPanel read() throws Exception {
		// The panel is written and then read back with the same byte, 55, which runs the read path
		// that builds the missing input row.
		ChatPanel chat = new ChatPanel(StandardFormat.standard1);
		chat.typeId = 7;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		chat.write(new DataWriter(bytes, (byte) 55));
		chat.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 55));
		return chat;
	}

	@Test
	public void addsMessagesFromItsTemplateKeepsAtMost38AndSubmitsTypedText() throws Exception {
		UiHost host = new UiHost();
		host.controller.screenInfo.setTexture(new DefaultStyleSheet(), 0);
		ChatPanel chat = read();

		// 45 additions leave 38 messages, so 7 are dropped.
		for (int i = 0; i < 45; i++) {
			chat.handleEvent(host.message(7, EventType.ADD_MESSAGE,
					new PropertyMap().putStringByName("name", "ann").putStringByName("msg", "hi " + i)));
		}
		assertEquals(38, chat.messages.size());
		// The newest message is a copy rather than the template itself, and it is a different
		// object from the message before it.
		assertNotSame(chat.messageTemplate, chat.messages.get(37));
		assertNotSame(chat.messages.get(36), chat.messages.get(37));

		List<Node2> sent = new ArrayList<>();
		// Outgoing messages are collected in this list.
		Node2.sharedOffset = sent::add;
		chat.handleEvent(host.message(7, EventType.SET_VALUE, new JsonData("hello")));
		// SETUP submits the text that SET_VALUE placed in the input.
		chat.handleEvent(host.message(7, EventType.SETUP, null));

		assertEquals(1, sent.size());
		assertEquals("hello", ((JsonData) sent.get(0).payload).text);
		// the input was emptied after sending, so a second submit sends nothing
		chat.handleEvent(host.message(7, EventType.SETUP, null));
		assertEquals(1, sent.size());
	}

	@Test
	public void aMessageShowsItsSenderAndText() throws Exception {
		UiHost host = new UiHost();
		ChatPanel chat = read();

		chat.handleEvent(host.message(7, EventType.ADD_MESSAGE,
				new PropertyMap().putStringByName("name", "Ann").putStringByName("msg", "Hello!")));

		// the template's slots {?name}{?msg} took their text from the map instead of the placeholder "?"
		Frame message = (Frame) chat.messages.get(0);
		assertEquals("Ann", shown(message.children.get(0)));
		assertEquals("Hello!", shown(message.children.get(1)));
	}

	@Test
	public void textTypedInTheInputsDialogIsSentOnSetup() throws Exception {
		UiHost host = new UiHost();
		ChatPanel chat = read();
		List<Node2> sent = new ArrayList<>();
		Node2.sharedOffset = sent::add;

		// the server's SHOW_DIALOG opens the input's text dialog; its text is sent when the server echoes SETUP
		chat.handleEvent(host.message(7, EventType.SHOW_DIALOG, null));
		// Lets the main looper show the dialog.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText("hello");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The dialog only stores the text; it goes out on this SETUP.
		chat.handleEvent(host.message(7, EventType.SETUP, null));

		assertEquals(1, sent.size());
		assertEquals("hello", ((JsonData) sent.get(0).payload).text);
	}

	/** The text of the widget a ContentSlot shows. */
	private static String shown(Widget slot) throws Exception {
		// content is a private field of the slot, so it is read by reflection.
		Field content = slot.getClass().getDeclaredField("content");
		content.setAccessible(true);
		return ((TextPanel) content.get(slot)).getText();
	}
}
