package app.message;

import Platform.graphics.SimpleGraphics;
import app.text.style.Ads;
import app.text.style.AppContext;
import app.text.style.SimpleFormat;

/**
 * Класс для отрисовки шрифта и текста, включая выравнивание и ограничение по
 * области отсечения.
 */
public final class ClipCanvas extends SimpleGraphics {

    /**
     * Просто отрисвывается обрезанный текст...
     */
    public final void drawEllipsized(String s, int x, int y, int maxWidth) {

        drawText(ellipsizeEnd(s, maxWidth), x, y);
    }


    /**
     * Присвоение текущего цвета
     */
    @Override
    public final void setColor(int color) {

        // Setting a plain colour drops the style context and clears the flag.
        flag = false;
        currentFilter = null;
        super.setColor(color);
    }


    /**
     * Задает стиль из контекста
     */
    public final void setStyle(AppContext context) {

        // The context is kept so later calls know which style is active.
        currentFilter = context;

        super.setStyle(formatOf(context));
    }


    /**
     * Расчет ширины текста с применением контекста стиля
     */
    public final static int textWidth(AppContext f, String s) {

        // This static measurement uses the default texture's format, which can differ from the
        // format an instance draws with.
        return SimpleGraphics.measureWidth(defaultFormatOf(f), s);
    }


    public final Ads adsOf(AppContext filter) {

        return filter.resolveFor(texture);
    }


    /** Расчет выравнивания на базе контекста стиля */
    public final int alignOf(AppContext filter) {

        return formatOf(filter).align;
    }


    /** Шрифт контекста для текстуры по умолчанию */
    public final static SimpleFormat defaultFormatOf(AppContext filter) {

        return filter.apply(defaultTexture);
    }

    /** Высота строки шрифта контекста */
    public final static int lineHeightOf(AppContext filter) {

        return SimpleGraphics.lineHeight(defaultFormatOf(filter));
    }

 
    /**
	 * получает шрифт
	 */
    private SimpleFormat formatOf(AppContext filter) {

        return filter.apply(texture);
    }



    /**
     * Рисует обрезанный текст
     */
    public final String drawEllipsizedStart(String s, String ellipsisText, int i, int j, int ellipsisSuffix) {

        // Exceptions from shortening or drawing are printed and swallowed. The result is null if
        // shortening failed, and the shortened text if only drawing failed.
        String s1 = null;
        try {
            s1 = ellipsizeStart(s, ellipsisText, ellipsisSuffix);
            super.drawText(s1, i, j);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }


    public final String drawEllipsizedLeft(String s, String ellipsisText, int i, int j, int ellipsisSuffix) {

        String s1 = null;
        try {
            s1 = ellipsizeLeft(s, ellipsisText, ellipsisSuffix);
            super.drawText(s1, i, j);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }


    public final String drawEllipsizedBoth(String s, String ellipsisText, int i, int j, int ellipsisSuffix) {

        String s1 = null;
        try {
            s1 = ellipsizeBoth(s, ellipsisText, ellipsisSuffix);
            super.drawText(s1, i, j);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }


    /**
     * Сохраняет текущую область отсечения и сужает её до пересечения с
     * прямоугольником
     * 
     * @param x координата x
     * @param y координата y
     * @param width ширина
     * @param height высота
     */
    public final void clipRect(int x, int y, int width, int height) {

        // Saves the current clip in the next stack slot before narrowing it. Each call must be
        // paired with popClip. The stack has 10 slots, so more than 10 nested calls run past the
        // array.
        Cell rectangle = clipStack[clipDepth];
        clipDepth++;
        rectangle.cellX = super.getOffsetX();
        rectangle.cellY = super.getOffsetY();
        rectangle.x = super.getLogicalWidth();
        rectangle.y = super.getLogicalHeight();

        // Worked example: the current clip has x 10 and width 100. A request with x 0 and width 50
        // becomes x 10 and width 40.
        if (x < rectangle.cellX) {
            width -= rectangle.cellX - x;
            x = rectangle.cellX;
        }
        if (y < rectangle.cellY) {
            height -= rectangle.cellY - y;
            y = rectangle.cellY;
        }
        if (x + width > rectangle.cellX + rectangle.x) {
            width -= (x + width) - (rectangle.cellX + rectangle.x);
        }
        if (y + height > rectangle.cellY + rectangle.y) {
            height -= (y + height) - (rectangle.cellY + rectangle.y);
        }

        // A rectangle wholly outside the current clip gives a negative size, which is clamped to
        // an empty clip.
        setClip(x, y, width < 0 ? 0 : width, height < 0 ? 0 : height);
    }


    /**
	 * Восстанавливает предыдущую область отсечения
	 */
    public final void popClip() {

        // Restores the rectangle saved by the matching clipRect. A pop without a push indexes slot
        // -1.
        clipDepth--;
        Cell c = clipStack[clipDepth];
        setClip(c.cellX, c.cellY, c.x, c.y);
    }


    /**
     * Проверяет, что смещение и стек отсечения сброшены, и сбрасывает их
     */
    public final void checkReset(String tag) {

        // A leftover translation or clip depth is logged with the tag and reset, so drawing starts
        // again from the origin.
        if (getExtentX() != 0 || getExtentY() != 0) {
            System.out.println(">>tr " + tag);
            System.out.println("Ошибочный транслейт xx=" + getExtentX() + " yy=" + getExtentY());
            translate(-getExtentX(), -getExtentY());
        }
        if (clipDepth != 0) {
            System.out.println(">>tr " + tag);
            System.out.println("Ошибочная облость отсечения");
            clipDepth = 0;
        }
    }


    /**
	 * описание
	 */
    @Override
    public final String toString() {

        return "CLASS{47}";
    }


    /**
     * The canvas's call at the start of each frame (C_Canvas.onDrawFrame). It leaves the GL context
     * counter alone: that is SimpleGraphics.nextFrame, bumped on resume, by which the atlases know
     * their textures are gone.
     */
    public static void beginFrame() {
    }


    /**
     * Конструктор принимает масштаб
     */
    public ClipCanvas(int scale) {

        super(scale);
        flag = false;
        currentFilter = null;
        clipDepth = 0;

        clipStack = new Cell[10];
        for (int i = 0; i < clipStack.length; i++) {
            clipStack[i] = new Cell();
        }
    }

    /** флаг **/
    public boolean flag;

    /** Тут просто текущий контекст **/
    AppContext currentFilter;

    /** стек сохранённых областей отсечения **/
    private final Cell clipStack[];

    private int clipDepth;
}
