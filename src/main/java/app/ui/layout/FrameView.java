/*
 * View that shows one piece of content, either given directly or resolved from a source string
 * that names a resource or, with a leading '@', a message to post to the root node. Each incoming
 * message runs through handleEvent. Own-kind commands and reload requests are handled first. Then,
 * under the view's lock, the source is resolved, the active content is synced, a progress
 * animation or the content is painted, and the view takes on the content's size. setSource and
 * setContent change state under the same lock, while read and write store the source, a saved size
 * and the animated flag.
 */
package app.ui.layout;

import Platform.Browser.C_Canvas;
import Platform.dialog.CameraListener;
import Platform.dialog.camera.CameraCaptureHandler;
import Platform.graphics.ScaledBitmap;
import app.serial.Diagnostics;
import app.event.EventType;
import app.event.Layoutable;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.ObjectList;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.message.Sized;
import app.io.DataReader;
import app.io.DataWriter;
import app.resource.ResourceManager;
import app.serial2.Scrollable;
import app.serial2.Widget;
import app.serial2.Widget2;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

import java.io.IOException;

public final class FrameView extends Widget2 implements Scrollable {
   /**
    * Raised whenever content or source changes; nothing in this class lowers it.
    */
   public boolean dirty = false;
   /**
    * Set by a dismiss message while a delegate exists; the next paint with content fills the
    * background first and then lowers it.
    */
   boolean suppressBackground = false;
   /**
    * Becomes true on the first paint message and is the load flag passed to resolveSource, so
    * resources and '@' messages wait for a paint.
    */
   boolean repaintRequested = false;
   private String source = null;
   /**
    * content is what was set or resolved; activeContent is what gets drawn and forwarded to, and
    * it only follows a non-null content.
    */
   private Dispatchable content = null;
   private Dispatchable activeContent;
   /**
    * True while source still has to be resolved into content.
    */
   private boolean contentPending = true;
   /**
    * When set, a progress animation is drawn while there is no active content.
    */
   boolean animated = false;
   public boolean active = false;
   /** Receives the messages of this view's kind after the content. */
   public Layoutable delegate;
   /**
    * Size seen at the last message, compared against the current size to detect a change.
    */
   int lastWidth = 0;
   int lastHeight = 0;
   /**
    * Size read from the stream, put back into width and height while width is zero.
    */
   private int savedWidth = 0;
   private int savedHeight = 0;

   /**
    * Works only while contentPending is set: a null source clears content, '@' posts a message,
    * and anything else asks ResourceManager with the load flag. The resource path leaves
    * contentPending set, so the lookup repeats on each message.
    */
   private void resolveSource(boolean load) {
      if (this.contentPending) {
         if (this.source == null) {
            this.content = null;
         } else if (this.source.charAt(0) == '@') {
            // "@kind.code(arg,...)" posts a message to the root node instead of loading a resource
            if (!load) {
               return;
            }

            // Finds the first '.' and '(' of the format above; with no '(' the code part runs to
            // the end of the string.
            int dotIndex = this.source.indexOf(46);
            int parenIndex = this.source.indexOf(40);
            if (dotIndex == -1) {
               Diagnostics.logMessage(this, "Ненайдена точка в имени файла! Имя файла\"=" + this.source + '"');
               return;
            }

            if (parenIndex < 0) {
               parenIndex = this.source.length();
            }

            // For "@a.b(1,2,3)": dotIndex is 2, parenIndex 4 and start 5. The commas at 6 and 8
            // give 1 and 2, then the text from 9 up to the last character gives 3, so the
            // parameter is a list of three IntValues.
            int kind = EventType.parseId(this.source.substring(1, dotIndex));
            int code = EventType.parseId(this.source.substring(dotIndex + 1, parenIndex));
            int start = parenIndex + 1;
            int commaIndex = this.source.indexOf(',', start);
            Object parameter;
            if (commaIndex > 0) {
               ObjectList list;
               for(list = new ObjectList(); commaIndex > 0; commaIndex = this.source.indexOf(',', start)) {
                  int value = Integer.parseInt(this.source.substring(start, commaIndex));
                  list.add(new IntValue(value));
                  start = commaIndex + 1;
               }

               // After the last comma, the text up to but not including the final character is
               // parsed, so this form has to end with ')'.
               int length = this.source.length();
               int lastValue = Integer.parseInt(this.source.substring(start, length - 1));
               list.add(new IntValue(lastValue));
               parameter = list;
            } else {
               int closeIndex = this.source.indexOf(')', start);
               if (closeIndex > 0) {
                  int value = Integer.parseInt(this.source.substring(start, closeIndex));
                  parameter = new IntValue(value);
               } else {
                  parameter = null;
               }
            }

            // The message goes to the shared root node, and content itself is left unchanged.
            // Clearing contentPending makes the post happen once.
            Node2.sharedRef.handleEvent(new Node2(Node2.sharedRef, kind, code, parameter));
            this.contentPending = false;
            this.dirty = true;
         } else {
            this.content = ResourceManager.INSTANCE.getResource(this.source, load);
         }

      }
   }

