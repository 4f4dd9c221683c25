/*
 * Drives an OpenGL ES 2.0 surface for a single active scene. The constructor builds one GlState,
 * loads assets through SceneLoader and chooses the first scene by the mode field. GLSurfaceView
 * then calls onSurfaceCreated, onSurfaceChanged and onDrawFrame in turn. Each frame clears the
 * buffers, lets the scene draw with the shared handle and then flushes the GlState. Touch events
 * pass straight to the active scene.
 */
package tordania.core;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import tordania.scene2.CastleScene;
import tordania.scene2.LoginScene;
import tordania.scene2.ModelViewerScene;
import tordania.scene2.OrbitScreen;
import tordania.scene2.ResourceLands2d;
import tordania.scene2.RobotScene;
import tordania.scene2.Scene;
import tordania.scene2.SmokeScene;
import tordania.scene4.SceneLoader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {
  /**
   * Static so getShared can reach it anywhere; each new GameRenderer replaces it.
   */
  private static GlState shared;
  public  static int current = 0;
  private int screenCount=1;
  /**
   * Selects the switch case below; with 6, a tile grid is built and a ResourceLands2d scene
   * starts.
   */
  private int mode=6;
  private Scene[] screens;
  public GameRenderer(){
    shared = new GlState();
    screens = new Scene[screenCount];
    switch(mode){
    case 0:
      screens[current] = new LoginScene();
      break;
    case 1:
      screens[current] = new RobotScene();
      break;
    case 2:
      new SceneLoader().loadGroup(1);
      screens[current] = new OrbitScreen(createEmptyGrid());
      break;
    case 3:
      new SceneLoader().loadGroup(1);
      screens[current] = new ModelViewerScene(1);
      break;
    case 4:
      // Measures only the loadAll call, logged in milliseconds.
      long stamp2= System.currentTimeMillis();
      new SceneLoader().loadAll();
      Log.v("Renderer","parsing time = "+(System.currentTimeMillis()-stamp2));
      screens[current] = new CastleScene(createEmptyGrid(),true);
      break;
    case 5:
      screens[current] = new SmokeScene();
      break;
    case 6:
      new SceneLoader().loadGroup(2);
      VariantBlock tb = new VariantBlock();
      // The VariantBlock is used to carry the generated 15 by 15 tile grid into the scene.
      tb.blocks[1].items = createTiles();
      screens[current] = new ResourceLands2d(tb);
    }
  }
  public static GlState getShared(){
    return shared;
  }
  private static VariantValue[] createEmptyGrid(){
    // A 7 by 7 grid whose cells all stay null.
    VariantValue[] tmp = new VariantValue[7*7];
    for(int a=0;a<(7*7);a++) tmp[a] = null;
    return tmp;
  }
  private static VariantValue[] createTiles(){
    // Cells are indexed row by row on a 15 by 15 grid, so index 17 is row 1, column 2; any index
    // no list names stays null.
    VariantValue[] tmp = new VariantValue[15*15];
    final int grass[] = new int[]{5,30,35};
    final int path[] = new int[]{6,26,31,36,};
    final int mountain[] = new int[]{7,27,32,54};
    final int wild[] = new int[]{9,29,34,55};
    final int king[] = new int[]{8,28,33,52};
    tmp[7] = new VariantValue((byte)1);
    tmp[7].flags=14;
    tmp[6] = new VariantValue((byte)1);
    tmp[6].flags=16;
    
    /* Generate the king */
    final int kingTiles[] = new int[]{9,10,16,17,18,25,26,32,33,41,49,54,56,57,73,84,85,86,88,100,101,102,104,115,116,117};
    for(int t=0;t<kingTiles.length;t++){
      tmp[kingTiles[t]] = new VariantValue((byte)1);
      // Math.random()*100 % 4 lies in [0,4), and the int cast gives an index from 0 to 3. For
      // example, 0.537 gives 53.7 % 4 = 1.7, so index 1 and flag 28.
      tmp[kingTiles[t]].flags = (byte)king[(int)((Math.random()*100)%4)];
    }
    
    final int wildTiles[] = new int[]{11,12,13,14,24,27,28,29,39,40,42,43,44,55,58,59,69,70,71,72,74,87,89,103,118,119};
    for(int t=0;t<wildTiles.length;t++){
      tmp[wildTiles[t]] = new VariantValue((byte)1);
      tmp[wildTiles[t]].flags = (byte)wild[(int)((Math.random()*100)%4)];
    }
    
    final int mountainTiles[] = new int[]{105,106,120,121,130,131,132,133,134,135,136,147,148,149,150,151,163,164,165,178,179,180,194,195,210,211};
    for(int t=0;t<mountainTiles.length;t++){
      tmp[mountainTiles[t]] = new VariantValue((byte)1);
      tmp[mountainTiles[t]].flags = (byte)mountain[(int)((Math.random()*100)%4)];
    }
    
    final int grassTiles[] = new int[]{0,1,2,3,4,5,15,19,30,31,34,45,46,47,48,50,60,61,62,63,64,65,75,76,77,78,79,80,90,91,92,93,94,107,108,109,122,123,137,138,152,153};
    for(int t=0;t<grassTiles.length;t++){
      tmp[grassTiles[t]] = new VariantValue((byte)1);
      // Modulo 3 here because grass holds three variants, so the index runs from 0 to 2.
      tmp[grassTiles[t]].flags = (byte)grass[(int)((Math.random()*100)%3)];
    }
    
    final int pathTiles[] = new int[]{8,20,21,22,23,35,36,37,38,51,52,53,66,67,68,81,82,83,95,96,97,98,99,110,111,112,113,114,124,125,126,127,128,129,139,140,141,142,143,144,145,146,154,155,156,157,158,159,160,161,162,166,167,168,169,170,171,176,177,181,182,183,184,185,192,193,196,203,204,218,219};
    for(int t=0;t<pathTiles.length;t++){
      tmp[pathTiles[t]] = new VariantValue((byte)1);
      tmp[pathTiles[t]].flags = (byte)path[(int)((Math.random()*100)%4)];
    }
    
    final int desertTiles[] = new int[]{172,173,174,175,186,187,188,189,190,191,197,198,199,200,201,202,205,206,207,208,209,212,213,214,215,216,217,220,221,222,223,224};
    for(int t=0;t<desertTiles.length;t++){
      tmp[desertTiles[t]] = new VariantValue((byte)1);
      // Desert cells all get one fixed flag with no random variant.
      tmp[desertTiles[t]].flags = 37;
    }
    
    return tmp;
  }
  public final boolean dispatchTouch(MotionEvent event) {
    return screens[current].onTouchEvent(event);
  }
  public final boolean checkReady(){
    return Scene.isEnabled();
  }
  @Override
  public final void onDrawFrame(GL10 unused) {
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      // Runs after glClear so the scene starts from empty colour and depth buffers.
      screens[current].drawFrame(shared.handle);
      shared.flush();
  }
  @Override
  public final void onSurfaceChanged(GL10 unused, int width, int height) {
    GLES20.glViewport(0,0,width,height);
    GlState.setViewport(width,height);
  }
  @Override
  public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    GLES20.glEnable(GLES20.GL_BLEND);
    // GL_ONE for the source suits colours whose alpha is already multiplied in.
    GLES20.glBlendFunc(GLES20.GL_ONE,  GLES20.GL_ONE_MINUS_SRC_ALPHA);
    // GlState must be initialised before onEnter so the scene finds its GL state ready.
    shared.init();
    screens[current].onEnter();
  }
}
