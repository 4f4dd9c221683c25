/*
 * Lays the children in one row under a spec that repeats for each child. Children at '#' are
 * stretched; any other character gives a cell of the child's natural width. Natural-width children
 * are measured first, and the width they leave is split evenly among the stretched ones. Each
 * child is then placed left to right, and all are centred vertically on the tallest child.
 */
package app.render.sprite.align;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.serial2.Widget;
import app.sprite.SpriteList;
import app.ui.layout.Frame;

import java.io.IOException;

/** One row of cells from a spec such as "-#-": '-' a cell of the child's own width, '#' a cell sharing the width left; children centred vertically. */
public final class SimpleAlignment extends Alignment {
	private String spec;

	public SimpleAlignment(String spec) {
		this.spec = spec;
	}

	public SimpleAlignment(DataReader in) throws IOException {
		this.spec = in.readString();
	}

	@Override
	public void layout(SpriteList children, Frame frame, Node2 event, int hMargins, int vMargins, byte align) {
		int avail = available(event, hMargins);
		int n = children.size();
		int fixed = 0, stretched = 0;
		for (int i = 0; i < n; i++) {
			Widget child = children.get(i);
			if (isStretched(i)) {
				stretched++;
			} else {
				measure(child, event, avail, event.target.screenHeight);
				fixed += child.getWidth();
			}
		}
		// Example: avail 300, fixed 100 and two stretched children give each a share of 100;
		// integer division drops any remainder.
		int share = stretched > 0 ? Math.max(0, avail - fixed) / stretched : 0;
		int x = 0, rowHeight = 0;
		for (int i = 0; i < n; i++) {
			Widget child = children.get(i);
			if (isStretched(i)) {
				measure(child, event, share, event.target.screenHeight);
				child.setWidth(share);
			}
			child.posX = x;
			x += isStretched(i) ? share : child.getWidth();
			rowHeight = Math.max(rowHeight, child.getHeight());
		}
		height = Math.max(offsetHeight, rowHeight);
		for (int i = 0; i < n; i++) {
			Widget child = children.get(i);
			// The height is at least the background's, so children centre within it.
			child.posY = (height - child.getHeight()) / 2;
		}
		width = offsetWidth > 0 ? offsetWidth : stretched > 0 ? Math.max(avail, x) : x;
	}

	private boolean isStretched(int i) {
		// An empty spec stretches nothing.
		return spec.length() > 0 && spec.charAt(i % spec.length()) == '#';
	}

	@Override
	public void write(DataWriter out) throws IOException {
		out.writeString(spec);
	}
}
