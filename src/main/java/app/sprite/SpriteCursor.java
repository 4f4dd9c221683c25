/*
 * Marks one position in a sprite list and reads, replaces, inserts or removes widgets relative to
 * it. The list shifts index as entries are inserted or removed. It sets index to -1 when the
 * cursor's own entry is removed or the list is cleared; every operation except isValid then throws
 * NoSuchElementException.
 */
package app.sprite;

import app.serial2.Widget;

import java.util.NoSuchElementException;

public final class SpriteCursor {
    int index = -1;
    private final SpriteList list;

    /**
     * Construction is package-private and range-checked, so a cursor always starts on an existing
     * entry.
     */
    SpriteCursor(int i, SpriteList spriteList) {
        this.list = spriteList;
        if (i < 0) throw new ArrayIndexOutOfBoundsException();
        if (i >= spriteList.size()) throw new ArrayIndexOutOfBoundsException();
        this.index = i;
    }

    public final Widget current() {
        if (index == -1) throw new NoSuchElementException();
        return list.get(index);
    }

    public final void set(Widget widget) {
        if (widget == null) throw new IllegalArgumentException();
        if (index == -1) throw new NoSuchElementException();
        list.replace(widget, index);
    }

    public final void insertAfter(Widget widget) {
        if (widget == null) throw new IllegalArgumentException();
        if (index == -1) throw new NoSuchElementException();
        list.insert(widget, index + 1);
    }

    public final boolean isValid() {
        return index != -1;
    }

    public final void removeNext() {
        if (index == -1) throw new NoSuchElementException();
        list.removeAt(index + 1);
    }

    public final Widget peekNext() {
        if (index == -1) throw new NoSuchElementException();
        return list.get(index + 1);
    }
}
