/*
 * Manages a bottom-of-screen choice panel: a row of buttons copied from a template, plus a content
 * frame that slides down from the top. State 3 means hidden, 1 sliding in, 0 shown, and 2 sliding
 * out. handleEvent drives every animation from frame time and moves to nextState once the content
 * and every button report they are done. showAt and setButtons build the panel at once when it is
 * hidden. Otherwise they start a collapse and queue the request, which runs when state 3 is
 * reached. clearButtons removes widgets from C_Canvas, and start arms the slide-in.
 */
package tordania.effects2;

import Platform.Browser.C_Canvas;

import app.event.EventType;
import app.main.GameController;
import app.message.Node2;
import app.message.ObjectList;
import app.message.PropertyMap;
import app.ui.script.Dispatcher;
import app.ui.script.ItemData;
import app.ui.layout.Frame;
import app.chat.AnimatedSprite;
import app.CrashReport;
import tordania.core.Clock;
import tordania.core.GlState;
import tordania.scene.Camera;
import tordania.scene2.WorldMapScreen;

import java.util.ArrayList;

/**
 * 选择面板，含content说明+选择按钮
 */
public final class ButtonPanel {
    /**
     * 按钮模版
     */
    private AnimatedSprite template;
    /**
     * Resting Y of the button row, shared by the layout code and the slide animation.
     */
    private int offsetY;
    private int viewHeight;
    private int viewWidth;
    private long startTime;
    /**
     * 3 means hidden and ready to build. start sets 1 with nextState 0, and collapse sets 2 with
     * nextState 3.
     */
    private byte state = 3;
    private byte nextState = 0;
    /**
     * Label used by showAt for its single button.
     */
    private String text = "";
    /**
     * Queued requests; at most one of these two is non-null, since each setter clears the other.
     */
    private PropertyMap pendingButtons = null;
    private int[] pendingPosition = null;
    private boolean finished = false;
    /**
     * Vertical gap between stacked off-screen buttons; reset to 0.75 of the first button's height
     * once that button has a size.
     */
    private int spacing = 75;
    private float scrollSpeed = 2.0f;
    private boolean active = false;
    /**
     * GL context id of the last layout, so sizes are recomputed only after the context changes.
     */
    private int lastScreenState = -1;
    private Frame content = null;
    private int anchorX = 0;
    private int anchorY = 0;
    private ArrayList buttons = new ArrayList();

    /**
     * 清除按钮
     */
    private void clearButtons() {
        // Takes every button off the canvas and drops the content and any queued request, so the
        // next build starts empty.
        if (!buttons.isEmpty()) {
            for (int i = 0; i < buttons.size(); i++) {
                C_Canvas.removeWidget((AnimatedSprite) buttons.get(i));
            }
            buttons.clear();
        }
        content = null;
        pendingButtons = null;
        pendingPosition = null;
    }

    /**
     * 更新布局
     */
    private void updateLayout() {
        // Layout runs once per GL context. Viewport entries 2 and 3 are read as width and height.
        if (lastScreenState != GlState.getContextId()) {
            viewWidth = Camera.getViewport()[2];
            viewHeight = Camera.getViewport()[3];
            // Scroll speed grows with the larger view side: a 1920 by 1080 view gives 0.25 * 1920
            // / 150 = 3.2 per unit of elapsed clock time.
            scrollSpeed = 0.25f * Math.max(viewWidth, viewHeight) / 150.0f;
            if (!buttons.isEmpty() && active) {
                if (GameController.instance != null && GameController.instance.getBottomHeight() > 0) {
                    // The row sits just above the bottom bar: with height 1080, bar 120 and button
                    // 80 that is 880. Without a bar it sits at 3/4 height, 810.
                    offsetY = viewHeight - GameController.instance.getBottomHeight() - ((AnimatedSprite)buttons.get(0)).height;
                } else {
                    offsetY = viewHeight * 3 / 4;
                }
                int length = buttons.size();
                // Buttons are centred in equal slots: with 2 buttons and width 900, the slot
                // centres are 300 and 600, each shifted left by half the button's width.
                for (int i = 0; i < length; i++) {
                    ((AnimatedSprite)buttons.get(i)).posX = (i + 1) * (viewWidth / (length + 1))
                            - ((AnimatedSprite)buttons.get(i)).getWidth() / 2;
                    ((AnimatedSprite)buttons.get(i)).posY = offsetY;
                }
            }
            lastScreenState = GlState.getContextId();
        }
    }

