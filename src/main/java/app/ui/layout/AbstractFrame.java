/*
 * Base component with three widget slots that layout messages both set and read, plus a host
 * reference. A slot message whose payload is a widget replaces that slot, and every slot message
 * gets the slot's current value back in its wrapper.
 */
package app.ui.layout;

import app.event.EventType;
import app.message.Node2;
import app.serial2.Component;
import app.serial2.Widget;
import app.text.style.AppContext;

public abstract class AbstractFrame extends Component {
   public byte status = 1;
   protected Renderable host;
   protected Widget firstSlot = null;
   protected Widget secondSlot = null;
   protected Widget thirdSlot = null;

   public AbstractFrame(AppContext context) {
      super(context);
   }

   @Override
   public void handleEvent(Node2 message) {
      // Only layout messages are examined. A payload that is not a widget, such as null, leaves
      // the slot as it was, so the same code also serves as a plain query.
      if (message.kind == EventType.KIND_LAYOUT) {
         if (message.code == EventType.CODE_FIRST_SLOT) {
            if (message.payload instanceof Widget) {
               this.firstSlot = (Widget)message.payload;
            }

            message.wrapper = this.firstSlot;
         } else if (message.code == EventType.CODE_SECOND_SLOT) {
            if (message.payload instanceof Widget) {
               this.secondSlot = (Widget)message.payload;
            }

            message.wrapper = this.secondSlot;
         } else if (message.code == EventType.CODE_THIRD_SLOT) {
            if (message.payload instanceof Widget) {
               this.thirdSlot = (Widget)message.payload;
            }

            message.wrapper = this.thirdSlot;
         }
      }

   }

   public final void setHost(Renderable host) {
      this.host = host;
   }
}
