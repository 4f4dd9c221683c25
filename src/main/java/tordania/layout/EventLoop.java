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
    /** The pump thread of the last start; a thread that is not this one leaves its loop. */
    Thread pump = null;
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
     * then exits, as does a thread stopped and replaced by a new start before it saw the flag.
     */
    public final void start() {
        if (!running) {
            running = true;
            pump = new Thread(task);
            pump.start();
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