    /**
     * 开始显示
     */
    public final void start() {
        // Clearing finished makes the next frame place everything off screen before sliding in.
        finished = false;
        updateLayout();
        active = true;
        state = 1;
        nextState = 0;
        startTime = Clock.now();
    }

    /**
     * 在某个坐标位置显示的快捷方法
     */
    public final void showAt(int x, int y) {
        // The panel can only be rebuilt while hidden. Any other state defers the request until the
        // panel has closed.
        if (state == 3) {
            try {
                clearButtons();
                // Each button is a copy of the template, so the template itself is never placed on
                // the canvas.
                AnimatedSprite button = (AnimatedSprite) PropertyMap.copy(template);
                button.appendMarkup("{" + text + "}");

                // prepare the data
                ObjectList args = new ObjectList();
                // Command arguments are -1 followed by the chosen sector coordinates.
                args.addInt(-1);
                args.addInt(x);
                args.addInt(y);
                button.itemData = Dispatcher.createCommand('s', WorldMapScreen.MSG_STATUS_SYNC, WorldMapScreen.MSG_STATUS_CHANGE, args);

                buttons.add(button);
                C_Canvas.addWidget(button);

                // The content frame is the sector label that WorldMapScreen shows for these
                // coordinates.
                WorldMapScreen.getInstance().showSectorLabel(WorldMapScreen.getInstance().getSectorInfo(x, y));
                content = WorldMapScreen.getInstance().getSelectedLabel();

                start();
            } catch (Exception e) {
                // A failed build is logged and leaves the panel hidden in state 3.
                e.printStackTrace();
                CrashReport.logger.logException(e);
            }
        } else {
            // A collapse already running is not restarted; the latest request replaces any queued
            // one.
            if (state != 2) {
                collapse();
            }
            pendingPosition = new int[]{x, y};
            pendingButtons = null;
        }
    }

