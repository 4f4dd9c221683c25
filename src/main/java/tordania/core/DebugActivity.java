/*
 * Hosts the game's OpenGL ES 2.0 surface: onCreate sets up the global context and the initial
 * viewport, builds a GameRenderer, attaches it to a GLSurfaceView and wraps both in an
 * ActivityController. The lifecycle methods pause and resume the surface, and on resume they reset
 * GL state before resuming the controller. Key and touch input go to the renderer.
 */
package tordania.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenix.legacy.R;

import tordania.picking.RenderResources;

public class DebugActivity extends Activity
{
	/**
	 * Fixed to false in this class, so onCreate builds the surface in code rather than from the
	 * layout with its three buttons.
	 */
	private boolean useLayout = false;
	private ActivityController controller;
    private GLSurfaceView surfaceView;
    private GameRenderer renderer;
    
	public boolean dispatchKeyEvent(KeyEvent event){
		
		 // Key events are swallowed while checkReady returns true; otherwise normal handling
		 // applies.
		 return renderer.checkReady() ? true : super.dispatchKeyEvent(event);
		 
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        GameContext.initialize(this);
        // The scene is built before the surface exists; until onSurfaceChanged the viewport is the display.
        GlState.setViewport(RenderResources.getDisplaySize()[2], RenderResources.getDisplaySize()[3]);
        renderer = new GameRenderer();

        
        if( !useLayout ){
	        surfaceView = new GLSurfaceView(this);
	        surfaceView.setEGLContextClientVersion(2);
	        surfaceView.setRenderer( renderer );
	       
	        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	        setContentView(surfaceView);
        }
        else {
	        setContentView(R.layout.main);	          
	        surfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
	        surfaceView.setEGLContextClientVersion(2);	          
	        renderer =  new GameRenderer();
	          
	        surfaceView.setRenderer( renderer );
	        
	        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// Each button selects renderer index 0, 1 or 2 through the shared static
					// field.
					GameRenderer.current = 0;
				}
	        });
	        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					GameRenderer.current = 1;
				}
	        });
	        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					GameRenderer.current = 2;
				}
	        });
        }
        
        // Applies to both branches, so it replaces the continuous mode set above and frames are
        // drawn only when a render is requested.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        controller = new ActivityController(this, surfaceView);       
     
        
    }
    
    
    @Override
    public void onPause() {
    	Log.v("Activity", "onPause");
        super.onPause();
        surfaceView.onPause();
    }

    @Override
    public void onResume() {
    	Log.v("Activity", "onResume");
        super.onResume();
        surfaceView.onResume();
        // GL state is reset after the surface resumes and before the controller resumes.
        GlState.reset();
       
        controller.resume();
    }
        
    
    
    @Override
    protected void onStop() {
    	Log.v("Activity", "HOME pressed");
    	super.onStop();
    }
    
       
	public boolean onTouchEvent(MotionEvent event){
		
		return renderer.dispatchTouch( event );
		
	}
	 
	
}