   /**
    * Kind a reload message must match: the typeId of a PageDocument content, or else the default
    * kind.
    */
   private int resolveMode() {
      synchronized(this) {
         return this.content != null && this.content instanceof PageDocument ? ((PageDocument)this.content).typeId : EventType.DEFAULT_KIND;
      }
   }

   public FrameView() {
      this(StandardFormat.standard68);
   }

   public FrameView(AppContext context) {
      super(context);
   }

   public FrameView(DataReader reader) throws IOException {
      this();
      this.read(reader);
   }

   /**
    * Only records the source; it is resolved on later messages.
    */
   public FrameView(String source) {
      this();
      this.setSource(source);
   }

   public FrameView(String source, AppContext context) {
      this(context);
      this.setSource(source);
   }

   @Override
   public final void handleEvent(Node2 message) {
      // Commands addressed to this view's own kind are handled here and stop further processing.
      if (this.typeId == message.kind) {
         if (message.code == EventType.CODE_CAMERA_LISTENER) {
            new CameraListener(this);
            return;
         }

         if (message.code == EventType.CODE_CAMERA_HANDLER) {
            new CameraCaptureHandler(this);
            return;
         }

         // Answers with the content as it was before and, when the payload is Dispatchable,
         // replaces it through setContent.
         if (message.code == EventType.CODE_CONTENT) {
            message.wrapper = this.content;
            if (message.payload instanceof Dispatchable) {
               this.setContent((Dispatchable)message.payload);
            }

            return;
         }
      }

      // Dismiss does not return, so after the flag is set the message still goes through the rest
      // of the method.
      if (message.code == EventType.CODE_DISMISS && this.delegate != null) {
         this.suppressBackground = true;
      } else if ((message.code == EventType.CODE_RELOAD || message.code == EventType.CODE_RELOAD_ALT) && (message.kind == this.resolveMode() || message.kind == EventType.KIND_PRIMARY || message.kind == EventType.KIND_LAYOUT || message.kind == EventType.KIND_SECONDARY)) {
         // A JsonData payload becomes the new source. Content is dropped and resolved again on
         // later messages, and the controller enters its busy state.
         if (message.payload instanceof JsonData) {
            synchronized(this) {
               this.source = ((JsonData)message.payload).text;
               GameController.instance.beginBusy();
               this.content = null;
               this.contentPending = true;
            }

            return;
         }

         if (message.payload instanceof PageDocument) {
            synchronized(this) {
               // A pending page is reported to the message host together with the page it
               // replaces, or null when the old content is not a page, before both content fields
               // are switched.
               if (((PageDocument)message.payload).isPending() && message.host != null) {
                  message.host.pushContainerCommand(this, this.content instanceof PageDocument ? (PageDocument)this.content : null, (PageDocument)message.payload);
               }

               this.activeContent = this.content = (PageDocument)message.payload;
               GameController.pendingAction = 3;
               this.contentPending = false;
            }

            return;
         }

         // Any other payload is logged and the message goes no further.
         Diagnostics.logMessage(this, "Неправельный тип пораметра для саобщения MSG_RELOAD. xcP.cParametres=" + Diagnostics.describe(message.payload));
         return;
      }

      super.handleEvent(message);

      try {
         // Coordinates are shifted into the view's own space for the rest of the handling, and the
         // inner finally shifts them back even if a step throws.
         message.translate(this.posX, this.posY);

         try {
            synchronized(this) {
               // A zero width means no size has been set since reading, so the saved size is put
               // back.
               if (this.width == 0) {
                  this.width = this.savedWidth;
                  this.height = this.savedHeight;
               }

               if (message.code == EventType.CODE_PAINT) {
                  this.repaintRequested = true;
               }

               // Before the first paint, resolution runs with load false.
               this.resolveSource(this.repaintRequested);
               // Because activeContent only follows a non-null content, a linked content stays in
               // use while content is null.
               if (this.content != null && this.activeContent != this.content) {
                  this.activeContent = this.content;
               }

               if (message.code == EventType.CODE_PAINT) {
                  // Each paint requests all nine progress frames from ResourceManager, the same
                  // frames the animation below picks from.
                  for(int index = 0; index < 9; ++index) {
                     ResourceManager.INSTANCE.loadImage(GameController.styleLoader.getProgressFrame(index), false);
                  }
               }

               if (this.activeContent == null) {
                  if (this.animated && message.code == EventType.CODE_PAINT && message.payload instanceof ClipCanvas) {
                     // The frame index advances every 50 ms and wraps after nine, a 450 ms cycle.
                     // The image is a centered square two thirds of the shorter side: for example,
                     // a 300 by 200 view gives size 133 at left 83, top 33.
                     String imageName = GameController.styleLoader.getProgressFrame((int)(System.currentTimeMillis() / 50L % 9L));
                     ScaledBitmap image = ResourceManager.INSTANCE.loadImage(imageName, false);
                     ClipCanvas canvas = (ClipCanvas)message.payload;
                     int size = Math.min(this.width, this.height) * 2 / 3;
                     int left = (this.width - size) / 2;
                     int top = (this.height - size) / 2;
                     canvas.drawCachedImageScaled(imageName, image, left, top, size, size);
                  }
               } else {
                  if (message.code == EventType.CODE_PAINT && message.payload instanceof ClipCanvas) {
                     // The fill reaches one pixel past every edge. The flag is lowered on every
                     // paint with a canvas, whether or not it filled.
                     if (this.suppressBackground) {
                        ClipCanvas canvas = (ClipCanvas)message.payload;
                        canvas.setColor(16777130);
                        canvas.fillRect(-1, -1, this.width + 2, this.height + 2);
                     }

                     this.suppressBackground = false;
                  }

                  // The view takes its size from the content on every message, checking Sized
                  // before Widget.
                  if (this.activeContent instanceof Sized) {
                     this.width = ((Sized)this.activeContent).getX();
                     this.height = ((Sized)this.activeContent).getY();
                  } else if (this.activeContent instanceof Widget) {
                     // a page is as large as its own layout made it, so the pane around the view can scroll it
                     this.width = ((Widget)this.activeContent).getWidth();
                     this.height = ((Widget)this.activeContent).getHeight();
                  }

                  // Layoutable content gets the same, already translated message. A bitmap is
                  // drawn at the origin under the source name, or a text placeholder is drawn
                  // while it has no data.
                  if (this.activeContent instanceof Layoutable) {
                     ((Layoutable)this.activeContent).handleEvent(message);
                  } else if (message.code == EventType.CODE_PAINT && this.activeContent instanceof ScaledBitmap) {
                     if (((ScaledBitmap)this.activeContent).hasData()) {
                        ((ClipCanvas)message.payload).drawCachedImage(this.source, (ScaledBitmap)this.activeContent, 0, 0);
                     } else {
                        ((ClipCanvas)message.payload).drawText("img", 0, 0);
                     }
                  }
               }

               // A size change is recorded and, unless the content is a page, sets the
               // controller's pending action to 4.
               if (this.lastWidth != this.width || this.lastHeight != this.height) {
                  this.lastWidth = this.width;
                  this.lastHeight = this.height;
                  if (!(this.content instanceof PageDocument)) {
                     GameController.pendingAction = 4;
                  }
               }
            }

            // When a delegate exists, a query left unanswered gets the default wrapper before the
            // delegate sees it.
            if (message.code == EventType.CODE_QUERY && this.delegate != null && message.wrapper == null) {
               message.wrapper = EventType.DEFAULT_WRAPPER;
            }

            // The delegate only receives messages of this view's kind, after the content, and
            // outside the lock.
            if (message.kind == this.typeId && this.delegate != null) {
               this.delegate.handleEvent(message);
            }
         } finally {
            message.translate(-this.posX, -this.posY);
         }
      } finally {
         // bitmap content loaded from a source is not kept between messages
         if (this.source != null && (this.content instanceof ScaledBitmap || this.activeContent instanceof ScaledBitmap)) {
            // A later resolveSource looks the bitmap up again only while contentPending is set.
            this.content = null;
            this.activeContent = null;
         }

      }
   }

