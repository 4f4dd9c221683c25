package app.event;

import app.message.Node2;

/** A receiver of messages (Node2): widgets, screens, the controller, dispatchers. */
public interface Layoutable {
    /**
     * The event's kind and code are numbers from EventType.
     */
    void handleEvent(Node2 event);
}
