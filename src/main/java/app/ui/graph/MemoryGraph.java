/*
 * Draws heap usage as a bar whose full width stands for the runtime's total memory. A red part
 * marks used memory, and black outlines mark the resource manager's total bytes, cached bytes and
 * remaining budget, all scaled the same way. Four text rows follow: free, total, change since the
 * last paint, and cache and load counts. A layout event sets lineSpacing and height from the style
 * and width from the target. Until the first layout, lineSpacing is 0 and all four rows draw at
 * the same y.
 */
package app.ui.graph;

import app.event.EventType;
import app.event.Layoutable;
import app.message.ClipCanvas;
import app.message.Node2;
import app.resource.ResourceManager;
import app.serial.Diagnostics;
import app.serial2.Component;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

/**
 * A memory usage bar. Shows free and total memory, the change in free memory since the last
 * redraw and the resource manager's counts.
 */
public final class MemoryGraph extends Component implements Layoutable {
    
    int lineSpacing;
    
    /**
     * Free memory seen at the previous paint; it starts at 0, so the first paint shows the negated
     * free memory as its change.
     */
    long lastFreeMemory;
    
    Runtime runtime = Runtime.getRuntime();

    public MemoryGraph() {
        this(StandardFormat.standard1);
    }

    public MemoryGraph(AppContext context) {
        super(context);
    }

    /**
     * Splits a byte count into megabytes, leftover kilobytes and leftover bytes using 1024 steps.
     * For example, 1573889 gives kb 1537, mb 1, 1537-1024 = 513 and 1573889 % 1024 = 1, so "1 513
     * 1".
     */
    private static String formatBytes(long aValue) {
        long kb = aValue / 0x400L;
        long mb = kb / 0x400L;
        return (new StringBuilder()).append(mb).append(" ").append(kb
                - (mb * 0x400L)).append(" ").append(aValue % 0x400L).append("б").toString();
    }

    @Override
    public final void handleEvent(Node2 msg) {
        if (msg.code == EventType.PAINT && msg.payload instanceof ClipCanvas) {
            ClipCanvas canvas = (ClipCanvas) msg.payload;
            ResourceManager manager = ResourceManager.INSTANCE;

            long freeMemory = runtime.freeMemory();
            long totalMemory = runtime.totalMemory();

            // background
            canvas.setColor(0xffffff);
            canvas.fillRect(posX, posY, width, height);

            // used memory bar
            canvas.setColor(0xff3232);
            // Used share of the width; for example, width 200, total 64 MB and free 16 MB give
            // 200*48/64 = 150. width is widened to long before multiplying, so the product does
            // not overflow int.
            canvas.fillRect(posX, posY, (int) ((width * (totalMemory - freeMemory)) / totalMemory), height);

            // outlines for total bytes, cached bytes and remaining budget
            canvas.setColor(0x000000);
            // The first outline starts at the left edge. The second starts where the first ends.
            // The third is right-aligned, ending at the right edge, with a width of budget minus
            // cached bytes.
            canvas.drawBorder(posX, posY, (int) ((width * ResourceManager.totalBytes()) / totalMemory), height);

            canvas.drawBorder(posX + (int) ((width * ResourceManager.totalBytes()) / totalMemory), posY, (int) ((width * manager.getCachedBytes()) / totalMemory), height);

            canvas.drawBorder(posX + width - (int) ((width * (manager.getBudget() - manager.getCachedBytes())) / totalMemory), posY, (int) ((width * (manager.getBudget()- manager.getCachedBytes())) / totalMemory), height);

            canvas.drawEllipsized((new StringBuilder()).append(formatBytes(freeMemory)).append(":free").toString(), posX + 1, posY, width);

            canvas.drawEllipsized((new StringBuilder()).append(formatBytes(totalMemory)).append(":all").toString(), posX + 1, posY + lineSpacing, width);

            canvas.drawEllipsized((new StringBuilder()).append(formatBytes(lastFreeMemory - freeMemory)).append(":changes").toString(), posX + 1, posY + (lineSpacing * 2), width);

            canvas.drawEllipsized((new StringBuilder()).append(manager.cacheCount()).append(" ").append(manager.getLoadCount()).append(":count").toString(), posX + 1, posY + (lineSpacing * 3), width);

            // Kept for the next paint's change row.
            lastFreeMemory = freeMemory;
        }
        else if (msg.code == EventType.LAYOUT) {
            lineSpacing = ClipCanvas.lineHeightOf(style);
            height = (lineSpacing * 4);

            if (msg.target != null) {
                width = msg.target.screenWidth;
            } else {
                // Without a target the width stays as it was; only the line spacing and height are
                // updated.
                Diagnostics.logMessage(this, "xcP.cEB==null");
            }
        }
    }
    
    @Override
    public final String toString()
    {return "CLASS{67}";}
}