   /**
    * Installs content directly and stops source resolution; activeContent catches up on the next
    * message.
    */
   public final void setContent(Dispatchable content) {
      synchronized(this) {
         this.contentPending = false;
         this.content = content;
         this.dirty = true;
      }
   }

   /**
    * Shares another view's drawn content, which stays in use until this view's own content becomes
    * non-null. A null argument changes nothing.
    */
   public final void linkFrom(FrameView other) {
      if (other != null) {
         this.activeContent = other.activeContent;
      }

   }

   /**
    * Marks the new source for resolution on later messages; the old content stays until then.
    */
   public final void setSource(String source) {
      synchronized(this) {
         this.source = source;
         this.contentPending = true;
         this.dirty = true;
      }
   }

   @Override
   public final void read(DataReader reader) throws IOException {
      super.read(reader);
      this.source = reader.readString();
      this.content = NumberSerializer.readValue(reader);
      if (this.source == null && this.content != null) {
         this.contentPending = false;
      } else {
         this.contentPending = true;
      }

      // From version 17 the saved size is stored, with the height present only when the width is
      // positive. It also seeds lastWidth and lastHeight, so restoring it reports no size change.
      if (reader.version >= 17) {
         this.lastWidth = this.savedWidth = reader.readCompactInt();
         if (this.savedWidth > 0) {
            this.lastHeight = this.savedHeight = reader.readCompactInt();
         } else {
            this.lastHeight = this.savedHeight = 0;
         }
      }

      if (reader.version >= 29) {
         this.animated = reader.readBoolean();
      }

   }

