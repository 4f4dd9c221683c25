/*
 * Named expression with one extra byte, read and written after the name, that also takes part in
 * equality and the hash.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;

public final class NamedFlagExpression extends NamedExpression {
  @Override
  public final void readFields(DataReader stream) throws IOException {
    super.readFields(stream);

    this.flag = stream.readByte();
  }


  @Override
  public final void writeFields(DataWriter stream) throws IOException {
    super.writeFields(stream);

    stream.writeByte(flag);
  }


  @Override
  public final boolean equals(Object obj) {
    // The cast cannot fail, since super.equals already required obj to be this exact class.
    return super.equals(obj) && flag == ((NamedFlagExpression) obj).flag;
  }


  @Override
  public final int hashCode() {
    return super.hashCode() & flag;
  }


  public byte flag = (byte) 0;
}
