/*
 * Drains the shared queue of EventLoop on the pump thread: each pass applies the head block to the
 * listener, clears sector data, loads one step and sleeps 100 ms. Exceptions are printed without
 * ending the loop, which stops once running clears or the listener's last frame is older than
 * timeoutMillis.
 */
package tordania.layout;

import app.protocol.variant.VariantBlock;

final class PumpTask implements Runnable {

    final EventLoop owner;
    
    public PumpTask(EventLoop loop) {
        owner = loop;
    }

    @Override
    public final void run() {
        while (owner.running && owner.pump == Thread.currentThread()) {
            try {
                if (!owner.queue.isEmpty()) {
                    VariantBlock block = (VariantBlock) owner.queue.get(0);
                    boolean x= ((VariantBlock) owner.queue.get(0)).enabled;
                    owner.listener.applyBlock(block);

                    // Removal follows applyBlock, so a block whose apply throws stays at the head
                    // and is tried again on the next pass.
                    owner.queue.remove(0);
                }
                owner.listener.clearSectorData();
                owner.listener.loadStep();
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(System.currentTimeMillis()-owner.listener.getLastFrameTime()>owner.timeoutMillis) {
                owner.running = false;
            }
        }
        // Blocks still queued when the loop ends are dropped, unless a new start has taken them.
        if (owner.pump == Thread.currentThread()) owner.queue.clear();
    }
}
