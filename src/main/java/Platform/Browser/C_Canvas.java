/*
 * Drives an OpenGL ES 2.0 game view: the view is its own renderer, so Android input callbacks run
 * on the UI thread while onDrawFrame, onSurfaceChanged and onSurfaceCreated run on the GL thread.
 * Touch, key and back input is written into inputStateA under stateLock, and each frame swaps it
 * with inputStateB, giving the game one snapshot per frame. During GameController.processFrame the
 * game names a target view, scene and text widget through static fields, which the frame then
 * commits and the UI-thread handlers read. The first onSurfaceChanged creates the canvas and
 * controller that every frame uses.
 */
package Platform.Browser;

import app.main.GameController;
import app.main.ViewParams;
import app.message.ClipCanvas;
import app.message.Node2;
import app.message.Point;
import app.text.style.SimpleFormat;
import app.chat.AnimatedSprite;
import app.chat.ChatPanel;
import app.ui.menu.WindowPanel;

import app.CrashReport;

import Platform.graphics.ScaledBitmap;
import Platform.storage.SegmentStore;
import Platform.ui.GameView;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import tordania.core.GlState;
import tordania.scene2.Scene;
import tordania.scene4.SceneLoader;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.shader.Shaders;

import app.resource.ResourceManager;

import start.MainActivity;

/**
 * setRenderer(this) in the constructor ties this object to its own GL thread, so instance fields
 * are shared between that thread and the UI thread.
 */
public class C_Canvas extends GLSurfaceView implements GLSurfaceView.Renderer {
   private static GameController gameController;
   public static Context appContext;
   public static int dragDeltaX;
   public static C_Canvas instance;
   /**
    * Text lines drawn each frame at x=4, one row every 40 pixels; onDrawFrame locks the vector
    * while iterating it.
    */
   private static final Vector labels;
   private static int unusedCounter;
   private static boolean flag;
   /**
    * Filled in by onSurfaceChanged; it stays at 0 by 0 until the first surface change.
    */
   public static final Point viewSize;
   private static ClipCanvas fontRenderer;
   public static ConcurrentLinkedQueue pendingLabelIndex;
   /**
    * Cleared before each processFrame call, so it holds only a widget named during that frame;
    * activeWidget keeps the committed one.
    */
   public static ChatPanel pendingWidget;
   public static ChatPanel activeWidget;
   /**
    * Cleared before each processFrame call and copied into liveTarget right after it.
    */
   public static GameView touchTarget;
   /**
    * The frame's committed touch target, read by the UI-thread key, touch and pause handlers.
    */
   private static GameView liveTarget;
   /**
    * Cleared before each processFrame call; after the call it becomes currentTarget.
    */
   public static GameView nextTarget;
   public static GameView currentTarget;
   /**
    * Cleared before each processFrame call; after the call it becomes currentScene, the scene that
    * receives touch events.
    */
   public static Scene pendingScene;
   private static Scene currentScene;
   /**
    * Sprites whose touch rectangles stop a fresh touch from reaching the target view.
    */
   static Vector widgets;
   public static long loadStartTime;
   /**
    * GL names queued from any thread, deleted at the start of the next frame on the GL thread that
    * owns the context.
    */
   private static ConcurrentLinkedQueue framebufferDeleteQueue;
   private static ConcurrentLinkedQueue renderbufferDeleteQueue;
   private static ConcurrentLinkedQueue textureDeleteQueue;
   public static long lastFrameTime;
   /**
    * Stays at 10 until the first surface change, then becomes the shorter side divided by 1500.
    */
   public static float scale;
   /**
    * Set by every touch event; the next D-pad key then only clears it instead of moving.
    */
   private static boolean firstTouch;
   private int lastTouchX;
   private long lastTouchTime;
   int viewMaxSide;
   /**
    * Each axis has two fields set to the same -1, 0 or 1. Right and down are applied once by the
    * next frame and then zeroed. Left and up stay set until key up and are applied every frame
    * once 350 ms have passed since the press.
    */
   private byte dpadLeftState;
   private byte dpadUpState;
   private byte dpadRightState;
   private byte dpadDownState;
   int touchDownX;
   int touchDownY;
   /**
    * Guards inputStateA, which the UI thread writes while the GL thread swaps it out.
    */
   private Object stateLock = new Object();
   /**
    * inputStateA collects input between frames; inputStateB is the snapshot handed to the game for
    * the current frame.
    */
   private ViewParams inputStateA = new ViewParams();
   private ViewParams inputStateB = new ViewParams();
   float offsetX = 0.0F;
   float offsetY = 0.0F;
   ByteBuffer frameBuffer = null;
   /**
    * True from a press until the finger moves past the slop; on release it becomes the tapped
    * flag.
    */
   private boolean longPressPending = false;
   /**
    * Compared per axis against a squared distance. The starting 100 allows 10 pixels until
    * onSurfaceChanged recomputes it.
    */
   private int touchSlopSquared = 100;
   /**
    * True between a forwarded press and its release, so the rest of the gesture skips the area,
    * popup and widget checks.
    */
   boolean touchConsumed = false;
   private long lastFrameStamp = System.currentTimeMillis();
   /**
    * Applied to the canvas before the label lines are drawn.
    */
   SimpleFormat loadingLabelStyle = new SimpleFormat("georgia.ttf", false, false, false, 16776960, (byte)0, (byte)0);
   private long keyRepeatTime = 0L;
   int unusedX = -1;
   int unusedY = -1;
   int unusedZ = -1;
   long startTime = System.currentTimeMillis();

