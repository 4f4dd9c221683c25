package app.store;

import app.event.Layoutable;

/** A receiver of the messages of one kind (a store the scripts talk to). */
public abstract class CommandHandler implements Layoutable {
    /**
     * The message kind this handler receives; fixed at construction.
     */
    public final int kind;

    public CommandHandler(int kind) {
        this.kind = kind;
    }
}
