/*
 * Root of a family of size expressions that each yield a width and a height from a StyleSheet and
 * can be written to and read from a byte stream. writeType puts one type byte before the subclass
 * fields. readExpression reads that byte, builds the matching subclass, lets it read its own
 * fields, then swaps in an equal instance from a small shared cache if one is there. Composite
 * subclasses read their children through readExpression, so children are cached before their
 * parent. The Dispatchable read and write skip both the type byte and the cache, so the caller
 * must already hold an instance of the right class.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.serial.Diagnostics;
import java.io.IOException;
import style.StyleSheet;

public abstract class Expression implements Dispatchable {
  /**
   * Метод чтения. Читает байт типа и поля выражения; если равное выражение уже есть в кэше,
   * возвращает его. Для типа 7 и неизвестного типа возвращает null.
   */
  public static Expression readExpression(DataReader reader) {
    // Stays null for type 7 and unknown types; if a later step throws, the instance built so far,
    // if any, is returned after logging and does not enter the cache.
    Expression result = null;

    try {
      byte b = reader.readByte();

      switch (b) {
        case 1:
          result = new ParamExpression();

          break;

        case 2:
          result = new IntConstant();

          break;

        case 3:
          result = new PairExpression();

          break;

        case 4:
          result = new NamedZeroExpression();

          break;

        case 5:
          result = new RectExpression();

          break;

        case 6:
          result = new NamedExpression();

          break;

        case 8:
          result = new NamedNullExpression();

          break;

        case 9:
          result = new NamedLeafExpression();

          break;

        case 10:
          result = new NamedConstantExpression();

          break;

        case 11:
          result = new NamedRefExpression();

          break;

        case 12:
          result = new MaxExpression();

          break;

        case 13:
          result = new MaxPairExpression();

          break;

        case 14:
          result = new NamedPlainExpression();

          break;

        case 15:
          result = new NamedFlagExpression();

          break;

        case 16:
          result = new NamedScaledExpression();

          break;

        case 18:
          result = new ProxyExpression();

          break;

        case 19:
          result = new NamedLowHashExpression();

          break;

        case 20:
          result = new NamedHighHashExpression();

          break;

        case 7:
          return result;

        default:
          Diagnostics.logMessage("BA_Main", "Неопознанный номер фона(" + b + ")");

          return result;
      }

      result.readFields(reader);

      int i;
      int hash = result.hashCode();

      // Equal hashes are checked before equals to skip most full comparisons. On a hit the entry
      // moves to the front: with A, B, C in slots 0 to 2 and a match at 2, the slots become C, A,
      // B, and C's stored instance is returned, so the freshly read copy is dropped.
      for (i = 0; i < cache.length; i++) {
        CacheEntry entry = cache[i];

        if (entry != null && hash == entry.hash && result.equals(entry.expression)) {
          for (; i > 0; i--) {
            cache[i] = cache[i - 1];
          }

          cache[0] = entry;

          return entry.expression;
        }
      }

      // On a miss every entry shifts down one slot, the last one falls off, and the new expression
      // takes slot 0.
      for (i = cache.length - 1; i > 0; i--) {
        cache[i] = cache[i - 1];
      }

      cache[0] = new CacheEntry(result);
    } catch (Exception e) {
      Diagnostics.logExceptionWithMessage("BA_Main", e, "Ошибка ввода.");
    }

    return result;
  }

  public abstract int evaluateWidth(StyleSheet registry);

  public final void writeType(DataWriter writer) {
    try {
      if (this instanceof ParamExpression) {
        writer.writeByte((byte) 1);
      } else if (this instanceof IntConstant) {
        writer.writeByte((byte) 2);
      } else if (this instanceof PairExpression) {
        writer.writeByte((byte) 3);
      } else if (this instanceof NamedZeroExpression) {
        writer.writeByte((byte) 4);
      } else if (this instanceof RectExpression) {
        writer.writeByte((byte) 5);
      } else if (this instanceof NamedNullExpression) {
        writer.writeByte((byte) 8);
      } else if (this instanceof NamedLeafExpression) {
        writer.writeByte((byte) 9);
      } else if (this instanceof NamedConstantExpression) {
        writer.writeByte((byte) 10);
      } else if (this instanceof NamedRefExpression) {
        writer.writeByte((byte) 11);
      } else if (this instanceof NamedPlainExpression) {
        writer.writeByte((byte) 14);
      } else if (this instanceof NamedFlagExpression) {
        writer.writeByte((byte) 15);
      } else if (this instanceof MaxExpression) {
        writer.writeByte((byte) 12);
      } else if (this instanceof MaxPairExpression) {
        writer.writeByte((byte) 13);
      } else if (this instanceof NamedScaledExpression) {
        writer.writeByte((byte) 16);
      } else if (this instanceof ProxyExpression) {
        writer.writeByte((byte) 18);
      } else if (this instanceof NamedLowHashExpression) {
        writer.writeByte((byte) 19);
      } else if (this instanceof NamedHighHashExpression) {
        writer.writeByte((byte) 20);
      } else {
        // The NamedExpression test must stay after all its subclasses, or they would be written as
        // type 6; any other expression writes type 7 with no fields, which readExpression reads
        // back as null.
        if (!(this instanceof NamedExpression)) {
          writer.writeByte((byte) 7);

          return;
        }

        writer.writeByte((byte) 6);
      }

      writeFields(writer);
    } catch (Exception e) {
      Diagnostics.logExceptionWithMessage(this, e, "Ошибка вывода.");
    }
  }

  public abstract int evaluateHeight(StyleSheet registry);

  public abstract void readFields(DataReader reader) throws IOException;

  public abstract void writeFields(DataWriter writer) throws IOException;


  @Override
  public final void read(DataReader reader) throws IOException {
    readFields(reader);
  }


  @Override
  public final void write(DataWriter writer) throws IOException {
    writeFields(writer);
  }

  /**
   * Holds the ten most recently read distinct expressions, newest in slot 0, shared by every read;
   * a returned instance may go to several readers, so changing its fields affects them all and
   * leaves the stored hash stale.
   */
  private static final CacheEntry[] cache = new CacheEntry[10];
}
