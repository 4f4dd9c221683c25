/*
 * Keeps an ordered stack of screens, the last one on top, and routes events, layout and dismissal
 * through it. handleEvent is the entry point: add and remove codes push or pop screens, a pointer
 * press picks a screen with findScreenAt and the rest of that touch follows it, stack-kind events
 * go to the upper screens with an optional glass image before the top one, and other events reach
 * every screen. Most changes record a code in stackEvent, and all of them end in updateTimer.
 * updateTimer times how long a screen whose state is glbFrmKey stays off the top, then credits
 * five cached values for that time. The screens vector is the shared state, and every change to it
 * happens under its own monitor.
 */
package app.main;

import Platform.Browser.C_Canvas;

import app.serial.Diagnostics;
import app.event.EventType;
import app.expression.Expression;
import app.expression.NamedNullExpression;
import app.message.Node2;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.ui.script.ObjectAction;
import app.store.MemoryCache;
import app.serial2.Widget;
import app.chat.ComboBox;
import app.ui.layout.PageDocument;
import app.ui.menu.ListMenu;
import app.ui.menu.MenuItem;
import app.ui.menu.WindowPanel;

import java.util.Vector;

import app.CrashReport;
import start.MainActivity;

public final class ScreenStack extends MenuItem
{
    /**
     * Position and size of the screen that layoutScreen placed last.
     */
    int lastX;
    int lastY;
    int lastW;
    int lastH;
    /**
     * Image drawn in the KIND_STACK branch after the lower screens get the event and before the
     * top one does.
     */
    private Expression glassTexture;
    /**
     * Id of the state that a top screen must report for updateTimer to credit the elapsed time; it
     * is resolved once in the static block.
     */
    static int glbFrmKey;
    /**
     * Cache keys for the five accrued values. Index i here pairs with index i of rowKeys, which
     * holds the cap, and of accelKeys, which holds the hourly rate.
     */
    static int[] velocityKeys;
    static int[] rowKeys;
    static int[] accelKeys;
    /**
     * Start, in milliseconds, of the current period with the glbFrm screen off the top, or -1 when
     * no period is running. It is static, so every ScreenStack shares it.
     */
    static long lastTickTime;
    /**
     * Screens from bottom to top, with the last element as the top one.
     */
    private final Vector screens;
    /**
     * Screen picked by the last pointer press, or null when that press hit no screen. Later
     * pointer events and the back key use it.
     */
    MenuItem focusedScreen;
    /**
     * Code of the last stack change: 1 push, 2 pop, 3 removal by state, 4 pop to base, 5 move to
     * top, 222 removeScreen.
     */
    public int stackEvent;
    
    @Override
    public final String toString() {
        return "CLASS{87}";
    }
    
    public ScreenStack() {
        this.glassTexture = new NamedNullExpression("!Style/Glass.png");
        this.stackEvent = 0;
        this.screens = new Vector();
        this.fillWidth();
        this.fillHeight();
    }
    
