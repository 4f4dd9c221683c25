package app.action;

import app.message.Dispatchable;
import app.message.Node2;

/** A script node (value, operator, statement or widget): execute leaves its result in event.wrapper. */
public interface Action extends Dispatchable {
    /**
     * The result is read from event.wrapper right after execute returns.
     */
    void execute(Node2 event);
}
