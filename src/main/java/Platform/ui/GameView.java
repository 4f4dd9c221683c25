/*
 * Hosts a game scene plus an optional slider overlay and routes events between them. read decodes
 * the view's fields and loads key-mapping entries from a resource named by mapPath. When a variant
 * block follows, read picks a sector from stateCode, blocks until SceneLoader reports that
 * sector's group loaded, then builds a CastleScene, ResourceLands2d or WorldMapScreen. handleEvent
 * draws the scene on each DRAW, falling back to the last completed scene while progress is below
 * 1. It also applies variant updates on the stateCode event, forwards every event to the scene,
 * and drives the slider's animation and touches. Static fields hold the active view and dispatcher
 * that selectEntry uses.
 */
package Platform.ui;

import Platform.Browser.C_Canvas;
import Platform.graphics.ScaledBitmap;

import app.serial.Diagnostics;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.ByteBlob;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.ObjectList;
import app.message.Point;
import app.message.value.DoubleValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.serial2.Widget2;
import app.ui.layout.Frame;

import app.text.QuadBatch;
import app.resource.ResourceManager;

import app.shader.Shaders;

import app.CrashReport;

import android.opengl.GLES20;
import android.view.MotionEvent;

import tordania.core.GlState;
import tordania.scene2.CastleScene;
import tordania.scene2.ResourceLands2d;
import tordania.scene2.Scene;
import tordania.scene2.WorldMapScreen;
import tordania.scene4.SceneLoader;

import java.io.IOException;
import java.io.InputStream;

public final class GameView extends Widget2 implements Dispatchable, Layoutable {
   /**
    * The last progress the current scene reported during DRAW; a value below 1.0 means it is still
    * loading.
    */
   public static float progress = 0.0F;
   /**
    * The most recent scene that reached full progress. It is static, so it is shared by all views
    * and drawn in place of any scene still loading.
    */
   public static Scene completedScene = null;
   public static boolean initialized = false;
   /**
    * Its handle is passed to every drawFrame call in these views.
    */
   public static GlState glState;
   /**
    * Set from Node2.sharedRef on each DRAW, so selectEntry needs a DRAW to have happened first.
    */
   private static Layoutable dispatcher;
   static float defaultWidth = 100.0F;
   static float defaultHeight = 100.0F;
   public float zoom = 0.0F;
   /**
    * The view that last handled DRAW; selectEntry reads its messageType, messageValue, sectorIndex
    * and entries.
    */
   private static GameView activeView;
   private static int spareCount = 0;
   static float margin = 70.0F;
   /**
    * The time of the last selectEntry call that was let through, used for the 400 ms gap.
    */
   private static long lastSelectTime = 0L;
   public int mode;
   public int extraValue;
   public int messageType;
   public int stateCode;
   public int tileWidth;
   public int tileHeight;
   public int messageValue;
   public String mapPath;
   public int sectorIndex;
   public Scene scene;
   public boolean multiplayer = false;
   public int offsetX = 0;
   public int offsetY = 0;
   public int layoutMode;
   public VariantBlock variantBlock;
   /**
    * Four groups of key mappings, each sorted by (y << 8) + x. A group is null when its count was
    * zero or no format-1 data was read.
    */
   KeyMapping[][] entries;
   int cursor;
   boolean paused;
   int selection;
   int pointCount;
   Frame listener;
   private static final String[] compassFrames = new String[]{"!compass0.png", "!compass1.png", "!compass2.png", "!compass3.png", "!compass4.png"};
   private static final String[] compassOverlays = new String[]{"!compass0_1.png", "!compass0_2.png", "!compass0_3.png", "!compass0_4.png", "!compass0_5.png", "!compass0_6.png", "!compass0_7.png", "!compass0_8.png"};
   /**
    * Created by the SETUP event. When non-null, it is sized on LAYOUT, animated on DRAW and driven
    * by PRESS, RELEASE, CLICK and DRAG.
    */
   public SliderControl slider;
   /** A popup over the view: touches over it stay from the view, and an unpinned one closes on a touch outside. */
   public Popup popup;
   /** The touch controller the view holds while it is the canvas's target. */
   public Controller controller;

   public interface Popup {
      boolean contains(int x, int y);

      boolean isPinned();

      void close();
   }

   public interface Controller {
      void release();
   }

   public GameView() {
      this(StandardFormat.standard1);
   }