    /**
     * Removes every screen whose getState equals n, scanning from the top down so a removal never
     * shifts an index not yet visited; with states [5, 7, 5] and n = 5, only the middle screen
     * remains. An empty stack returns before pendingAction, stackEvent or the timer are touched,
     * but a scan that matches nothing still sets them.
     */
    private void removeScreensById(final int n) {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return;
            }
            for (int i = this.screens.size() - 1; i >= 0; --i) {
                if (((MenuItem)this.screens.elementAt(i)).getState() == n) {
                    this.screens.removeElementAt(i);
                }
            }
        }
        GameController.pendingAction = 7;
        this.stackEvent = 3;
        this.updateTimer();
    }
    
    /**
     * Raises a screen to the top. removeElement drops its first occurrence and addElement appends
     * it, so a screen not yet in the stack is simply added.
     */
    private void moveToTop(final MenuItem menuItem) {
        synchronized (this.screens) {
            this.screens.removeElement(menuItem);
            this.screens.addElement(menuItem);
        }
        this.stackEvent = 5;
        this.updateTimer();
    }
    
    /**
     * Returns the screen that should take a press at (n, n2): the top screen when it contains the
     * point, otherwise a choice made by the top screen's alignment. An empty stack gives null.
     */
    private MenuItem findScreenAt(final int n, final int n2) {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return null;
            }
            MenuItem menuItem = (MenuItem)this.screens.lastElement();
            if (!menuItem.contains(n, n2)) {
                switch (menuItem.alignment) {
                    case 0: {
                        // Alignment 0: the loop keeps the last match, so the highest screen
                        // containing the point wins and is raised to the top; the result is null
                        // if no screen contains it.
                        menuItem = null;
                        for (int i = 0; i < this.screens.size(); ++i) {
                            final MenuItem menuItem2 = (MenuItem)this.screens.elementAt(i);
                            if (menuItem2.contains(n, n2)) {
                                menuItem = menuItem2;
                            }
                        }
                        if (menuItem != null) {
                            this.moveToTop(menuItem);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Alignment 2 swallows a press outside it, so no screen gets that press.
                        menuItem = null;
                        break;
                    }
                    // Alignment 1: the top is dismissed and the search repeats.
                    case 1: {
                        this.popScreen();
                        // The nested call repeats the choice on the new top and relocks the
                        // reentrant monitor; with [A(0), B(1), C(1)] and a press inside A, C and B
                        // are popped and A is returned.
                        menuItem = this.findScreenAt(n, n2);
                        break;
                    }
                    case 3: {
                        // Alignment 3: a press above this screen's top edge dismisses it, sends a
                        // client close message and ends text input. The highest screen containing
                        // the point is then returned without being raised.
                        if (n2 < menuItem.posY) {
                            this.popScreen();
                            GameController.instance.dispatchMessage(new Node2(EventType.TYPE_CLIENT, EventType.CODE_CLOSE, null));
                            MainActivity.activeInstance.endTextInput();
                        }
                        menuItem = null;
                        for (int j = 0; j < this.screens.size(); ++j) {
                            final MenuItem menuItem3 = (MenuItem)this.screens.elementAt(j);
                            if (menuItem3.contains(n, n2)) {
                                menuItem = menuItem3;
                            }
                        }
                        if (menuItem == null) {
                            menuItem = null;
                            break;
                        }
                        break;
                    }
                    // Any other alignment keeps the top screen as the result although the point
                    // lies outside it.
                    default: {
                        if (menuItem.alignment == 2) {
                            this.moveToTop(menuItem);
                            break;
                        }
                        break;
                    }
                }
            }
            return menuItem;
        }
    }
    
    /**
     * Bits 0-1 of flags choose left (1), right (2) or centre (3), and a field of 0 leaves posX as
     * it was. For example, a 480-wide stack, a 200-wide screen and value 3 give posX (480 - 200) /
     * 2 = 140.
     */
    private void layoutScreen(final MenuItem menuItem) {
        switch (menuItem.flags & 0x3) {
            case 1: {
                menuItem.posX = 0;
                break;
            }
            case 2: {
                menuItem.posX = this.width - menuItem.width;
                break;
            }
            case 3: {
                menuItem.posX = (this.width - menuItem.width) / 2;
                break;
            }
        }
        // Bits 2-3 choose top (4), bottom (8) or centre (12). getOriginX() serves as the gap
        // above, getContentWidth() as the gap below, and centring uses the space between them.
        switch (menuItem.flags & 0xC) {
            case 4: {
                menuItem.posY = menuItem.getOriginX();
                break;
            }
            case 8: {
                menuItem.posY = this.height - menuItem.height - menuItem.getContentWidth();
                break;
            }
            case 12: {
                menuItem.posY = menuItem.getOriginX() + (this.height - menuItem.height - menuItem.getOriginX() - menuItem.getContentWidth()) / 2;
                break;
            }
        }
        // Non-positive offsets are absolute pixels, positive ones a percentage of this stack's size
        if (menuItem.offsetX <= 0) {
            // Offsets are added after alignment. An offsetX of -10 moves posX 10 pixels right,
            // since subtracting a negative adds. An offsetX of 25 on a 480-wide stack adds 480 *
            // 25 / 100 = 120.
            final MenuItem menuItem2 = menuItem;
            menuItem2.posX -= menuItem.offsetX;
        }
        else {
            final MenuItem menuItem3 = menuItem;
            menuItem3.posX += this.width * menuItem.offsetX / 100;
        }
        if (menuItem.offsetY <= 0) {
            final MenuItem menuItem4 = menuItem;
            menuItem4.posY -= menuItem.offsetY;
        }
        else {
            final MenuItem menuItem5 = menuItem;
            menuItem5.posY += this.height * menuItem.offsetY / 100;
        }
        if (this.lastX != menuItem.posX || this.lastY != menuItem.posY || this.lastW != menuItem.width || this.lastH != menuItem.height) {
            this.lastX = menuItem.posX;
            this.lastY = menuItem.posY;
            this.lastW = menuItem.width;
            this.lastH = menuItem.height;
        }
    }
    
    /**
     * Delivers an event to every screen, bottom first, while holding the lock so other threads
     * cannot change the stack mid-loop.
     */
    private void broadcast(final Node2 node2) {
        synchronized (this.screens) {
            for (int i = 0; i < this.screens.size(); ++i) {
                ((MenuItem)this.screens.elementAt(i)).handleEvent(node2);
            }
        }
    }
    
    /**
     * Removes the top screen. removeElement deletes the first match, so if the same screen sits in
     * the stack twice, the lower copy is the one removed. An empty stack returns before stackEvent
     * and the timer are touched.
     */
    private void popScreen() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return;
            }
            this.screens.removeElement(this.screens.lastElement());
        }
        this.stackEvent = 2;
        this.updateTimer();
    }
    
    /**
     * Pops screens while the top has alignment 1 and stops at the first other one: [A(0), B(1),
     * C(1)] becomes [A], and [A(1), B(0)] is left unchanged.
     */
    private void popToBase() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return;
            }
            while (!this.screens.isEmpty() && ((MenuItem)this.screens.lastElement()).alignment == 1) {
                this.screens.removeElement(this.screens.lastElement());
            }
        }
        this.stackEvent = 4;
        this.updateTimer();
    }
    
    /**
     * True when the top screen has alignment 1 or 2, is enabled and is not a ListMenu. This gates
     * the glass drawing.
     */
    private boolean canShowGlass() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return false;
            }
            final MenuItem menuItem = (MenuItem)this.screens.lastElement();
            return (menuItem.alignment == 2 || menuItem.alignment == 1) && menuItem.isEnabled() && !(menuItem instanceof ListMenu);
        }
    }
    
    /**
     * Runs after stack changes. When the top screen's state is glbFrmKey and a period is running,
     * it credits the five values, sends the top screen an updvx client event and ends the period.
     * When another screen is on top, it starts a period unless one is already running. An empty
     * stack changes nothing, and an exception is printed and logged, not thrown.
     */
    private void updateTimer() {
        try {
            if (!this.screens.isEmpty()) {
                final MenuItem menuItem = (MenuItem)this.screens.lastElement();
                if (menuItem.getState() == ScreenStack.glbFrmKey) {
                    if (ScreenStack.lastTickTime != -1L) {
                        try {
                            // Accrue each value by its hourly rate for the time spent away, capped at its maximum
                            for (int i = 0; i < 5; ++i) {
                                IntValue value = (IntValue)MemoryCache.sharedCache.get(new Integer(ScreenStack.velocityKeys[i]));
                                final IntValue intValue = (IntValue)MemoryCache.sharedCache.get(new Integer(ScreenStack.rowKeys[i]));
                                final IntValue intValue2 = (IntValue)MemoryCache.sharedCache.get(new Integer(ScreenStack.accelKeys[i]));
                                // A missing entry counts as 0, so a missing cap limits the result
                                // to 0.
                                if (value == null) {
                                    value = new IntValue(0);
                                }
                                IntValue value2;
                                if (intValue == null) {
                                    value2 = new IntValue(0);
                                }
                                else {
                                    value2 = intValue;
                                }
                                IntValue intValue3;
                                if (intValue2 == null) {
                                    intValue3 = new IntValue(0);
                                }
                                else {
                                    intValue3 = intValue2;
                                }
                                // Example: value 10, rate 6 and 30 minutes away (1,800,000 ms)
                                // give 10 + 6 * 1800000 / 3600000 = 13, and a cap of 12 lowers
                                // that to 12. The integer division drops partial units, which are
                                // not carried over because the period ends afterwards.
                                int n = (int)(value.value + intValue3.value * (System.currentTimeMillis() - ScreenStack.lastTickTime) / 3600000L);
                                // The cap also pulls down a value that was already above it.
                                if (n > value2.value) {
                                    n = value2.value;
                                }
                                MemoryCache.sharedCache.put(new Integer(ScreenStack.velocityKeys[i]), new IntValue(n));
                            }
                            menuItem.handleEvent(new Node2(EventType.TYPE_CLIENT, EventType.lookupId("updvx"), null));
                        }
                        finally {
                            // The period ends even if crediting failed, so the same interval is
                            // not credited again later.
                            ScreenStack.lastTickTime = -1L;
                        }
                    }
                }
                else if (ScreenStack.lastTickTime == -1L) {
                    ScreenStack.lastTickTime = System.currentTimeMillis();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }
    }
    
    @Override
    public final void handleEvent(final Node2 node2) {
        // Shifts the event by this stack's position before the screens see it. The finally shifts
        // it back, so the caller gets its coordinates unchanged even when a screen throws.
        node2.translate(this.posX, this.posY);
        try {
            if (node2.code == EventType.CODE_ADD_DIALOG) {
                // The payload may be an ObjectAction, which is run into a fresh node whose wrapper
                // becomes the payload. JSON text and page documents are wrapped in a WindowPanel,
                // any other MenuItem is pushed as is, and anything else is only logged.
                Object o = node2.payload;
                if (o instanceof ObjectAction) {
                    final Node2 node3 = new Node2();
                    ((ObjectAction)o).execute(node3);
                    o = node3.wrapper;
                }
                if (o instanceof JsonData) {
                    this.pushScreen(new WindowPanel(((JsonData)o).text), true);
                }
                else if (o instanceof PageDocument) {
                    this.pushScreen(new WindowPanel((PageDocument)o), true);
                }
                else if (o instanceof MenuItem) {
                    // A ListMenu gets half the stack's width: 480 >> 1 = 240.
                    if (o instanceof ListMenu) {
                        ((ListMenu)o).width = this.width >> 1;
                    }
                    this.pushScreen((MenuItem)o, true);
                }
                else {
                    Diagnostics.logMessage(this, "xcP.iMsgName==S_Constants.MSG_ADD_DIAL \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043fa\u0440\u0430\u043c\u0435\u0442\u0440 " + Diagnostics.describe(node2.payload));
                }
            }
            else if (node2.code == EventType.CODE_REMOVE_SCREEN) {
                // An IntValue payload removes every screen with that state. Any other payload,
                // null included, pops just the top.
                if (node2.payload instanceof IntValue) {
                    this.removeScreensById(((IntValue)node2.payload).value);
                }
                else {
                    this.popScreen();
                }
            }
            else if (node2.code == EventType.CODE_POP_SCREEN) {
                this.popToBase();
            }
            else if (node2.code == EventType.CODE_POINTER_PRESS && node2.target != null) {
                // A press that hits no screen sets focusedScreen to null, so the rest of that
                // touch reaches no screen.
                this.focusedScreen = this.findScreenAt(node2.getPointerX(), node2.getPointerY());
                if (this.focusedScreen != null) {
                    this.sendToTop(node2);
                }
            }
            else if (node2.kind == EventType.POINTER && node2.target != null) {
                // The rest of a touch (focus, moves, release, tap) goes to the screen that was
                // pressed, even when another screen has come on top since the press.
                if (this.focusedScreen != null) {
                    this.focusedScreen.handleEvent(node2);
                }
            }
            else if (node2.code == EventType.CODE_KEY_EVENT && node2.payload.equals(EventType.KEY_BACK)) {
                // The back key is passed on only after a press has chosen a focused screen and
                // only when the event has a target.
                if (this.focusedScreen != null && node2.target != null) {
                    this.sendToTop(node2);
                }
            }
            else {
                // A resize updates this stack's size and still goes on to the branches below.
                if (node2.code == EventType.CODE_RESIZE) {
                    this.width = this.computeWidth(node2);
                    this.height = this.computeHeight(node2);
                }
                if (node2.kind == EventType.KIND_FOCUSED) {
                    this.sendToTop(node2);
                }
                else if (node2.kind == EventType.KIND_STACK) {
                    synchronized (this.screens) {
                        // Deliver to the topmost screen placed at posY 0 and every screen above it
                        int i;
                        // Example with posY values [0, 0, 50]: the scan stops at index 1, so
                        // screens 1 and 2 get the event and screen 0 does not. An empty stack
                        // leaves i at -1 and skips both loops.
                        for (i = this.screens.size() - 1; i > 0 && ((MenuItem)this.screens.elementAt(i)).posY != 0; --i) {}
                        while (i < this.screens.size() - 1) {
                            ((MenuItem)this.screens.elementAt(i)).handleEvent(node2);
                            ++i;
                        }
                        if (!this.screens.isEmpty()) {
                            // The glass is drawn only on a top-change event, with at least two
                            // screens, a texture set and a top screen that canShowGlass accepts.
                            if (node2.code == EventType.CODE_TOP_CHANGED && this.screens.size() > 1 && this.glassTexture != null && this.canShowGlass()) {
                                node2.target.screenInfo.drawWithBounds(this.glassTexture, this);
                            }
                            ((MenuItem)this.screens.elementAt(i)).handleEvent(node2);
                        }
                    }
                }
                else {
                    // Every other event reaches all screens, bottom first.
                    this.broadcast(node2);
                }
            }
        }
        finally {
            node2.translate(-this.posX, -this.posY);
        }
    }
    
    /**
     * Pushes a screen on top without checking for duplicates, then lays out it and the screen
     * below it. With b set, a ListMenu clears ComboBox.current. Any screen whose alignment is not
     * 3 ends text input, while an alignment 3 screen leaves it running.
     */
    public final void pushScreen(final MenuItem menuItem, final boolean b) {
        synchronized (this.screens) {
            if (b && menuItem instanceof ListMenu) {
                ComboBox.current = null;
            }
            this.screens.addElement(menuItem);
            this.relayoutTop();
            if (menuItem.alignment != 3) {
                MainActivity.activeInstance.endTextInput();
            }
        }
        GameController.pendingAction = 5;
        this.stackEvent = 1;
        this.updateTimer();
    }
    
    /**
     * Removes the panel only when it is the top screen. Otherwise the stack is unchanged, yet
     * stackEvent and the timer are still updated. A null panel is ignored.
     */
    public final void removeScreen(final WindowPanel windowPanel) {
        if (windowPanel != null) {
            synchronized (this.screens) {
                if (this.screens.isEmpty()) {
                    return;
                }
                if (this.screens.lastElement() == windowPanel) {
                    this.screens.removeElement(windowPanel);
                }
            }
            this.stackEvent = 222;
            this.updateTimer();
        }
    }
    
    /**
     * Pops the top only when it is a ListMenu. popScreen takes the same monitor again, which works
     * because Java monitors are reentrant.
     */
    public final void popCanvasScreen() {
        synchronized (this.screens) {
            if (!this.screens.isEmpty() && this.screens.lastElement() instanceof ListMenu) {
                this.popScreen();
            }
        }
    }
    
    /**
     * Sends the event to the focused screen while C_Canvas.activeWidget is set and a screen has
     * focus, and otherwise to the top screen. An empty stack gets nothing.
     */
    public final void sendToTop(final Node2 node2) {
        synchronized (this.screens) {
            if (!this.screens.isEmpty()) {
                if (C_Canvas.activeWidget != null && this.focusedScreen != null) {
                    this.focusedScreen.handleEvent(node2);
                }
                else {
                    ((MenuItem)this.screens.lastElement()).handleEvent(node2);
                }
            }
        }
    }
    
    public final int getScreenCount() {
        synchronized (this.screens) {
            return this.screens.size();
        }
    }
    
    public final boolean isListMenuTop() {
        return !this.screens.isEmpty() && this.screens.lastElement() instanceof ListMenu;
    }
    
    public final boolean isTopDialogActive() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return false;
            }
            final MenuItem menuItem = (MenuItem)this.screens.lastElement();
            return menuItem instanceof WindowPanel && ((WindowPanel)menuItem).hasContent();
        }
    }
    
    /**
     * Empties the stack without setting a stackEvent code. updateTimer then finds no top screen,
     * so a running period keeps running.
     */
    public final void clearScreens() {
        synchronized (this.screens) {
            this.screens.removeAllElements();
        }
        this.updateTimer();
    }
    
    public final boolean isEmpty() {
        synchronized (this.screens) {
            return this.screens.isEmpty();
        }
    }
    
    /**
     * Only the top two screens are laid out; lower ones keep their last positions.
     */
    public final void relayoutTop() {
        synchronized (this.screens) {
            if (!this.screens.isEmpty()) {
                this.layoutScreen((MenuItem)this.screens.lastElement());
                if (this.screens.size() > 1) {
                    this.layoutScreen((MenuItem)this.screens.get(this.screens.size() - 2));
                }
            }
        }
    }
    
    /**
     * Height taken at the top (vertical flag 4) or the bottom (flag 8) of the stack by screens docked there.
     */
    public final int getDockedHeight(final int flag) {
        // Flag 4 gives the lowest bottom edge among the top-docked screens. Any other flag gives
        // the largest distance from a matching screen's top edge to the stack's bottom; for
        // example, height 800 and posY 700 give 100. With no match the result is 0.
        int height = 0;
        synchronized (this.screens) {
            for (int i = 0; i < this.screens.size(); ++i) {
                final MenuItem menuItem = (MenuItem)this.screens.elementAt(i);
                if ((menuItem.flags & 0xC) == flag) {
                    height = Math.max(height, flag == 4 ? menuItem.posY + menuItem.height : this.height - menuItem.posY);
                }
            }
        }
        return height;
    }
    
    public final boolean isBottomVisible() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return false;
            }
            final MenuItem menuItem = (MenuItem)this.screens.lastElement();
            return menuItem instanceof WindowPanel && ((WindowPanel)menuItem).isLoadMap();
        }
    }
    
    /**
     * Both tile queries defer to the top screen and return null on an empty stack.
     */
    @Override
    public final Widget getDefaultTile() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return null;
            }
            return ((MenuItem)this.screens.lastElement()).getDefaultTile();
        }
    }
    
    @Override
    public final Widget getFocusedTile() {
        synchronized (this.screens) {
            if (this.screens.isEmpty()) {
                return null;
            }
            return ((MenuItem)this.screens.lastElement()).getFocusedTile();
        }
    }
    
    static {
        // Resolves every key id once at class load. Slot i of the three arrays uses the names
        // ending in i.
        ScreenStack.glbFrmKey = EventType.lookupId("glbFrm");
        ScreenStack.velocityKeys = new int[] { EventType.lookupId("rv0"), EventType.lookupId("rv1"), EventType.lookupId("rv2"), EventType.lookupId("rv3"), EventType.lookupId("rv4") };
        ScreenStack.rowKeys = new int[] { EventType.lookupId("rm0"), EventType.lookupId("rm1"), EventType.lookupId("rm2"), EventType.lookupId("rm3"), EventType.lookupId("rm4") };
        ScreenStack.accelKeys = new int[] { EventType.lookupId("ra0"), EventType.lookupId("ra1"), EventType.lookupId("ra2"), EventType.lookupId("ra3"), EventType.lookupId("ra4") };
        // No period is running at start.
        ScreenStack.lastTickTime = -1L;
    }
}
