/*
 * A text label that can also act as an editable field: it keeps dynamic text in a TextHolder plus
 * a separate static text, and draws one of them over a background image. handleEvent runs the
 * superclass first, then applies text updates addressed to its typeId, then handles touch, dialog,
 * layout and paint in local coordinates. SHOW_DIALOG opens a MessageDialog with this label as
 * result listener, and onResult copies the edited text back and notifies listener. Layout sets the
 * padding, size and vertical offset that paint uses, so layout must come first.
 */
package app.chat;

import Platform.Browser.C_Canvas;

import Platform.dialog.ResultListener;
import Platform.dialog.MessageDialog;

import app.message.value.JsonData;

import app.event.EventType;

import app.serial.Diagnostics;
import app.expression.ParamExpression;
import app.expression.Expression;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.ClipCanvas;
import app.message.Node2;
import app.serial2.Widget2;
import app.text.style.AppContext;
import app.style.ColorStyle;
import app.text.style.SimpleFormat;
import app.text.style.StandardFormat;

import java.io.IOException;

/**
 * 文本组件
 */
public final class LabelWidget extends Widget2 implements ResultListener {

	// ==============================props===============================
	// 对齐方式0居左1居中2居右
	private byte alignment = 0;

	// padding值
	private int paddingTop = 0;
	private int paddingBottom = 0;
	/**
	 * Left and right padding start at 4. Layout replaces all four paddings only while top and
	 * bottom are both 0, and read() sets them from version 34 data.
	 */
	private int paddingRight = 4;
	private int paddingLeft = 4;

	// 默认字体
	protected AppContext font = StandardFormat.standard64;

	// 默认字体颜色
	protected int textColor = 0xFF0000;

	// normal image
	protected Expression normalImage;
	// pressed image
	protected Expression pressedImage;
	/**
	 * This is the image actually drawn. It becomes pressedImage on TOUCH_START and goes back to
	 * normalImage after every PAINT, so the pressed look lasts until the next paint.
	 */
	protected Expression currentImage;
	// text
	protected TextHolder content = new TextHolder();

	// action
	public int durationMillis = 2000;
	/** Told (VALUE_CHANGED) when the dialog changes the text. */
	public app.event.Layoutable listener;
	/**
	 * Bit 0x10000 makes PAINT show the dynamic text as asterisks. The whole value is also passed
	 * to MessageDialog.
	 */
	public int flags = 0;

	// 样式是否尚未初始化
	boolean fontPending = true;

	// 原始文字
	protected String text;
	// 垂直偏移量
	private int verticalOffset = 0;

	/**
	 * initiate with default config
	 */
	public LabelWidget() {
		// The default font format; the int constructor also goes through here.
		this(StandardFormat.standard57);
	}

	/**
	 * constructor method
	 * 
	 * @param type
	 *            组件类型
	 */
	public LabelWidget(int type) {
		this();
		// Incoming messages are matched against typeId through their kind field before text
		// updates apply.
		typeId = type;

	}

	/**
	 * constructor method
	 * 
	 * @param format
	 *            字体配置
	 */
	public LabelWidget(AppContext format) {
		super(format);
		normalImage = ParamExpression.tag19;
		pressedImage = ParamExpression.tag20;
		currentImage = ParamExpression.tag19;
	}

	/**
	 * 绘制文本
	 * 
	 * @param canvas
	 *            画布
	 * @param format
	 *            样式
	 * @param content
	 *            文本
	 * @param isPassword
	 *            是否为密码框
	 */
	private void drawText(ClipCanvas canvas, SimpleFormat format, TextHolder content, boolean isPassword) {
		// 界面宽度
		int ew = width - 8 - paddingLeft - paddingRight;
		// 计算实际宽度
		int actualWidth = content.measureText(canvas, ew);
		// Alignment 0, or any value other than 1 and 2, leaves the text at the left. Example:
		// width 200 with padding 4 on each side gives ew 184; text 100 wide and centred gives
		// offset 42, so startDrawX is 42+4+4=50.
		int drawOffsetX = 0;
		switch (alignment) {
		// 居中
		case 1:
			drawOffsetX = (ew - actualWidth) / 2;
			break;
		// 居右
		case 2:
			drawOffsetX = ew - actualWidth;
			break;
		}
		// 实际开始绘制的X轴坐标
		int startDrawX = drawOffsetX + paddingLeft + 4;
		// 实际开始绘制的Y轴坐标
		int startDrawY = verticalOffset + paddingTop + format.top;
		// 密码框特殊处理
		if (isPassword) {
			// The masked form has one asterisk per character, so its length matches the real text.
			canvas.drawEllipsized(content.getMasked(), startDrawX, startDrawY, ew);
		}
		// 普通文本直接绘制
		else {
			canvas.drawEllipsized(content.getText(), startDrawX, startDrawY, ew);
		}
	}