   /**
    * Focusable lets the view receive key events. glState is created here so onSurfaceCreated can
    * initialise it.
    */
   public C_Canvas(Context context) {
      super(context);
      SegmentStore.setContext(context);
      appContext = context;
      this.setEGLContextClientVersion(2);
      this.setRenderer(this);
      this.setRenderMode(RENDERMODE_CONTINUOUSLY);
      this.setFocusable(true);
      GameView.glState = new GlState();
   }

   /**
    * Only calls super; the renderer, render mode and glState set up by the one-argument
    * constructor are not done here.
    */
   public C_Canvas(Context context, AttributeSet attributes) {
      super(context, attributes);
   }

   /**
    * Any thread may call this; the framebuffer is deleted at the start of the next onDrawFrame.
    */
   public static void queueFramebufferDelete(int framebuffer) {
      framebufferDeleteQueue.add(framebuffer);
   }

   /**
    * Adds to the list that onTouchEvent scans on the UI thread.
    */
   public static void addWidget(AnimatedSprite widget) {
      widgets.add(widget);
   }

   /**
    * Logs the same way as every catch block in this class.
    */
   public static void handleException(Exception exception) {
      exception.printStackTrace();
      CrashReport.logger.logException(exception);
   }

   /**
    * Fills the canvas with a square image whose side is the longer dimension, shifted by minus
    * half the difference so the overflow is cropped evenly. For example, 1920 by 1080 gives an
    * offset of 420 and a 1920 square starting at -420 on the short axis.
    */
   public static void drawCenteredImage(String imageName) {
      try {
         fontRenderer.resetView();
         int width = fontRenderer.getWidth();
         int height = fontRenderer.getHeight();
         if(height > width) {
            int offset = (height - width) / 2;
            fontRenderer.drawCachedImageScaled(imageName, ResourceManager.INSTANCE.loadImage(imageName, false), -offset, 0, height, height);
         } else {
            int offset = (width - height) / 2;
            fontRenderer.drawCachedImageScaled(imageName, ResourceManager.INSTANCE.loadImage(imageName, false), 0, -offset, width, width);
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

   }

   public static void setFlag(boolean value) {
      flag = value;
   }

   /**
    * True for any value of Scene.getGlVersion() other than 2; onTouchEvent uses it to choose how
    * the bottom bar is hit-tested.
    */
   public static boolean supportsFixedPipeline() {
      return Scene.getGlVersion() != 2;
   }

   /**
    * Deleted on the GL thread at the start of the next frame, like the framebuffer queue.
    */
   public static void queueRenderbufferDelete(int renderbuffer) {
      renderbufferDeleteQueue.add(renderbuffer);
   }

   public static void removeWidget(AnimatedSprite widget) {
      widgets.remove(widget);
   }

   public static boolean isNoop() {
      return false;
   }

   /**
    * Deleted on the GL thread at the start of the next frame, after the framebuffers and
    * renderbuffers.
    */
   public static void queueTextureDelete(int texture) {
      textureDeleteQueue.add(texture);
   }

   public static boolean isFlagSet() {
      return flag;
   }

   public static int getViewWidth() {
      return viewSize.x;
   }

   public static int getViewHeight() {
      return viewSize.y;
   }

   public static String getDeviceInfo() {
      return Build.BRAND + "  |  " + Build.MODEL + "  |  " + Build.VERSION.RELEASE;
   }

   public static String getNullValueA() {
      return "null";
   }

   public static String getNullValueB() {
      return "null";
   }

   /**
    * Reads appContext, which is set only by the one-argument constructor.
    */
   public static boolean hasCamera() {
      return appContext.getPackageManager().hasSystemFeature("android.hardware.camera");
   }

   public static boolean isAlwaysTrue() {
      return true;
   }

   public static String getClientVersion() {
      return "Android | Client version " + MainActivity.versionName;
   }

   public static long getMaxMemory() {
      return Runtime.getRuntime().maxMemory();
   }

   public static boolean isFirstTouch() {
      return firstTouch;
   }

   /**
    * Only sets screenStack.stackEvent to 153 when the controller and its stack exist; it makes no
    * GL call itself.
    */
   public static void resetGlState() {
      try {
         if(gameController != null && gameController.screenStack != null) {
            gameController.screenStack.stackEvent = 153;
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

   }

   public static void exitApp() {
      System.exit(0);
   }

   /**
    * With RENDERMODE_WHEN_DIRTY, GLSurfaceView draws only after requestRender or a surface change.
    */
   public final void setRenderWhenDirty(boolean whenDirty) {
      try {
         if(whenDirty) {
            // The default, set in the constructor, draws continuously.
            this.setRenderMode(RENDERMODE_WHEN_DIRTY);
         } else {
            this.setRenderMode(RENDERMODE_CONTINUOUSLY);
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

   }

   /**
    * Always returns false. The flag set here reaches the game at the next swap and is cleared one
    * frame later.
    */
   public final boolean onBackKey() {
      try {
         if(GameController.instance != null && GameController.instance.screenStack != null) {
            if(GameController.instance.screenStack.isEmpty()) {
               // When no screen is left on the stack, the back key ends the process. Otherwise it is
               // turned into a one-frame back flag.
               System.exit(0);
            }

            synchronized(this.stateLock) {
               this.inputStateA.backPressed = true;
            }
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

      return false;
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      boolean handled = false;

      try {
         GameView target = liveTarget;
         if(target != null) {
            handled = target.isSceneReady();
         } else {
            handled = super.dispatchKeyEvent(event);
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

      return handled;
   }

   @Override
   public void onDrawFrame(GL10 gl) {
      lastFrameTime = System.currentTimeMillis();

      try {
         // Deletes run before any drawing, so names queued during the previous frame are freed
         // before the game runs.
         while(!framebufferDeleteQueue.isEmpty()) {
            GLES20.glDeleteFramebuffers(1, new int[]{((Integer)framebufferDeleteQueue.poll()).intValue()}, 0);
         }

         while(!renderbufferDeleteQueue.isEmpty()) {
            GLES20.glDeleteRenderbuffers(1, new int[]{((Integer)renderbufferDeleteQueue.poll()).intValue()}, 0);
         }

         while(!textureDeleteQueue.isEmpty()) {
            GLES20.glDeleteTextures(1, new int[]{((Integer)textureDeleteQueue.poll()).intValue()}, 0);
         }

         ClipCanvas.beginFrame();

         try {
            // 2D drawing is done with depth testing off.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            // After the swap, inputStateB holds everything gathered since the last frame. The
            // fresh inputStateA has its one-frame flags and points cleared but keeps the last x
            // and y, so position carries across frames.
            synchronized(this.stateLock) {
               ViewParams swap = this.inputStateA;
               this.inputStateA = this.inputStateB;
               this.inputStateB = swap;
               ViewParams state = this.inputStateA;
               state.dpadY = 0;
               state.dpadX = 0;
               state.padding = 0;
               state.tapped = false;
               state.centerPressed = false;
               state.menuPressed = false;
               state.backPressed = false;
               state.movePoint = null;
               state.releasePoint = null;
               state.pressPoint = null;
               this.inputStateA.x = this.inputStateB.x;
               this.inputStateA.y = this.inputStateB.y;
            }

            // The snapshot carries the canvas so the game draws through it during processFrame.
            this.inputStateB.canvas = fontRenderer;
            // a new key press is applied once; a held key repeats after 350 ms
            if (this.dpadRightState == 0 && this.dpadDownState == 0) {
               if ((this.dpadLeftState != 0 || this.dpadUpState != 0) && System.currentTimeMillis() - this.keyRepeatTime > 350L) {
                  ViewParams held = this.inputStateB;
                  held.dpadX = dpadLeftState;
                  held.dpadY = dpadUpState;
               }
            } else {
               ViewParams pressed = this.inputStateB;
               pressed.dpadX = dpadRightState;
               pressed.dpadY = dpadDownState;
               this.dpadRightState = 0;
               this.dpadDownState = 0;
            }

            // Cleared so that only values set during this processFrame call are committed below.
            pendingWidget = null;
            touchTarget = null;
            nextTarget = null;
            pendingScene = null;

            gameController.processFrame(this.inputStateB);

            // Published for the UI-thread handlers only after the game has run.
            liveTarget = touchTarget;
            // The previous target's controller is released only when the game picked a different
            // view this frame, or picked none. A target that stays the same keeps its controller.
            // The view is no longer shown, so its scene is hidden too; the scene shows itself again
            // on its next draw, if the view comes back.
            if (currentTarget != nextTarget && currentTarget != null) {
               if (currentTarget.controller != null) {
                  currentTarget.controller.release();
               }
               if (currentTarget.scene != null) {
                  currentTarget.scene.onHide();
               }
            }

            // Committed only after the old target was released, so the comparison above sees the
            // previous value.
            currentTarget = nextTarget;
            currentScene = pendingScene;
            // When the game stops naming a text widget, the one that was active has its bubble
            // taken off the screen stack and the soft text input is closed before the reference is dropped.
            if (activeWidget != pendingWidget) {
               if (pendingWidget == null && activeWidget != null) {
                  GameController.instance.screenStack.removeScreen(activeWidget.getSmileyBubble());
                  MainActivity.activeInstance.endTextInput();
               }

               activeWidget = pendingWidget;
            }

            // The returned node is the layout root for the loading progress panel below.
            Node2 frameNode = gameController.addListener(this.inputStateB);

            try {
               if (currentTarget != null) {
                  long now = System.currentTimeMillis();
                  // While progress is below 1 and the last reset was under 200 ms ago, the else
                  // branch keeps resetting loadStartTime and shows the map with the percentage.
                  // When progress reaches 1, the map stays for 200 ms after the last reset. The
                  // !load.png image appears only when loading begins with loadStartTime already
                  // 200 ms old and a completed scene present; then it stays until progress reaches
                  // 1.
                  if (GameView.progress < 1.0F || now - loadStartTime < 200L) {
                     if (GameView.completedScene != null && now - loadStartTime >= 200L) {
                        fontRenderer.resetView();
                        int width = fontRenderer.getWidth();
                        int height = fontRenderer.getHeight();
                        ScaledBitmap loadImage = ResourceManager.INSTANCE.loadImage("!load.png", false);
                        fontRenderer.drawCachedImage("!load.png", loadImage, width / 2 - loadImage.getX() / 2, height / 2 - loadImage.getY() / 2);
                     } else {
                        if (GameView.progress < 1.0F) {
                           loadStartTime = now;
                        }

                        fontRenderer.resetView();
                        // The smaller map image is used when the longer side is under 512 pixels.
                        if (Math.max(viewSize.x, viewSize.y) < 512) {
                           drawCenteredImage("!LoadMap512.jpg");
                        } else {
                           drawCenteredImage("!LoadMap.jpg");
                        }

                        // The percentage is truncated, so a progress of 0.376 shows 37.
                        WindowPanel.layout(frameNode, (int)(GameView.progress * 100.0F), true, false);
                     }
                  }
               }
            } catch (Exception exception) {
               exception.printStackTrace();
               CrashReport.logger.logException(exception);
            }

            // Checking isEmpty first avoids taking the lock on frames with no labels.
            if (!labels.isEmpty()) {
               synchronized(labels) {
                  fontRenderer.setStyle(this.loadingLabelStyle);

                  for (int index = 0; index < labels.size(); ++index) {
                     fontRenderer.drawText((String)labels.elementAt(index), 4, index * 40);
                  }
               }
            }
         } finally {
            // finish runs even if the game throws partway through, so the frame is always closed
            // before glState is flushed.
            fontRenderer.finish();
         }

         // Runs after finish, so the canvas's queued drawing is closed before GL state is flushed.
         GameView.glState.flush();
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;

      try {
         synchronized(this.stateLock) {
            switch(keyCode) {
            // The first key after a touch only clears firstTouch, so switching from touch to keys
            // does not move the selection.
            case KeyEvent.KEYCODE_DPAD_UP:
               if (firstTouch) {
                  firstTouch = false;
               } else {
                  // Stamps the press time that the 350 ms repeat delay in onDrawFrame is measured
                  // from.
                  this.keyRepeatTime = System.currentTimeMillis();
                  this.dpadUpState = -1;
                  this.dpadDownState = -1;
               }
               break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
               if (firstTouch) {
                  firstTouch = false;
               } else {
                  this.keyRepeatTime = System.currentTimeMillis();
                  this.dpadUpState = 1;
                  this.dpadDownState = 1;
               }
               break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
               if (firstTouch) {
                  firstTouch = false;
               } else {
                  this.keyRepeatTime = System.currentTimeMillis();
                  this.dpadLeftState = -1;
                  this.dpadRightState = -1;
               }
               break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               if (firstTouch) {
                  firstTouch = false;
               } else {
                  this.keyRepeatTime = System.currentTimeMillis();
                  this.dpadLeftState = 1;
                  this.dpadRightState = 1;
               }
               break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
               if (firstTouch) {
                  firstTouch = false;
               } else {
                  // Delivered at the next swap and cleared one frame later.
                  this.inputStateA.centerPressed = true;
               }
               break;
            // The menu key is applied even after a touch.
            case KeyEvent.KEYCODE_MENU:
               this.inputStateA.menuPressed = true;
               break;
            default:
               break;
            }
         }

         // Super still runs for every key, so default handling continues after the input state is
         // set.
         handled = super.onKeyDown(keyCode, event);
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

      return handled;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean handled = false;

      try {
         synchronized(this.stateLock) {
            switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
               this.dpadUpState = 0;
               break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               this.dpadLeftState = 0;
               break;
            default:
               break;
            }
         }

         handled = super.onKeyUp(keyCode, event);
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

      return handled;
   }

   @Override
   public void onPause() {
      try {
         super.onPause();
         GameView target = liveTarget;
         if(target != null) {
            target.restartScene();
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      GameView target = liveTarget;
      if(target != null) {
         target.stopScene();
      }

   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      instance = this;

      try {
         GLES20.glViewport(0, 0, width, height);
         GLES20.glClearColor(0.5F, 0.5F, 0.5F, 1.0F);
         Shaders.createPrograms();
         // For example, 1080 by 1920 gives 1080 / 1500 = 0.72.
         scale = (float)Math.min(width, height) / 1500.0F;
         if(fontRenderer == null) {
            // Created once at the longer side; later changes reuse it and only re-init and resize
            // it.
            fontRenderer = new ClipCanvas(Math.max(width, height));
         }

         fontRenderer.setSurfaceView(this);
         fontRenderer.init();
         GLES20.glViewport(0, 0, width, height);
         this.viewMaxSide = Math.max(width, height);
         viewSize.x = width;
         viewSize.y = height;
         // For example, a shorter side of 1080 gives 1080 / 24 = 45, so 45 squared is 2025.
         this.touchSlopSquared = Math.min(width, height) / 24;
         this.touchSlopSquared *= this.touchSlopSquared;
         fontRenderer.setSize(width, height);
         // The controller is created on the first surface change only. The scene groups load on a
         // separate thread so it does not block the render thread.
         if(gameController == null) {
            gameController = new GameController(this);

            Thread preloadThread = new Thread(new Runnable() {
               @Override
               public final void run() {
                  new SceneLoader().loadAll();
               }
            });
            preloadThread.start();
         }

         // Runs on every surface change, including the first, after the canvas has its new size.
         gameController.onScreenRotation(fontRenderer);
         GlState.setViewport(width, height);
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      try {
         GameView.glState.init();
      } catch (Exception exception) {
         exception.printStackTrace();
         CrashReport.logger.logException(exception);
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled;
      if(gameController == null) {
         handled = false;
      } else {
         try {
            // The mask removes the pointer index, leaving the action.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // AnimatedSprite.playing stays true from press to release.
            if(action == MotionEvent.ACTION_DOWN) {
               AnimatedSprite.playing = true;
            }

            if(action == MotionEvent.ACTION_UP) {
               AnimatedSprite.playing = false;
            }

            // A busy controller ends the current gesture, so the next event is checked as a fresh
            // touch.
            if(this.touchConsumed && GameController.instance.isBusy()) {
               this.touchConsumed = false;
            }

            GameView target = liveTarget;
            // With no live target, the current target also receives touches while the input queue
            // holds exactly one screen.
            if(target == null && gameController.screenStack.getScreenCount() == 1) {
               target = currentTarget;
            }

            if(target != null) {
               int bottomHeight = gameController.getBottomHeight();
               forward: {
                  // a fresh touch goes to the view only inside its playable area
                  if(!this.touchConsumed) {
                     // The touch is not forwarded if a text widget is active, y is at or above the
                     // top bar height, or it lies in the listener's rectangle under the top bar.
                     // It is also not forwarded if it lies in the bottom bar: any y at or past
                     // height minus bottomHeight when the GL version is not 2, but with version 2
                     // only within bottomHeight of the left or right edge. For example, with a
                     // height of 1920 and bottomHeight 200 under version 2, y 1800 is blocked at x
                     // 100 but forwarded at x 500.
                     if(activeWidget != null || !(event.getY() > gameController.getTopHeight()) || target.getListener() != null
                           && event.getY() <= gameController.getTopHeight() + target.getListener().getHeight() && event.getX() <= target.getListener().getWidth() || (!supportsFixedPipeline()
                           || !(event.getY() < viewSize.y - bottomHeight)) && (supportsFixedPipeline() || !(event.getY() < viewSize.y - bottomHeight)
                           && (!(bottomHeight < event.getX()) || !(event.getX() < viewSize.x - bottomHeight)))) {
                        break forward;
                     }

                     GameView.isModal();
                     // Touches inside an open popup are left to the popup and not forwarded.
                     if(target.popup != null && target.popup.contains((int)event.getX(), (int)event.getY())) {
                        break forward;
                     }
                  }

                  boolean overWidget = false;
                  if(!this.touchConsumed) {
                     int touchX = (int)event.getX();
                     int touchY = (int)event.getY();
                     for(Object item : widgets) {
                        AnimatedSprite widget = (AnimatedSprite)item;
                        // Strict comparisons, so a touch exactly on a sprite's edge does not count
                        // as over it.
                        if(touchX > widget.touchX && widget.touchX + widget.getWidth() > touchX && touchY > widget.touchY
                              && widget.getHeight() + widget.touchY > touchY) {
                           overWidget = true;
                           break;
                        }
                     }
                  }

                  // Marking the press consumed lets later moves of the same gesture bypass the
                  // checks above until release.
                  if(!overWidget) {
                     if(action == MotionEvent.ACTION_DOWN) {
                        this.touchConsumed = true;
                     }

                     if(action == MotionEvent.ACTION_UP) {
                        this.touchConsumed = false;
                     }

                     target.handleTouch(event);
                  }
               }

               // Runs for every action, forwarded or not, so any touch outside an unpinned popup
               // closes it.
               if(target.popup != null && !target.popup.isPinned() && !target.popup.contains((int)event.getX(), (int)event.getY())) {
                  target.popup.close();
               }
            } else {
               this.touchConsumed = false;
            }

            // The committed scene gets every event, whether or not the view received it.
            Scene scene = currentScene;
            if(scene != null) {
               scene.onTouchEvent(event);
            }

            firstTouch = true;
            synchronized(this.stateLock) {
               // The press branch records the start point; moves and releases are measured from
               // it.
               if(action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
                  if(action == MotionEvent.ACTION_MOVE) {
                     // lastTouchTime is set only on press, so no drag delta is sampled for the
                     // first 50 ms. For example, a press at x=100 and a move to 130 at 60 ms give
                     // dragDeltaX 30.
                     if(System.currentTimeMillis() - this.lastTouchTime > 50L) {
                        int moveX = (int)event.getX();
                        dragDeltaX = moveX - this.lastTouchX;
                        this.lastTouchX = moveX;
                     }

                     int moveX = (int)event.getX();
                     int moveY = (int)event.getY();
                     this.inputStateA.movePoint = new Point(moveX, moveY);
                     // Each axis is checked alone, so with a slop of 2025 a 50-pixel horizontal
                     // move cancels the tap (2500 > 2025).
                     if((moveX - this.touchDownX) * (moveX - this.touchDownX) > this.touchSlopSquared || (moveY - this.touchDownY) * (moveY - this.touchDownY) > this.touchSlopSquared) {
                        this.longPressPending = false;
                     }
                  } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                     dragDeltaX = 0;
                     ViewParams state = this.inputStateA;
                     state.x = (int)event.getX();
                     state.y = (int)event.getY();
                     state.releasePoint = new Point(state.x, state.y);
                     // On release, tapped reports whether the finger stayed within the slop since
                     // going down.
                     this.inputStateA.tapped = this.longPressPending;
                  }
               } else {
                  this.lastTouchTime = System.currentTimeMillis();
                  this.touchDownX = (int)event.getX();
                  this.touchDownY = (int)event.getY();
                  this.lastTouchX = this.touchDownX;
                  ViewParams state = this.inputStateA;
                  state.x = this.touchDownX;
                  state.y = this.touchDownY;
                  state.pressPoint = new Point(state.x, state.y);
                  this.longPressPending = true;
               }

               // True once the lock block is reached; an exception above returns false instead.
               handled = true;
            }
         } catch (Exception exception) {
            exception.printStackTrace();
            CrashReport.logger.logException(exception);
            handled = false;
         }
      }

      return handled;
   }

   @Override
   public String toString() {
      return "CLASS{79}";
   }

   static {
      // firstTouch starts true, so the first D-pad key after launch only clears it.
      labels = new Vector();
      unusedCounter = 0;
      flag = false;
      viewSize = new Point(0, 0);
      fontRenderer = null;
      pendingLabelIndex = new ConcurrentLinkedQueue();
      pendingWidget = null;
      activeWidget = null;
      touchTarget = null;
      liveTarget = null;
      nextTarget = null;
      currentTarget = null;
      pendingScene = null;
      currentScene = null;
      widgets = new Vector();
      loadStartTime = 0L;
      framebufferDeleteQueue = new ConcurrentLinkedQueue();
      renderbufferDeleteQueue = new ConcurrentLinkedQueue();
      textureDeleteQueue = new ConcurrentLinkedQueue();
      lastFrameTime = System.currentTimeMillis();
      scale = 10.0F;
      firstTouch = true;
   }
}
