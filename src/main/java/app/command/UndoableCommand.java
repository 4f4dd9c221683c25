package app.command;

/** An edit recorded by UndoManager: it can be undone, redone, and take a later linked edit into itself. */
public interface UndoableCommand {
    void undo();

    void redo();

    /**
     * Whether other was taken into this edit.
     */
    boolean merge(UndoableCommand other);
}
