package gameserver;

import app.event.EventType;
import app.io.DataWriter;
import app.message.Node2;
import app.message.ObjectList;
import app.message.PropertyMap;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import app.serial2.Widget2;
import app.text.style.StandardFormat;

import java.io.IOException;

/**
 * The stand-in's message adding a map view (Platform.ui.GameView) to a window: GameView writes nothing of itself, so this
 * writes the fields GameView.read takes (widget code 10 inside a widget value) around the project's VariantBlock.
 */
final class MapView extends Node2 {
	/** The sector of each map: castle, resource lands, world map (GameView picks its scene by the state code). */
	private static final String[] SECTORS = { "castle", "lands", "world" };
	private static final String[] STATES = { "GT1ST0", "GT1ST1", "GT1ST3" };
	private final int sector;

	MapView(String map, int pageId) {
		super(pageId, EventType.SET_CONTENT, null);
		sector = java.util.Arrays.asList(SECTORS).indexOf(map);
		if (sector < 0) throw new IllegalArgumentException("no map " + map);
	}

	@Override
	public void write(DataWriter out) throws IOException {
		out.writeInt(kind);
		out.writeInt(code);
		out.writeByte(99); // a widget value
		out.writeByte(10); // GameView
		Widget2 base = new Widget2(StandardFormat.standard1) {};
		base.fillWidth(); // the view fills the screen, as GameView's constructor has it, so a touch anywhere on it reaches it
		base.fillHeight();
		base.write(out); // the base fields: the fills and the view's id (0)
		out.writeBoolean(false); // not multiplayer
		for (int i = 0; i < 4; i++) out.writeShort(-32768); // offsetX, offsetY, mode, extraValue: 0
		out.writeString("!standin/cells.dat"); // the cells a tap can pick, an asset of the client
		out.writeInt(EventType.COMMAND); // the tap's message: COMMAND.cell(x:y)
		out.writeInt(EventType.codeOf(STATES[sector]));
		out.writeInt(1);
		out.writeInt(1);
		out.writeInt(EventType.codeOf("cell"));
		out.writeInt(EventType.DEFAULT_LAYOUT);
		out.writeBoolean(true);
		block().write(out);
	}

	/** The map's data: castle 7x7 buildings, lands 15x15 tiles, world map a 9x9 grid with a castle on every fourth cell (the centre too). */
	private VariantBlock block() {
		VariantBlock block = new VariantBlock();
		int size = sector == 1 ? 15 * 15 : sector == 2 ? 9 * 9 : 7 * 7;
		VariantValue[] items = new VariantValue[size];
		byte[] kinds = { 5, 6, 7, 8, 9, 37 };
		for (int i = 0; i < size; i++) {
			if (sector == 2 && i % 4 != 0) continue; // empty land: no cell
			items[i] = new VariantValue((byte) Math.min(sector, 2));
			items[i].flags = sector == 1 ? kinds[i % kinds.length] : sector == 2 ? (byte) (56 + i / 4 % 4) : (byte) (i % 3);
			if (sector == 2) items[i].payload.ext = panel(i);
		}
		block.blocks[sector].items = items;
		return block;
	}

	/** What a tap on a world cell opens (ButtonPanel.setButtons): the sector label of its type and its buttons, image and command. */
	private static PropertyMap panel(int cell) {
		ObjectList buttons = new ObjectList();
		buttons.addString("!Style/Button/a1.png");
		buttons.add(Scenario.command("COMMAND.visit(" + cell + ")"));
		return new PropertyMap().putNumberByName("type", 0).putValueByName("btns", buttons);
	}

	@Override
	public String toString() {
		return "map view " + SECTORS[sector];
	}
}
