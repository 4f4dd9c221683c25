/*
 * Keeps an ordered, optionally capped list of widgets, one selected index (-1 for none) and a set
 * of cursors whose indexes are shifted or invalidated as entries move. The selection moves by
 * direction, by nearest distance to a point, rectangle or cell, or to the first or last focusable
 * entry. Messages go to the selected item, to every item, or during layout to the entries in the
 * visible range. add, addWithOffset, insert, removeAt and clear hold an internal lock and
 * afterwards write a distinct code to GameController.pendingAction.
 */
package app.sprite;

import app.event.EventType;

import app.main.GameController;

import app.message.Cell;

import app.message.Node2;

import app.serial2.Widget;

import app.ui.layout.Frame;

import app.ui.layout.ScrollPane;

import java.util.NoSuchElementException;

public final class SpriteList {
    private Widget[] items;
    private SpriteCursor[] cursors;
    /**
     * When set, every widget counts as focusable without being queried.
     */
    private boolean frozen = false;
    /**
     * Only a positive value caps the list; the default -1 leaves it unbounded.
     */
    private int maxSize = -1;
    private int count = 0;
    /**
     * While this is -1, the navigation methods return -1 at once and change nothing.
     */
    private int selectedIndex = -1;
    private int cursorCount = 0;
    /**
     * Two reusable query messages, one asked by pointer and one by key; a widget answers yes by
     * setting wrapper.
     */
    private final Node2 hitTestMsg;
    private final Node2 dispatchMsg;
    private final Object lock;

    public SpriteList() {
        hitTestMsg = new Node2(EventType.QUERY, EventType.FOCUSABLE, EventType.BY_POINTER);
        dispatchMsg = new Node2(EventType.QUERY, EventType.FOCUSABLE, EventType.BY_KEY);
        lock = new Object();
    }

    // asks the widget whether it can be selected
    private boolean respondsTo(Widget widget) {
        if (frozen) return true;
        // Clearing wrapper first keeps an earlier widget's answer from counting for this one.
        dispatchMsg.wrapper = null;
        widget.handleEvent(dispatchMsg);
        return dispatchMsg.wrapper != null;
    }

    /**
     * A frame's scroll offset is added to pointer y before hit tests; other widgets use 0.
     */
    private static int getDepth(Widget widget) {
        return widget instanceof Frame ? ((Frame)widget).getScrollOffset() : 0;
    }

    /**
     * Drops cursors invalidated by removeAt by moving the last cursor into the freed slot, keeping
     * the array dense up to cursorCount.
     */
    private void compact() {
        for (int i = 0; i < cursorCount; ++i) {
            if (cursors[i].index == -1) {
                --cursorCount;
                cursors[i] = cursors[cursorCount];
                cursors[cursorCount] = null;
            }
        }
    }

