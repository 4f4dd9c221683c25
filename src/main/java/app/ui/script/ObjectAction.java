/*
 * Builds a fresh action of the class chosen by classId and initialises it from stored key/value
 * properties. execute asks ExprCodec for a new instance, sends it one KIND_PROPERTY event per
 * property in stored order, and finally leaves the built instance in event.wrapper. A property
 * whose value is itself an ObjectAction is built first on a scratch event, so nested objects
 * arrive as finished instances rather than as descriptions.
 */
package app.ui.script;

import app.action.Action;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.serial.ExprCodec;

import java.io.IOException;
import java.util.Vector;

public final class ObjectAction implements Action {
  byte classId;
  // Массив пар index-value
  private Vector properties;

  @Override
  public final void execute(Node2 event) {
    Action resultNode;
    try {
      resultNode = ExprCodec.createNode(classId);
    } catch (IOException e) {
      throw new RuntimeException("Ошибка при создании класса");
    }

    if (properties != null)
      // resultNode инициализируем всеми свойствами
      for (int i = 0; i < properties.size(); i++) {
        ObjectProperty property = (ObjectProperty) properties.elementAt(i);

        if (property.value instanceof ObjectAction) {
          Node2 setupNode = new Node2();
          property.value.execute(setupNode);
          resultNode.execute(new Node2(EventType.KIND_PROPERTY, property.key, setupNode.wrapper));
        } else
          resultNode.execute(new Node2(EventType.KIND_PROPERTY, property.key, property.value));
      }

    event.wrapper = resultNode;
  }

  @Override
  public final void read(DataReader stream) throws IOException {
    classId = stream.readByte();
    int count = stream.readCompactInt();

    // A count of zero leaves properties null, and write turns null back into a zero count, so the
    // two round-trip. A negative count is rejected before anything is allocated.
    if (count != 0) {
      if (count < 0)
        throw new IOException("Invalid property count: " + count);
      properties = new Vector();

      for (int i = 0; i < count; i++) {
        int key = stream.readInt();
        Action value = ExprCodec.readTypedNode(stream);
        properties.addElement(new ObjectProperty(key, value));
      }
    }
  }

  @Override
  public final void write(DataWriter stream) throws IOException {
    stream.writeByte(classId);

    if (properties != null) {
      stream.writeCompactInt(properties.size());

      for (int i = 0; i < properties.size(); i++) {
        ObjectProperty property = (ObjectProperty) properties.elementAt(i);
        stream.writeInt(property.key);
        ExprCodec.writeTypedNode(stream, property.value);
      }
    } else
      stream.writeCompactInt(0);
  }

  @Override
  public final String toString() {
    String result = "" + classId;

    if (properties != null) {
      result = result + "(\n";

      for (int i = 0; i < properties.size(); i++) {
        ObjectProperty property = (ObjectProperty) properties.elementAt(i);
        result = result + "  |" + EventType.describe(property.key) + "|" + property.value.toString() + "\n";
      }

      return result + ")";
    } else
      return result;

  }

}
