/*
 * A two-state sprite: it keeps two sets of images and click actions and copies the active set into
 * the inherited idle, left and right images and itemData, which AnimatedSprite uses for drawing
 * and clicks. Each setter and each state change goes through selectSet. A toggle event flips the
 * set and a reset event returns to the first; with reversible off, toggling can only leave the
 * first set. read and write store both sets after AnimatedSprite's own fields, in the same order.
 */
package app.chat;

import app.event.EventType;
import app.expression.Expression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.message.NumberSerializer;
import app.text.style.AppContext;
import app.ui.script.Dispatcher;
import app.ui.script.ItemData;

import java.io.IOException;

/* Спрайт с двумя наборами (изображение, альтернативное изображение, данные);
 * набор переключается событием переключения и сбрасывается на первый событием сброса
 */
public final class SwitchingSprite extends AnimatedSprite {
  private Expression primarySprite;

  private ItemData secondaryAction = null;
  private ItemData primaryAction = null;

  private Expression secondarySprite;
  private Expression primaryAlt;
  private Expression secondaryAlt;


  /** выбран ли первый набор */
  boolean primaryActive =true;
  private boolean reversible = true;

  public SwitchingSprite(){}
  public SwitchingSprite(AppContext style) {
    super(style);
  }

  /**
   * Both alternate images come from one field, so a set has no separate left and right image.
   * background is not set here; it changes to the new idle image on the next TICK that
   * AnimatedSprite handles.
   */
  private void selectSet() {
    if(primaryActive){
      idleSprite=primarySprite;
      leftSprite = rightSprite = primaryAlt;
      itemData =primaryAction;
    } else {
      idleSprite = secondarySprite;
      leftSprite = rightSprite = secondaryAlt;
      itemData =secondaryAction;
    }
  }

  public final SwitchingSprite setPrimarySprite(Expression horizontalSource) {
    this.primarySprite = horizontalSource;
    selectSet();
    return this;
  }

  public final SwitchingSprite setPrimaryAction(ItemData item) {
    this.primaryAction = item;
    selectSet();
    return this;
  }

  public final SwitchingSprite setPrimaryAlt(Expression verticalSource) {
    this.primaryAlt = verticalSource;
    selectSet();
    return this;
  }

  public final SwitchingSprite setSecondaryAction(ItemData item) {
    this.secondaryAction = item;
    selectSet();
    return this;
  }

  @Override
  public final void handleEvent(Node2 event) {
    // The parent runs first, so a click runs the action of the set that was active before any
    // toggle in the same event is applied.
    super.handleEvent(event);
    // Reset is taken only when the event is addressed to this element's kind or is broadcast or
    // global, while the toggle below is taken whatever the kind.
    if(event.kind == typeId || event.kind == EventType.BROADCAST || event.kind == EventType.GLOBAL) {
      if(event.code == EventType.RESET) {
        primaryActive = true;
        selectSet();
      }
    }
    // With reversible false, only the first set can toggle away: first to second works, but a
    // later toggle is ignored until a reset.
    if(event.code == EventType.TOGGLE) if(reversible || primaryActive) {
      primaryActive = !primaryActive;
      selectSet();
    }
  }

  public final SwitchingSprite setSecondarySprite(Expression secondarySprite) {
    this.secondarySprite = secondarySprite;
    selectSet();
    return this;
  }

  @Override
  public final void read(DataReader reader) throws IOException {
    super.read(reader);
    // These setters overwrite the idle, left and right images that super.read just loaded, since
    // each one calls selectSet.
    setPrimarySprite((Expression) NumberSerializer.readValue(reader));
    setPrimaryAlt((Expression) NumberSerializer.readValue(reader));
    setSecondarySprite((Expression) NumberSerializer.readValue(reader));
    setSecondaryAlt((Expression) NumberSerializer.readValue(reader));

    // Bit 0 means a Dispatcher body for the first action follows, and bit 1 means one for the
    // second. For example, byte 3 reads both and byte 2 reads only the second; an action whose bit
    // is clear keeps its current value.
    int digit = reader.readByte();
    if((digit & 1) > 0) {
      // The Dispatcher is installed before its body is read; itemData refers to the same object,
      // so the contents read next reach it.
      setPrimaryAction(new Dispatcher());
      ((Dispatcher) primaryAction).read(reader);
    }
    if((digit & 2) > 0) {
      setSecondaryAction(new Dispatcher());
      ((Dispatcher) secondaryAction).read(reader);
    }
    reversible = reader.readBoolean();
    // Streams older than 50 keep primaryActive as it was, which is true for a freshly built
    // sprite.
    if(reader.version>=50){
      primaryActive=reader.readBoolean();
    }
    // Applies the flag just read, since the setters above ran selectSet with the earlier value.
    selectSet();
  }

  @Override
  public final void write(DataWriter writer) throws IOException {
    super.write(writer);
    NumberSerializer.writeValue(writer, primarySprite);
    NumberSerializer.writeValue(writer, this.primaryAlt);

    NumberSerializer.writeValue(writer, this.secondarySprite);
    NumberSerializer.writeValue(writer, this.secondaryAlt);
    int value = 0;
    // Only Dispatcher actions are stored; any other ItemData is left out of the stream and its bit
    // stays clear.
    if(primaryAction != null && primaryAction instanceof Dispatcher) value = 1;
    if(secondaryAction != null && secondaryAction instanceof Dispatcher) value |= 2;
    writer.writeByte((byte) value);
    if(primaryAction != null && primaryAction instanceof Dispatcher) {
      ((Dispatcher) primaryAction).write(writer);
    }
    if(secondaryAction != null && secondaryAction instanceof Dispatcher) {
      ((Dispatcher) secondaryAction).write(writer);
    }
    writer.writeBoolean(reversible);
    // Must stay in step with read's version check so the active-set flag is written and read
    // in the same versions.
    if(writer.version>=50){
      writer.writeBoolean(primaryActive);
    }
  }

  public final SwitchingSprite setSecondaryAlt(Expression verticalSource) {
    this.secondaryAlt = verticalSource;
    selectSet();
    return this;
  }
}
