/*
 * A menu item that shows a scrollable page document inside a framed window, loaded from a path or
 * from a given document, with back and forward navigation kept in an undo manager. Each event goes
 * through handleEvent. The screen's orientation picks a frame. Until the content's resources are
 * ready, drawing shows a full-screen loading image and a shared progress bar instead. Other events
 * are offset by the panel position and passed to the scroll pane, and a set of event codes is sent
 * to the platform activity for sound, sharing, links and accounts. computeProgress finds the
 * loading progress by counting ready and pending images, collected names and style entries, at
 * most once per frame, in static counters. read and write store the frames, pages, content, range,
 * names and centering flag in a versioned order that must stay matched.
 */
package app.ui.menu;

import Platform.Browser.C_Canvas;

import app.CrashReport;
import app.serial.Diagnostics;
import app.command.UndoManager;
import app.event.EventType;
import app.expression.MaxExpression;
import app.expression.NamedExpression;
import app.expression.NamedHighHashExpression;
import app.expression.NamedZeroExpression;
import app.border.InsetBackground;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.ByteBlob;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.ObjectList;
import app.message.value.BoolValue;
import app.message.value.JsonData;
import style.DefaultStyleSheet;
import style.StyleCounts;
import app.text.style.Ads;
import app.text.style.BorderStyle;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;
import app.serial2.Widget;
import app.chat.SlideBar;
import app.ui.layout.FrameView;
import app.ui.layout.PageDocument;
import app.ui.layout.ScrollPane;
import app.resource.ResourceManager;

import start.MainActivity;
import stuffs.social.SharePost;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Window Panel.
 */
public final class WindowPanel extends MenuItem implements Dispatchable {
    long createdTime = System.currentTimeMillis();
    public Widget backPage;
    boolean centered = true;
    /**
     * Set by computeProgress to whether every frame image and collected name was ready. It is
     * decided before the style and pending counts are added. Screen or view changes and newly
     * collected names reset it to false.
     */
    boolean complete = false;
    private FrameView content;
    /**
     * This scroll pane is created with the panel and never replaced. content is swapped through
     * setContent, so the pane always holds the current FrameView.
     */
    private final ScrollPane contentView = new ScrollPane();
    private static SimpleFormat defaultFormat;
    public Widget forwardPage;
    private boolean hasRange = false;
    /**
     * These counters are static and shared by every panel. computeProgress resets them only when a
     * new frame time appears, so panels measured in the same frame add into the same totals.
     */
    static int hitCount = 0;
    /**
     * A single progress bar shared by all panels. Each call to layout overwrites its images,
     * limit, position and size before drawing it.
     */
    public static final SlideBar sharedHelper = new SlideBar();
    boolean enabled2 = true;
    /**
     * The default frame combines two named images with zero insets. handleEvent may replace it
     * with wideFrame or tallFrame, and read may replace it from saved data.
     */
    public InsetBackground frameImage = new InsetBackground(new MaxExpression(new NamedZeroExpression("!Style/WindowSample.png"), new NamedHighHashExpression("!Style/WindowSampleShadow.png")), 0, 0, 0, 0);
    private static long lastFrameTime = 0;
    /**
     * The frame time at which this panel last counted, so computeProgress recounts at most once
     * per frame for each panel.
     */
    private long lastTimeMark = 0;
    static int missCount = 0;
    /**
     * Handed to children as event.host so they can record steps. NAV_BACK and NAV_FORWARD undo and
     * redo through it.
     */
    private final UndoManager navigator = new UndoManager();
    static int progress = 0;
    /**
     * rangeStart and rangeEnd are saved and restored only when hasRange is true, from format
     * version 34.
     */
    private int rangeEnd = 0;
    private int rangeStart = 0;
    /**
     * Resource names whose readiness counts toward loading progress. COLLECT_NAMES fills it
     * without duplicates, and it is saved from format version 35.
     */
    private String[] selectedOptions = new String[0];
    /**
     * Optional orientation frames. When set, handleEvent swaps frameImage to wideFrame on
     * landscape screens and to tallFrame on portrait ones.
     */
    public InsetBackground tallFrame = null;
    public InsetBackground wideFrame = null;

