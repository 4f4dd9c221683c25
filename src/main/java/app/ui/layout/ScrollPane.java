/*
 * Clips and scrolls one child widget in both directions, with optional top and bottom margins, and
 * paints thin scrollbars over it. handleEvent recomputes the scroll bounds from the child's size
 * on every event and keeps the view pinned to the end while auto-scrolling is on. It passes the
 * event to the child shifted by the scroll offset, then paints the bars or reacts to press and
 * scroll input by changing the AnimatedValue target. While the child handles the event,
 * Message.layout points at this pane and is restored afterwards, so nested children see their
 * nearest ScrollPane. Content is replaced through setContent, which resets the offset.
 */
package app.ui.layout;

import app.serial.Diagnostics;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.Point;
import app.message.value.InputEvent;
import app.motion.AnimatedValue;
import app.motion.InstantValue;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.serial2.Component;
import app.serial2.ElementSerializer;
import app.serial2.Scrollable;
import app.serial2.Widget;

import java.io.IOException;

public class ScrollPane extends Component implements Dispatchable, Layoutable {
    private Widget content;

    /**
     * Shifts the vertical bar sideways by this many pixels while it is drawn; the horizontal bar
     * ignores it.
     */
    public int overlayAlpha = 0;


    AnimatedValue scroller = new InstantValue();

    /**
     * Внутренее компоненты автоматически
     * прокручиваются к нижнему краю.
     */
    public boolean snapToEnd = false;

    /**
     * Последнее знаение.
     */
    private boolean scrollLocked = true;


    /**
     * Margins reduce the height the child is laid out in and scrolled over; topMargin also offsets
     * the vertical scrollbar thumb.
     */
    private int topMargin = 0, bottomMargin = 0;

    /**
     * A SCROLL event with a Point payload sets this and one with an InputEvent clears it; during
     * PAINT it chooses advance() over update().
     */
    private boolean dragActive = false;

    /**
     * Задает высоту строки для вычисления
     * размеров шага перемотки.
     */
    private int rowHeight = -1;


    public ScrollPane() {
        this(StandardFormat.standard1);
    }

    public ScrollPane(final AppContext ax) {
        super(ax);
        // A pane fills both the available width and height by default.
        super.fillWidth();
        super.fillHeight();
    }

    public ScrollPane(final Widget gadget) {
        this(gadget.style);
        setContent(gadget);
    }

    public final void setTopMargin(final int w) {
        topMargin = w;
    }

    /**
     * Together these record the last position seen while painting and the time it changed; the
     * scrollbars fade according to that time.
     */
    private int lastScrollKey = -345352;
    private long lastScrollTime = 0;

