package Platform.ui;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.text.style.AppContext;
import app.serial2.Widget2;

import tordania.callback.Action;
import tordania.scene2.LoginScene;

import app.shader.Shaders;

import java.io.IOException;

/**
 * Draws a LoginScene and turns a click on either half into the left or right action.
 */
public final class SwitchView extends Widget2 {
   LoginScene scene = new LoginScene();
   int state = 0;
   int variant = 0;
   int level = 0;
   private Action leftAction = new SwitchLeftListener(this);
   private Action rightAction = new SwitchRightListener(this);

   public SwitchView(AppContext context) {
      super(context);
   }

   @Override
   public final synchronized void handleEvent(Node2 event) {
      super.handleEvent(event);
      if (event.type == EventType.CAPTURE) {
         event.result = EventType.HANDLED;
      } else if (event.type != EventType.ACTIVATE) {
         if (event.type == EventType.DRAW) {
            event.offset(x, y);
            this.scene.drawFrame(GameView.glState.handle);
            Shaders.clearActiveProgram();
            event.offset(-x, -y);
         } else if (event.type == EventType.LAYOUT) {
            if (event.target != null) {
               width = this.measureWidth(event);
               // The height is two thirds of the measured height; for example, 300 gives 200.
               height = this.measureHeight(event) * 2 / 3;
            }
         } else if (event.type == EventType.CLICK) {
            // A click on the left half runs the right action and a click on the right half runs
            // the left action.
            if (event.getLeftSpace() < width / 2) {
               this.rightAction.perform();
            } else {
               this.leftAction.perform();
            }
         }
      }

   }

   @Override
   public final void read(DataReader buffer) throws IOException {
      super.read(buffer);
      this.state = buffer.readCompactInt();
      this.variant = buffer.readCompactInt();
      this.level = buffer.readCompactInt();
      // The listeners are attached only after the fields have been read, so the actions see the
      // loaded state, variant and level.
      this.scene.setListeners(this.leftAction, this.rightAction);
   }

   @Override
   public final void write(DataWriter out) throws IOException {
      super.write(out);
      out.writeCompactInt(this.state);
      out.writeCompactInt(this.variant);
      out.writeCompactInt(this.level);
   }
}
