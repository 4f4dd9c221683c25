/*
 * Checks an EditField of id 3 and width 400. INSERT adds text at the caret, a tap at x 0 moves the
 * caret to the start once the next paint places it, and an empty SET_VALUE clears the text. text()
 * asks for the value with a SET_VALUE event carrying null, and the field answers in the event's
 * wrapper.
 */
package app.chat;

import static org.junit.Assert.*;

import app.event.EventType;
import app.message.Node2;
import app.message.value.JsonData;
import app.ui.UiHost;
import org.junit.Test;
import style.DefaultStyleSheet;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditFieldTest {

	private static String text(UiHost host, EditField field) {
		Node2 ask = host.message(3, EventType.SET_VALUE, null);
		field.handleEvent(ask);
		// The field's answer is found in the wrapper, not in the payload.
		return ((JsonData) ask.wrapper).text;
	}

	@Test
	public void insertsAtItsCaretAndClears() {
		UiHost host = new UiHost();
		host.controller.screenInfo.setTexture(new DefaultStyleSheet(), 0);
		EditField field = new EditField(3);
		field.width = 400;
		field.handleEvent(host.message(3, EventType.SET_VALUE, new JsonData("abcd")));
		field.handleEvent(host.message(3, EventType.INSERT, new JsonData("xy")));
		// The caret was at the end of "abcd", so "xy" follows it.
		assertEquals("abcdxy", text(host, field));

		// a tap left of the text moves the caret to the start, resolved on the next paint
		field.handleEvent(host.message(3, EventType.PAINT, host.controller.screenInfo));
		app.main.GameController.pointerX = 0;
		field.handleEvent(host.message(3, EventType.CLICK, null));
		// The caret moves on this paint, so the next insert lands at the start.
		field.handleEvent(host.message(3, EventType.PAINT, host.controller.screenInfo));
		field.handleEvent(host.message(3, EventType.INSERT, new JsonData(">")));
		assertEquals(">abcdxy", text(host, field));

		// An empty value clears the field.
		field.handleEvent(host.message(3, EventType.SET_VALUE, new JsonData("")));
		assertEquals("", text(host, field));
	}
}
