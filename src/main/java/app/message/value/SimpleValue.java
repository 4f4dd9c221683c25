package app.message.value;

import app.action.Action;
import app.message.Node2;

/** A literal script value: executing it leaves the value itself as the result. */
public abstract class SimpleValue implements Action {
    @Override
    public void execute(Node2 event) {
        // The result slot holds this literal itself, not a copy.
        event.wrapper = this;
    }
}
