package app.ui.panel;

import app.io.DataReader;
import app.io.DataWriter;
import app.event.EventType;
import app.event.Layoutable;
import app.message.ClipCanvas;
import app.message.Dispatchable;
import app.message.Node2;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import Platform.graphics.SimpleGraphics;

import java.io.IOException;

/**
 * A simple text panel.
 */
public final class TextPanel extends Widget implements Dispatchable, Layoutable {

    char textWidth = 0;

    byte textHeight = 0;

    /**
     * @serial
     */
    private String text;

    // GL context (SimpleGraphics.getFrame) in which textWidth and textHeight were last measured
    byte cacheStamp = 0;

    public TextPanel() {
        this(StandardFormat.standard1);
    }

    public TextPanel(AppContext context) {
        super(context);
    }

    public TextPanel(String message) {
        this();
        this.text = message;
    }

    public TextPanel(String message, AppContext context) {
        this(context);
        this.text = message;
    }

    @Override
    public final void setHeight(int padding) {
    }

    @Override
    public final int getHeight() {
        // Size is cached for one GL context (SimpleGraphics.getFrame, bumped on resume), so a text
        // or style change shows up in the size only after the next resume.
        if (cacheStamp != SimpleGraphics.getFrame()) {
            measure();
        }
        return textHeight;
    }

    @Override
    public final void setWidth(int value) {
    }

    @Override
    public final int getWidth() {
        if (cacheStamp != SimpleGraphics.getFrame()) {
            measure();
        }
        return textWidth;
    }

    private void measure() {
        // Width is kept as a char and height as a byte, so widths past 65535 wrap and heights past
        // 127 turn negative.
        textWidth = (char) ClipCanvas.textWidth(style, text);
        textHeight = (byte) ClipCanvas.lineHeightOf(style);
        cacheStamp = SimpleGraphics.getFrame();
    }

    @Override
    public final void handleEvent(Node2 msg) {
        // The base widget handles the message before the text is drawn, so the text paints over
        // whatever the base draws.
        super.handleEvent(msg);

        if (text != null) {
            if (msg.code == EventType.PAINT
                    && msg.payload instanceof ClipCanvas) {
                ((ClipCanvas) msg.payload).setStyle(style);
                ((ClipCanvas) msg.payload).drawText(text, posX, posY);
            }
        }
    }

    public final String getText() {
        return text;
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        // Reading does not clear the cache stamp, so a text read into a measured panel keeps the
        // old size until the GL context changes.
        text = reader.readString();
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        writer.writeString(text);
    }

    @Override
    public final String toString() {
        return "CLASS{54t}" + text;
    }
}