    /**
     * 处理事件
     */
    public final void handleEvent(Node2 event) {
        // The layout sizes the buttons, which then stand above the bottom bar, or at 3/4 of the view without one.
        if (event.code == EventType.LAYOUT) {
            if (!buttons.isEmpty()) {
                for (int i = 0; i < buttons.size(); i++) {
                    ((AnimatedSprite) buttons.get(i)).handleEvent(event);
                }
                if (GameController.instance != null && GameController.instance.getBottomHeight() > 0) {
                    offsetY = viewHeight - GameController.instance.getBottomHeight() - ((AnimatedSprite)buttons.get(0)).height;
                } else {
                    offsetY = viewHeight * 3 / 4;
                }
            }
            if (content != null) {
                content.handleEvent(event);
            }
        }

        // Animation and drawing run only while the panel is active and the event carries screen
        // info.
        if (active && event.target != null && event.target.screenInfo != null) {
            int completeAnimations = 0;
            updateLayout();
            long tempTime = Clock.now();
            // startTime is advanced at the end of every pass, so this is the time since the
            // previous frame, not since start.
            float elapsedTime = tempTime - startTime;

            ////----------- 第一次初始位置-----------
            if (!finished) {
                // Initial placement waits until layout has given the first button a width, so
                // centring has real sizes to work with.
                if ((!buttons.isEmpty()) && (((AnimatedSprite)buttons.get(0)).getWidth() != 0)) {
                    int length = buttons.size();
                    for (int i = 0; i < length; i++) {
                        ((AnimatedSprite)buttons.get(i)).posX = (i + 1) * (viewWidth / (length + 1))
                                - ((AnimatedSprite)buttons.get(i)).getWidth() / 2;
                        ((AnimatedSprite)buttons.get(i)).posY = viewHeight + spacing * i;
                    }
                    spacing = (int) (0.75f * ((AnimatedSprite)buttons.get(0)).height);
                    if (content != null) {
                        content.posY = -content.height;
                    }
                    finished = true;
                }
            }

            //-----------  content的渲染区域 ----------
            float offsetX = event.target.screenInfo.getOffsetX();
            float offsetY = event.target.screenInfo.getOffsetY();
            int fix = event.target.screenWidth - C_Canvas.viewSize.x;
            // Pointer values used by the click test on the content.
            int extraX = GameController.pointerY;
            int extraY = GameController.pointerX;
            // ---------------------
            event.target.screenInfo.translate(-offsetX, -offsetY);
            event.target.screenWidth -= fix;
            try {

                if (content != null) {
                    // Move the content

                    if (state == 1) {
                        // Slides the content down and clamps it at 0, which counts as one finished
                        // animation.
                        content.posY = (int) (content.posY + scrollSpeed * elapsedTime);
                        if (content.posY >= 0) {
                            content.posY = 0;
                            completeAnimations++;
                        }
                    }
                    if (state == 2) {
                        // Slides the content up until it is fully hidden at minus its height.
                        content.posY = (int) (content.posY - scrollSpeed * elapsedTime);
                        if (content.posY <= -content.height) {
                            content.posY = -content.height;
                            completeAnimations++;
                        }
                    }
                    if (state == 0) {
                        content.posY = 0;
                    }
                    // Touch events are left out here; they reach the content only through the
                    // click branch below.
                    if (event.kind != EventType.TOUCH) {
                        content.handleEvent(event);
                    }
                    if (event.code == EventType.CLICK) {
                        // A click counts only if it lies left of and above the content's right and
                        // bottom edges.
                        if (extraX <= content.getWidth() + content.posX && extraY <= content.getHeight() + content.posY){
                            // While the controller is busy, clicks are ignored; a handled click
                            // sets busy, so a second click waits until the controller clears it.
                            if (!GameController.instance.isBusy()) {
                                ObjectList payload = new ObjectList();
                                payload.addInt(anchorX);
                                payload.addInt(anchorY);
                                // The payload is the anchor set by setAnchor followed by -1, sent
                                // with the map's configured size.
                                payload.addInt(-1);

                                Node2.sharedOffset.handleEvent(new Node2(WorldMapScreen.configWidth, WorldMapScreen.configHeight, payload));
                                GameController.instance.beginBusy();
                                content.handleEvent(event);
                            }
                        }
                    }
                } else {
                    // Without content the content's share of the completion count is granted at
                    // once.
                    completeAnimations++;
                }

            } finally {
                event.target.screenWidth += fix;
                event.target.screenInfo.translate(offsetX, offsetY);
            }

            ////----------- 渲染按钮 -----------
            if (buttons.size() > 0) {
                float ofx = event.target.screenInfo.getOffsetX();
                float ofy = event.target.screenInfo.getOffsetY();
                event.target.screenInfo.translate(-ofx, -ofy);
                try {
                    for (int i = 0; i < buttons.size(); i++) {
                        // A button at Y 0 is neither moved, counted nor drawn in this pass.
                        if (((AnimatedSprite)buttons.get(i)).posY != 0) {
                            if (state == 1) {
                                // Sliding in, each button rises to the row at offsetY and reports
                                // done once it is there.
                                if (((AnimatedSprite)buttons.get(i)).posY > this.offsetY) {
                                    ((AnimatedSprite)buttons.get(i)).posY = (int) (((AnimatedSprite)buttons.get(i)).posY - scrollSpeed * elapsedTime);
                                    if (((AnimatedSprite)buttons.get(i)).posY < this.offsetY) {
                                        ((AnimatedSprite)buttons.get(i)).posY = this.offsetY;
                                        completeAnimations++;
                                    }
                                } else {
                                    completeAnimations++;
                                }
                            } else if (state == 2) {
                                // Sliding out, button i returns to viewHeight + spacing * (n - i -
                                // 1), so the first button ends lowest.
                                if (((AnimatedSprite)buttons.get(i)).posY < viewHeight + spacing * (buttons.size() - i - 1)) {
                                    // Move the first button, or one whose predecessor is far enough ahead
                                    if (i == 0 || ((AnimatedSprite)buttons.get(i - 1)).posY >= viewHeight + spacing * i
                                            || ((AnimatedSprite)buttons.get(i - 1)).posY - ((AnimatedSprite)buttons.get(i)).posY >= spacing) {
                                        ((AnimatedSprite)buttons.get(i)).posY = (int) (((AnimatedSprite)buttons.get(i)).posY + scrollSpeed * elapsedTime);
                                    }
                                    if (((AnimatedSprite)buttons.get(i)).posY > viewHeight + spacing * (buttons.size() - i - 1)) {
                                        ((AnimatedSprite)buttons.get(i)).posY = viewHeight + spacing * (buttons.size() - i - 1);
                                        completeAnimations++;
                                    }
                                } else {
                                    completeAnimations++;
                                }
                            } else if (state == 0) {
                                ((AnimatedSprite)buttons.get(i)).posY = this.offsetY;

                            }
                            ((AnimatedSprite)buttons.get(i)).posX = (i + 1) * (viewWidth / (buttons.size() + 1))
                                    - ((AnimatedSprite)buttons.get(i)).getWidth() / 2;
                            ((AnimatedSprite)buttons.get(i)).handleEvent(event);
                        }
                    }
                } finally {
                    event.target.screenInfo.translate(ofx, ofy);
                }
            }

            // 全部完成
            if (completeAnimations == buttons.size() + 1) {
                state = nextState;
                // On reaching hidden, a queued button set comes first, then a queued position;
                // with nothing queued the panel goes inactive.
                if (state == 3) {
                    if (pendingButtons != null) {
                        setButtons(pendingButtons);
                    } else if (pendingPosition != null) {
                        showAt(pendingPosition[0], pendingPosition[1]);
                    } else {
                        active = false;
                    }
                }
            }
            startTime = tempTime;
        } else if (content != null && active) {
            content.handleEvent(event);

        }
    }

