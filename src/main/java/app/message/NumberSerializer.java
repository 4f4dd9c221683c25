/*
 * Reads and writes a Dispatchable as a one-byte type code followed by the object's own bytes, so
 * readValue and writeValue must agree on every code. readValue maps the byte to a fresh object and
 * calls its read, except for codes 99 to 102, where a codec in another class reads the whole
 * object. writeValue tests the object against class groups in a fixed order, writes the matching
 * code and then the body, with -1 standing for null and -2 for a type it cannot number. The stream
 * version decides whether actions use code 102.
 */
package app.message;

import Platform.graphics.ScaledBitmap;
import app.serial.Diagnostics;
import app.serial.ExprCodec;
import app.action.Action;
import app.expression.Expression;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.message.value.BoolValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantList;
import app.protocol.variant.VariantRecord;
import app.protocol.variant.VariantValue;
import app.ui.script.Command;
import style.DefaultStyleSheet;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.serial2.ElementSerializer;
import app.serial2.Widget;
import app.ui.layout.PageDocument;
import app.ui.menu.ListMenu;
import app.ui.menu.MenuBase;
import app.ui.menu.WindowPanel;
import app.ui.widget.BaseWidget;
import app.ui.widget.ProgressBar;
import app.ui.widget.SlidePane;
import app.ui.widget.TabPane;

import java.io.IOException;

public final class NumberSerializer {
    /**
     * Returns null for code -1 or -2, and throws FormatException for an unlisted code, which
     * includes 16, 23 and 24. Several codes share a class: 1 and 29 give IntValue, 14 and 25 give
     * ProgressBar, 15 and 26 give TabPane, and 18, 30 and 31 give VariantValue of kind 0, 1 and 2.
     * For example, byte 30 builds new VariantValue((byte) 1) and then reads its header layout.
     */
    public static final Dispatchable readValue(
            DataReader reader)
            throws IOException {
        byte typeByte = reader.readByte();
        Dispatchable kDataElement = null;
        // Codes 99 to 102 hand the reader to a codec that reads the whole object, so the generic
        // read call further down does not run for them.
        if (typeByte == 99) {
            kDataElement = ElementSerializer.readElement(reader, StandardFormat.standard1);
        } else if (typeByte == 100) {
            kDataElement = Expression.readExpression(reader);
        } else if (typeByte == 101) {
            kDataElement = AppContext.readStyle(reader);
        } else if (typeByte == 102)
            kDataElement = ExprCodec.readTypedNode(reader);
        else {
            switch (typeByte) {
                case -1:
                    break;

                // Code -2 is what writeValue emits for an object it cannot number, and no body
                // follows it, so only a fixed message is logged and null is returned.
                case -2:
                    Diagnostics.logMessage("S_Number",
                            "\u041e\u0448\u0438\u0431\u043A\u0430 \u043D\u0430 \u0434\u0440\u0443\u0433\u043E\u0439 \u0441\u0442\u043E\u0440\u043E\u043D\u0435!");
                    break;

                case 1: // '\001'
                    kDataElement = new IntValue();
                    break;

                case 3: // '\003'
                    kDataElement = new PageDocument();
                    break;

                case 4: // '\004'
                    kDataElement = new ScaledBitmap();
                    break;

                case 5: // '\005'
                    kDataElement = new ObjectList();
                    break;

                case 6: // '\006'
                    kDataElement = new NullListener();
                    break;

                case 7: // '\007'
                    kDataElement = new Command();
                    break;

                case 8: // '\b'
                    kDataElement = new JsonData();
                    break;

                case 9: // '\t'
                    kDataElement = new Point();
                    break;

                case 10: // '\n'
                    kDataElement = new LogBlock();
                    break;

                case 11: // '\013'
                    kDataElement = new DefaultStyleSheet();
                    break;

                case 12: // '\f'
                    kDataElement = new BoolValue();
                    break;

                case 13: // '\r'
                    kDataElement = new VariantBlock();
                    break;

                // writeValue emits 25 for ProgressBar and 26 for TabPane, but 14 and 15 are still
                // accepted here as the same classes.
                case 14: // '\016'
                case 25: // '\031'
                    kDataElement = new ProgressBar();
                    break;

                case 15: // '\017'
                case 26: // '\032'
                    kDataElement = new TabPane();
                    break;

                case 16: // '\020'
                case 23: // '\027'
                case 24: // '\030'
                default:
                    throw new FormatException((new StringBuilder()).append("S_Number.GetData ID=").append(typeByte).toString());

                case 17: // '\021'
                    kDataElement = new VariantList();
                    break;

                // The byte passed in becomes the VariantValue kind, which picks a header or a
                // payload in its constructor and so fixes the layout its read expects.
                case 18: // '\022'
                    kDataElement = new VariantValue((byte) 0);
                    break;

                case 19: // '\023'
                    kDataElement = new VariantRecord();
                    break;

                case 20: // '\024'
                    kDataElement = new ByteBlob();
                    break;

                case 21: // '\025'
                    kDataElement = new WindowPanel();
                    break;

                case 22: // '\026'
                    kDataElement = new ListMenu();
                    break;

                case 27: // '\033'
                    kDataElement = new SlidePane();
                    break;

                case 28: // '\034'
                    kDataElement = new PropertyMap();
                    break;

                case 29: // '\035'
                    kDataElement = new IntValue();
                    break;
                case 30: // '\036'
                    kDataElement = new VariantValue((byte) 1);
                    break;

                case 31: // '\037'
                    kDataElement = new VariantValue((byte) 2);
                    break;
            }
            // Only objects built empty by this switch are filled from the stream, and null after
            // -1 or -2 skips the read.
            if (kDataElement != null)
                kDataElement.read(reader);
        }
        return kDataElement;
    }