    /**
     * Moves the selection to a focusable neighbour and returns its index, or returns -1 and leaves
     * the selection unchanged.
     */
    public final int findNeighbor(byte directions, int sx, int sy) {
        if (selectedIndex == -1) return -1;
        int result = -1;
        // direction flags: 1 left, 2 right, 4 up, 8 down, 0x10 step through list order
        boolean left = (directions & 0x1) > 0;
        boolean right = (directions & 0x2) > 0;
        boolean top = (directions & 0x4) > 0;
        boolean bottom = (directions & 0x8) > 0;
        boolean vertical = (directions & 0x10) > 0;
        // Without flag 0x10, each focusable item is scored by distanceTo if its vertical span
        // overlaps the band from sx to sy and it lies wholly on the requested sides. The lowest
        // score wins, with the earlier index winning ties; scores of 1000000 or more never win.
        if (!vertical) {
            Widget selected = this.items[this.selectedIndex];
            int selLeft = selected.posX;
            int selRight = selected.getRight();
            int selTop = selected.posY;
            int selBottom = selected.getBottom();
            int bestCost = 1000000;
            for (int i = 0; i < this.count; ++i) {
                Widget candidate = this.items[i];
                if (this.respondsTo(candidate) && candidate.posY <= sy && sx <= candidate.getBottom()) {
                    // For example, with flag 1 only candidates whose right edge is at or left of
                    // the selected item's left edge remain.
                    if (left && selLeft < candidate.getRight()) continue;
                    if (right && candidate.posX < selRight) continue;
                    if (top && selTop < candidate.getBottom()) continue;
                    if (bottom && candidate.posY < selBottom) continue;
                    int cost = candidate.distanceTo(selLeft, selTop, selRight, selBottom);
                    if (cost < bestCost) {
                        result = i;
                        bestCost = cost;
                    }
                }
            }
        } else if (top) {
            for (int i = this.selectedIndex - 1; i >= 0; --i) {
                Widget candidate = this.items[i];
                if (candidate.getBottom() < sx) break;
                if (this.respondsTo(candidate)) {
                    result = i;
                    break;
                }
            }
        } else if (bottom) {
            for (int i = this.selectedIndex + 1; i < this.count; ++i) {
                Widget candidate = this.items[i];
                if (candidate.posY > sy) break;
                if (this.respondsTo(candidate)) {
                    result = i;
                    break;
                }
            }
        }
        if (result != -1) {
            this.selectedIndex = result;
        }
        return result;
    }

    /**
     * Selects the focusable item nearest the cell's rectangle, from cellX to cellX plus x and from
     * cellY to cellY plus y, among items overlapping viewTop to viewBottom; returns its index or
     * -1.
     */
    public final int findAt(Cell cell, int viewTop, int viewBottom) {
        if (selectedIndex == -1) return -1;
        int result = -1;
        int cellLeft = cell.cellX;
        int cellRight = cell.cellX + cell.x;
        int cellTop = cell.cellY;
        int cellBottom = cell.cellY + cell.y;
        int bestCost = 1000000;
        for (int i = 0; i < this.count; ++i) {
            Widget candidate = this.items[i];
            int cost;
            if (this.respondsTo(candidate) && candidate.posY <= viewBottom && viewTop <= candidate.getBottom()
                    && (cost = candidate.distanceTo(cellLeft, cellTop, cellRight, cellBottom)) < bestCost) {
                bestCost = cost;
                result = i;
            }
        }
        if (result != -1) {
            this.selectedIndex = result;
        }
        return result;
    }

    /**
     * Once frozen, reselect picks index 0 whenever the list is not empty.
     */
    public final void freeze() {
        frozen = true;
        reselect();
    }

    public final void add(Widget widget) {
        if (widget == null) throw new NullPointerException();
        synchronized (lock) {
            // A full list evicts its first entry through removeAt, so selection and cursors are
            // corrected before the append.
            if (maxSize > 0 && count >= maxSize) {
                removeAt(0);
            }
            // A new widget takes the selection only when none exists and it answers the focus
            // query; for example, adding to a three-item list with no selection selects index 3.
            if (selectedIndex == -1 && respondsTo(widget)) {
                selectedIndex = count;
            }
            ensureCapacity(count + 1);
            items[count] = widget;
            ++count;
        }
        GameController.pendingAction = 13;
    }

    public final void insert(Widget widget, int n) {
        if (widget == null) throw new NullPointerException();
        // n may equal count, which appends.
        if (n < 0 || n > count) throw new NoSuchElementException("index=" + n);
        synchronized (lock) {
            // A selection at or after n shifts by one to stay on the same widget, so selection 2
            // with an insert at 2 becomes 3. Cursors are shifted by the same rule after compact.
            if (selectedIndex == -1) {
                if (respondsTo(widget)) {
                    selectedIndex = n;
                }
            } else if (selectedIndex >= n) {
                ++selectedIndex;
            }
            ensureCapacity(count + 1);
            System.arraycopy(items, n, items, n + 1, count - n);
            items[n] = widget;
            ++count;
            compact();
            for (int i = 0; i < cursorCount; ++i) {
                if (cursors[i].index >= n) {
                    ++cursors[i].index;
                }
            }
        }
        GameController.pendingAction = 15;
    }

