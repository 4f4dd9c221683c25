package app.main;

import app.serial.Diagnostics;

/**
 * Starts its own thread on construction and runs connection.receive (reads the server until the link drops) about every 50 ms forever;
 * errors go to controller.onError and polling continues.
 */
final class FileWatchThread implements Runnable
{
    final GameController controller;
    
    public FileWatchThread(final GameController controller) {
        this.controller = controller;
        new Thread(this).start();
    }
    
    @Override
    public final void run() {
        while (true) {
            try {
                Thread.sleep(50L);
            }
            catch (Exception e) {
                Diagnostics.logExceptionWithMessage(this, e, "ERR FILE");
            }
            try {
                this.controller.connection.receive();
            }
            catch (Exception e) {
                this.controller.onError(e);
            }
        }
    }
}