    /**
     * The checks run in a fixed order and the first match wins, so moving a block changes the code
     * an object gets. For instance, a Widget that is also an Action goes out through the 99 path,
     * never 102.
     */
    public static final void writeValue(DataWriter kDataWriter, Dispatchable kDataElement)
            throws IOException {
        int nByte = -2;
        // Actions go out as 102 only for writer version 19 and above. For older versions they fall
        // through to the checks below, and so do widgets, which have codes for every class there.
        if (kDataWriter.version >= 19 && (kDataElement instanceof Action) && !(kDataElement instanceof Widget)) {
            kDataWriter.writeByte(102);
            ExprCodec.writeTypedNode(kDataWriter, (Action) kDataElement);
            return;
        }
        // PageDocument and MenuBase are kept out of code 99 so that they get the numbered codes 3
        // and 21 to 27 below.
        if ((kDataElement instanceof Widget)
                && !(kDataElement instanceof PageDocument)
                && !(kDataElement instanceof MenuBase)) {
            kDataWriter.writeByte(99);
            ElementSerializer.writeElement(kDataWriter, (Widget) kDataElement);
            return;
        }
        if (kDataElement instanceof Expression) {
            kDataWriter.writeByte(100);
            ((Expression) kDataElement).writeType(kDataWriter);
            return;
        }
        if (kDataElement instanceof AppContext) {
            kDataWriter.writeByte(101);
            ((AppContext) kDataElement).write(kDataWriter);
            return;
        }
        // Resolve the type number: -1 for null, -2 for an unknown type
        numbering:
        {
            if (kDataElement == null) {
                nByte = -1;
                break numbering;
            }
            // Menus are matched first by subclass. A MenuBase that matches none of them logs a
            // message and still falls into the class chain below, ending at -2 if nothing there
            // matches.
            if (kDataElement instanceof MenuBase) {
                if (kDataElement instanceof WindowPanel) {
                    nByte = 21;
                    break numbering;
                }
                if (kDataElement instanceof ListMenu) {
                    nByte = 22;
                    break numbering;
                }
                if (kDataElement instanceof BaseWidget) {
                    if (kDataElement instanceof ProgressBar) {
                        nByte = 25;
                        break numbering;
                    }
                    if (kDataElement instanceof TabPane) {
                        nByte = 26;
                        break numbering;
                    }
                    if (kDataElement instanceof SlidePane) {
                        nByte = 27;
                        break numbering;
                    }
                    Diagnostics.logMessage("S_Number", (new StringBuilder()).append("S_Number.GetNumber[PA_Menu] cObj=").append(Diagnostics.describe(kDataElement)).toString());
                }
                Diagnostics.logMessage("S_Number", (new StringBuilder()).append("S_Number.GetNumber[A_WinStart] cObj=").append(Diagnostics.describe(kDataElement)).toString());
            } else if (kDataElement instanceof IntValue) {
                nByte = 1;
                break numbering;
            }
            if (kDataElement instanceof PageDocument)
                nByte = 3;
            else if (kDataElement instanceof ScaledBitmap)
                nByte = 4;
            else if (kDataElement instanceof ObjectList)
                nByte = 5;
            else if (kDataElement instanceof NullListener)
                nByte = 6;
            else if (kDataElement instanceof Command)
                nByte = 7;
            else if (kDataElement instanceof JsonData)
                nByte = 8;
            else if (kDataElement instanceof Point)
                nByte = 9;
            else if (kDataElement instanceof LogBlock)
                nByte = 10;
            else if (kDataElement instanceof DefaultStyleSheet)
                nByte = 11;
            else if (kDataElement instanceof BoolValue)
                nByte = 12;
            else if (kDataElement instanceof VariantBlock)
                nByte = 13;
            else if (kDataElement instanceof VariantList)
                nByte = 17;
            else {
                // A VariantValue takes its code from its kind: 0 gives 18, 1 gives 30 and 2 gives
                // 31, the same kinds readValue passes to the constructor. Any other kind logs a
                // message and falls through to the remaining checks, ending at -2 unless one of
                // those matches.
                if (kDataElement instanceof VariantValue)
                    switch (((VariantValue) kDataElement).kind) {
                        case 0:
                            nByte = 18;
                            break numbering;

                        case 1:
                            nByte = 30;
                            break numbering;

                        case 2:
                            nByte = 31;
                            break numbering;

                        default:
                            Diagnostics.logMessage("S_Number.class", "S_Number.GetNumber cObj=!!!!!");
                            break;
                    }
                if (kDataElement instanceof VariantRecord)
                    nByte = 19;
                else if (kDataElement instanceof ByteBlob)
                    nByte = 20;
                else if (kDataElement instanceof PropertyMap)
                    nByte = 28;
                else if (kDataElement instanceof IntValue)
                    nByte = 29;
                else
                    Diagnostics.logMessage("S_Number.class", (new StringBuilder()).append("S_Number.GetNumber cObj=").append(Diagnostics.describe(kDataElement)).toString());
            }
        }

        // The code is written even for -1 and -2, but only a non-negative code is followed by the
        // body, which matches readValue reading nothing after -1 or -2.
        kDataWriter.writeByte(nByte);
        if (nByte >= 0 && kDataElement != null)
            kDataElement.write(kDataWriter);
    }

    @Override
    public final String toString() {
        return "CLASS{41}";
    }
}
