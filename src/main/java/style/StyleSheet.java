/*
 * Keeps style entries of mixed kinds in a fixed array indexed by integer ids. Getters check the
 * kind and either fall back to a default or log and return null. read and write serialize the same
 * array in index order.
 */
package style;

import app.serial.Diagnostics;
import app.expression.Expression;
import app.expression.NamedExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.NumberSerializer;
import app.message.value.IntValue;
import app.text.style.AppContext;
import app.resource.ResourceManager;

import java.io.IOException;

public abstract class StyleSheet implements Dispatchable {
    protected final Dispatchable[] slots;
    protected StyleSheet(int count) {
        slots = new Dispatchable[count];
    }
    
    /**
     * A null or non-IntValue slot yields defaultV. An id outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException, as in every getter here.
     */
    public final int getColor(int id, int defaultV) {
        return (slots[id] instanceof IntValue) ? ((IntValue)slots[id]).value : defaultV; 
    }

    public final AppContext getFormat(int id) {
        if (slots[id] instanceof AppContext) {
            return (AppContext) slots[id];
        }
        Diagnostics.logMessage(this, "Неправельный стиль. Вместо FA_Main передан "+Diagnostics.describe(slots[id]));
        return null;
    }

    /**
     * Slots that are null or not a NamedExpression are skipped, so enabledCount plus disabledCount
     * can be below the slot count.
     */
    public final StyleCounts getCounts() {
        StyleCounts counts = new StyleCounts(this);
        for(int i=0;i < slots.length;i++) {
            if (slots[i] instanceof NamedExpression) {
                if (ResourceManager.isStorable((NamedExpression)slots[i])) {
                    counts.enabledCount += 1;
                } else {
                    counts.disabledCount += 1;
                }                
            }
        }
        return counts;
    }
    
    public final Expression lookup(int id) {
        if (slots[id] instanceof Expression) {
            return (Expression) slots[id];
        }
        Diagnostics.logMessage(this, "Неправельный стиль. Вместо BA_Main передан "+Diagnostics.describe(slots[id]));
        return null;
    }

    public final Dispatchable getProperty(int id) { return slots[id]; }

    @Override
    public final void read(DataReader in) throws IOException {
        // Index 0 is neither written nor read, so it keeps whatever the subclass set. Because the
        // loop writes no count, both sides must use sheets of the same length.
        for(int i=1;i<slots.length;i++) {
            slots[i] = NumberSerializer.readValue(in);
        }
    }
    
    @Override
    public final void write(DataWriter out) throws IOException {
        for(int i=1;i<slots.length;i++) {
            NumberSerializer.writeValue(out, slots[i]);
        }
    }        
}
