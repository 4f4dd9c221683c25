/*
 * Lays children out in a grid whose column count and spacing are read from the stream. A first
 * pass measures each child at an even share of the width and records the widest child per column
 * and the tallest per row. A second pass places each child at running column and row offsets. The
 * content size is the grid's extent, raised to the background size when that is larger.
 */
package app.render.sprite.align;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.serial2.Widget;
import app.sprite.SpriteList;
import app.ui.layout.Frame;

import java.io.IOException;

/** A grid of a fixed number of columns; each column as wide and each row as high as its largest child, with a spacing between cells. */
public final class GridAlignment extends Alignment {
	private int columns;
	private int spacing;

	public GridAlignment(DataReader in) throws IOException {
		// There is always at least one column, so the divisions and modulos below never divide by
		// zero.
		columns = Math.max(1, in.readCompactInt());
		spacing = in.readCompactInt();
	}

	@Override
	public void layout(SpriteList children, Frame frame, Node2 event, int hMargins, int vMargins, byte align) {
		int avail = available(event, hMargins);
		int n = children.size();
		// Ceiling division: 7 children in 3 columns give 3 rows.
		int rows = (n + columns - 1) / columns;
		int[] colWidth = new int[columns];
		int[] rowHeight = new int[rows];
		for (int i = 0; i < n; i++) {
			Widget child = children.get(i);
			measure(child, event, avail / columns, event.target.screenHeight);
			colWidth[i % columns] = Math.max(colWidth[i % columns], child.getWidth());
			rowHeight[i / columns] = Math.max(rowHeight[i / columns], child.getHeight());
		}
		int y = 0;
		for (int r = 0; r < rows; r++) {
			int x = 0;
			for (int c = 0; c < columns && r * columns + c < n; c++) {
				Widget child = children.get(r * columns + c);
				child.posX = x;
				child.posY = y;
				x += colWidth[c] + spacing;
			}
			y += rowHeight[r] + (r < rows - 1 ? spacing : 0);
		}
		int w = 0;
		for (int c = 0; c < columns; c++) {
			w += colWidth[c] + (c < columns - 1 ? spacing : 0);
		}
		width = Math.max(offsetWidth, w);
		height = Math.max(offsetHeight, y);
	}

	@Override
	public void write(DataWriter out) throws IOException {
		out.writeCompactInt(columns);
		out.writeCompactInt(spacing);
	}
}
