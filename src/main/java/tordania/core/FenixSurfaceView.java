/*
 * A SurfaceView that registers itself as its holder's callback and forwards surface creation,
 * resize and destruction to a RenderThread. Detaching from the window asks that thread to exit.
 * Reattaching after a detach starts a new thread for the stored renderer and carries over the old
 * thread's render mode.
 */
package tordania.core;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FenixSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/* static attributes */
	final static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	final static RenderConfig lock = new RenderConfig();
    
	boolean ready;
	InputSource2 inputSource;	
    boolean running = true;
    EventQueue eventQueue;
    EventHandler eventHandler;
    GLState state;
           
    private boolean detached;
    RenderThread renderThread;
    private Renderer renderer;
    int width;

    
    /* constructor */
    public FenixSurfaceView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        // Surface callbacks arrive on this object, and each one dereferences renderThread, so a
        // thread must exist before the surface is created.
        getHolder().addCallback(this);
    }
    
    /* protected methods */
    protected void onAttachedToWindow() {
        
    	super.onAttachedToWindow();       
        if (detached && renderer != null) {
            // Kept at 1 when there is no old thread; setRenderMode is called only when the old
            // value differs from 1.
            int previous = 1;
            
            if (renderThread != null)
                previous = renderThread.getRenderMode();

            /* spawn the render thread */
            renderThread = new RenderThread(this, renderer);
            if (previous != 1)
                renderThread.setRenderMode(previous);
            
            renderThread.start();
        }
        detached = false;
    }

    protected void onDetachedFromWindow() {    	
        if (renderThread != null)
            renderThread.requestExit();

        detached = true;
        super.onDetachedFromWindow();
    }
    
    /* public methods */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		renderThread.onWindowResize(w, h);	
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.onSurfaceCreated();
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.onSurfaceDestroyed();
	}
   
}
