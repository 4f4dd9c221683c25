package app.ui.widget;

import static org.junit.Assert.*;

import Platform.Browser.C_Canvas;
import app.chat.CheckBox;
import app.chat.ComboBox;
import app.chat.SliderWidget;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.message.value.BoolValue;
import app.message.value.IntValue;
import app.text.style.StandardFormat;
import app.ui.UiHost;
import app.ui.layout.PageDocument;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetsTest {

	@Test
	public void checkBoxTogglesOnClickAndReportsItsState() {
		UiHost host = new UiHost();
		CheckBox box = new CheckBox();
		// The first click turns the box on and the second turns it off.
		box.handleEvent(host.message(EventType.BROADCAST, EventType.CLICK, null));
		// REQUEST_INPUT asks the box for its state, which comes back as a BoolValue in wrapper.
		Node2 query = host.message(EventType.KIND_PARENT, EventType.REQUEST_INPUT, null);
		box.handleEvent(query);
		assertTrue(((BoolValue) query.wrapper).value);
		box.handleEvent(host.message(EventType.BROADCAST, EventType.CLICK, null));
		assertFalse(box.toggled);
	}

	@Test
	public void comboBoxOpensItsMenuOnClick() throws Exception {
		UiHost host = new UiHost();
		ComboBox combo = combo();
		combo.handleEvent(host.message(EventType.BROADCAST, EventType.CLICK, null));
		assertSame(combo, ComboBox.current);
		// The click pushed one screen onto the empty stack.
		assertEquals(1, host.controller.screenStack.getScreenCount());
	}

	@Test
	public void aTappedComboBoxOpensItsListUnderTheBox() throws Exception {
		C_Canvas canvas = UiHost.canvas();
		ComboBox combo = combo();
		combo.fillWidth();
		// a check box above it, so the box stands well below the top of the screen
		PageDocument page = new PageDocument();
		page.addChild(new CheckBox());
		page.addChild(combo);
		UiHost.show(canvas, page);

		// The tap lands at the box's vertical middle.
		int y = combo.posY + combo.getHeight() / 2;
		UiHost.touch(canvas, 100, y, 100, y);
		java.lang.reflect.Field drop = ComboBox.class.getDeclaredField("dropList");
		drop.setAccessible(true);
		int top = ((app.ui.menu.ListMenu) drop.get(combo)).posY, bottom = combo.posY + combo.getHeight();
		// the box's bottom on the screen: the page's place in the window adds a few pixels
		assertTrue(top >= bottom && top < bottom + 10);
	}

	@Test
	public void sliderTakesAValueWithinItsRange() {
		UiHost host = new UiHost();
		SliderWidget slider = new SliderWidget(StandardFormat.standard1);
		// The range now ends at 50.
		slider.handleEvent(host.message(EventType.BROADCAST, EventType.MAX_VALUE, new IntValue(50)));
		Node2 set = host.message(EventType.BROADCAST, EventType.VALUE_SET, new IntValue(30));
		slider.handleEvent(set);
		assertEquals(30, ((IntValue) set.wrapper).value);
		Node2 over = host.message(EventType.BROADCAST, EventType.VALUE_SET, new IntValue(80));
		// 80 is past the maximum, so the value is held at 50.
		slider.handleEvent(over);
		assertEquals(50, ((IntValue) over.wrapper).value);
	}

	@Test
	public void aDragOnTheSlidersThumbMovesItsValue() throws Exception {
		C_Canvas canvas = UiHost.canvas();
		SliderWidget slider = new SliderWidget(StandardFormat.standard1);
		slider.fillWidth();
		slider.handleEvent(new Node2(GameController.instance, EventType.BROADCAST, EventType.MAX_VALUE, new IntValue(100)));
		// a link and a check box above it: the page is selectable, so the layout after the press asks its widgets too
		PageDocument page = new PageDocument();
		page.appendMarkup("{g.COMMAND.help();}Help{;}\n");
		page.addChild(new CheckBox());
		page.addChild(slider);
		UiHost.show(canvas, page);

		// the thumb sits at the start of the track; the finger takes it 100 px to the right
		int y = slider.posY + slider.getHeight() / 2;
		// The finger goes down at x 50, moves to 150 and lifts there.
		UiHost.touch(canvas, 50, y, 150, y, 150, y);

		Node2 value = new Node2(GameController.instance, EventType.BROADCAST, EventType.VALUE_SET, null);
		slider.handleEvent(value);
		// 100 px of the track (its width less a margin of 0.8 of its height at each end) in value units
		int track = slider.width - 2 * (int) (slider.height * 0.8F);
		// For example, a track of 400 gives 100 * 100 / 400 + 0.5 = 25.5, which rounds down to 25:
		// the value is rounded to the nearest unit.
		assertEquals((int) (100F * 100 / track + 0.5F), ((IntValue) value.wrapper).value);
	}

	/** A combo box as the server sends it (stream version 16), with the items 1 and 2. */
	private static ComboBox combo() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes, (byte) 16);
		out.writeBoolean(false); // no content frame, no fill flags
		out.writeByte(0);
		// The menu follows the combo's own fields in the same stream.
		UiHost.writeListMenu(out, 1, 2);
		ComboBox combo = new ComboBox(StandardFormat.standard1);
		combo.read(new DataReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 16));
		return combo;
	}
}
