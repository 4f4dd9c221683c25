/*
 * Records one content change of a frame view as an undoable command: undo and redo each send a
 * SET_CONTENT message to that same view, carrying the stored earlier or later page document.
 * Consecutive commands on one view can be folded together through merge, so a single undo step
 * spans all of them.
 */
package app.command;

import app.event.EventType;

import app.message.Node2;

import app.ui.layout.FrameView;

import app.ui.layout.PageDocument;

final class ContainerFormCommand implements UndoableCommand {
    private final FrameView container;
    private final PageDocument before;
    private PageDocument after;

    public ContainerFormCommand(FrameView container, PageDocument oldDocument, PageDocument newDocument) {
        this.container = container;
        this.before = oldDocument;
        this.after = newDocument;
    }

    @Override
    public final void undo() {
        container.handleEvent(new Node2(container.typeId, EventType.SET_CONTENT, before));
    }

    @Override
    public final boolean merge(UndoableCommand other) {
        boolean merged = false;
        // Folding needs another form command on the very same view whose later document reports
        // isLinkedDeep. Only after is replaced, so undo still returns to the state before the
        // first folded change.
        if (other instanceof ContainerFormCommand && ((ContainerFormCommand)other).container == container && ((ContainerFormCommand)other).after.isLinkedDeep()) {
            after = ((ContainerFormCommand)other).after;
            merged = true;
        }
        return merged;
    }

    @Override
    public final void redo() {
        container.handleEvent(new Node2(container.typeId, EventType.SET_CONTENT, after));
    }

    @Override
    public final String toString() {
        return "RContainerForm(" + before + "," + after + ")";
    }
}