	/**
	 * handle event
	 * 
	 * @param message
	 *            事件数据
	 */
	@Override
	public final void handleEvent(Node2 message) {

		// 设置焦点
		if (message.code == EventType.REQUEST_FOCUS) {
			// Node2.cachedRef points at this label on a focus request, before the superclass sees
			// the message.
			Node2.cachedRef = this;
		}
		// 调用父类方法
		super.handleEvent(message);

		// 颜色初始化，只执行一次
		if (fontPending == true) {
			// Without a target the colour setup is retried on the next message. Once it has run,
			// fontPending stays false, so style is wrapped only once.
			if (message.target != null) {
				style = new ColorStyle(ClipCanvas.defaultFormatOf(StandardFormat.standard57).colorText, style);
				fontPending = false;
			}
		}

		// 设置文字内容
		if (message.kind == typeId || message.kind == EventType.ANY) {
			if (message.code == EventType.TEXT_APPEND) {

				if (message.payload != null && message.payload instanceof JsonData) {
					// Only JsonData payloads are appended; any other payload leaves the text as it
					// is.
					content.setText(content.getText() + ((JsonData) message.payload).text);
				}
			} else if (message.code == EventType.VALUE_SET || message.code == EventType.VALUE_CHANGE) {
				if (message.payload != null) {
					if (message.payload instanceof JsonData) {
						content.setText(((JsonData) message.payload).text);
					} else {
						content.setText(message.payload.toString());
					}
				}
				// This always replies with the current text, so a VALUE_SET or VALUE_CHANGE with a
				// null payload acts as a read of the value.
				message.wrapper = new JsonData(content.getText());
			}
		}

		// 组件偏移
		message.translate(posX, posY);
		// Everything below sees coordinates relative to this label. The finally block undoes the
		// shift even on exceptions.
		try {
			if (message.code == EventType.TOUCH_START) {
				// On a first touch the pressed image is shown only while AnimatedSprite.playing is
				// true; later touches always show it.
				if (C_Canvas.isFirstTouch()) {
					if (AnimatedSprite.playing) {
						currentImage = pressedImage;
					}
				} else {
					currentImage = pressedImage;
				}
			}
			// 标记事件已处理
			else if (message.code == EventType.RESULT_QUERY) {
				message.wrapper = EventType.HANDLED;
			}
			// 弹出对话框
			else if (message.code == EventType.SHOW_DIALOG) {
				// The dialog reports back through onResult, because this label is passed as its
				// ResultListener.
				new MessageDialog(this, content.getText(), durationMillis, flags);
			}
			// 布局处理
			else if (message.code == EventType.LAYOUT) {
				// 设置默认padding值
				if (paddingTop == 0 && paddingBottom == 0) {
					// Example: a 1920x1080 screen gives 1920/90 = 21 pixels on every side. Data
					// that sets top or bottom to a non-zero value keeps its own padding.
					int paddingVal = Math.max(GameController.instance.screenWidth, GameController.instance.screenHeight) / 90;
					paddingTop = paddingVal;
					paddingBottom = paddingVal;
					paddingLeft = paddingVal;
					paddingRight = paddingVal;
				}
				if (message.target != null) {
					SimpleFormat format = font.apply(message.target.screenInfo.texture);
					this.width = computeWidth(message);
					// 最小高度 = 单行文本高度 + 上下偏移量 + 两个padding值
					int smallestHeight = format.top + ClipCanvas.lineHeightOf(style) + format.bottom + paddingTop
							+ paddingBottom;
					// 如果自动调整大小
					if (hasFixedHeight()) {
						// 高度设置为最小高度
						this.height = smallestHeight;
						// 垂直偏移设置为0
						this.verticalOffset = 0;
					}
					// 如果手动调整
					else {
						// 传入高度
						this.height = computeHeight(message);
						// 不得小于最小高度
						if (this.height < smallestHeight) {
							// hasFixedHeight forces smallestHeight with offset 0. Otherwise a
							// computed height of 80 with smallestHeight 50 stays 80 and gives
							// verticalOffset 15, which centres the line; anything below 50 is
							// raised to 50.
							this.height = smallestHeight;
						}
						// 垂直偏移量为（实际高度-最小高度）/2
						this.verticalOffset = (this.height - smallestHeight) / 2;
					}
				} else {
					Diagnostics.logMessage(this, "xcP.cEB==null");
				}

			}
			// 绘制
			else if (message.code == EventType.PAINT && message.payload instanceof ClipCanvas) {
				// 获取图片并绘制
				message.target.screenInfo.drawInBounds(currentImage, this);
				// 获取画布
				ClipCanvas canvas = (ClipCanvas) message.payload;
				// drawText measures and draws with this style. Masked text sets no colour
				// afterwards, so the style's colour applies to it.
				canvas.setStyle(this.style);
				// 获取标签字体
				SimpleFormat format = font.apply(canvas.texture);
				// 如果是动态文本，例如输入框中的文本
				if (content.hasText()) {
					// 密码框、密码文本，以密码掩码的方式显示，不设置颜色
					if ((flags & 0x10000) > 0) {
						drawText(canvas, format, content, true);
					} else {
						// 设置字体颜色并绘制
						canvas.setColor(textColor);
						drawText(canvas, format, content, false);
					}
				}
				// 如果是静态文本
				else if (text != null) {
					// 设置颜色并绘制 —— 不支持掩码
					canvas.setStyle(new ColorStyle(textColor, style));
					// Static text is used only when the TextHolder is empty. It is measured and
					// placed the same way drawText does it.
					String content = text;
					// 界面宽度
					int ew = width - 8 - paddingLeft - paddingRight;
					// 计算实际宽度
					int actualWidth = canvas.measureEllipsized(content, ew);
					int drawOffsetX = 0;
					switch (alignment) {
					// 居中
					case 1:
						drawOffsetX = (ew - actualWidth) / 2;
						break;
					// 居右
					case 2:
						drawOffsetX = ew - actualWidth;
						break;
					}
					// 实际开始绘制的X轴坐标
					int startDrawX = drawOffsetX + paddingLeft + 4;
					// 实际开始绘制的Y轴坐标
					int startDrawY = verticalOffset + paddingTop;
					// format.top is added here rather than in startDrawY, which gives the same y
					// as drawText.
					canvas.drawEllipsized(content, startDrawX, startDrawY + format.top, ew);
				}

				// 绘制后恢复为普通底图
				currentImage = normalImage;
			}
		} finally {
			message.translate(-posX, -posY);
		}
	}

