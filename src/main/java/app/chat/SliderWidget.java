/*
 * A horizontal slider whose float value is set by messages or by dragging the thumb, painted as a
 * track with a filled part and a thumb. Messages for its typeId set or query the value, maximum
 * and minimum. REQUEST_FOCUS hit-tests the thumb and arms dragging, and DRAG then moves the value
 * and notifies listener. LAYOUT sets the size and trackMargin, which the hit test and PAINT both
 * use to map the value to an x position, so layout must run first. Only the integer part of the
 * value is stored.
 */
package app.chat;

import app.event.EventType;
import app.expression.NamedExpression;
import app.expression.NamedLeafExpression;
import app.expression.NamedNullExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.message.Point;
import app.serial2.Widget2;
import app.text.style.AppContext;
import app.message.value.IntValue;
import app.message.value.JsonData;

import java.io.IOException;

/**
 * 滑块组件
 */
public final class SliderWidget extends Widget2 {

	// ============================props===============================
	// 当前值
	private float value;
	// 最大值
	private int maxValue;
	// 最小值
	private int minValue = 0;
	// 是否在拖动
	private boolean dragging = false;
	/** Told (VALUE_CHANGED) when a drag changes the value. */
	public app.event.Layoutable listener;

	// ==============================tiles=============================
	// 轨道前景
	public NamedExpression trackForeground = new NamedLeafExpression("!tb1.png");
	// 轨道背景
	public NamedExpression trackBackground = new NamedLeafExpression("!tb0.png");
	// 拖动条
	public NamedExpression thumbImage = new NamedNullExpression("!tb2.png");

	// ===============================statics===============================
	// 边距
	private int trackMargin;

	/**
	 * constructor method
	 * 
	 * @param format
	 *            字体配置
	 */
	public SliderWidget(AppContext format) {
		super(format);
	}