    /**
     * 显示按钮组
     * @param panelData 含btns列表，按钮文字与指令交替排列
     */
    public final void setButtons(PropertyMap panelData) {
        // btns alternates a label and its ItemData, so six entries give three buttons.
        ObjectList btns = (ObjectList)panelData.getByName("btns");
        if (state == 3) {
            try {
                clearButtons();
                int size = btns.size();
                for (int i = 0; i < size; i += 2) {
                    AnimatedSprite button = (AnimatedSprite)PropertyMap.copy(template);
                    button.appendMarkup("{" + btns.getStringAt(i) + "}");

                    button.itemData = (ItemData)btns.get(i + 1);

                    buttons.add(button);
                    C_Canvas.addWidget(button);
                }

                WorldMapScreen.getInstance().showSectorLabel(panelData);
                content = WorldMapScreen.getInstance().getSelectedLabel();

                start();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.logger.logException(e);
            }
        } else {
            if (state != 2) {
                collapse();
            }
            // The request waits until the collapse finishes; a later call replaces it.
            pendingButtons = panelData;
            pendingPosition = null;
        }
    }

    /**
     * 设置按钮模版
     */
    public final void setTemplate(AnimatedSprite template) {
        this.template = template;
    }

    /**
     * 设置content
     */
    public final void setContent(Frame content) {
        this.content = content;
    }

    /**
     * 设置在某个坐标显示时的按钮文字
     */
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * 合起按钮
     */
    public final void collapse() {
        // Collapse refreshes layout first so the off-screen targets use the current view height.
        updateLayout();
        state = 2;
        nextState = 3;
        startTime = Clock.now();
    }

    /**
     * 设置点击content时发送的坐标
     */
    public final void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * 重置，等待显示下一个
     */
    public final void reset() {
        // Hides at once, without animation, and drops any queued request.
        clearButtons();
        state = 3;
        nextState = 3;
        active = false;
    }

    /**
     * 添加按钮到渲染流
     */
    public final void attachButtons() {
        // Nothing to attach while hidden, because the buttons were already cleared.
        if (state == 3 || buttons.isEmpty()) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            C_Canvas.addWidget((AnimatedSprite) buttons.get(i));
        }
    }

    /**
     * 取消添加按钮到渲染流
     */
    public final void detachButtons() {
        if (state == 3 || buttons.isEmpty()) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            C_Canvas.removeWidget((AnimatedSprite) buttons.get(i));
        }
    }

    /**
     * @return 当前状态
     */
    public final byte getState() {
        return state;
    }

    /**
     * 是否没有等待显示的内容
     */
    public final boolean isIdle() {
        // Idle means no build is waiting for a collapse to finish.
        if (pendingButtons != null) {
            return false;
        }
        if (pendingPosition != null) {
            return false;
        }
        return true;
    }

}