	/**
	 * 结果回调
	 * 
	 * @param object
	 *            结果对象
	 */
	@Override
	public final void onResult(Object object) {
		// The result is cast to MessageDialog, the type SHOW_DIALOG opens. The listener gets a
		// SYSTEM/VALUE_CHANGED message with no payload, so it has to read the new text itself.
		content.setText(((MessageDialog) object).getText());
		if (listener != null) {
			listener.handleEvent(new Node2(EventType.SYSTEM, EventType.VALUE_CHANGED, null));
		}
	}

	/**
	 * read data from input stream
	 * 
	 * @param reader
	 *            数据流
	 * @throws IOException
	 *             数据获取产生的异常
	 */
	@Override
	public final void read(DataReader reader) throws IOException {
		// Order: superclass data, content text, durationMillis, flags, then by version. From 31
		// come the static text and colour. For 29 and 30 a second string replaces the content
		// text. From 34 come alignment and the four paddings as left, right, top, bottom.
		super.read(reader);

		// 文本输入框初始文本，1个属性
		content.setText(reader.readString());

		// 对话框参数，2个属性
		durationMillis = reader.readInt();
		flags = reader.readInt();
		// 如果是V31版本及以上
		if (reader.version >= 31) {
			// 文本和色值
			text = reader.readString();
			textColor = reader.readInt();
		}
		// 如果是V29版本及以上
		else if (reader.version >= 29) {
			content.setText(reader.readString());
		}
		// 如果V34版本及以上
		if (reader.version >= 34) {
			alignment = reader.readByte();
			paddingLeft = reader.readCompactInt();
			paddingRight = reader.readCompactInt();
			paddingTop = reader.readCompactInt();
			paddingBottom = reader.readCompactInt();
		}
	}

	/**
	 * write data to output stream
	 * 
	 * @param writer
	 *            数据流
	 * @throws IOException
	 *             产生的异常
	 */
	@Override
	public final void write(DataWriter writer) throws IOException {

		// This mirrors read() field for field under the same version checks. For versions 29 and
		// 30 the content text is written twice.
		super.write(writer);
		// 文本输入框初始文本，1个属性
		writer.writeString(content.getText());

		// 对话框参数，2个属性
		writer.writeInt(durationMillis);
		writer.writeInt(flags);

		// 如果是V31版本及以上
		if (writer.version >= 31) {
			// 文本和色值
			writer.writeString(text);
			writer.writeInt(textColor);
		}
		// 如果是V29版本及以上
		else if (writer.version >= 29) {
			writer.writeString(content.getText());
		}
		// 如果是V34版本及以上
		if (writer.version >= 34) {
			writer.writeByte(alignment);
			writer.writeCompactInt(paddingLeft);
			writer.writeCompactInt(paddingRight);
			writer.writeCompactInt(paddingTop);
			writer.writeCompactInt(paddingBottom);
		}
	}

	/**
	 * 调试时的类型
	 * 
	 * @return 类型
	 */
	@Override
	public final String toString() {
		return "CLASS{68}";
	}
}