    public final void addWithOffset(Widget widget, ScrollPane scrollPane) {
        if (widget == null) throw new NullPointerException();
        synchronized (lock) {
            if (maxSize > 0 && count >= maxSize) {
                if (maxSize > 2 && selectedIndex != -1 && scrollPane != null) {
                    Widget first = items[0];
                    Widget second = items[1];
                    // When the first entry ends at or above the top of the second, the pane is
                    // scrolled by the gap between their tops before the first entry is evicted;
                    // tops 0 and 40 scroll by 40.
                    if (first.getBottom() <= second.posY) {
                        scrollPane.scrollBy(second.posY - first.posY);
                    }
                }
                removeAt(0);
            }
            if (selectedIndex == -1 && respondsTo(widget)) {
                selectedIndex = count;
            }
            ensureCapacity(count + 1);
            items[count] = widget;
            ++count;
        }
        GameController.pendingAction = 14;
    }

    /**
     * Selects the first focusable entry, or none.
     */
    public final void reselect() {
        selectedIndex = -1;
        for (int i = 0; i < this.count; ++i) {
            if (respondsTo(items[i])) {
                selectedIndex = i;
                break;
            }
        }
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Selects the focusable item nearest the point x1, y1, shifting y by each item's scroll depth,
     * and returns nothing. Focus is asked with the pointer query, not the key query.
     */
    public final void selectNearest(int x1, int y1, int x2, int y2) {
        if (selectedIndex == -1) return;
        // The pointer query is answered in each widget's own coordinates, as every pointer message is.
        hitTestMsg.target = GameController.instance;
        int bestCost = 1000000;
        for (int i = 0; i < this.count; ++i) {
            Widget candidate = this.items[i];
            boolean responds;
            if (frozen) {
                responds = true;
            } else {
                hitTestMsg.wrapper = null;
                candidate.handleEvent(hitTestMsg);
                responds = hitTestMsg.wrapper != null;
            }
            if (responds) {
                int depth = getDepth(candidate);
                // Items whose top is below y2, or whose bottom is above x2, are skipped, both
                // values shifted by depth.
                if (candidate.posY > y2 + depth) continue;
                if (x2 + depth > candidate.getBottom()) continue;
                // Cost is the horizontal plus vertical gap from the point to the item's box, 0
                // inside it; x1 of 5 against an item spanning 20 to 30, with y inside, gives 15.
                int ax = x1 < candidate.posX ? candidate.posX - x1 : (x1 > candidate.posX + candidate.getWidth() ? x1 - (candidate.posX + candidate.getWidth()) : 0);
                int py1 = y1 + depth;
                int ay = py1 < candidate.posY ? candidate.posY - py1 : (py1 > candidate.posY + candidate.getHeight() ? py1 - (candidate.posY + candidate.getHeight()) : 0);
                int total = ax + ay;
                if (total < bestCost) {
                    selectedIndex = i;
                    bestCost = total;
                }
            }
        }
    }

    public final void dispatchToSelected(Node2 msg) {
        if (selectedIndex < 0) return;
        Widget item = items[selectedIndex];
        int scrollDepth = getDepth(item);
        int code = msg.code;
        // Non-pointer messages and drags with no payload always reach the selected item. Presses,
        // releases and drags with a payload reach it only when their point, y shifted by the
        // item's scroll depth, lies inside it.
        if (code != EventType.POINTER_PRESSED && code != EventType.POINTER_RELEASED
                && (code != EventType.POINTER_DRAGGED || msg.payload == null)
                || item.contains(msg.getPointerX(), scrollDepth + msg.getPointerY())) {
            item.handleEvent(msg);
        }
    }

    /** Every item gets the message, but a pointer message only the items its point falls inside. */
    public final void broadcast(Node2 msg) {
        for (int i = 0; i < count; ++i) {
            // The item's scroll depth is added to pointer y before the containment test.
            if (msg.kind != EventType.POINTER || items[i].contains(msg.getPointerX(), getDepth(items[i]) + msg.getPointerY())) {
                items[i].handleEvent(msg);
            }
        }
    }

    /**
     * Grows to exactly n slots and copies only the first count entries, so appending one at a time
     * reallocates on every add past the current length; n of 0 allocates nothing.
     */
    public final void ensureCapacity(int n) {
        if (n < 0) throw new IllegalArgumentException();
        if (n == 0) return;
        synchronized (lock) {
            if (items == null) {
                items = new Widget[n];
            } else if (items.length < n) {
                Widget[] newArray = new Widget[n];
                System.arraycopy(items, 0, newArray, 0, count);
                items = newArray;
            }
        }
    }

    public final void replace(Widget widget, int n) {
        if (widget == null) throw new NullPointerException();
        if (n < 0 || n >= count) throw new NoSuchElementException("index=" + n);
        synchronized (lock) {
            items[n] = widget;
            // Cursors are left as they are. With no selection the new widget may take it. If the
            // replaced entry was selected and the new widget is not focusable, the first focusable
            // entry from the top is chosen instead.
            if (selectedIndex == -1) {
                if (respondsTo(widget)) {
                    selectedIndex = n;
                }
            } else if (selectedIndex == n && !respondsTo(widget)) {
                reselect();
            }
        }
    }

    public final void selectLast() {
        selectedIndex = -1;
        // Mirror of reselect, searching from the end.
        for (int i = count - 1; i >= 0; --i) {
            if (respondsTo(items[i])) {
                selectedIndex = i;
                break;
            }
        }
    }

    public final void removeAt(int n) {
        if (n < 0 || n >= count) throw new NoSuchElementException("index=" + n);
        synchronized (lock) {
            --count;
            System.arraycopy(items, n + 1, items, n, count - n);
            items[count] = null;
            // Reselect searches the already shifted array, so only an untouched selection after n
            // is lowered by one.
            if (selectedIndex == n) {
                reselect();
            } else if (n < selectedIndex) {
                --selectedIndex;
            }
            compact();
            // Cursors on the removed entry become invalid and those after it move down; removing 1
            // with cursors at 1 and 3 leaves -1 and 2.
            for (int i = 0; i < cursorCount; ++i) {
                if (cursors[i].index > n) {
                    --cursors[i].index;
                } else if (cursors[i].index == n) {
                    cursors[i].index = -1;
                }
            }
        }
        GameController.pendingAction = 16;
    }

    public final void layout(Node2 msg) {
        if (msg.target == null) return;
        int startPos = msg.target.screenInfo.getOffsetY();
        int endPos = startPos + msg.target.screenInfo.getLogicalHeight();
        int i;
        // i stops at the first entry whose bottom lies below the view's top offset. j stops at the
        // last entry whose top lies above the view's end, never going below 0. Only entries i
        // through j take part in the first pass.
        for (i = 0; i < this.count && this.items[i].getBottom() <= startPos; ++i) {
        }
        int j;
        for (j = count - 1; j > 0 && this.items[j].posY >= endPos; --j) {
        }
        // plain items first; clipping or stretchable frames are positioned in the two passes below
        for (int k = i; k <= j; ++k) {
            if (!(this.items[k] instanceof Frame)
                    || !((Frame)this.items[k]).clipChildren && !((Frame)this.items[k]).stretchable) {
                this.items[k].handleEvent(msg);
            }
        }
        // Walking up from j, a clipping or stretchable frame whose shifted bottom reaches the top
        // of the next such frame below gets an extraOffset that pulls it back to that frame's
        // shifted top; otherwise it gets 0. Next top 100 with no delta or extra and own bottom 120
        // gives -20. The lowest such frame keeps its extraOffset.
        Frame prevClipFrame = null;
        for (int k = j; k >= 0; --k) {
            if (this.items[k] instanceof Frame) {
                Frame f = (Frame)this.items[k];
                if (f.clipChildren || f.stretchable) {
                    if (prevClipFrame != null) {
                        if (f.getBottom() + f.computeScrollDelta(msg) >= prevClipFrame.posY) {
                            f.extraOffset = prevClipFrame.posY + prevClipFrame.computeScrollDelta(msg) + prevClipFrame.extraOffset
                                    - (f.getBottom() + f.computeScrollDelta(msg));
                        } else {
                            f.extraOffset = 0;
                        }
                    }
                    prevClipFrame = f;
                }
            }
        }
        // Walking down from index 0, a stretchable frame clips its children only when the previous
        // clipping or stretchable frame, shifted by its scroll delta, has both bottom and top at
        // or below its own top. It then takes that frame's anchorY plus the gap between their
        // tops. Each such frame up to j then gets the message.
        prevClipFrame = null;
        for (int k = 0; k <= j; ++k) {
            if (this.items[k] instanceof Frame) {
                Frame f = (Frame)this.items[k];
                if (f.stretchable) {
                    f.clipChildren = false;
                    if (prevClipFrame != null
                            && prevClipFrame.getBottom() + prevClipFrame.computeScrollDelta(msg) >= f.posY
                            && prevClipFrame.posY + prevClipFrame.computeScrollDelta(msg) >= f.posY) {
                        f.clipChildren = true;
                        f.anchorY = prevClipFrame.anchorY + prevClipFrame.posY - f.posY;
                    }
                }
                if (f.clipChildren || f.stretchable) {
                    this.items[k].handleEvent(msg);
                    prevClipFrame = f;
                }
            }
        }
    }

    public final int getMaxSize() { return maxSize; }

    public final Widget get(int n) {
        return items[n];
    }

    /**
     * Returns the live cursor already on n, so callers share one cursor per entry, or registers a
     * new one, growing the cursor array by exactly one slot. An out-of-range n throws from the
     * constructor before anything is registered.
     */
    public final SpriteCursor getCursor(int n) {
        synchronized (lock) {
            compact();
            for (int i = 0; i < cursorCount; ++i) {
                if (cursors[i].index == n) {
                    return cursors[i];
                }
            }
            SpriteCursor cursor = new SpriteCursor(n, this);
            int needed = cursorCount + 1;
            if (needed < 0) throw new IllegalArgumentException();
            if (needed != 0) {
                synchronized (lock) {
                    if (cursors == null) {
                        cursors = new SpriteCursor[needed];
                    } else if (cursors.length < needed) {
                        SpriteCursor[] newArray = new SpriteCursor[needed];
                        System.arraycopy(cursors, 0, newArray, 0, cursorCount);
                        cursors = newArray;
                    }
                }
            }
            cursors[cursorCount] = cursor;
            ++cursorCount;
            return cursor;
        }
    }

    public final void clear() {
        // Every registered cursor is invalidated, so commands holding one stop acting on undo and
        // redo; items is dropped and rebuilt by the next ensureCapacity.
        synchronized (lock) {
            selectedIndex = -1;
            count = 0;
            items = null;
            for (int i = 0; i < cursorCount; ++i) {
                cursors[i].index = -1;
                cursors[i] = null;
            }
            cursorCount = 0;
        }
        GameController.pendingAction = 17;
    }

    public final boolean isEmpty() { return count == 0; }

    public final int size() { return count; }

    public final int getSelectedIndex() { return selectedIndex; }

    @Override
    public final String toString() {
        return "CLASS{36}";
    }
}
