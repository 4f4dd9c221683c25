/*
 * On LAYOUT the top and bottom slots are measured under a scaled event size, and then the middle
 * slot is laid out in the space they leave. Targeted events go to one slot, chosen by the last
 * pointer-filter hit test kept in status. Other events go to all three slots, middle first. INPUT
 * events that no slot has answered, with bit 4 or bit 8 set, are passed to a neighbouring slot
 * according to pointer Y. All of this work happens with the event translated to this panel's
 * origin.
 */
package app.ui.layout;

import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.value.InputEvent;
import app.serial2.ElementSerializer;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.ui.widget.BaseWidget;
import app.ui.widget.ProgressBar;

import java.io.IOException;

/**
 * Stacks three slots vertically: firstSlot at the top, secondSlot centred in the gap, thirdSlot
 * pinned to the bottom.
 */
public final class TriPanel extends AbstractFrame implements Dispatchable, Layoutable {


    @Override
    public final String toString() {
        return "CLASS{78}";
    }


    public TriPanel() {
        this(StandardFormat.standard1);
    }

    public TriPanel(AppContext context) {
        super(context);
        // By default the panel takes the full available width and height.
        this.fillWidth();
        this.fillHeight();
    }


    @Override
    public final void handleEvent(Node2 event) {
        // This stays zero when there is no bottom slot or its height is not counted.
        int bottomHeight = 0;
        event.translate(this.posX, this.posY);

        try {
            if (event.code == EventType.LAYOUT) {
                this.width = this.computeWidth(event);
                this.height = this.computeHeight(event);
                int topHeight;
                // With neither a top nor a bottom slot, the scaled-size pass is skipped.
                if (this.firstSlot == null && this.thirdSlot == null) {
                    topHeight = 0;
                } else {
                    // The top and bottom slots are laid out under event.scaleSize(100, 40), and
                    // restore runs in the finally even if a slot throws.
                    Runnable restore = event.scaleSize(100, 40);
                    try {
                        if (this.firstSlot != null) {
                            this.firstSlot.posX = 0;
                            this.firstSlot.posY = 0;
                            this.firstSlot.handleEvent(event);
                            topHeight = this.firstSlot.getHeight();
                            // A top slot that is a BaseWidget with visible set reserves no space.
                            if (this.firstSlot instanceof BaseWidget && ((BaseWidget) this.firstSlot).visible) {
                                topHeight = 0;
                            }
                        } else {
                            topHeight = 0;
                        }

                        if (this.thirdSlot != null) {
                            this.thirdSlot.posX = 0;
                            this.thirdSlot.handleEvent(event);
                            int height = this.thirdSlot.getHeight();
                            // The bottom height is reserved unless the slot is a BaseWidget with
                            // visible set.
                            if (!(this.thirdSlot instanceof BaseWidget) || !((BaseWidget) this.thirdSlot).visible) {
                                bottomHeight = height;
                            }

                            // Pins the bottom slot to the bottom edge. This needs height,
                            // which was computed above.
                            this.thirdSlot.posY = this.height - this.thirdSlot.getHeight();
                        }
                    } finally {
                        restore.run();
                    }
                }

                if (this.secondSlot != null) {
                    // The middle slot lays out with the top and bottom heights removed from the
                    // available height.
                    Runnable restore = event.shrinkSize(0, topHeight + bottomHeight);

                    try {
                        // Centring example: height 400, top 50, bottom 60 and middle 100 give posY
                        // = 50 + (400 - 50 - 60 - 100) / 2 = 145; a middle slot taller than the
                        // gap gets a y above topHeight.
                        this.secondSlot.posX = 0;
                        this.secondSlot.handleEvent(event);
                        // centre the middle slot in the space left between the top and bottom slots
                        this.secondSlot.posY = topHeight + (this.height - topHeight - bottomHeight - this.secondSlot.getHeight()) / 2;
                    } finally {
                        restore.run();
                    }
                }
            } else {
                // Targeted events go to a single slot only.
                if (event.kind == EventType.TARGETED) {
                    // Only pointer events carrying POINTER_FILTER redo the hit test; later
                    // targeted events reuse the stored status.
                    if (event.code == EventType.POINTER && event.payload != null && event.payload.equals(EventType.POINTER_FILTER)) {
                        // A pointer at or above the top slot's bottom edge picks 0, one at or
                        // below the bottom slot's top picks 2, and anything in between picks 1.
                        if (this.firstSlot != null && event.getPointerY() <= this.firstSlot.getBottom()) {
                            this.status = 0;
                        } else if (this.thirdSlot != null && this.thirdSlot.posY <= event.getPointerY()) {
                            this.status = 2;
                        } else {
                            this.status = 1;
                        }

                        if (this.status == 2 && this.thirdSlot != null && this.thirdSlot instanceof ProgressBar) {
                            ProgressBar bar = (ProgressBar) this.thirdSlot;
                            int position = event.getPointerX();
                            // Example: progress 30, maximum 100 and pointer x 50 send the event to
                            // the middle slot instead of the bar.
                            if (bar.getProgress() < position && position < bar.getMaximum()) {
                                this.status = 1;
                            }
                        }
                    }

                    if (this.status == 0 && this.firstSlot != null) {
                        this.firstSlot.handleEvent(event);
                    } else if (this.status == 1 && this.secondSlot != null) {
                        this.secondSlot.handleEvent(event);
                    } else if (this.status == 2 && this.thirdSlot != null) {
                        this.thirdSlot.handleEvent(event);
                    }
                } else {
                    // The broadcast order is middle, top, bottom, so the top and bottom slots
                    // receive each event after the middle one.
                    if (this.secondSlot != null) {
                        this.secondSlot.handleEvent(event);
                    }

                    if (this.firstSlot != null) {
                        this.firstSlot.handleEvent(event);
                    }

                    if (this.thirdSlot != null) {
                        this.thirdSlot.handleEvent(event);
                    }
                }

                // This runs only when no slot has answered the input yet.
                if (event.code == EventType.INPUT && event.wrapper == null && event.payload instanceof InputEvent) {
                    synchronized (this) {
                        byte flags = ((InputEvent) event.payload).flags;
                        int firstHeight;
                        if (this.firstSlot != null) {
                            firstHeight = this.firstSlot.getHeight();
                        } else {
                            firstHeight = 0;
                        }

                        // This is the sum of the top and middle heights, the boundary between the
                        // middle and bottom regions.
                        int upperHeight = (this.secondSlot != null ? this.secondSlot.getHeight() : 0) + firstHeight;
                        // With bit 4 set, a pointer below upperHeight goes to the middle slot, or
                        // else one below firstHeight goes to the top slot; for example, heights 50
                        // and 100 give upperHeight 150, so y 200 reaches the middle slot.
                        if ((flags & 4) > 0) {
                            if (event.getPointerY() > upperHeight && this.secondSlot != null) {
                                this.dispatchTo(event, this.secondSlot);
                            } else if (event.getPointerY() > firstHeight && this.firstSlot != null) {
                                this.dispatchTo(event, this.firstSlot);
                            }
                        } else if ((flags & 8) > 0) {
                            if (event.getPointerY() < firstHeight && this.secondSlot != null) {
                                this.dispatchTo(event, this.secondSlot);
                            } else if (event.getPointerY() < upperHeight && this.thirdSlot != null) {
                                this.dispatchTo(event, this.thirdSlot);
                            }
                        }
                    }
                }
            }

        } finally {
            // The translation is undone in finally so that an exception in a slot does not leave
            // the event shifted.
            event.translate(-this.posX, -this.posY);
        }
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        super.read(reader);
        // The slots are read in top, middle, bottom order, matching write, and a host, when set,
        // gets all three to apply its style.
        this.firstSlot = ElementSerializer.readElement(reader, this.style);
        this.secondSlot = ElementSerializer.readElement(reader, this.style);
        this.thirdSlot = ElementSerializer.readElement(reader, this.style);
        if (this.host != null) {
            this.host.applyStyle(this.firstSlot, this.secondSlot, this.thirdSlot);
        }

    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        super.write(writer);
        ElementSerializer.writeElement(writer, this.firstSlot);
        ElementSerializer.writeElement(writer, this.secondSlot);
        ElementSerializer.writeElement(writer, this.thirdSlot);
    }
}
