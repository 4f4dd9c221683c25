/*
 * Frame that holds a list of TabEntry tabs and shows, as its children, every tab's hint followed
 * by only the selected tab's content. Selection changes arrive as events whose kind equals typeId.
 * Each change rebuilds the children through refreshSelection, which also clamps the index.
 * dispatchToChildren instead reaches every tab, selected or not. Around serialization the children
 * are cleared so the base write does not include the tab widgets, then rebuilt afterwards.
 */
package app.ui.layout;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.value.IntValue;
import app.message.value.InputEvent;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class TabbedPanel extends Frame {




    public TabbedPanel() {
        this(StandardFormat.standard1);
    }

    public TabbedPanel(AppContext context) {
        super(context);
        this.setMargins(0, 0, 0, 0);
    }

    /**
     * This counter is shared across all instances and goes up on each selection request, even one
     * that leaves the index unchanged.
     */
    public static int selectionCount = 0;
    private final Vector tabs = new Vector();
    private int selectedIndex2 = 0;


    private void refreshSelection() {
        TabEntry entry;
        // This uses the base clear, so the extra reselect step in the override below does not run
        // on each refresh.
        super.clearChildren();

        // With no tabs the index is left as it is and nothing is shown.
        if (this.tabs.size() == 0) {
            return;
        }

        if (this.selectedIndex2 < 0) {
            this.selectedIndex2 = 0;
        }

        // Clamping example: with 3 tabs, -1 becomes 0 and 5 becomes 2.
        if (this.selectedIndex2 >= this.tabs.size()) {
            this.selectedIndex2 = this.tabs.size() - 1;
        }

        for (int i = 0; i < this.tabs.size(); ++i) {
            entry = (TabEntry) this.tabs.elementAt(i);
            if (entry.hint != null) {
                super.addChild(entry.hint);
            }
        }

        entry = (TabEntry) this.tabs.elementAt(this.selectedIndex2);
        if (entry.content != null) {
            super.addChild(entry.content);
        }

    }


    @Override
    public final void handleEvent(Node2 event) {
        if (event.kind == typeId) {
            if (event.code == EventType.SELECTION_QUERY) {
                if (event.payload instanceof IntValue) {
                    ++selectionCount;
                    this.selectedIndex2 = ((IntValue) event.payload).value;
                    this.refreshSelection();
                }
                // The reply carries the index after clamping, whether or not the query changed it.
                event.wrapper = new IntValue(this.selectedIndex2);
                return;
            }

            if (event.code == EventType.NEXT_SELECTION) {
                ++selectionCount;
                ++this.selectedIndex2;
                // The index wraps around: with 3 tabs it goes from 2 to 3 and then back to 0.
                if (this.selectedIndex2 >= this.tabs.size()) {
                    this.selectedIndex2 = 0;
                }

                this.refreshSelection();
                return;
            }

            if (event.code == EventType.SELECT) {
                if (event.payload instanceof IntValue) {
                    ++selectionCount;
                    this.selectedIndex2 = ((IntValue) event.payload).value;
                } else if (event.payload instanceof InputEvent) {
                    ++selectionCount;
                    // The InputEvent's flags byte is used directly as the tab index.
                    this.selectedIndex2 = ((InputEvent) event.payload).flags;
                }

                this.refreshSelection();
                return;
            }
        }

        super.handleEvent(event);
    }

    @Override
    public final void dispatchToChildren(Node2 event) {
        // Unselected tab contents also receive the event here, not only the visible children.
        Enumeration elements = this.tabs.elements();

        while (elements.hasMoreElements()) {
            TabEntry entry = (TabEntry) elements.nextElement();
            if (entry.hint != null) {
                entry.hint.handleEvent(event);
            }

            if (entry.content != null) {
                entry.content.handleEvent(event);
            }
        }

    }

    @Override
    public final void read(DataReader reader) throws IOException {
        // Clearing first keeps old tab widgets out of the children while the base fields load; the
        // new tabs are appended to the list.
        this.clearChildren();
        super.read(reader);

        for (int count = reader.readCompactInt(); count > 0; --count) {
            this.tabs.addElement(new TabEntry(reader));
        }

        this.refreshSelection();
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        // Emptying the children keeps the base write from serializing the tab widgets, which are
        // written inside the entries below instead.
        super.clearChildren();
        super.write(writer);
        writer.writeCompactInt(this.tabs.size());

        for (int i = 0; i < this.tabs.size(); ++i) {
            ((TabEntry) this.tabs.elementAt(i)).write(writer);
        }

        this.refreshSelection();

    }

    @Override
    public final void clearChildren() {
        super.clearChildren();
        this.children.reselect();
    }

    @Override
    public final String toString() {
        return "CLASS{73}";
    }

}
