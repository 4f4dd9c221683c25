/*
 * Builds a built-in 75-slot style table of SimpleFormat entries, named and rect image expressions,
 * and IntValue entries. Each entry sits at a fixed index that callers pass to the StyleSheet
 * getters. The text formats all use one font file name. Some slots hold the same object as another
 * slot, and several indices are left empty.
 */
package style;

import app.expression.RectExpression;
import app.expression.NamedExpression;
import app.expression.NamedLeafExpression;
import app.expression.NamedRefExpression;
import app.expression.MaxPairExpression;
import app.message.value.IntValue;
import app.text.style.SimpleFormat;

/**
 * Fills the inherited slots by fixed index. Indices not assigned here stay null, and readers such
 * as getColor fall back to their default.
 */
public final class DefaultStyleSheet extends StyleSheet {

    /**
     * Slots 0, 14, 15, 29, 30, 35 to 43 and 51 are left null. A later read overwrites slots 1 to
     * 74 with deserialized values, which replaces every default set here, but slot 0 stays null.
     */
    public DefaultStyleSheet() {
        super(75);
        final String georgia = "georgia.ttf";
        // SimpleFormat is built with three argument shapes in this constructor: seven arguments
        // with three flags, four arguments, and five arguments ending in three bytes.
        slots[1] = new SimpleFormat(
                georgia, false, false, false, 0x200A04, (byte) 0, (byte) 0);
        // Several groups get equal arguments but separate objects: 2 and 3; 4 and 5; 6, 7 and 55;
        // 9 and 56; 62, 66 and 67; 68 and 71.
        slots[2] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 2, (byte) 2);
        slots[3] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 2, (byte) 2);
        slots[4] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 2, (byte) 1);
        slots[5] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 2, (byte) 1);
        slots[6] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 2, (byte) 0);
        slots[7] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 2, (byte) 0);
        slots[8] = new SimpleFormat(
                georgia, true, false, false, 0x3F190E, (byte) 0, (byte) 0);
        slots[9] = new SimpleFormat(
                georgia, false, false, false, 0xffffff, (byte) 0, (byte) 0);
        slots[10] = new SimpleFormat(
                georgia, false, false, false, 0xBC34BA, (byte) 0, (byte) 0);
        slots[11] = new SimpleFormat(
                georgia, false, false, false, 0xff0000, (byte) 0, (byte) 0);
        
        slots[12] = new SimpleFormat(
                georgia, false, false, true, 0x760000, (byte) 0, (byte) 0);
        slots[13] = new SimpleFormat(
                georgia, true, 0xffffff, 0x760000);

        // Indices are assigned out of order here. Only the index matters, since each slot is set
        // exactly once.
        slots[55] = new SimpleFormat(
                georgia, false, false, false, 0xFFFFFF, (byte) 2, (byte) 0);
        slots[62] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 2, (byte) 4, (byte) 4);
        slots[56] = new SimpleFormat(
                georgia, false, false, false, 0xFFFFFF, (byte) 0, (byte) 0);
        slots[63] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 0, (byte) 4, (byte) 4);
                
        slots[64] = new SimpleFormat(
                georgia, 0xFFFEB8, (byte) 0, (byte) 2, (byte) 1);
        slots[57] = new SimpleFormat(
                georgia, 0xFFFEB8, (byte) 0, (byte) 4, (byte) 4);
        
        slots[58] = new SimpleFormat(
                georgia, 0xF7EFC3, (byte) 2, (byte) 4, (byte) 4);

        slots[65] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 2, (byte) 0, (byte) 4);
        slots[66] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 2, (byte) 4, (byte) 4);
        slots[67] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 2, (byte) 4, (byte) 4);
        slots[68] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 2, (byte) 3, (byte) 3);

        slots[71] = new SimpleFormat(
                georgia, 0xFFFFFF, (byte) 2, (byte) 3, (byte) 3);
        
        slots[54] =  new NamedLeafExpression("!Style/delim.png");
        slots[16] =  new NamedLeafExpression("!Style/Button/a1.png");
        slots[17] = new NamedLeafExpression("!Style/Button/a2.png");
        slots[18] =  new NamedLeafExpression("!Style/Button/a3.png");

        // These three entries differ only in name and the single int argument. They share the same
        // four trailing ints.
        slots[72] = new RectExpression("!Style/ButtonMenu/a1.png", 0x999966, 2,2,9,10);
        slots[73] = new RectExpression("!Style/ButtonMenu/a2.png", 0xCCCC99, 2,2,9,10);
        slots[74] = new RectExpression("!Style/ButtonMenu/a3.png", 0x666633, 2,2,9,10);

        slots[19] = new NamedLeafExpression("!Style/TextBox/a1.png");
        slots[20] = new NamedLeafExpression("!Style/TextBox/a2.png");
        slots[21] = new MaxPairExpression(
                new NamedRefExpression("!Style/ComboBox/ZZZa1.png"),
                new NamedRefExpression("!Style/ComboBox/a1.png"));
        // Slot 22 holds the same MaxPairExpression object as slot 21, not a copy, so a change made
        // through one is seen through the other.
        slots[22] = slots[21];
        // Slot 23 likewise shares slot 16's object. Because getCounts walks slots rather than
        // objects, a shared entry that is a NamedExpression is tallied once for each slot.
        slots[23] = slots[16];

        slots[24] = new RectExpression("!Style/CheckBox/a1.png", 0xEDEAE8,18,8,8,8);
        slots[25] = new RectExpression("!Style/CheckBox/a2.png", 0xDFECEA,18,8,8,8);
        slots[26] = new RectExpression("!Style/CheckBox/a3.png", 0xEEEBE9,18,8,8,8);
        // Plain NamedExpression is used here while its neighbours use RectExpression or the leaf
        // variant. getCounts counts NamedExpression entries.
        slots[27] = new NamedExpression("!Style/CheckBox/a4.png");
        slots[28] = new NamedExpression("!Style/CheckBox/a5.png");
        slots[69] = new NamedLeafExpression("!Style/ProgressBar/a0.png");
        slots[70] = new NamedLeafExpression("!Style/ProgressBar/a1.png");
        // The three entries here share the int argument and all four trailing ints, differing only
        // in name.
        slots[59] = new RectExpression("!Style/ListBox/a1.png", 0xEEEBE9,2,2,2,2);
        slots[60] = new RectExpression("!Style/ListBox/a2.png", 0xEEEBE9,2,2,2,2);
        slots[61] = new RectExpression("!Style/ListBox/a3.png", 0xEEEBE9,2,2,2,2);

        slots[31] = new NamedLeafExpression("!Style/Menu/Top.png");
        slots[32] = new RectExpression("!Style/Menu/TopX.png", 0x999966, 5, 5, 9, 7);
        slots[33] = new RectExpression("!Style/Menu/Bottom.png", 0x999966, 3,3,9,9);
        slots[34] = new RectExpression("!Style/Menu/BottomX.png", 0x999966, 5, 5, 9, 7);
        
        
        
        
        // colors
        slots[52] = new IntValue(0x956848);
        slots[53] = new IntValue(0x000002);
        
        // The IntValue slots are the only ones for which getColor returns a stored value.
        // getColor(51, d) returns d because slot 51 is empty.
        slots[48] = new IntValue(0xE3BD6B);
        slots[49] = new IntValue(0x903D1D);
        
        slots[44] = new IntValue(0xB18443);
        
        slots[47] = new IntValue(0xE3B34C);
        slots[46] = new IntValue(0xC5883B);
        slots[45] = new IntValue(0xA25627);
        
        // Slot 50 stores zero as a real value, so getColor(50, d) returns 0 rather than d.
        slots[50] = new IntValue(0x000000);
    }
    
    @Override
    public final String toString() {
        return "CLASS{80}";
    }
}