	/**
	 * 处理回调事件
	 * 
	 * @param message
	 *            事件数据
	 */
	@Override
	public final void handleEvent(Node2 message) {

		super.handleEvent(message);

		// 组件偏移
		message.translate(posX, posY);
		// All later handling sees local coordinates. The early returns still pass through finally,
		// which undoes the shift.
		try {
			// 属性设置和回调
			if (message.kind == typeId || message.kind == EventType.ANY) {
				// 数值设置和变化
				if (message.code == EventType.VALUE_SET || message.code == EventType.VALUE_CHANGE) {
					if (message.payload instanceof IntValue) {
						this.value = ((IntValue) message.payload).value;
					}
					if (message.payload instanceof JsonData) {
						try {
							this.value = Integer.parseInt(((JsonData) message.payload).text);
						} catch (Exception e) {
							// Unparsable text resets the value to 0 before clamping, so the result
							// becomes minValue whenever minValue is above 0.
							value = 0;
						}
					}
					if (value < minValue) {
						value = minValue;
					}
					if (value > maxValue) {
						value = maxValue;
					}
					// This replies with the clamped value rounded: 3.6 gives 4 and 3.4 gives 3.
					message.wrapper = new IntValue((int) (value + 0.5));
					return;
				}
				// 最大值
				else if (message.code == EventType.MAX_VALUE) {
					if (message.payload instanceof IntValue) {
						this.maxValue = ((IntValue) message.payload).value;
					}
					// The reply is sent with or without an IntValue payload, so the message also
					// serves as a query. The current value is not re-clamped to the new bound.
					message.wrapper = new IntValue(maxValue);
					return;
				}
				// 最小值
				else if (message.code == EventType.MIN_VALUE) {
					if (message.payload instanceof IntValue) {
						this.minValue = ((IntValue) message.payload).value;
					}
					message.wrapper = new IntValue(minValue);
					return;
				}
			}

			// 判断触点是否落在滑块上
			if (message.code == EventType.REQUEST_FOCUS) {
				int x = message.getPointerX();
				int y = message.getPointerY();
				// Example: height 50 gives trackMargin 40; with width 300, value 5 and maxValue
				// 10, pos is 40 + 220*5/10 = 150. pos is never left of height/2.
				int pos = trackMargin + (int) ((width - trackMargin * 2) * value / maxValue);
				if (pos < height / 2) {
					pos = height / 2;
				}
				dragging = false;
				// This width matches the thumb drawn in PAINT. With height 50 it is 2*5+50 = 60,
				// so x must fall in [120,180) and y in [0,50].
				int thumbWidth = 2 * (height / 9) + height;
				if (pos - thumbWidth / 2 <= x && x < pos - thumbWidth / 2 + thumbWidth && y >= 0 && y <= height) {
					if (AnimatedSprite.playing) {

						// dragging is cleared on every focus request and armed again only while
						// AnimatedSprite.playing is true.
						dragging = true;
					}
				}
			}
			// 标记事件已处理
			if (message.code == EventType.RESULT_QUERY) {
				message.wrapper = EventType.HANDLED;
			}
			// 触碰开始的回调
			else if (message.code == EventType.TOUCH_START) {
				// A touch start keeps an armed drag only if playing is still true.
				dragging = dragging && AnimatedSprite.playing;
			} else if (message.code == EventType.DRAG) {
				if (dragging) {
					// 如果正在拖动且当前获取到坐标位置信息
					if (message.payload instanceof Point) {
						// Point.x is a pixel delta turned into value units: with a 220-pixel track
						// and maxValue 10, a 22-pixel move adds 1. The value is then clamped to
						// 0..maxValue.
						value += (float) (((Point) message.payload).x * maxValue) / (width - trackMargin * 2);
						// 若滑块移动到最左侧则value等于0
						if (value < 0) {
							value = 0;
						}
						// 若值大于最大值则设置为最大值
						if (value > maxValue) {
							value = maxValue;
						}
						// 若不为null则分发事件
						if (listener != null) {
							listener.handleEvent(new Node2(EventType.SYSTEM, EventType.VALUE_CHANGED,
									null));
						}
					}
					// The message is marked handled whenever a drag is armed, even without a Point
					// payload.
					message.wrapper = EventType.HANDLED;
				}
			} else if (message.code == EventType.LAYOUT) {
				// 最小高度
				int minimumHeight = (int) (GameController.instance.screenHeight * 0.08F);

				// 获取组件的宽高信息
				width = computeWidth(message);
				// Example: screen height 1080 gives a minimum of 86. A 50-pixel height becomes 86,
				// and trackMargin becomes (int)(86*0.8) = 68.
				height = computeHeight(message);
				// 不小于最小宽度
				if (width < 40) {
					width = 40;
				}
				// 不小于最小高度
				if (height < minimumHeight) {
					height = minimumHeight;
				}

				// 设置轨道边距
				trackMargin = (int) (height * 0.8F);
			} else if (message.code == EventType.PAINT) {
				// Paint order: the track background, a filled rectangle from 0 to pos, the
				// foreground over the full width, then the thumb after flush.
				message.target.screenInfo.drawAtOffset(trackBackground, 0, 0, width, height);
				int pos = trackMargin + (int) ((width - trackMargin * 2) * value / maxValue);
				if (pos < height / 2) {
					pos = height / 2;
				}
				message.target.screenInfo.fillRect(0, 0, pos, height);
				message.target.screenInfo.drawAtOffset(trackForeground, 0, 0, width, height);
				message.target.screenInfo.flush();
				int thumbMargin = height / 9;
				int thumbSize = thumbMargin * 2 + height;
				// The thumb is a square thumbSize wide, centred on pos and starting thumbMargin
				// above the top, so it extends thumbMargin past both edges. Height 90 gives margin
				// 10 and size 110, spanning y -10 to 100.
				message.target.screenInfo.drawAtOffset(thumbImage, pos - thumbSize / 2, -thumbMargin, thumbSize,
						thumbSize);
			}
		} finally {
			message.translate(-posX, -posY);
		}

	}

	/**
	 * 从输入流中读取实体信息
	 * 
	 * @param reader
	 *            数据流
	 * @throws IOException
	 */
	@Override
	public final void read(DataReader reader) throws IOException {
		super.read(reader);
		// Order: superclass data, value, maxValue, and minValue only from version 48; older data
		// keeps minValue at 0.
		value = reader.readInt();
		maxValue = reader.readInt();
		// 如果版本大于等于48
		if (reader.version >= 48) {
			// 设置最小值
			minValue = reader.readInt();
		}
	}

	/**
	 * 写出实体信息
	 * 
	 * @param writer
	 *            数据流
	 * @throws IOException
	 *             写异常
	 */
	@Override
	public final void write(DataWriter writer) throws IOException {
		super.write(writer);
		// The float value is truncated, so 3.7 is stored as 3.
		writer.writeInt((int) value);
		writer.writeInt(maxValue);
		// 如果版本大于等于48
		if (writer.version >= 48) {
			// 写出最小值
			writer.writeInt(minValue);
		}
	}
}
