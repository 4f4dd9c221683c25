/*
 * Sets up a nine-slot sheet with two image entries chosen by display size and four progress-bar
 * images under a path the caller supplies. Typed getters read them back.
 */
package style;

import app.expression.Expression;
import app.expression.NamedNullExpression;
import app.expression.NamedLeafExpression;

public final class LoadScreenStyle extends StyleSheet {
    String ps;
    public LoadScreenStyle(String path) {
        super(9);
        ps = path;


        int minScreenSide = Math.min(tordania.picking.RenderResources.getDisplaySize()[2], tordania.picking.RenderResources.getDisplaySize()[3]);
        // The smaller of entries 2 and 3 from getDisplaySize decides which images load; at 512 or
        // less the 512 variants are used.
        boolean lowRes = minScreenSide <=512;

        slots[0] = new NamedNullExpression(lowRes ? "!fenix512.jpg" : "!fenix.jpg");
        slots[1] = new NamedNullExpression(lowRes ? "!LoadMap512.jpg" : "!LoadMap.jpg");


        // path is joined without a separator, so it must end with one. Slots 2 to 4 stay null.
        slots[7] = new NamedLeafExpression(path+"progressBar/x0.png");
        slots[8] = new NamedLeafExpression(path+"progressBar/x1.png");
        slots[5] = new NamedLeafExpression(path+"progressBar/x2.png");
        slots[6] = new NamedLeafExpression(path+"progressBar/x3.png");
    }

    public final Expression getLoadImage(boolean thumb) {
        // Slot 0 is never replaced by read, which starts at index 1, so the thumb image always
        // keeps the constructor's choice.
        return thumb ? (Expression)slots[0] : (Expression)slots[1];
    }
    public final Expression getProgressBarX0() {
        return (Expression)slots[7];
    }
    public final Expression getProgressBarX1() {
        return (Expression)slots[8];
    }

    public final String getProgressFrame(int cb) {
        // cb%9 cycles through frames 0 to 8, so cb=10 gives 1.png, while a negative cb puts a
        // negative number in the name.
        return ps+"progressBar/xAll/"+(cb%9)+".png";
    }


    public final Expression getProgressBarX2() {
        return (Expression)slots[5];
    }
    public final Expression getProgressBarX3() {
        return (Expression)slots[6];
    }

}
