/*
 * Flows children left to right and wraps a line when the next child would pass the available
 * width; a SpacerPanel also ends the line after itself. Each finished line goes to finishLine,
 * which aligns its children to the bottom and shifts them for centre or right alignment. The
 * tallest child sets the line height, and the widest line sets the content width.
 */
package app.render.sprite.align;

import app.message.ClipCanvas;
import app.message.Node2;
import app.serial2.Widget;
import app.sprite.SpriteList;
import app.ui.layout.Frame;
import app.ui.panel.SpacerPanel;
import app.ui.panel.TextPanel;

/** The default flow: children run left to right and wrap; a SpacerPanel ends the line; words get a space between them; align 0 left, 1 centre, 2 right. */
public final class NoAlignment extends Alignment {

	@Override
	public void layout(SpriteList children, Frame frame, Node2 event, int hMargins, int vMargins, byte align) {
		int avail = available(event, hMargins);
		int x = 0, y = 0, lineHeight = 0, lineStart = 0, maxWidth = 0;
		int n = children.size();
		for (int i = 0; i < n; i++) {
			Widget child = children.get(i);
			measure(child, event, avail, event.target.screenHeight);
			int w = child.getWidth(), h = child.getHeight();
			// Only a TextPanel that follows another TextPanel on the same line gets a space's
			// width before it.
			int gap = x > 0 && child instanceof TextPanel && children.get(i - 1) instanceof TextPanel ? ClipCanvas.textWidth(child.style, " ") : 0;
			// A child wider than avail stays at the start of its own line, because x is 0 there.
			if (x > 0 && x + gap + w > avail) {
				finishLine(children, lineStart, i, x, y, lineHeight, avail, align);
				y += lineHeight;
				maxWidth = Math.max(maxWidth, x);
				x = 0;
				gap = 0;
				lineHeight = 0;
				lineStart = i;
			}
			child.posX = x + gap;
			child.posY = y;
			x += gap + w;
			lineHeight = Math.max(lineHeight, h);
			if (child instanceof SpacerPanel) {
				finishLine(children, lineStart, i + 1, x, y, lineHeight, avail, align);
				y += lineHeight;
				maxWidth = Math.max(maxWidth, x);
				x = 0;
				lineHeight = 0;
				lineStart = i + 1;
			}
		}
		finishLine(children, lineStart, n, x, y, lineHeight, avail, align);
		maxWidth = Math.max(maxWidth, x);
		// Centred or right-aligned content claims the whole available width, so the shifts stay
		// inside it.
		width = offsetWidth > 0 ? offsetWidth : align != 0 ? avail : maxWidth;
		height = Math.max(offsetHeight, y + lineHeight);
	}

	/** Aligns the line's children to its bottom, and shifts them for centre/right alignment. */
	private static void finishLine(SpriteList children, int from, int to, int lineWidth, int top, int lineHeight, int avail, byte align) {
		// Example: with avail 100 and a line width of 60, centre shifts by 20 and right by 40; a
		// line wider than avail gets a negative shift, which is clamped to 0 below.
		int shift = align == 1 ? (avail - lineWidth) / 2 : align == 2 ? avail - lineWidth : 0;
		for (int i = from; i < to; i++) {
			Widget child = children.get(i);
			child.posX += Math.max(0, shift);
			child.posY = top + lineHeight - child.getHeight();
		}
	}
}
