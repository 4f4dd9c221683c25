package app.chat;

import Platform.Browser.C_Canvas;

import app.event.EventType;
import app.expression.Expression;
import app.expression.ParamExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.NumberSerializer;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.ui.layout.Frame;
import app.ui.script.ItemData;

import java.io.IOException;

/* Спрайт, меняющий изображение по событиям касания; при autoRecover заполнение растёт во время нажатия и спадает без него */
public class AnimatedSprite extends Frame {
  /**
   * Shared by every instance: while false, pressing never fills and the pressed images are never
   * shown.
   */
  public static boolean playing = false;
  public Expression idleSprite;
  public int touchX=0;
  public int touchY=0;
  public Expression rightSprite;
  public Expression leftSprite;
  long lastTime = 0;
  boolean moving=false;
  boolean pressed=false;
  private boolean autoRecover=true;
  /** Click action, and the fill that rises while pressed (capped at maxFill / 10). */
  public ItemData itemData;
  public float fill, maxFill;

  public AnimatedSprite() {
    this(StandardFormat.standard62);
  }
  public AnimatedSprite(AppContext style) {
    super(style);
    autoCommit=true;
    setMargins(17, 17, 3, 2);
    defaultStyle = StandardFormat.standard55;
    // The idle image also starts as the background, so the sprite shows it before the first tick.
    background= idleSprite = ParamExpression.tag16;
    leftSprite = ParamExpression.tag17;
    rightSprite = ParamExpression.tag18;
  }

  public AnimatedSprite(String resource, ItemData picture) {
    this();
    itemData = picture;
    appendMarkup(resource);
  }

  @Override
  public void handleEvent(Node2 event) {
    // Only pointer events are hit-tested; other kinds, such as ticks, always reach the state logic
    // below.
    if(event.kind == EventType.POINTER &&
       (event.getPointerX() < posX ||
             posX + getWidth() < event.getPointerX() ||
            event.getPointerY() + getScrollOffset() < posY ||
            posY + getHeight() < event.getPointerY() + getScrollOffset()
       )
       ) return; // точка события вне элемента
    // The action runs as ACTIVATE, the code a Dispatcher takes (as TabPane runs a tab's action).
    if(event.code == EventType.CLICK && itemData != null) { event.code = EventType.ACTIVATE; try { itemData.execute(event); } finally { event.code = EventType.CLICK; } }
    if(event.code == EventType.TOUCH_DOWN) pressed = true;
    else
        if(event.code==EventType.TOUCH_MOVE) { lastTime = System.currentTimeMillis(); moving=true;}
        else
            if(event.code == EventType.TOUCH_UP) moving=false;
        else
            if(event.code == EventType.TICK) {
            // State is applied only on TICK. Down, move and up events just record flags, so images
            // and fill change once per tick.
            touchX=event.getWidth()+posX;
            touchY=event.getHeight()+posY;
            background=idleSprite;
            long time = System.currentTimeMillis();
            if(pressed && playing) {
              if(autoRecover) {
                // Fill changes by one unit per 20 ms since the previous tick; for example, a 100
                // ms gap adds 5, capped at maxFill / 10.
                fill += ((float) (time - lastTime)) / ((float) 20);
                if(fill > maxFill / 10) fill = maxFill / 10;
              }
              // The move image takes priority over the non-first-touch image because it is
              // assigned last.
              if(!C_Canvas.isFirstTouch()) background=leftSprite;
              if(moving) background=rightSprite;
            }
            else {
              if(autoRecover) {
                fill -= ((float) (time - lastTime)) / ((float) 20);
                if(fill < 0) fill = 0;
              }
              moving=false;
            }
            // The time is stamped on every tick, so the next difference covers only one tick
            // interval. TOUCH_MOVE also resets it, which shortens the next increment.
            lastTime = time;
            // The press must be re-signalled by TOUCH_DOWN before each tick to stay active; one
            // press lasts only one tick.
            pressed = false;
      }

    super.handleEvent(event);
  }

  /** The whole sprite is the hit area (tested above), so a pointer message inside it reaches every child, its label link too. */
  @Override public void dispatchToChildren(Node2 event) {
    for (int i = 0; i < children.size(); i++) children.get(i).handleEvent(event);
  }

  public final void stopRecovery() {
    autoRecover=false;
  }

  @Override public void read(DataReader reader) throws IOException {
    super.read(reader);
      // Read order must mirror write: idle, left, right, then the flag only for stream version
      // 48 and later. Older streams keep autoRecover at true.
      background=idleSprite=(Expression) NumberSerializer.readValue(reader);
      leftSprite=(Expression) NumberSerializer.readValue(reader);
      rightSprite=(Expression) NumberSerializer.readValue(reader);
      if(reader.version>=48){
        autoRecover=reader.readBoolean();
      }
      if (this.idleSprite != null) {
      app.resource.ResourceManager.isStorable(this.idleSprite);
    }
      if (this.rightSprite != null) {
      app.resource.ResourceManager.isStorable(this.rightSprite);
    }
      if (this.leftSprite != null) {
      if (!C_Canvas.isFirstTouch()) app.resource.ResourceManager.isStorable(this.leftSprite);
    }
  }

  @Override public void write(DataWriter writer) throws IOException {
    super.write(writer);
      NumberSerializer.writeValue(writer, idleSprite);
      NumberSerializer.writeValue(writer, leftSprite);
      NumberSerializer.writeValue(writer, rightSprite);
      // The version check must match read's, or the fields that follow get misread.
      if(writer.version>=48) writer.writeBoolean(autoRecover);
  }

  @Override
  public String toString() {
    return "CLASS{31}";
  }
}