   @Override
   public final void write(DataWriter writer) throws IOException {
      super.write(writer);
      writer.writeString(this.source);
      NumberSerializer.writeValue(writer, null);
      if (writer.version >= 17) {
         writer.writeCompactInt(this.savedWidth);
         if (this.savedWidth > 0) {
            writer.writeCompactInt(this.savedHeight);
         }
      }

      if (writer.version >= 29) {
         writer.writeBoolean(this.animated);
      }

   }

   @Override
   public final boolean isActive() {
      return this.activeContent instanceof Scrollable ? ((Scrollable)this.activeContent).isActive() : this.active;
   }

   @Override
   public final boolean isComplete() {
      // Without scrollable content the view never reports completion.
      return this.activeContent instanceof Scrollable ? ((Scrollable)this.activeContent).isComplete() : false;
   }

   /**
    * Same rule as resolveMode, but without taking the lock.
    */
   public final int getDisplayMode() {
      return this.content instanceof PageDocument ? ((PageDocument)this.content).typeId : EventType.DEFAULT_KIND;
   }

   /**
    * Pending state lives on the active page; other content has none.
    */
   public final void clearPending() {
      if (this.activeContent instanceof PageDocument) {
         ((PageDocument)this.activeContent).clearPending();
      }

   }

   public final boolean isPending() {
      return this.activeContent instanceof PageDocument ? ((PageDocument)this.activeContent).isPending() : false;
   }

   public final Widget getSecondaryView() {
      synchronized(this) {
         C_Canvas.isNoop();
         return this.activeContent instanceof PageDocument ? ((PageDocument)this.activeContent).secondaryView : null;
      }
   }

   public final Widget getPrimaryView() {
      synchronized(this) {
         return this.activeContent instanceof PageDocument ? ((PageDocument)this.activeContent).primaryView : null;
      }
   }

   public final Dispatchable getContent() {
      return this.content;
   }

   @Override
   public final String toString() {
      return super.toString();
   }
}
