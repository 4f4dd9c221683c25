/*
 * Event or message node that carries a kind, a code and a payload, serializable through
 * NumberSerializer. When target is set, it also adjusts the target's work area and canvas.
 * setSize, scaleSize and shrinkSize hand back a PositionRestore, and enterWidget hands back an
 * OffsetRestore. Each captures the old state before anything changes, and running it undoes the
 * change, so calls should be paired with a later run.
 */
package app.message;

import app.command.UndoManager;
import app.event.EventType;
import app.event.Layoutable;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.value.IntValue;
import app.serial2.Widget;
import app.ui.layout.ScrollPane;
import java.io.IOException;
import app.CrashReport;

/**
 * Элемент.  
 */
public class Node2 implements Dispatchable {

    public Node2() {

    }


    /**
     * The controller serves as both target and parent, so canvas methods work on a node built this
     * way.
     */
    public Node2(GameController scr , int eventType , int eventCode , Object para ) {

        target = scr;
        parent = scr;
        kind = eventType;
        code = eventCode;
        payload = para;
    }


    /**
     * Only the other node's parent is copied; target stays null, so the pointer getters return raw
     * coordinates and translate does nothing.
     */
    public Node2(Node2 realScreen, int i, int j, Object obj) {

        parent = realScreen.parent;
        kind = i;
        code = j;
        payload = obj;
    }


    public Node2(Layoutable realScreen, int i, int j, Object obj) {

        parent = realScreen;
        kind = i;
        code = j;
        payload = obj;
    }

    /**
	 * Простейший конструктор
	 */
    public Node2(int eventType, int eventCode, Object para) {
        
        super();
        kind = eventType;
        code = eventCode;
        payload = para;
    }


    /**
     * Fills kind, code and payload from the stream in the same order as writeFields.
     */
    public Node2(DataReader reader) throws IOException {

        super();
        read(reader);
    }


    /**
	 * Запись типа, кода и параметра события
	 */
    public final void writeFields(DataWriter dataWriter) throws IOException {

        dataWriter.writeInt(kind);
        dataWriter.writeInt(code);
        // The payload is cast to Dispatchable, so a payload of another type throws
        // ClassCastException here.
        NumberSerializer.writeValue(dataWriter, (Dispatchable) payload);
    }


    /**
	 * Оставшееся пространство с учетом смещения полотна
	 */
    public final int getPointerX() {

        // Pointer position made relative to the canvas offset; for example pointerX 120 with
        // extentX 20 gives 100.
        int left = GameController.pointerX;
        return target != null ? left - target.screenInfo.getExtentX() : left;
    }


    /**
	 * Оставшееся пространство с учетом смещения полотна
	 */
    public final int getPointerY() {

        int right = GameController.pointerY;
        return target != null ? right - target.screenInfo.getExtentY() : right;
    }

    public final int getHeightOrSpace() {

        return getHeight();
    }


    /**
	 * Смещение полотна по вертикали
	 */
    public final int getHeight() {

        // Returns the canvas vertical offset rather than a size; target must be non-null or this
        // throws NullPointerException.
        return target.screenInfo.getExtentY();
    }


    /**
	 * Смещение полотна по горизонтали
	 */
    public final int getWidth() {

        return target.screenInfo.getExtentX();
    }


    /**
	 * Задает размеры рабочей области, возвращает объект для их восстановления
	 */
    public final PositionRestore setSize(int newW, int newH) {

        // The restore object is built first, so it captures the width and height before they are
        // overwritten.
        PositionRestore restoreArea = new PositionRestore(this);
        try {
            target.screenWidth = newW;
            target.screenHeight = newH;
        } catch (Exception e) {
            // A failure such as a null target is logged and swallowed, and the returned restore
            // object is still valid to run.
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }

        // For ALIGNMENT the IntValue payload mirrors the work width; PositionRestore checks and
        // restores this.
        if (code == EventType.ALIGNMENT) {
            Object d = payload;
            if (d instanceof IntValue) {
                ((IntValue) d).value = newW;
            }
        }

        return restoreArea;
    }