    static {
        // Starts the shared bar with a limit of 100 and no animation, and prepares the default
        // text format.
        sharedHelper.animated = false;
        sharedHelper.limit = 100;
        defaultFormat = new SimpleFormat((byte) 0);
        defaultFormat.colorBackground = 2697513;
        defaultFormat.glowRadius = 3;
        defaultFormat.colorText = 15587233;
        defaultFormat.colorGlow = 8742727;
        defaultFormat.glowBlur = BorderStyle.OUTER;
    }

    /**
     * Constructor.
     */
    public WindowPanel() {
        // The default view size is 100 by 100 until the first LAYOUT measures it.
        this.width = 100;
        this.height = 100;
    }

    /**
     * Constructor.
     *
     * @param value Document
     */
    public WindowPanel(PageDocument value) {
        this();
        // Wraps the document in a new FrameView, so content is set at once with nothing to load.
        setSource(value);
    }

    /**
     * Constructor.
     *
     * @param value Data
     */
    public WindowPanel(String value) {
        this();
        // value must be non-empty, because loadUrl reads its first character. A value starting
        // with '^' is sent as a system event instead and leaves content null.
        loadUrl(value);
    }

    /**
     * Layout a progressbar
     */
    public static void layout(Node2 event, int value, boolean enabled, boolean disabled) {
        // enabled picks the X2 and X3 track and thumb images, otherwise X0 and X1. handleEvent
        // passes !centered here.
        if (enabled) {
            WindowPanel.sharedHelper.trackImage = GameController.styleLoader.getProgressBarX2();
            WindowPanel.sharedHelper.thumbImage = GameController.styleLoader.getProgressBarX3();
        } else {
            WindowPanel.sharedHelper.trackImage = GameController.styleLoader.getProgressBarX0();
            WindowPanel.sharedHelper.thumbImage = GameController.styleLoader.getProgressBarX1();
        }
        // A disabled bar gets limit -1 and animation on, and its position stays as the last call
        // left it. Otherwise position is value on a 0 to 100 scale.
        if (!disabled) {
            WindowPanel.sharedHelper.limit = 100;
            WindowPanel.sharedHelper.position = value;
            WindowPanel.sharedHelper.animated = false;
        } else {
            WindowPanel.sharedHelper.limit = -1;
            WindowPanel.sharedHelper.animated = true;
        }

        // posX 5 together with width screenWidth - 10 leaves 5 pixels on each side. On a
        // 480-pixel-high screen, posY becomes (int)(480 * 0.8753) = 420.
        WindowPanel.sharedHelper.posX = 5;
        // The bar length is a fixed fraction of the screen height, set before the LAYOUT pass so
        // layout can use it.
        WindowPanel.sharedHelper.posY = (int) (event.target.screenHeight * 0.8753);
        // LAYOUT must run before DRAW so the helper is laid out before it draws. The breadth is
        // set between the two passes, leaving only the draw to use it.
        event.code = EventType.LAYOUT;
        WindowPanel.sharedHelper.handleEvent(event);
        WindowPanel.sharedHelper.width = event.target.screenWidth - 10;
        event.code = EventType.DRAW;
        WindowPanel.sharedHelper.handleEvent(event);
    }

    /**
     * Установить документ внутрь панели.
     * @param value Документ
     */
    private void setContent(FrameView value) {
        // Every content change comes through here, keeping the field and the scroll pane on the
        // same FrameView.
        this.content = value;
        this.contentView.setContent(this.content);
    }

    /**
     * Установить документ внутрь панели.
     * @param value Документ
     */
    private void setSource(PageDocument value) {
        // Wraps the given document in a plain FrameView.
        FrameView frameView = new FrameView();
        frameView.setContent(value);
        setContent(frameView);
    }

