/*
 * Records the replacement of one sprite list entry, reached through a cursor, as an undoable
 * command: undo writes the old widget back and redo writes the new one.
 */
package app.command;

import app.sprite.SpriteCursor;

import app.serial2.Widget;

import app.ui.layout.Frame;

final class GroupCommand implements UndoableCommand {
    private final SpriteCursor cursor;
    private final Widget oldValue;
    private Widget newValue;

    public GroupCommand(SpriteCursor spriteCursor, Widget oldValue, Widget newValue) {
        this.cursor = spriteCursor;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public final void undo() {
        // A cursor whose entry was removed, or whose list was cleared, is invalid; undo and redo
        // then do nothing instead of letting set throw.
        if (cursor.isValid()) {
            cursor.set(oldValue);
        }
    }

    @Override
    public final boolean merge(UndoableCommand other) {
        boolean merged = false;
        // Merging needs the same cursor instance and a later value that is a Frame reporting
        // isLinkedDeep; any other widget type starts a separate entry.
        if (other instanceof GroupCommand && ((GroupCommand)other).cursor == cursor && ((GroupCommand)other).newValue instanceof Frame && ((Frame)((GroupCommand)other).newValue).isLinkedDeep()) {
            newValue = ((GroupCommand)other).newValue;
            merged = true;
        }
        return merged;
    }

    @Override
    public final void redo() {
        if (cursor.isValid()) {
            cursor.set(newValue);
        }
    }

    @Override
    public final String toString() {
        return "RGroup(" + oldValue + "," + newValue + ")";
    }
}
