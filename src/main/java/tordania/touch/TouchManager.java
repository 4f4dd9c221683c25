package tordania.touch;

import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GlState;
import tordania.picking.RenderResources;
import tordania.scene.Camera;
import tordania.scene.OrthoCamera;

import java.util.ArrayList;

/**
 * Easy way to handle touch events. Just pass touch events using method
 * onTouchEvent which will handle each touch event into on of the widgets
 *   added with addTarget.
 */
public final class TouchManager {

	/**
	 * Maximun amount of simultaneous touches to be handled.
	 * 
	 */
	private final int pointerLimit = 3;
	
	/**
	 * Widget active for each touch pointer.
	 */
	private Widget[] pointerTargets = new Widget[pointerLimit];
	
	/**
	 * Id associated to each pointer.
	 */
	private int[] pointerIds = new int[pointerLimit];
	
	/**
	 * Index for each pointer within the current motion event.
	 */
	private int[] pointerIndices = new int[pointerLimit];
	
	/**
	 * Touch pointers with true are being pressed.
	 */
	private boolean[] pointerActive = new boolean[pointerLimit];
	
	/**
	 * Screen height.
	 */
	private int screenHeight;
	
	/**
	 * Last iteration of reset count.
	 */
	private int lastResetCount = -1;
	
	/**
	 * Last iteration of context restoring count.
	 */
	private int lastContextCount = -1;
	
	/**
	 * widgets to handle touch screen events.
	 */
	private ArrayList targets = new ArrayList();
	
	/**
	 * True if there's at least one finger pressing a widget.
	 */
	private boolean isTouching = false;
	
	/**
	 * True if having more than 1 finger touching the screen, after, at least, a finger lifts up
	 * them we must re-set pointer array since indices change depending on which
	 * finger is pressed for example.
	 */
	private boolean needsResync = false;
	
	/**
	 * Orthographic camera to keep widgets on-screen even if viewport
	 *   changes it's position.
	 */
	private OrthoCamera renderBatch = new OrthoCamera();
	
	public TouchManager() {
		for(int i = 0; i < pointerLimit; i++)
			pointerActive[i] = false;
	}
	
	/**
	 * When dealing with multitouch, if player has at least one finger down and
	 * they want wto press another widget, must call this method first so
	 * finger ids and indices can be re-set.
	 * @param event Motion event representing finger pointers.
	 */
	private void syncPointers(MotionEvent event) {
		int actives = 0;

		// Every event pointer is checked against every active slot. Matching ids refresh the
		// cached index, and actives counts the active slots seen over all pointers.
		for(int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			for(int i2 = 0; i2 < pointerLimit; i2++)
				if(pointerActive[i2]) {
					if(pointerIds[i2] == id)
						pointerIndices[i2] = i;
					actives++;
				}
		}
		
		// With no active slot left, drag events are ignored until a widget accepts a new touch.
		if(actives == 0)
			isTouching = false;
		
		needsResync = false;
	}

