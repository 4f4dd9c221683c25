/*
 * Slot widget that shows a shared "?" text panel until a TEMPLATE_LOAD event carrying a
 * PropertyMap supplies a widget for its contentId. After that it forwards every event to that
 * content in its own coordinates. Its eventType picks the event kind that forces a rebuild:
 * handleEvent marks the map changed for that kind before loading and clears the flag afterwards.
 * Width and height come from the current content, and read and write add contentId and eventType
 * after the base widget fields.
 */
package app.ui.layout;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.PropertyMap;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.ui.panel.TextPanel;
import app.main.GameController;

import java.io.IOException;

public final class ContentSlot extends Widget {
    /**
     * Every slot starts with this one panel, so all unloaded slots report the same size.
     */
    private static TextPanel placeholder;
    int contentId;
    public int eventType;
    private Widget content;

    static {
        placeholder = new TextPanel("?");
    }

    public ContentSlot() {
        this(StandardFormat.standard1);
    }

    public ContentSlot(AppContext context) {
        super(context);
        this.eventType = EventType.DEFAULT_KIND;
        this.content = placeholder;
        this.contentId = 0;
    }

    public ContentSlot(int contentId, int eventType, AppContext context) {
        this(context);
        this.contentId = contentId;
        this.eventType = eventType;
    }

    @Override
    public final int getWidth() {
        return this.content != null ? this.content.getWidth() : 0;
    }

    @Override
    public final void handleEvent(Node2 event) {
        super.handleEvent(event);
        // Forcing the changed flag makes a TEMPLATE_LOAD of this slot's own kind always rebuild
        // below, and the outer finally resets the flag even if loading throws.
        if (event.kind == this.eventType && event.payload instanceof PropertyMap) {
            ((PropertyMap) event.payload).setChanged(true);
        }

        try {
            if (event.code == EventType.TEMPLATE_LOAD && event.payload instanceof PropertyMap) {
                PropertyMap map = (PropertyMap) event.payload;
                // An event of ROOT kind rebuilds even when the map reports no change.
                if (map.isChanged() || event.kind == EventType.ROOT) {
                    Widget template = map.createWidget(Integer.valueOf(this.contentId), this.style);
                    // A null template keeps the previous content, so the slot goes on showing what
                    // it had.
                    if (template != null) {
                        this.content = template;
                    }

                    GameController.pendingAction = 763;
                }
            }

            // The child sees coordinates relative to this slot, and the inner finally undoes the
            // shift even when the child throws, so later handlers see the original origin.
            event.translate(this.posX, this.posY);

            try {
                if (this.content != null) {
                    this.content.handleEvent(event);
                }
            } finally {
                event.translate(-this.posX, -this.posY);
            }
        } finally {
            if (event.kind == this.eventType && event.payload instanceof PropertyMap) {
                ((PropertyMap) event.payload).setChanged(false);
            }
        }

    }

    @Override
    public final int getHeight() {
        return this.content != null ? this.content.getHeight() : 0;
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        super.read(reader);
        // This read order must match the write order below.
        this.contentId = reader.readInt();
        this.eventType = reader.readInt();
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        super.write(writer);
        writer.writeInt(this.contentId);
        writer.writeInt(this.eventType);
    }
}
