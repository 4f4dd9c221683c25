/*
 * Draws a LoginScene and turns clicks into one of two actions. read loads state, variant and
 * level, then gives the two click listeners to the scene as well. A click on the widget's left
 * half runs the right listener, which sends variant; one on the right half runs the left listener,
 * which sends level. With state 0 both listeners send back into this view as a BROADCAST,
 * otherwise they go to the shared dispatcher. LAYOUT takes the target's full width and two thirds
 * of its height, and DRAW renders the scene at the widget's position.
 */
package Platform.ui;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.text.style.AppContext;
import app.serial2.Widget2;

import tordania.view.ClickListener;
import tordania.scene2.LoginScene;

import app.shader.Shaders;

import java.io.IOException;

public final class SwitchView extends Widget2 {
   /**
    * The scene is created with the widget, so DRAW works before read has run.
    */
   LoginScene scene = new LoginScene();
   int state = 0;
   int variant = 0;
   int level = 0;
   private ClickListener leftAction = new SwitchLeftListener(this);
   private ClickListener rightAction = new SwitchRightListener(this);

   public SwitchView(AppContext context) {
      super(context);
   }

   @Override
   public final synchronized void handleEvent(Node2 event) {
      // Base handling runs first for every event, including those this method marks handled.
      super.handleEvent(event);
      if (event.code == EventType.CAPTURE) {
         event.wrapper = EventType.HANDLED;
      } else if (event.code != EventType.ACTIVATE) {
         if (event.code == EventType.DRAW) {
            // The origin moves to the widget for the scene draw and back afterwards; both
            // translates must stay paired.
            event.translate(posX, posY);
            this.scene.drawFrame(GameView.glState.handle);
            Shaders.clearActiveProgram();
            event.translate(-posX, -posY);
         } else if (event.code == EventType.LAYOUT) {
            if (event.target != null) {
               width = event.target.screenWidth;
               // For example, a 480-high target gives height 320.
               height = event.target.screenHeight * 2 / 3;
            }
         } else if (event.code == EventType.CLICK) {
            // A pointer x below half the width runs rightAction, so the left half sends variant
            // and the right half sends level.
            if (event.getPointerX() < width / 2) {
               this.rightAction.onClick();
            } else {
               this.leftAction.onClick();
            }
         }
      }

   }

   @Override
   public final void read(DataReader buffer) throws IOException {
      super.read(buffer);
      // state, variant and level are read in the order write emits them.
      this.state = buffer.readCompactInt();
      this.variant = buffer.readCompactInt();
      this.level = buffer.readCompactInt();
      // Listeners are handed to the scene again on each read.
      this.scene.setListeners(this.leftAction, this.rightAction);
   }

   @Override
   public final void write(DataWriter out) throws IOException {
      super.write(out);
      // The order here must match read.
      out.writeCompactInt(this.state);
      out.writeCompactInt(this.variant);
      out.writeCompactInt(this.level);
   }
}