    /**
     * Загрузить документ по URL.
     *
     * @param value Путь к документу
     */
    private void loadUrl(String value) {
        FrameView newContent = new FrameView(StandardFormat.standard1);
        // A path starting with '^' is not loaded. The text after the caret goes as JsonData in a
        // SYSTEM event to Node2.sharedRef, and the current content stays. Any other path replaces
        // the content with a FrameView in StandardFormat.standard1 that loads it.
        if (value.charAt(0) == '^') {
            Node2.sharedRef.handleEvent(new Node2(EventType.DEFAULT, EventType.SYSTEM, new JsonData(value.substring(1))));
        } else {
            newContent.setSource(value);
            setContent(newContent);
        }
    }

    /**
     * Определить состояние загрузки.
     *
     * @return Процент загрузки
     */
    private int computeProgress() {
        // Returns the cached static progress when this panel has already counted in the current
        // frame.
        if (lastTimeMark == C_Canvas.lastFrameTime) {
            return progress;
        }
        lastTimeMark = C_Canvas.lastFrameTime;

        // The first panel to count in a new frame clears the shared counters.
        if (lastFrameTime != lastTimeMark) {
            lastFrameTime = lastTimeMark;
            hitCount = 0;
            missCount = 0;
        }

        // Each non-null frame image adds a hit when ResourceManager.isStorable accepts it, and a
        // miss otherwise.
        if (frameImage != null) {
            if (frameImage.image != null) {
                if (ResourceManager.isStorable(frameImage.image)) {
                    hitCount++;
                } else {
                    missCount++;
                }
            }
            if (frameImage.altImage != null) {
                if (ResourceManager.isStorable(frameImage.altImage)) {
                    hitCount++;
                } else {
                    missCount++;
                }
            }
        }

        // Each collected name counts as a hit when ResourceManager.isReady reports it ready.
        for (int item = 0; item < selectedOptions.length; item++) {
            if (ResourceManager.isReady(selectedOptions[item])) {
                hitCount++;
            } else {
                missCount++;
            }
        }

        // complete reflects only images and names, because the style and pending counts are added
        // after it.
        complete = missCount == 0;
        StyleCounts style = ((DefaultStyleSheet) GameController.instance.styleRegistry.getStyle(this.style)).getCounts();
        // When the registry has the style, its enabled count adds hits and its disabled count adds
        // misses. Otherwise both counts are misses.
        if (GameController.instance.styleRegistry.hasStyle(this.style)) {
            hitCount += style.enabledCount;
            missCount += style.disabledCount;
        } else {
            missCount += style.enabledCount + style.disabledCount;
        }

        // Pending resource manager work counts as further misses.
        missCount += ResourceManager.INSTANCE.pendingCount();
        // The integer result runs from 10 to 100. For example, 3 hits and 1 miss give 10 + 90 * 4
        // / 5 = 82, and zero misses always give 100. The +1 terms keep the divisor above zero.
        progress = 10 + 90 * (hitCount + 1) / (hitCount + missCount + 1);
        // content.clearPending is called only at 100. Callers compute progress only while
        // content.isPending is true.
        if (progress == 100) {
            content.clearPending();
        }
        return progress;
    }

