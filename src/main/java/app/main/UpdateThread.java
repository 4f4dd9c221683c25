package app.main;

import app.serial.Diagnostics;

/**
 * Starts its own thread on construction and calls connection.flush (sends what is queued) about every 50 ms forever; a
 * failing update goes to controller.onError and the loop keeps running.
 */
final class UpdateThread implements Runnable
{
    final GameController controller;
    
    public UpdateThread(final GameController controller) {
        this.controller = controller;
        new Thread(this).start();
    }
    
    @Override
    public final void run() {
        while (true) {
            try {
                // The sleep comes before the update, so the first update runs about 50 ms after
                // construction.
                Thread.sleep(50L);
            }
            catch (Exception e) {
                Diagnostics.logExceptionWithMessage(this, e, "\u041e\u0448\u0438\u0431\u043a\u0430. \u041f\u043e\u043c\u0435\u0442\u043a\u0430 \u043a\u043b\u0430\u0441\u0441\u0430:");
            }
            try {
                this.controller.connection.flush();
            }
            catch (Exception e) {
                this.controller.onError(e);
            }
        }
    }
}