    /**
	 * Смещает полотно и отсекает область виджета, возвращает объект для
	 * восстановления
	 */
    public final OffsetRestore enterWidget(Widget widget) {

        // Returns null without a target or canvas, so callers must check before running the
        // result.
        OffsetRestore restoreArea = null;
        if (target != null && target.screenInfo != null) {
            // Created before translating so it saves the old offset; running it pops the clip
            // pushed below and moves the canvas back.
            restoreArea = new OffsetRestore(this);
            if (target != null) {
                target.screenInfo.translate(widget.posX, widget.posY);
                // The clip is set in the already translated coordinates, so it covers exactly the
                // widget area.
                target.screenInfo.clipRect(0, 0, widget.getWidth(), widget.getHeight());
            }
        }
        return restoreArea;
    }


    /**
	 * Смещает полотно и уменьшает рабочую область
	 */
    public final void translateAndShrink(int i, int j, int k, int l) {

        // Unlike the sizing methods, this returns nothing to undo with, so callers must reverse it
        // themselves.
        if (target != null && target.screenInfo != null) {
            target.screenInfo.translate(i, j);
            target.screenWidth -= k;
            target.screenHeight -= l;
        }
    }


    /**
     * Масштабирует рабочую область в процентах
     */
    public final PositionRestore scaleSize(int newW, int newH) {

        PositionRestore restoreArea = new PositionRestore(this);
        try {
            // Values are percentages with integer truncation; width 300 at 50 becomes 150, and
            // width 333 at 50 becomes 166.
            target.screenWidth = (target.screenWidth * newW) / 100;
            target.screenHeight = (target.screenHeight * newH) / 100;
            if (code == EventType.ALIGNMENT) {
                Object d = payload;
                if (d instanceof IntValue) {
                    ((IntValue) d).value = target.screenWidth;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }

        return restoreArea;
    }


    /**
     * Уменьшает рабочую область
     */
    public final PositionRestore shrinkSize(int newW, int newH) {

        PositionRestore restoreArea = new PositionRestore(this);
        try {
            // Values are subtracted as given; width 300 minus 20 gives 280, and nothing stops it
            // from going negative.
            target.screenWidth -= newW;
            target.screenHeight -= newH;
            if (code == EventType.ALIGNMENT) {
                Object d = payload;
                if (d instanceof IntValue) {
                    ((IntValue) d).value = target.screenWidth;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
        }

        return restoreArea;
    }


    /**
     * Смещает полотно
     */
    public final void translate(int newW, int newH) {

        if (target != null && target.screenInfo != null) {
            target.screenInfo.translate(newW, newH);
        }
    }


    /**
     *  Инициализация.
     */
    @Override
    public void read(DataReader dataInput) throws IOException {

        // Order must match writeFields: kind, code, payload.
        kind = dataInput.readInt();
        code = dataInput.readInt();
        payload = NumberSerializer.readValue(dataInput);
    }


    /**
     *   Запись в данные.
     */
    @Override
    public void write(DataWriter dataOutput) throws IOException {

        writeFields(dataOutput);
    }


    /**
     * Текстовое представление
     */
    @Override
    public String toString() {

        // Format: wrapper text or "...", then "=", then the kind and code names, then the payload
        // in parentheses.
        String s = "CLASS{11}";
        if (wrapper != null) {
            s += (wrapper.toString() + '=');
        } else {
            s += ("..." + '=');
        }
        s += (EventType.nameOf(kind) + "." + EventType.nameOf(code) + "(");
        if (payload != null) {
            s += (payload.toString());
        }
        s += (")");

        return s;
    }


    /** флаги **/
    public int flags = 0;

    /** код действия */
    public int code;

    /** тип действия */
    public int kind;

    /** параметр действия **/
    public Object payload = null;

    /** обушка действий **/
    public Object wrapper = null;


    /**
	 * Родительский элемент
	 */
    public Layoutable parent = null;

    public ScrollPane layout;
    public GameController target = null;
    public UndoManager host;
    /**
     * One shared no-op listener for all nodes.
     */
    public static NullListener defaultNode = new NullListener();
    public static Layoutable sharedRef;
    public static Layoutable cachedRef = null;
    public static Layoutable sharedOffset;
    public static Layoutable sharedBounds;
}