    @Override
    public final void handleEvent(Node2 event) {
        // Landscape screens switch to wideFrame and portrait ones to tallFrame when those are set.
        // A square screen keeps whichever frame was chosen last, and a replaced frame is not
        // restored.
        if (event.target != null) {
            if (event.target.screenWidth > event.target.screenHeight) {
                if (wideFrame != null) {
                    frameImage = wideFrame;
                }
            }
            if (event.target.screenWidth < event.target.screenHeight) {
                if (tallFrame != null) {
                    frameImage = tallFrame;
                }
            }
        }

        // Screen changes also reach the default and focused tiles. Fetching them recomputes the
        // scroll pane margins, and both return null while loading.
        if (event.code == EventType.SCREEN_CHANGED) {
            Widget frame = getDefaultTile();
            if (frame != null) {
                frame.handleEvent(event);
            }

            frame = getFocusedTile();
            if (frame != null) {
                frame.handleEvent(event);
            }
        }

        event.translate(0, 0);
        try {
            // Screen and view changes reset complete so progress is checked again.
            if (event.code == EventType.SCREEN_CHANGED || event.code == EventType.VIEW_CHANGED) {
                this.complete = false;
            }

            // While content is pending and below 100 percent, drawing shows only the loading image
            // and the bar, skipping super and the content. The image is a square as wide as the
            // longer screen side, centered on the screen. On 800 by 480 it is 800 pixels square at
            // offsets 0 and -160.
            if (event.code == EventType.DRAW) {
                if (content != null && content.isPending()) {
                    int contentProgress = computeProgress();
                    if (contentProgress != 100) {
                        int size = Math.max(event.target.screenWidth, event.target.screenHeight);
                        event.target.screenInfo.drawAtOffset(GameController.styleLoader.getLoadImage(centered), (event.target.screenWidth - size) / 2, (event.target.screenHeight - size) / 2, size, size);
                        layout(event, contentProgress, !centered, false);
                        return;
                    }
                }
            }

            // After super, event.flags becomes this panel's flags less the frame's right and
            // bottom padding.
            super.handleEvent(event);
            event.flags = flags;
            if (frameImage != null) {
                event.flags -= frameImage.paddingRight + frameImage.paddingBottom;
            }

            // Merges the panel's names with each JsonData text in the payload list through a
            // HashSet, dropping duplicates. The rebuilt array follows the set's iteration order,
            // not the earlier order.
            if (event.code == EventType.COLLECT_NAMES && event.payload instanceof ObjectList) {
                ObjectList nodes = (ObjectList) event.payload;

                HashSet _names = new HashSet();
                int item = 0;
                for (item = 0; item < selectedOptions.length; item++) {
                    _names.add(selectedOptions[item]);
                }

                for (item = 0; item < nodes.size(); item++) {
                    Dispatchable element = nodes.get(item);
                    if (element instanceof JsonData) {
                        JsonData st = (JsonData) element;
                        _names.add(st.text);
                    }
                }

                selectedOptions = new String[_names.size()];
                item = 0;
                for (Iterator se = _names.iterator(); se.hasNext();) {
                    selectedOptions[item] = (String) se.next();
                    item++;
                }
                // The new names must be counted, so complete is reset.
                complete = false;
            }

            // Only events for this panel's typeId, or DEFAULT, set the value. A JsonData payload
            // is loaded as a path and a PageDocument becomes the content. Any other payload throws
            // a RuntimeException that leaves handleEvent, since it is outside the logging catch.
            if ((event.kind == typeId || event.kind == EventType.DEFAULT) && event.code == EventType.SET_VALUE) {
                if (event.payload instanceof JsonData) {
                    loadUrl(((JsonData) event.payload).text);
                    return;
                } else if (event.payload instanceof PageDocument) {
                    setSource((PageDocument) event.payload);
                    return;
                } else {
                    throw new RuntimeException("window.value(Не верный тип данных);");
                }
            }

            // Children handling this event see the navigator as host and this panel as parent.
            event.host = navigator;
            event.parent = this;

            // Navigation events stop here and are not passed to the content.
            if (event.code == EventType.NAV_BACK) {
                navigator.undo();
                return;
            } else if (event.code == EventType.NAV_FORWARD) {
                navigator.redo();
                return;
            }

            // The events below need content. Without it they end here, after super has seen them.
            if (contentView == null || content == null) {
                return;
            }

            // Coordinates are shifted by the panel position for the content and shifted back in
            // finally, even if handling fails.
            event.translate(posX, posY);
            try {
                // LAYOUT sizes the panel, then lays out the scroll pane inside the frame padding.
                // A width of 300 with left and right padding of 10 gives an inner width of 280,
                // with the pane at x 10. The Runnable from setSize runs in finally to undo the
                // size change.
                if (event.code == EventType.LAYOUT) {
                    if (event.target != null) {
                        this.width = computeWidth(event);
                        this.height = computeHeight(event);

                        int left = 0;
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        if (this.frameImage != null) {
                            left = this.frameImage.paddingLeft;
                            top = this.frameImage.paddingTop;
                            right = this.frameImage.paddingRight;
                            bottom = this.frameImage.paddingBottom;
                        }

                        Runnable method = event.setSize(this.width - left - right, this.height - top - bottom);
                        try {
                            contentView.posX = left;
                            contentView.posY = top;
                            contentView.handleEvent(event);
                        } finally {
                            method.run();
                        }
                    } else {
                        Diagnostics.logMessage(this, "cEB==null");
                    }
                } else {
                    // All other events reach the scroll pane after the branch below, so content
                    // draws over the frame and platform events also pass on.
                    if (event.code == EventType.DRAW) {
                        // An open PageDocument hides the frame, while a closed page or other
                        // content keeps it.
                        boolean showFrame = true;
                        if (content.getContent() instanceof PageDocument) {
                            if (hasContent()) {
                                showFrame = false;
                            }
                        }
                        if (this.frameImage != null && showFrame) {
                            // Portrait or square bounds use image, and landscape bounds use
                            // altImage.
                            if (this.width <= this.height) {
                                if (this.frameImage.image != null) {
                                    event.target.screenInfo.drawInBounds(this.frameImage.image, this);
                                }
                            } else {
                                if (this.frameImage.altImage != null) {
                                    event.target.screenInfo.drawInBounds(this.frameImage.altImage, this);
                                }
                            }
                        }
                    } else if (event.code == EventType.SHOW_ADS) {
                        Ads.show();
                    } else if (event.code == EventType.LOAD_URL && event.payload instanceof JsonData) {
                        loadUrl(((JsonData) event.payload).text);
                    } else if (event.code == EventType.MUSIC) {
                        // Payloads for these platform events are cast directly. A wrong payload
                        // type throws, and the catch below logs it.
                        MainActivity.activeInstance.setMusicEnabled(((BoolValue) event.payload).value);
                    } else if (event.code == EventType.EFFECTS) {
                        MainActivity.activeInstance.setEffectsEnabled(((BoolValue) event.payload).value);
                    } else if (event.code == EventType.ONE_SHOT_EFFECTS) {
                        MainActivity.activeInstance.setOneShotEffectsEnabled(((BoolValue) event.payload).value);
                    } else if (event.code == EventType.PLAY_EFFECT) {
                        MainActivity.activeInstance.playEffect(((JsonData) event.payload).text);
                    } else if (event.code == EventType.PLAY_EFFECT_ONCE) {
                        MainActivity.activeInstance.playEffectOnce(((JsonData) event.payload).text);
                    } else if (event.code == EventType.MUTE) {
                        // After the toggle, the new mute state is sent back through
                        // Node2.sharedRef with the same kind and code. ACCOUNTS and CRASH_LOG
                        // answer the same way.
                        MainActivity.activeInstance.toggleMute();
                        Node2.sharedRef.handleEvent(new Node2(event.kind, event.code, new BoolValue(MainActivity.activeInstance.isMuted())));
                    } else if (event.code == EventType.SHARE_POST) {
                        // Payload positions 0 and 1 are read as ints and positions 2 to 4 as
                        // strings, in the order SharePost takes them.
                        ObjectList post = (ObjectList) event.payload;
                        MainActivity.postEvent(new SharePost(post.getIntValueAt(0), post.getIntValueAt(1), post.getStringAt(2), post.getStringAt(3), post.getStringAt(4)));
                    } else if (event.code == EventType.PUSH) {
                        MainActivity.toggleGcm(((BoolValue) event.payload).value);
                    } else if (event.code == EventType.OPEN_URL) {
                        MainActivity.activeInstance.openUrl(((JsonData) event.payload).text);
                    } else if (event.code == EventType.ACCOUNTS) {
                        Node2.sharedRef.handleEvent(new Node2(event.kind, event.code, MainActivity.activeInstance.getAccountEmails()));
                    } else if (event.code == EventType.CRASH_LOG) {
                        Node2.sharedRef.handleEvent(new Node2(event.kind, event.code, new ByteBlob(CrashReport.readAndDeleteLog())));
                    }

                    contentView.handleEvent(event);
                }
            } catch (Exception e) {
                // Failures are logged with the event text and not rethrown, so one bad event does
                // not stop the caller.
                Diagnostics.logExceptionWithMessage(this, e, "Сообщение:" + event);
            } finally {
                event.translate(-posX, -posY);
            }
        } finally {
            event.translate(0, 0);
        }
    }


