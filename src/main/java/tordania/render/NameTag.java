/*
 * A name label on screen: the constructor shortens and measures the text, and draw converts the
 * world position to pixels, scales the shared font by perspective and draws only when the label is
 * inside the viewport.
 */
package tordania.render;

import app.message.ClipCanvas;
import app.message.Node2;
import app.text.style.SimpleFormat;

import tordania.scene.Camera;

final class NameTag {
    private static final SimpleFormat font = new SimpleFormat("georgia.ttf", false, 16771047, 9908786);
    private static final float fontHeight = ClipCanvas.lineHeightOf(font);
    public String text;
    public float x;
    public float y;
    public float width;

    public NameTag(String name, float x2, float y2) {
        String s;
        // Names longer than 8 characters keep the first 8 plus "..", so "ABCDEFGHIJ" becomes
        // "ABCDEFGH..".
        if (name.length() > 8) {
            s = name.substring(0, 8);
            name = s + "..";
        }
        text = name;
        x = x2;
        y = y2;
        width = ClipCanvas.textWidth(font, name);
    }

    public final void draw(Node2 node, float cx, float cy, float unitSize, float perspective) {
        // Scale is 1.0 at perspective 0 and 0.5 at perspective 1; because font is static, this
        // changes the style of every tag.
        font.scale = (1.0f - perspective + 1.0f) * 0.5f;
        width = ClipCanvas.textWidth(font, text);
        int sx = (int) (((x - cx) * unitSize) - (width * 0.5f));
        int sy = (int) ((y - cy + 0.35f) * unitSize);
        if (sx < Camera.getViewport()[2] && sy < Camera.getViewport()[3] && sx + width > 0.0f && sy - fontHeight > 0.0f) {
            ClipCanvas canvas = (ClipCanvas) node.payload;
            // flag is set only while drawing and is reset in finally even if drawing throws.
            canvas.flag = true;
            try {
                canvas.setStyle(font);
                canvas.drawText(text, sx, sy);
            } finally {
                canvas.flag = false;
            }
        }
    }
}