    @Override
    public void handleEvent(final Node2 Message) {
        // Without content, nothing is done, including scroll input.
        if (content == null) {
            return;
        }
        // The previous layout owner is saved here and put back in the finally block.
        ScrollPane gadget = Message.layout;
        Message.layout = this;
        Runnable r = null;
        // enterWidget is entered only while GameController reports graphics not ready; its
        // returned Runnable is run in finally.
        if (!GameController.instance.isGraphicsReady()) {
            r = Message.enterWidget(this);
        }
        try {
            // A dirty FrameView child clears the flag and sends the scroll back to the origin
            // once.
            if (content instanceof FrameView && ((FrameView) content).dirty) {
                ((FrameView) content).dirty = false;
                scroller.snapTo(0, 0);
            }
            // seth is the height left after margins. Example: a child 1000 high in a pane 400 high
            // with topMargin 20 and bottomMargin 0 gives seth 380, offY 0 and a second bound of
            // 380-1000+20 = -600. A child only 300 high gives offY 80 and a second bound of 20,
            // equal to topMargin, so nothing scrolls.
            final int maxX = content.getWidth(), maxY = content.getHeight(), setw = width, seth = height - topMargin - bottomMargin;
            final int offX = maxX < setw ? setw - maxX : 0;
            final int offY = maxY < seth ? seth - maxY : 0;

            scroller.setBounds(-offX + setw - maxX, -offY + seth - maxY + topMargin, topMargin);

            boolean autoscroll = false;
            boolean singleRow = false;
            // Scrollable children decide auto-scrolling and centering themselves; other children
            // use snapToEnd.
            if (content instanceof Scrollable) {
                autoscroll = ((Scrollable) content).isActive();
                singleRow = ((Scrollable) content).isComplete();
            } else {
                autoscroll = snapToEnd;
            }


            // While auto-scrolling and locked, both current and target y are held at getMinY();
            // when auto-scrolling is off, the lock is re-armed for the next time.
            if (autoscroll) {
                if (scrollLocked) {
                    scroller.setCurrentAndTargetY(scroller.getMinY());
                }
            } else {
                scrollLocked = true;
            }


            // A complete Scrollable child shorter than the pane is shifted down by half the
            // leftover height, e.g. offY 80 gives 40.
            int ay = singleRow ? offY / 2 : 0;

            if (Message.code == EventType.SCROLL) {
                if (Message.payload instanceof Point) {
                    dragActive = true;
                } else if (Message.payload instanceof InputEvent) {
                    dragActive = false;
                }
            }

            if (Message.code == EventType.SCROLL_TO_END) {
                scroller.snapTo(0, scroller.getMinY());
            }

            if (Message.code == EventType.SCROLL_TO_START) {
                scroller.snapTo(0, 0);
            }

            if (Message.code == EventType.PAINT) {
                if (dragActive) {
                    scroller.advance();
                } else {
                    scroller.update();
                }
            }

            // The shift is undone in finally, so an exception from the child still leaves the
            // coordinates as received.
            Message.translate(scroller.getCurrentX() + 0, scroller.getCurrentY() + ay);

            try {
                if (Message.code == EventType.LAYOUT) {
                    width = computeWidth(Message);
                    height = computeHeight(Message);

                    // The child lays out within the pane width and the height minus both margins;
                    // the returned Runnable restores the previous size.
                    Runnable r1 = Message.setSize(width, height - topMargin - bottomMargin);
                    try {
                        content.handleEvent(Message);
                    } finally {
                        r1.run();
                    }

                } else {
                    content.handleEvent(Message);
                }
            } finally {
                Message.translate(-scroller.getCurrentX() + 0, -scroller.getCurrentY() - ay);
            }

            // Работаем с переданным изображением.
            if (Message.code == EventType.PAINT) {
                // XOR of the coordinates serves as a change check; any change restarts the fade
                // clock.
                int hash = scroller.getCurrentX() ^ scroller.getCurrentY();
                if (hash != lastScrollKey) {
                    lastScrollTime = System.currentTimeMillis();
                    lastScrollKey = hash;
                }
                ClipCanvas canvas = (ClipCanvas) Message.payload;
                // Bar alpha is 800 minus the milliseconds since the last move, clamped to 0..255:
                // fully opaque for the first 545 ms, then fading to 0 at 800 ms.
                int time = 800 - (int) (System.currentTimeMillis() - lastScrollTime);
                if (time > 255) {
                    time = 255;
                }
                if (time < 0) {
                    time = 0;
                }
                // The alpha mask is set statically on ClipCanvas and reset to 255 after both bars
                // are drawn.
                ClipCanvas.setAlphaMask(time);

                if (content.getHeight() > height) {
                    int x1 = width - 5;
                    // Thumb length and position scale by seth/maxY. Example: seth 380 and maxY
                    // 1000 give k 0.38 and a thumb 145 long; at offset -300 the thumb top is
                    // 114+20 = 134. The length never drops below 2.
                    final float k = (float) seth / maxY;
                    int maxy1 = (int) (k * seth) + 1;

                    int ty = (int) (k * -scroller.getCurrentY()) + topMargin;
                    if (maxy1 < 2) {
                        maxy1 = 2;
                    }
                    // The translate is undone in finally so the canvas offset does not carry over.
                    canvas.translate(overlayAlpha, 0);
                    try {
                        canvas.setColor(Message.target.screenInfo.texture.getColor(44, 0));
                        canvas.fillRect(x1 + 0, 0, 5, height);

                        canvas.setColor(Message.target.screenInfo.texture.getColor(48, 3342336));
                        canvas.fillRect(x1 + 1, 1, 3, height - 2);

                        canvas.setColor(Message.target.screenInfo.texture.getColor(49, 2230016));
                        canvas.fillRect(x1 + 0, ty, 5, maxy1);

                        canvas.setColor(Message.target.screenInfo.texture.getColor(47, 6697728));
                        canvas.drawLine(x1 + 1, ty + 1, x1 + 1, ty + maxy1 - 2);

                        canvas.setColor(Message.target.screenInfo.texture.getColor(46, 5316096));
                        canvas.drawLine(x1 + 2, ty + 1, x1 + 2, ty + maxy1 - 2);

                        canvas.setColor(Message.target.screenInfo.texture.getColor(45, 3671296));
                        canvas.drawLine(x1 + 3, ty + 1, x1 + 3, ty + maxy1 - 2);
                    } finally {
                        canvas.translate(-overlayAlpha, 0);
                    }
                }
                if (content.getWidth() > width) {
                    int y1 = height - 5;
                    // The horizontal bar uses the same scaling, with width over the child's width,
                    // along the bottom 5 pixels.
                    final float k = (float) width / content.getWidth();
                    int maxx1 = (int) (k * width) + 1;
                    int tx = (int) (k * -scroller.getCurrentX());
                    if (maxx1 < 2) {
                        maxx1 = 2;
                    }
                    canvas.setColor(Message.target.screenInfo.texture.getColor(44, 0));
                    canvas.fillRect(0, y1, width, 5);

                    canvas.setColor(Message.target.screenInfo.texture.getColor(48, 3342336));
                    canvas.fillRect(1, y1 + 1, width - 2, 3);

                    canvas.setColor(Message.target.screenInfo.texture.getColor(49, 2230016));
                    canvas.fillRect(tx, y1, maxx1, 5);

                    canvas.setColor(Message.target.screenInfo.texture.getColor(47, 6697728));
                    canvas.drawLine(tx + 1, y1 + 1, tx + maxx1 - 2, y1 + 1);

                    canvas.setColor(Message.target.screenInfo.texture.getColor(46, 5316096));
                    canvas.drawLine(tx + 1, y1 + 2, tx + maxx1 - 2, y1 + 2);

                    canvas.setColor(Message.target.screenInfo.texture.getColor(45, 3671296));
                    canvas.drawLine(tx + 1, y1 + 3, tx + maxx1 - 2, y1 + 3);
                }
                ClipCanvas.setAlphaMask(255);

            } else if (Message.code == EventType.RELEASE) {
            } else if (Message.code == EventType.PRESS) {
                // A press sets the target to the current offset so no further motion is pending.
                scroller.setTarget(scroller.getCurrentX(), scroller.getCurrentY());
            } else if (Message.code == EventType.SCROLL) {
                int nx = scroller.getCurrentX(), ny = scroller.getCurrentY();

                if (Message.payload instanceof Point) {
                    if (Message.wrapper == null) {
                        Point p = (Point) Message.payload;
                        nx += p.x;
                        ny += p.y;
                    } else if (Message.wrapper == EventType.CENTER) {
                        nx += width / 2 - Message.getPointerX();
                        ny += height / 2 - Message.getPointerY();
                    }
                } else if (Message.payload instanceof InputEvent) {
                    // Row height is measured once from the style's line height plus 2; -1 marks it
                    // as not yet measured.
                    if (rowHeight == -1) {
                        rowHeight = ClipCanvas.lineHeightOf(style) + 2;
                    }
                    final byte f = ((InputEvent) Message.payload).flags;
                    final boolean doubleClick = (f & 0x10) > 0;
                    final boolean left = (f & 2) > 0;
                    final boolean right = (f & 1) > 0;
                    final boolean up = (f & 8) > 0;
                    final boolean dn = (f & 4) > 0;
                    // Unwrapped key input steps one row for up or down. A double-click with right
                    // or left steps a whole pane height; otherwise right or left steps half the
                    // width.
                    if (Message.wrapper == null) {
                        // Прокручиваем по строкам
                        if (dn) {
                            ny += rowHeight;
                        } else if (up) {
                            ny -= rowHeight;
                        }

                        if (doubleClick) {
                            if (right) {
                                ny += height;
                            } else if (left) {
                                ny -= height;
                            }
                        } else if (right) {
                            nx += width / 2;
                        } else if (left) {
                            nx -= width / 2;
                        }
                    } else if (Message.wrapper instanceof Point) {
                        // With a Point wrapper, my is ny plus half the height minus the point's y
                        // less the message height. Up steps only when my is below ny and down only
                        // when it is above, so at most one row is moved.
                        Point cp = (Point) Message.wrapper;
                        int my = ny + height / 2 - (cp.y - Message.getHeight());
                        if (up && my < ny) {
                            ny -= rowHeight;
                        } else if (dn && my > ny) {
                            ny += rowHeight;
                        }
                    }
                } else {
                    Diagnostics.logMessage(this,
                            "Неверный параметр:" + Diagnostics.describe(Message.payload));
                }

                // Only a changed target is applied. scrollLocked then stays on only if the new
                // target equals getMinY(), so scrolling away stops auto-scrolling and scrolling
                // back to that end resumes it.
                if (nx != scroller.getTargetX() || ny != scroller.getTargetY()) {
                    scroller.setTarget(nx, ny);
                    scrollLocked = scroller.getMinY() == scroller.getTargetY();
                    Message.wrapper = EventType.HANDLED;
                }
            }
        } finally {
            if (r != null) {
                r.run();
            }
            // Restoring Message.layout gives siblings handled after this one the outer owner
            // again.
            Message.layout = gadget;
        }
    }

