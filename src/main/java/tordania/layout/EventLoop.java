package tordania.layout;

import app.protocol.variant.VariantBlock;
import tordania.scene2.WorldMapScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton-style pump: a background thread feeds queued blocks to the listener. The constructor
 * always replaces the shared instance.
 */
public final class EventLoop {

    private static EventLoop instance = null;

    private PumpTask task = null;
    WorldMapScreen listener;
    boolean running = false;
    long timeoutMillis = 30000;
    /**
     * A synchronized list shared with the pump thread.
     */
    List queue = Collections.synchronizedList(new ArrayList());

    public EventLoop() {
        task = new PumpTask(this);
        instance = this;
    }

    public static EventLoop getInstance() {
        if(instance== null){
            new EventLoop();
        }
        return instance;
    }
    /**
     * Starts the thread only when not already running; stop just clears the flag, and the loop
     * then exits.
     */
    public final void start() {
        if (!running) {
            running = true;
            Thread thread = new Thread(task);
            thread.start();
        }
    }

    public final void enqueue(VariantBlock p){
        queue.add(p);
    }

    public final void setListener(WorldMapScreen listener){
        this.listener = listener;
    }

    public final void stop() {
        running = false;
    }
}