   public GameView(AppContext context) {
      super(context);
      this.layoutMode = EventType.DEFAULT_LAYOUT;
      this.variantBlock = null;
      this.entries = new KeyMapping[4][];
      this.zoom = 0.0F;
      this.cursor = 0;
      this.paused = false;
      this.selection = 0;
      this.pointCount = 0;
      this.listener = null;
      // The view fills both dimensions of its parent by default; LAYOUT later sets width and
      // height explicitly.
      this.fillWidth();
      this.fillHeight();
      // The static flag goes true as soon as any GameView is constructed.
      initialized = true;
      ResourceManager.isReady("i6496");
   }

   /**
    * Sends a message built from the active view's messageType and messageValue, carrying the
    * coordinates of entry index in the current sector's group. It needs a non-null group with
    * index in range.
    */
   public static void selectEntry(int index) {
      long now = System.currentTimeMillis();
      // ignore repeated selections within 400 ms
      if (now - lastSelectTime > 400L) {
         // The time is stored only for accepted calls. Calls arriving every 300 ms therefore pass
         // every other one: 0 passes, 300 is dropped, 600 passes.
         lastSelectTime = now;
         dispatcher.handleEvent(new Node2(activeView.messageType, activeView.messageValue,
                 new Point(activeView.entries[activeView.sectorIndex][index].x, activeView.entries[activeView.sectorIndex][index].y)));
      }
   }

   /**
    * A leading format byte picks the layout. Formats 0 and 2 skip a grid, and 2 first reads the
    * widget's base fields. Format 1 fills the four entry groups. Any other format reads nothing
    * more and leaves the groups unchanged.
    */
   private void readEntries(DataReader in) throws IOException {
      synchronized (this) {
         byte format = in.readByte();
         if (format == 0 || format == 2) {
            if (format == 2) {
               super.read(in);
            }
            // grid data is skipped: high byte holds the columns, low byte the rows
            char size = in.readChar();
            // For example, size 0x0305 gives 3 columns and 5 rows, so 15 chars are skipped.
            int columns = size >> 8;
            int rows = size & 0xff;
            for (int row = 0; row < rows; row++) {
               for (int column = 0; column < columns; column++) {
                  in.readChar();
               }
            }
         } else if (format == 1) {
            // The first char of format 1 is read and discarded.
            in.readChar();
            for (int group = 0; group < 4; group++) {
               // A zero count sets the group to null rather than an empty array.
               char count = in.readChar();
               if (count != '\0') {
                  this.entries[group] = new KeyMapping[count];
                  for (int i = 0; i < count; i++) {
                     char packed = in.readChar();
                     // The high and low bytes become the mapping's first two fields, each narrowed
                     // to a signed byte. The third field keeps the entry's position in the stream.
                     this.entries[group][i] = new KeyMapping((byte) (packed >>> 8), (byte) (packed & 0xff), (char) i);
                  }
               } else {
                  this.entries[group] = null;
               }
            }
            // sort every group by (y << 8) + x
            for (int group = 0; group < 4; group++) {
               KeyMapping[] groupEntries = this.entries[group];
               if (groupEntries != null) {
                  int length = groupEntries.length;
                  // Each pass leaves the smallest key of positions i..end at i. A smaller key
                  // found ahead is swapped into i, and currentKey always tracks the key now at i.
                  // Worked example: keys 5,3,4 become 3,5,4 after the first pass and 3,4,5 after
                  // the second.
                  for (int i = 0; i < length; i++) {
                     int shiftedY = groupEntries[i].y << 8;
                     int currentKey = groupEntries[i].x + shiftedY;
                     int next = i + 1;
                     while (next < length) {
                        int nextKey = (groupEntries[next].y << 8) + groupEntries[next].x;
                        if (nextKey < currentKey) {
                           KeyMapping swap = groupEntries[i];
                           groupEntries[i] = groupEntries[next];
                           groupEntries[next] = swap;
                        } else {
                           // Resetting nextKey keeps currentKey unchanged by the assignment below
                           // when no swap happened.
                           nextKey = currentKey;
                        }
                        next++;
                        currentKey = nextKey;
                     }
                  }
               }
            }
         }
      }
   }

   public static boolean isModal() {
      return false;
   }

