/*
 * Lays out up to three child widgets in a row, left, center and right, and routes events to them.
 * During LAYOUT the side slots are measured first under a scaled size, and the center gets the
 * size left after their combined width. The row height becomes the tallest slot, but no less than
 * one line of text, and each slot is centered vertically. Pointer events go to the slot chosen by
 * the last qualifying press, remembered in status; other events go to each slot in left, center,
 * right order. All handling runs with the message translated by this layout's position.
 */
package app.ui.layout;

import Platform.Browser.C_Canvas;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.NumberSerializer;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.serial2.Widget;
import app.ui.graph.FrameTimeGraph;
import app.chat.AnimatedSprite;

import java.io.IOException;

public final class TripleLayout extends AbstractFrame {
    /**
     * Height of one line of sample text, measured on the first layout and shared by every
     * instance; -1 means not yet measured.
     */
    private static int cachedMinHeight = -1;

    FrameTimeGraph helper = new FrameTimeGraph();

    /**
     * Если true - центральная компонента обрабатывается
     * только при C_Canvas.supportsFixedPipeline().
     */
    public boolean deferredDraw = false;

    private TripleLayout(final AppContext ax) {
        super(ax);
        fillWidth();
    }

    public TripleLayout() {
        this(StandardFormat.standard1);
    }

    public TripleLayout(final Widget left, final Widget center, final Widget right) {
        this();
        this.firstSlot = left;
        this.secondSlot = center;
        this.thirdSlot = right;
        // Slots given here get the host's style when a host is set.
        if (host != null) {
            host.applyStyle(this.firstSlot, this.secondSlot, this.thirdSlot);
        }
    }


    public final int getWidthLeft() {
        return firstSlot != null ? firstSlot.getWidth() : 0;
    }

    public final int getOffsetRight() {
        // The right slot's x as set by the last layout, or 0 without a right slot.
        return thirdSlot != null ? thirdSlot.posX : 0;
    }

