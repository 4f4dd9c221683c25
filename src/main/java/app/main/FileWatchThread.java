package app.main;

import app.serial.Diagnostics;

/**
 * Starts its own thread on construction and polls connection.checkFiles about every 50 ms forever;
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
                this.controller.connection.checkFiles();
            }
            catch (Exception e) {
                this.controller.onError(e);
            }
        }
    }
}