   @Override
   public final synchronized void handleEvent(Node2 event) {
      try {
         if (event.code == EventType.ACTIVATE) {
            // Makes this view the canvas's touch target.
            C_Canvas.touchTarget = this;
         }

         if (event.code == EventType.DATA) {
            try {
               // The DATA payload must be a ByteBlob. A failure here is logged and does not stop
               // the remaining steps for the same event.
               byte[] bytes = ((ByteBlob)event.payload).bytes;
               this.scene.onData(bytes);
            } catch (Exception e) {
               e.printStackTrace();
               CrashReport.logger.logException(e);
            }
         }

         // Runs when event.kind is BROADCAST or this view's typeId. The payload list holds labels
         // as JsonData, ids as IntValue, then DoubleValue entries.
         if ((event.kind == EventType.BROADCAST || event.kind == this.typeId) && event.code == EventType.SETUP) {
            ObjectList params = (ObjectList)event.payload;
            ObjectList labelList = (ObjectList)params.get(0);
            ObjectList idList = (ObjectList)params.get(1);
            String[] labels = new String[labelList.size()];

            int i;
            for(i = 0; i < labelList.size(); ++i) {
               labels[i] = ((JsonData)labelList.get(i)).text;
            }

            int[] ids = new int[idList.size()];

            for(i = 0; i < idList.size(); ++i) {
               ids[i] = ((IntValue)idList.get(i)).value;
            }

            // With six entries, the first double is passed twice and the last two arguments
            // default to 0.4 and 0.6. With seven, five distinct doubles are passed with the same
            // defaults. Any other size reads doubles from indexes 2 to 8.
            if (params.size() == 6) {
               this.slider = new SliderControl(labels, ids, ((DoubleValue)params.get(2)).value, ((DoubleValue)params.get(2)).value, ((DoubleValue)params.get(3)).value, ((DoubleValue)params.get(4)).value, ((DoubleValue)params.get(5)).value, event.parent, 0.4F, 0.6F);
            } else if (params.size() == 7) {
               this.slider = new SliderControl(labels, ids, ((DoubleValue)params.get(2)).value, ((DoubleValue)params.get(3)).value, ((DoubleValue)params.get(4)).value, ((DoubleValue)params.get(5)).value, ((DoubleValue)params.get(6)).value, event.parent, 0.4F, 0.6F);
            } else {
               this.slider = new SliderControl(labels, ids, ((DoubleValue)params.get(2)).value, ((DoubleValue)params.get(3)).value, ((DoubleValue)params.get(4)).value, ((DoubleValue)params.get(5)).value, ((DoubleValue)params.get(6)).value, event.parent, ((DoubleValue)params.get(7)).value, ((DoubleValue)params.get(8)).value);
            }
         }

         if (event.code == EventType.LAYOUT) {
            if (this.slider != null) {
               SliderControl control = this.slider;
               int screenWidth = GameController.instance.screenInfo.getWidth();
               int screenHeight = GameController.instance.screenInfo.getHeight();
               // Portrait screens scale the slider height by minValue; landscape ones scale it by
               // maxValue.
               if (screenWidth < screenHeight) {
                  control.height = (int)((float)screenHeight * control.minValue);
               } else {
                  control.height = (int)((float)screenHeight * control.maxValue);
               }

               // top places the slider vertically by step, and column is its width by offset.
               // hoverIndex and lastTouch become the upper and lower bounds that left is clamped
               // to on DRAW. Worked example: a 1000x600 screen with maxValue 0.5, step 0.5, offset
               // 0.2 and itemWidth 0.5 gives height 300, top 150, column 60, hoverIndex 970 and
               // lastTouch 940.
               control.top = (int)((float)(screenHeight - control.height) * control.step);
               control.column = (int)((float)control.height * control.offset);
               control.hoverIndex = screenWidth - (int)((float)control.column * control.itemWidth);
               control.lastTouch = screenWidth - control.column;
            }

            if (event.target != null) {
               // Width gets 30 extra units over the computed width; height is the whole canvas
               // view height.
               this.width = this.computeWidth(event) + 30;
               this.height = C_Canvas.viewSize.y;
            }
         } else if (event.code == this.stateCode) {
            try {
               // Sector updates arrive on this view's own stateCode event.
               if (this.multiplayer && event.payload instanceof ObjectList) {
                  ObjectList list = (ObjectList) event.payload;
                  list.get(0);
                  list.get(0);
               } else if (!this.multiplayer && event.payload instanceof ObjectList) {
                  ObjectList list = (ObjectList) event.payload;
                  // In single-player, a list payload [VariantValue, group IntValue, card IntValue]
                  // replaces one item in the current block.
                  Dispatchable target = list.get(0);

                  if (target instanceof VariantValue) {
                     IntValue group = (IntValue) list.get(1);
                     IntValue card = (IntValue) list.get(2);

                     // This needs a variantBlock from an earlier message or from read, with group
                     // and card in range.
                     this.variantBlock.blocks[group.value].items[card.value] = (VariantValue) target;
                     this.scene.onEvent(this.variantBlock, this.variantBlock.enabled);

                     GameController.instance.invalidate();
                  } else {
                     // A list whose first element is not a VariantValue is only logged.
                     Diagnostics.logMessage(this, "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0435 \u043f\u043e\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f ");
                  }
               } else if (!this.multiplayer && event.payload instanceof VariantBlock) {
                  // A whole VariantBlock replaces the current one. Both paths then notify the
                  // scene with the block and its enabled flag and request a redraw.
                  this.variantBlock = (VariantBlock) event.payload;
                  this.scene.onEvent(this.variantBlock, this.variantBlock.enabled);
                  GameController.instance.invalidate();
               } else {
                  // Any other payload is only logged with a description of it, including every
                  // non-list payload in multiplayer.
                  Diagnostics.logMessage(
                          this,
                          "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0435 \u043f\u043e\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f \u0434\u043e\u043b\u0436\u043d\u043e \u0431\u044b\u0442\u044c [D_Int;D_MapSector] \u0438\u043b\u0438 D_MapSector. cParametres="
                                  + Diagnostics.describe(event.payload)
                  );
               }
            } catch (Exception e) {
               Diagnostics.logExceptionWithMessage(this, e, "\u041e\u0448\u0438\u0431\u043a\u0430.");
            }
         } else if (event.code != EventType.PRESS && event.code != EventType.CLICK) {
            // Of the codes other than PRESS and CLICK, only DRAW does work here.
            if (event.code != EventType.RELEASE && event.code == EventType.DRAW) {
               try {
                  // Marks this view as the canvas's next target on every draw.
                  C_Canvas.nextTarget = this;

                  if (this.scene != null) {
                     try {
                        this.scene.drawFrame(glState.handle);
                     } catch (Exception e) {
                        e.printStackTrace();
                        CrashReport.logger.logException(e);
                     }

                     // progress is read after this frame's draw of the current scene.
                     progress = this.scene.getProgress();

                     // while the current scene is still loading, the last completed one is drawn
                     if (progress < 1.0F) {
                        if (completedScene != null) {
                           try {
                              completedScene.drawFrame(glState.handle);
                           } catch (Exception e) {
                              e.printStackTrace();
                              CrashReport.logger.logException(e);
                           }
                        }
                     } else {
                        // the scene drawn in this one's place while it loaded is no longer shown
                        if (completedScene != null && completedScene != this.scene) {
                           completedScene.onHide();
                        }
                        // Once complete, this scene becomes the fallback drawn while any later
                        // scene loads.
                        completedScene = this.scene;
                     }

                     Shaders.clearActiveProgram();
                  }
               } catch (Exception e) {
                  // Depth testing and the shader program are reset, so the remaining DRAW steps
                  // still run after a failed frame.
                  GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                  Shaders.clearActiveProgram();
                  e.printStackTrace();
                  CrashReport.logger.logException(e);
               }

               float shiftX = event.target.screenInfo.getOffsetX();
               float shiftY = event.target.screenInfo.getOffsetY();

               // The screen offset is undone while the shared references are set and restored in
               // finally. Clipping is off in between.
               event.target.screenInfo.translate(-shiftX, -shiftY);

               QuadBatch.clipEnabled = false;

               try {
                  // These two static references are what selectEntry dispatches through.
                  dispatcher = Node2.sharedRef;
                  activeView = this;
               } finally {
                  QuadBatch.clipEnabled = true;
                  event.target.screenInfo.translate(shiftX, shiftY);
               }
            }
         }

         // Every event reaches the scene when one has been created.
         if (this.scene != null) {
            this.scene.onMessage(event);
         }
         if (this.slider != null) {
            if (event.code == EventType.DRAW) {
               float shiftX = event.target.screenInfo.getOffsetX();
               float shiftY = event.target.screenInfo.getOffsetY();
               event.target.screenInfo.translate(-shiftX, -shiftY);

               try {
                  SliderControl control = this.slider;
                  long now = System.currentTimeMillis();
                  // While not pressed, left moves by scale units per millisecond since the last
                  // draw. With scale -1, a 16 ms frame moves it 16 units left.
                  if (!control.pressed) {
                     control.left += control.scale * (float)(now - control.startTime);
                  }

                  // startTime advances even while pressed, so left does not jump by the whole
                  // pressed time after release.
                  control.startTime = now;
                  // The clamp keeps left within [lastTouch, hoverIndex], 940 to 970 in the LAYOUT
                  // example. The upper bound wins if the two overlap.
                  if (control.left < control.lastTouch) {
                     control.left = control.lastTouch;
                  }

                  if (control.left > control.hoverIndex) {
                     control.left = control.hoverIndex;
                  }

                  String label;
                  // With no selection, the first label shows when the slider rests at hoverIndex
                  // and the last label shows otherwise.
                  if (control.selectedIndex == 0) {
                     if (control.left == control.hoverIndex) {
                        label = control.labels[0];
                     } else {
                        label = control.labels[control.labels.length - 1];
                     }
                  } else {
                     label = control.labels[control.selectedIndex];
                  }

                  // The label doubles as the image name; when no bitmap loads, nothing is drawn.
                  ScaledBitmap bitmap = ResourceManager.INSTANCE.loadImage(label, true);
                  if (bitmap != null) {
                     event.target.screenInfo.drawCachedImageScaled(label, bitmap, (int)control.left, control.top, control.column, control.height);
                  }
               } finally {
                  event.target.screenInfo.translate(shiftX, shiftY);
               }
            } else if (event.code == EventType.PRESS) {
               // The touch position is the event's width and height added to the pointer
               // coordinates.
               int touchX = event.getWidth() + event.getPointerX();
               int touchY = event.getHeight() + event.getPointerY();
               // Only a press the slider accepts starts a drag.
               if (this.slider.handleTouch(touchX, touchY)) {
                  this.slider.setPressed(true);
               }
            } else if (event.code == EventType.RELEASE) {
               this.slider.setPressed(false);
            } else if (event.code == EventType.CLICK) {
               int touchX = event.getWidth() + event.getPointerX();
               int touchY = event.getHeight() + event.getPointerY();
               SliderControl control = this.slider;
               // Beyond left + column * itemWidth, a click counts anywhere within the slider's
               // height. Otherwise it must be at or right of left and between topRatio and
               // bottomRatio of the height.
               if (touchX > control.left + control.column * control.itemWidth
                       ? touchY >= control.top && touchY <= control.top + control.height
                       : !(touchX < control.left) && !(touchY < control.top + control.height * control.topRatio) && !(touchY > control.top + control.height * control.bottomRatio)) {
                  // Any accepted click reverses the slide direction.
                  control.scale = -control.scale;
                  if (touchX - control.left > control.column * control.itemWidth) {
                     // A click right of the handle picks an item by vertical band, numbered from
                     // 1. For example, height 300 with 3 itemSizes gives 100-unit bands, so touchY
                     // = top + 150 selects 2.
                     control.selectedIndex = (touchY - control.top) / (control.height / control.itemSizes.length) + 1;
                  }

                  // A valid selection broadcasts that item's itemSizes value to the model. The
                  // slider is then reset to scale 1, left at hoverIndex and no selection.
                  if (control.selectedIndex > 0 && control.selectedIndex < control.itemSizes.length + 1) {
                     control.model.handleEvent(new Node2(EventType.BROADCAST, control.itemSizes[control.selectedIndex - 1], null));
                     control.scale = 1.0F;
                     control.left = control.hoverIndex;
                     control.selectedIndex = 0;
                  }
               }
            } else if (event.code == EventType.DRAG && this.slider.pressed && event.payload instanceof Point && event.wrapper == null) {
               Point point = (Point)event.payload;
               SliderControl control = this.slider;
               control.left = point.x + control.left;
               if ((control.lastTouch + control.hoverIndex) / 2.0F > control.left) {
                  control.scale = -1.0F;
               } else {
                  control.scale = 1.0F;
               }
            }
         }

         // DRAG is marked handled only after the slider has tested wrapper, so that test sees the
         // incoming value.
         if (event.code == EventType.DRAG) {
            event.wrapper = EventType.HANDLED;
         }

         if (event.code == EventType.CAPTURE) {
            event.wrapper = EventType.HANDLED;
         }
      } catch (Exception e) {
         // Depth testing and the shader program are reset before logging, so a failing event does
         // not change GL state for the next draw.
         GLES20.glDisable(GLES20.GL_DEPTH_TEST);
         Shaders.clearActiveProgram();
         e.printStackTrace();
         CrashReport.logger.logException(e);
      }

   }

