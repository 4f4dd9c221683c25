/*
 * Page that holds a primary and a secondary view, a title, and closed, flagged and pending flags,
 * and answers the scrolling queries from those flags. Markup loaded from a resource supplies the
 * title and the body size. Messages of the page's kind or the layout kind set and read the two
 * views. read and write store everything after a two-byte marker, ahead of the superclass state.
 */
package app.ui.layout;

import Platform.Resources;
import app.serial.Diagnostics;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.ParsedTag;
import app.io.Tokenizer;
import app.message.Messenger;
import app.message.Node2;
import app.message.NumberSerializer;
import app.event.EventType;
import app.serial2.Scrollable;
import app.serial2.Widget;
import app.text.style.StandardFormat;
import app.ui.widget.BaseWidget;

import java.io.IOException;
import java.io.InputStream;

public final class PageDocument extends Frame implements Messenger, Layoutable, Scrollable {
   public Widget primaryView;
   public Widget secondaryView;
   public String title = null;
   public boolean closed = false;
   public boolean flagged = false;
   /**
    * Reported to FrameView, which hands a pending page to the message host on reload; only
    * clearPending and read change it.
    */
   private boolean pending = false;

   /**
    * Reads tags until the first body tag. A title tag takes the text up to the next tag, and the
    * body's width and heidth attributes, scaled by 100, set the size, so width="2.5" gives 250.
    * Any exception is logged, and whatever was parsed before it is kept.
    */
   private void parseMarkup(Tokenizer tokenizer) {
      try {
         ParsedTag tag = new ParsedTag();

         while(tag.parse(tokenizer)) {
            if (!tag.isText && tag.isTagName("title")) {
               this.title = tokenizer.readUntilTag();
            } else if (!tag.isText && tag.isTagName("body")) {
               if (tag.selectAttribute("width")) {
                  this.setWidth((int)(Float.parseFloat(tag.getLastValue()) * 100.0F));
               }

               if (tag.selectAttribute("heidth")) {
                  this.setHeight((int)(Float.parseFloat(tag.getLastValue()) * 100.0F));
               }
               break;
            }
         }
      } catch (Exception exception) {
         Diagnostics.logException(this, exception);
      }

   }

   public PageDocument() {
      super(StandardFormat.standard1);
      this.marginTop = 1;
      this.marginBottom = 3;
   }

   @Override
   public final void handleEvent(Node2 message) {
      // The superclass handles the message first. Then each view code sets its view when the
      // payload is a BaseWidget and always answers with the current view.
      super.handleEvent(message);
      if (message.kind == this.typeId || message.kind == EventType.KIND_LAYOUT) {
         if (message.code == EventType.CODE_PRIMARY_VIEW) {
            if (message.payload instanceof BaseWidget) {
               this.primaryView = (BaseWidget)message.payload;
            }

            message.wrapper = this.primaryView;
         }

         if (message.code == EventType.CODE_SECONDARY_VIEW) {
            if (message.payload instanceof BaseWidget) {
               this.secondaryView = (BaseWidget)message.payload;
            }

            message.wrapper = this.secondaryView;
         }
      }

   }

   @Override
   public final void loadResource(String path) throws IOException {
      // The path is made absolute by a leading slash before it is opened.
      InputStream stream = Resources.openStream("/" + path);
      Tokenizer tokenizer = new Tokenizer(stream);
      this.parseMarkup(tokenizer);
      stream.close();
   }

   @Override
   public final void read(DataReader reader) throws IOException {
      // State is read only when the marker bytes 93 then 0 come first; the second byte is not
      // consumed unless the first matches. Otherwise all fields, including the superclass part,
      // are left as they were. The order must match write.
      if (reader.readByte() == 93 && reader.readByte() == 0) {
         this.flagged = reader.readBoolean();
         // The pending flag exists only from version 29, as in write.
         if (reader.version >= 29) {
            this.pending = reader.readBoolean();
         }

         this.primaryView = (Widget)NumberSerializer.readValue(reader);
         this.secondaryView = (Widget)NumberSerializer.readValue(reader);
         this.closed = reader.readBoolean();
         this.title = reader.readString();
         super.read(reader);
      }
   }

   @Override
   public final void write(DataWriter writer) throws IOException {
      writer.writeByte(93);
      writer.writeByte(0);
      writer.writeBoolean(this.flagged);
      if (writer.version >= 29) {
         writer.writeBoolean(this.pending);
      }

      NumberSerializer.writeValue(writer, this.primaryView);
      NumberSerializer.writeValue(writer, this.secondaryView);
      writer.writeBoolean(this.closed);
      writer.writeString(this.title);
      super.write(writer);
   }

   /**
    * FrameView reports these two flags as its own through Scrollable.
    */
   @Override
   public final boolean isActive() {
      return this.flagged;
   }

   @Override
   public final boolean isComplete() {
      return this.closed;
   }

   public final void clearPending() {
      this.pending = false;
   }

   public final boolean isPending() {
      return this.pending;
   }

   @Override
   public final String toString() {
      return "CLASS{34}";
   }
}
