/*
 * Passes each event it is given to the controller's client handler for dispatch. An exception from
 * that handler is logged against this dispatcher and goes no further.
 */
package app.main;

import app.serial.Diagnostics;
import app.event.Layoutable;
import app.message.Node2;

final class MessageDispatcher implements Layoutable
{
    final GameController controller;
    
    MessageDispatcher(final GameController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void handleEvent(final Node2 message) {
        try {
            this.controller.clientHandler.dispatchMessage(message);
        }
        catch (Exception e) {
            Diagnostics.logException(this, e);
        }
    }
}