   public final void setListener(Frame listener) {
      this.listener = listener;
      if (listener != null) {
         // A non-null frame sets the controller's pendingAction to 753; a null frame only clears
         // the field.
         GameController.pendingAction = 753;
      }

   }

   /**
    * Touches go only to the scene; without a scene the result is false.
    */
   public final boolean handleTouch(MotionEvent event) {
      return this.scene != null ? this.scene.onTouchEvent(event) : false;
   }

   @Override
   public final void read(DataReader buffer) throws IOException {
      // Buffers from version 33 start with the base widget fields. Versions 25 to 32 start with
      // typeId only, and older ones with neither.
      if (buffer.version >= 33) {
         super.read(buffer);
      } else if (buffer.version >= 25) {
         this.typeId = buffer.readInt();
      }

      this.multiplayer = buffer.readBoolean();
      // Each short is shifted by 32768 into 0..65535. For example, -32768 becomes 0 and -1 becomes
      // 32767.
      this.offsetX = buffer.readShort() - -32768;
      this.offsetY = buffer.readShort() - -32768;
      this.mode = buffer.readShort() - -32768;
      this.extraValue = buffer.readShort() - -32768;
      this.mapPath = buffer.readString();
      this.messageType = buffer.readInt();
      this.stateCode = buffer.readInt();
      this.tileWidth = buffer.readInt();
      this.tileHeight = buffer.readInt();
      this.messageValue = buffer.readInt();
      this.layoutMode = buffer.readInt();
      // The first character of mapPath is replaced by a slash to form the resource path, so
      // mapPath must be non-empty.
      InputStream stream = Platform.Resources.openStream("/" + this.mapPath.substring(1));

      // The entries resource is read with version byte 55, independent of the incoming buffer's
      // version.
      this.readEntries(new DataReader(stream, (byte)55));

      stream.close();
      // The variant block is optional; without it, read creates no scene and sectorIndex keeps its
      // previous value.
      if (buffer.readBoolean()) {
         this.variantBlock = new VariantBlock();
         this.variantBlock.read(buffer);
         // The sector defaults to 0 and follows the state name: GT1ST0 gives 0, GT1ST1 gives 1,
         // GT1ST3 gives 2.
         this.sectorIndex = 0;
         if (this.stateCode == EventType.byName("GT1ST0")) {
            this.sectorIndex = 0;
         }

         if (this.stateCode == EventType.byName("GT1ST1")) {
            this.sectorIndex = 1;
         }

         if (this.stateCode == EventType.byName("GT1ST3")) {
            this.sectorIndex = 2;
         }

         // wait until the scene group for this sector has been loaded
         while (true) {
            // This blocks the reading thread, polling every 10 ms with no timeout. An interrupt is
            // logged and the wait continues.
            if (SceneLoader.loadedGroups[this.sectorIndex + 1]) {
               switch(this.sectorIndex) {
               case 0:
                  // Sector 0 receives only its own block's items and the enabled flag; the other
                  // sectors receive the whole block.
                  this.scene = new CastleScene(this.variantBlock.blocks[this.sectorIndex].items, this.variantBlock.enabled);
                  return;
               case 1:
                  this.scene = new ResourceLands2d(this.variantBlock);
                  return;
               case 2:
                  this.scene = new WorldMapScreen(this.variantBlock);
                  ((WorldMapScreen)this.scene).setRenderListener(this);
                  return;
               default:
                  return;
               }
            }

            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
               CrashReport.logger.logException(e);
            }
         }
      }

   }

   @Override
   public final void write(DataWriter buffer) {}

   public final boolean isSceneReady() {
      boolean ready;
      if (this.scene != null) {
         // Readiness needs a scene, then depends on Scene's static isEnabled, not on a method of
         // this view's scene.
         ready = Scene.isEnabled();
      } else {
         ready = false;
      }

      return ready;
   }

   public final void restartScene() {
      if (this.scene != null) {
         // When no scene exists, this does nothing.
         this.scene.onUpdate();
      }

   }

   public final void stopScene() {
      if (this.scene != null) {
         // This calls the static Scene.prepare, and only when this view has a scene.
         Scene.prepare();
      }

   }

   public final Frame getListener() {
      return this.listener;
   }

   @Override
   public final String toString() {
      return "CLASS{40}";
   }
}