    /**
     * Gets index from where widgets must be handled due to touch events.
     */
    private static int getActionIndex(MotionEvent event) {
        return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
    
    /**
     * Updates widgets in case GlContext has been
     * rest or lost.
     */
    public final void update() {
    	// Context lost
    	if(lastContextCount != GlState.getContextId()) {
    		if(!targets.isEmpty())
    			for(int i = 0; i < targets.size(); i++)
    				((Widget)targets.get(i)).update();
    		
    		RenderResources.updateDisplaySize();
    		// Index 3 of the viewport array is stored as the height used to flip touch y.
    		this.screenHeight = Camera.getViewport()[3];
    		lastContextCount = GlState.getContextId();
    	}
    	
    	// Context reset
    	if(lastResetCount != GlState.getResetCount()) {
    		if(!targets.isEmpty())
    			for(int i = 0; i < targets.size(); i++)
    				((Widget)targets.get(i)).dispose();
    		lastResetCount = GlState.getResetCount();
    	}
    }

    /**
     * Renders all widgets using an orthographic camera.
     * @param gl Gl API to use when rendering.
     */
    public final void render(AndroidGL20 gl) {
        if(targets.isEmpty())
            return;

        // Widgets are drawn between begin and end with an orthographic projection, so they stay
        // fixed on screen while the scene camera moves.
        OrthoCamera.pushProjection();
        OrthoCamera.updateProjection();
        renderBatch.updateViewMatrix();
        for(int i = 0; i < targets.size(); i++)
            ((Widget)targets.get(i)).render(gl, renderBatch);
        OrthoCamera.popProjection();
    }
    
    /**
     * Add a new widget to handle touch screen events.
     * @param target
     */
    public final void addTarget(Widget target) {
    	this.targets.add(target);
    }
    
    /**
     * Passes onTouchEvent from Activity to all widgets added
     * so far to this manager.
     * @param event Touch event.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        if(targets.isEmpty())
        	return false;
        
        // The action masks drop the pointer index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP compare equal for any finger.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        
        // Indices are refreshed before the event is dispatched, because the last up event left the
        // remaining pointers with shifted indices.
        if(this.needsResync)
        	syncPointers(event);

        switch (action) {
	       	case MotionEvent.ACTION_DOWN: 
	       	case MotionEvent.ACTION_POINTER_DOWN:       		       		
	       		for(int i = 0; i < this.pointerLimit; i++) {      		    				    			
	           		if(pointerActive[i])
	           			continue;
	           		
	           		int actionIndex = getActionIndex(event);
		            float x = event.getX(actionIndex);
		            float y = event.getY(actionIndex);
		            // Touch coordinates have y growing downward, while widgets are hit-tested with
		            // y growing upward from the bottom, so y is flipped against the height cached
		            // in update(). A touch at y=100 on an 800-pixel screen becomes 700.
		            y = screenHeight - y;
		            pointerTargets[i] = null;

		            for (int i2 = 0; i2 < targets.size(); i2++) {
		            	// Widgets are tried in the order they were added, and the first one whose
		            	// touchDown returns true takes the pointer.
		            	if(((Widget)targets.get(i2)).touchDown(x, y)) {
		            		pointerTargets[i] = ((Widget)targets.get(i2));
		            		isTouching = true;
		            		break;
		            	}		            
		            }

		            // A slot is claimed only when some widget accepted the touch. A finger that
		            // lands outside every widget leaves the slot free and is never tracked.
		            if(pointerTargets[i] != null) {    
		            	pointerActive[i] = true;
		            	pointerIndices[i] = actionIndex;
		            	pointerIds[i] = event.getPointerId(actionIndex);
		            	isTouching = true;
		            }
	           		
	            // This runs on the first free slot only, and the break ends the loop, so each down
	            // event claims at most one slot. When all three slots are active, the new finger
	            // is ignored.
	            syncPointers(event);
	            break;
	        }
	        break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        		// Pointer ids stay the same while a finger is down, but indices shift, so the
        		// lifted finger is matched by id and not by index.
        		int pointerX = event.getPointerId(getActionIndex(event));	        	
		        for(int i = 0; i < this.pointerLimit; i++)
		        	if(pointerActive[i] && pointerIds[i] == pointerX) {
		        		pointerActive[i] = false;
		        		event.getX(getActionIndex(event));
		        		event.getY(getActionIndex(event));
		        		pointerTargets[i].touchUp();
		        		pointerTargets[i] = null;
		        		break;
		        	}

	        	// Remaining pointers change their indices, so they are re-synced on the next event
	        	if(event.getPointerCount() > 1)
	        		this.needsResync = true;
		        
	         break;
        	               
        case MotionEvent.ACTION_CANCEL:
        		// The gesture was cancelled by the system, so every held widget is released.
		        for(int i = 0; i < this.pointerLimit; i++)
		        	if(pointerActive[i]) {
		        		pointerActive[i] = false;
		        		pointerTargets[i].touchUp();
		        		pointerTargets[i] = null;
		        	}
		        this.isTouching = false;
		        this.needsResync = false;
	         break;

        case MotionEvent.ACTION_MOVE:
	            if(!this.isTouching)
	            	break;
	            
               for(int i = 0; i < this.pointerLimit; i++) {
               		if(!pointerActive[i])
               			continue;
               		// Drag coordinates come from the cached index of each slot. These are only
               		// correct after syncPointers has run since the last change in the number of
               		// fingers.
               		pointerTargets[i].touchDragged(event.getX(pointerIndices[i]), screenHeight - event.getY(pointerIndices[i]));
               		isTouching = true;
               }
            break;
        }
        
        // The return value says whether some finger still holds a widget, which tells the caller
        // whether the event was consumed.
        return isTouching;
    }

}