    @Override
    public final void read(DataReader reader) throws IOException {
        // The field order must match write exactly. Before version 52, one flag says whether
        // frameImage follows, and it is read into the existing object. From 52, a byte mask marks
        // frame 1, wide 2 and tall 4, read in that order. Clear bits leave their field as it was.
        super.read(reader);
        int bitMask;
        if (reader.version < 52) {
            if (reader.readBoolean()) {
                frameImage.read(reader);
            }
        } else {
            bitMask = reader.readByte();
            if ((bitMask & 0x1) != 0) {
                frameImage = new InsetBackground(reader);
            }
            if ((bitMask & 0x2) != 0) {
                wideFrame = new InsetBackground(reader);
            }
            if ((bitMask & 0x4) != 0) {
                tallFrame = new InsetBackground(reader);
            }
        }

        // Back and forward pages come next, then a flag and the content.
        this.backPage = (Widget) NumberSerializer.readValue(reader);
        this.forwardPage = (Widget) NumberSerializer.readValue(reader);

        if (reader.readBoolean()) {
            FrameView newContent = new FrameView();
            newContent.read(reader);
            setContent(newContent);
        }

        // Later fields appear only from the version that added them: the range from 34, names from
        // 35 and centered from 37. Older data keeps the defaults.
        if (reader.version >= 34) {
            hasRange = reader.readBoolean();
            if (hasRange) {
                rangeStart = reader.readInt();
                rangeEnd = reader.readInt();
            }
        }

        if (reader.version >= 35) {
            // The number of names comes as a compact int, followed by that many strings.
            bitMask = reader.readCompactInt();
            selectedOptions = new String[bitMask];
            for (int item = 0; item < bitMask; item++) {
                selectedOptions[item] = reader.readString();
            }
        }

        if (reader.version >= 37) {
            centered = reader.readBoolean();
        }
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        super.write(writer);

        // Older formats hold only frameImage, so wideFrame and tallFrame are not stored for them.
        if (writer.version < 52) {
            if (frameImage != null) {
                writer.writeBoolean(true);
                frameImage.write(writer);
            } else {
                writer.writeBoolean(false);
            }
        } else {
            // For example, frameImage and tallFrame present give mask 0x1 | 0x4 = 5, followed by
            // those two frames.
            int bitMask = 0;
            if (frameImage != null) {
                bitMask |= 0x1;
            }
            if (wideFrame != null) {
                bitMask |= 0x2;
            }
            if (tallFrame != null) {
                bitMask |= 0x4;
            }

            writer.writeByte(bitMask);

            if (frameImage != null) {
                frameImage.write(writer);
            }
            if (wideFrame != null) {
                wideFrame.write(writer);
            }
            if (tallFrame != null) {
                tallFrame.write(writer);
            }
        }

        NumberSerializer.writeValue(writer, this.backPage);
        NumberSerializer.writeValue(writer, this.forwardPage);

        // Null content is written as false alone, so read leaves content unset.
        if (content == null) {
            writer.writeBoolean(false);
        } else {
            writer.writeBoolean(true);
            content.write(writer);
        }

        if (writer.version >= 34) {
            writer.writeBoolean(hasRange);
            if (hasRange) {
                writer.writeInt(rangeStart);
                writer.writeInt(rangeEnd);
            }
        }

        if (writer.version >= 35) {
            writer.writeCompactInt(selectedOptions.length);
            for (int item = 0; item < selectedOptions.length; item++) {
                writer.writeString(selectedOptions[item]);
            }
        }

        if (writer.version >= 37) {
            writer.writeBoolean(centered);
        }
    }

