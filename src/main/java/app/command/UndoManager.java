/*
 * Keeps a bounded linear history of undoable commands, with a cursor counting how many are
 * applied; entries at and above the cursor form the redo list. Pushing a command discards that
 * redo list, then either folds the command into the top entry or appends it, dropping the oldest
 * entry when full. Undo and redo move the cursor by one, end the controller's busy state and send
 * a notice message. The history stack is the lock for all three.
 */
package app.command;

import Platform.Browser.C_Canvas;

import app.sprite.SpriteCursor;

import app.event.EventType;

import app.main.GameController;

import app.message.Node2;

import app.serial2.Widget;

import app.ui.layout.FrameView;

import app.ui.layout.PageDocument;

import java.util.Stack;

public final class UndoManager {
    private static final int undoKeyId = EventType.idOf("BCK");
    private static final int redoKeyId = EventType.idOf("SRDBKC");
    private static final int closeKeyId = EventType.idOf("SRDFWC");

    private int cursor = 0;
    private final Stack history = new Stack();
    // one history entry per megabyte of memory
    public static int maxEntries = (int)(C_Canvas.getMaxMemory() / (1024L * 1024));

    public UndoManager() { }

    private void pushCommand(UndoableCommand command) {
        synchronized (history) {
            // Example: with five entries and cursor 3, two pops leave three, so the new command
            // can only merge into the entry just below the cursor.
            while (cursor < history.size())
                history.pop();

            if (!history.empty() && ((UndoableCommand)history.peek()).merge(command))
                return;

            // The floor of 8 is applied on each push, so a memory-derived limit below 8 still
            // keeps eight entries.
            if (maxEntries < 8) maxEntries = 8;

            // At the limit the oldest entry goes and the cursor drops with it, so after the push
            // the cursor again equals the size.
            if (history.size() >= maxEntries) {
                history.removeElementAt(0);
                --cursor;
            }

            history.push(command);
            ++cursor;
        }
    }

    public final void undo() {
        synchronized (history) {
            if (cursor > 0) {
                --cursor;
                ((UndoableCommand)history.elementAt(cursor)).undo();
            } else if (cursor == 0) {
                Node2.sharedRef.handleEvent(new Node2(EventType.COMMAND, EventType.NOTHING_TO_UNDO, null));
            }

            GameController.instance.endBusy();
            Node2.sharedOffset.handleEvent(new Node2(undoKeyId, redoKeyId, null));
        }

        GameController.pendingAction = 1;
    }

    public final void pushGroupCommand(SpriteCursor cursor, Widget oldValue, Widget newValue) {
        pushCommand(new GroupCommand(cursor, oldValue, newValue));
    }

    public final void pushContainerCommand(FrameView container, PageDocument before, PageDocument after) {
        pushCommand(new ContainerFormCommand(container, before, after));
    }

    public final void redo() {
        synchronized (history) {
            if (cursor < history.size()) {
                ((UndoableCommand)history.elementAt(cursor)).redo();
                ++cursor;
            }

            GameController.instance.endBusy();
            Node2.sharedOffset.handleEvent(new Node2(undoKeyId, closeKeyId, null));
        }

        GameController.pendingAction = 2;
    }

    @Override
    public final String toString() {
        return "CLASS{108}";
    }
}