    @Override
    public final void handleEvent(final Node2 Message) {
        // The translate is reversed in finally, so coordinates return to the caller's values even
        // if a slot throws.
        Message.translate(posX, posY);
        try {
            final Widget left = firstSlot;
            final Widget center = secondSlot;
            final Widget right = thirdSlot;
            if (Message.code == EventType.LAYOUT) {
                if (Message.target != null) {
                    width = computeWidth(Message);
                    int aw = 0;
                    if (left != null || right != null) {
                        // Side slots lay out under scaleSize(40, 100); aw sums their widths to
                        // form the center's budget.
                        final Runnable r = Message.scaleSize(40, 100);
                        try {
                            if (left != null) {
                                left.handleEvent(Message);
                                aw += left.getWidth();
                            }
                            if (right != null) {
                                right.handleEvent(Message);
                                aw += right.getWidth();
                            }
                        } finally {
                            r.run();
                        }
                    }

                    if (center != null) {
                        // The center is laid out with aw removed from the available width, so it
                        // gets only what the sides left.
                        final Runnable r = Message.shrinkSize(aw, 0);
                        try {
                            center.handleEvent(Message);
                        } finally {
                            r.run();
                        }
                    }

                    // Height is the tallest present slot; with no slots it stays 0 until the
                    // minimum below raises it.
                    height = 0;
                    if (left != null && height < left.getHeight()) {
                        height = left.getHeight();
                    }
                    if (center != null && height < center.getHeight()) {
                        height = center.getHeight();
                    }
                    if (right != null && height < right.getHeight()) {
                        height = right.getHeight();
                    }

                    // Минимальная высота - высота строки текста
                    if (cachedMinHeight == -1) {
                        // The sample is a one-off sprite with markup "str" and no margins, laid
                        // out by its own GENERAL LAYOUT message on the same target.
                        AnimatedSprite sample = new AnimatedSprite();
                        sample.appendMarkup("str");
                        sample.setMargins(0, 0, 0, 0);
                        sample.handleEvent(new Node2(Message.target,
                                EventType.GENERAL, EventType.LAYOUT, null));
                        cachedMinHeight = sample.height;
                    }

                    if (height < cachedMinHeight) {
                        height = cachedMinHeight;
                    }

                    if (left != null) {
                        left.posX = 0;
                        left.posY = (height - left.getHeight()) / 2;
                    }
                    if (center != null) {
                        // The center starts centered, is pushed right past the left slot, then
                        // pulled left of the right slot, so the right slot wins when both overlap.
                        // The right slot's position is taken as width minus its width, because the
                        // right slot is placed afterwards.
                        center.posX = (width - center.getWidth()) / 2;
                        // Example: width 300 with slots 80, 200 and 60 wide. The center starts at
                        // 50, is pushed to 80, then pulled back to 240-200 = 40, overlapping the
                        // left slot.
                        if (left != null) {
                            if (left.posX + left.getWidth() > center.posX) {
                                center.posX = left.posX + left.getWidth();
                            }
                        }
                        if (right != null) {
                            if (width - right.getWidth() < center.posX + center.getWidth()) {
                                center.posX = width - right.getWidth() - center.getWidth();
                            }
                        }
                        center.posY = (height - center.getHeight()) / 2;
                    }
                    if (right != null) {
                        right.posX = width - right.getWidth();
                        right.posY = (height - right.getHeight()) / 2;
                    }
                }
            } else {
                // LEFT_ACTION and RIGHT_ACTION reach their slot as a plain ACTION, and the code is
                // then restored. The message also continues through the general dispatch below.
                if (Message.code == EventType.LEFT_ACTION) {
                    if (left != null) {
                        Message.code = EventType.ACTION;
                        left.handleEvent(Message);
                        Message.code = EventType.LEFT_ACTION;
                    }
                } else if (Message.code == EventType.RIGHT_ACTION) {
                    if (right != null) {
                        Message.code = EventType.ACTION;
                        right.handleEvent(Message);
                        Message.code = EventType.RIGHT_ACTION;
                    }
                }
                int x = 0, y = 0;
                if (Message.kind == EventType.POINTER) {
                    // Only a press whose payload equals HANDLED picks the slot again. It picks
                    // left when the pointer is at or before the left slot's right edge, right when
                    // it is at or past the right slot's x, and the center otherwise. The choice
                    // stays in status for later pointer events until the next such press.
                    if (Message.code == EventType.PRESS && Message.payload != null) {
                        if (Message.payload.equals(EventType.HANDLED)) {
                            if (left != null && Message.getPointerX() <= left.getRight()) {
                                status = 0;
                            } else if (right != null && right.posX <= Message.getPointerX()) {
                                status = 2;
                            } else {
                                status = 1;
                            }
                        }
                    }

                    // A pointer event goes to one slot only; if the chosen slot is null, no slot
                    // receives it.
                    if (status == 0 && left != null) {
                        left.handleEvent(Message);
                    } else if (status == 1 && center != null) {
                        if (!deferredDraw || C_Canvas.supportsFixedPipeline()) {
                            center.handleEvent(Message);
                        }
                    } else if (status == 2 && right != null) {
                        right.handleEvent(Message);
                    }
                } else {
                    // Screen extents are sampled before the slots handle the event and compared
                    // afterwards; both pairs are printed when they differ.
                    if (Message.target != null) {
                        x = Message.target.screenInfo.getExtentX();
                        y = Message.target.screenInfo.getExtentY();
                    }

                    if (left != null) {
                        left.handleEvent(Message);
                    }
                    if (center != null) {
                        if (!deferredDraw || C_Canvas.supportsFixedPipeline()) {
                            center.handleEvent(Message);
                        }
                    }
                    if (right != null) {
                        right.handleEvent(Message);
                    }

                    if (Message.target != null) {
                        int x1 = Message.target.screenInfo.getExtentX();
                        int y1 = Message.target.screenInfo.getExtentY();
                        if (x != x1 || y != y1) {
                            System.out.println("xxxx =" + x + "*" + x1
                                    + " y=" + y + "*" + y1);
                        }
                    }
                }
            }
        } finally {
            Message.translate(-posX, -posY);
        }
    }

    @Override
    public final void read(final DataReader in) throws IOException {
        // Slots are read in left, center, right order, matching write, with no base-class data,
        // then styled from the host if one is set.
        firstSlot = (Widget) NumberSerializer.readValue(in);
        secondSlot = (Widget) NumberSerializer.readValue(in);
        thirdSlot = (Widget) NumberSerializer.readValue(in);
        if (host != null) {
            host.applyStyle(this.firstSlot, this.secondSlot, this.thirdSlot);
        }
    }

    @Override
    public final void write(final DataWriter out)
            throws IOException {
        NumberSerializer.writeValue(out, firstSlot);
        NumberSerializer.writeValue(out, secondSlot);
        NumberSerializer.writeValue(out, thirdSlot);
    }

    @Override
    public final String toString() {
        return "CLASS{65}";
    }
}