    /**
     * True only when the content's inner view is an open page. That view must be a PageDocument,
     * since any other type fails the cast.
     */
    public final boolean hasContent() {
        if (content == null) {
            return false;
        }
        Dispatchable view = content.getContent();
        if (view == null) {
            return false;
        }
        PageDocument page = (PageDocument) view;
        return !page.closed;
    }

    public final boolean isLoadMap() {
        // True only when the frame image is a named expression carrying one of the two load map
        // names.
        if (frameImage != null && frameImage.image instanceof NamedExpression) {
            String kk = ((NamedExpression) frameImage.image).name;
            if ("!LoadMap.jpg".equals(kk) || "!LoadMap512.jpg".equals(kk)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Widget getDefaultTile() {
        C_Canvas.isNoop();
        // No default tile is given while loading is incomplete.
        if (content != null && content.isPending()) {
            int progress = computeProgress();
            if (progress != 100) {
                return null;
            }
        }

        // The content's secondary view comes first, with forwardPage as the fallback. The tile's
        // height sets the scroll pane's top margin.
        Widget value = content != null ? content.getSecondaryView() : null;
        if (value == null) {
            value = forwardPage;
        }
        if (value != null) {
            int topScrollRange = value.getHeight();
            // The top margin shrinks as the panel moves down. For example, a tile height of 40
            // with posY 15 gives a margin of 25, and any posY above 40 gives 0.
            if (posY > 0) {
                if (posY > topScrollRange) {
                    contentView.setTopMargin(0);
                } else {
                    contentView.setTopMargin(topScrollRange - posY);
                }
            } else {
                contentView.setTopMargin(topScrollRange);
            }
            return value;
        }
        return null;
    }

    @Override
    public final Widget getFocusedTile() {
        // Mirrors getDefaultTile for the bottom edge. It uses the primary view or backPage, and
        // sets the bottom margin from the space below the panel.
        if (content != null && content.isPending()) {
            int progress = computeProgress();
            if (progress != 100) {
                return null;
            }
        }

        Widget value = content != null ? content.getPrimaryView() : null;
        if (value == null) {
            value = backPage;
        }
        if (value != null) {
            int bottomScrollRange = value.getHeight();
            // The space below the panel: screen 480, posY 100 and height 300 give 80. A tile 120
            // high then gets a margin of 40, and one 50 high gets 0.
            int bottomTranslateY = GameController.instance.screenInfo.getHeight() - posY - height;
            if (bottomTranslateY > 0) {
                if (bottomTranslateY > bottomScrollRange) {
                    contentView.setBottomMargin(0);
                } else {
                    contentView.setBottomMargin(bottomScrollRange - bottomTranslateY);
                }
            } else {
                contentView.setBottomMargin(bottomScrollRange);
            }
            return value;
        }
        return null;
    }

    @Override
    public final String toString() {
        // Returns a fixed label whatever the panel's state.
        return "CLASS{21}";
    }

    @Override
    public final int getState() {
        // typeId wins when it is not NONE. Otherwise the result is the content's display mode, or
        // NONE without content.
        int rt = EventType.NONE;
        if (content != null) {
            rt = content.getDisplayMode();
        }
        if (typeId != EventType.NONE) {
            return typeId;
        }
        return rt;
    }
}