    public final void setContent(final Widget gadget) {
        // When one FrameView replaces another, the new one is linked from the old one before the
        // swap.
        if (content instanceof FrameView
                && gadget instanceof FrameView) {
            ((FrameView) gadget).linkFrom((FrameView) content);
        }
        content = gadget;
        scroller.snapTo(0, 0);
    }

    public final void setBottomMargin(final int w) {
        bottomMargin = w;
    }

    /**
     * Current and target move by the same dy, leaving the gap between them unchanged.
     */
    public final void scrollBy(final int dy) {
        scroller.setCurrentY(scroller.getCurrentY() + dy);
        scroller.setTargetY(scroller.getTargetY() + dy);
    }


    @Override
    public void read(DataReader in) throws IOException {
        // Read order mirrors write: snapToEnd, then the child. The child goes through setContent,
        // so the offset is reset. Margins and overlayAlpha are not serialized.
        super.read(in);
        snapToEnd = in.readBoolean();
        Widget content = ElementSerializer.readElement(in, style);
        setContent(content);
    }

    @Override
    public void write(DataWriter out) throws IOException {
        super.write(out);
        out.writeBoolean(snapToEnd);
        ElementSerializer.writeElement(out, content);
    }

    @Override
    public String toString() {
        return "CLASS{42}";
    }
}
