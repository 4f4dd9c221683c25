/*
 * Paints a horizontal progress bar from five images and stores its state in a binary stream. On
 * LAYOUT the bar takes the width from computeWidth and a fixed height. On PAINT it splits the bar
 * at a knob position derived from progress, draws one image on each side, and then draws the
 * center image at that point. The flipped flag selects the active image pair instead of the plain
 * pair. read and write keep the same field order, and images travel as indices into the stream's
 * background table.
 */
package app.chat;

import app.event.EventType;
import app.event.Layoutable;
import app.expression.Expression;
import app.expression.NamedExpression;
import app.expression.NamedLeafExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.Node2;
import app.serial2.Component;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

import java.io.IOException;

/**
 * 图片进度条
 */
public final class ImageProgressBar extends Component implements Dispatchable, Layoutable {

	// image
	public Expression leftImage;
	public Expression rightImage;
	public Expression leftActiveImage;
	public Expression rightActiveImage;
	public Expression centerImage;
	/**
	 * Fraction along the bar. The knob sits at progress*(width-height)+height/2, so 0 puts it at
	 * height/2 and 1 at width-height/2. No clamping is done here.
	 */
	public float progress;
	/**
	 * When true, PAINT uses rightActiveImage for the part before the knob and leftActiveImage for
	 * the part after it, instead of leftImage and rightImage.
	 */
	boolean flipped = false;

	/**
	 * empty constructor
	 */
	public ImageProgressBar() {
		this(StandardFormat.standard71);
		this.progress = 0.5F;
	}

	/**
	 * constructor method
	 * 
	 * @param format
	 *            font config
	 */
	public ImageProgressBar(AppContext format) {
		super(format);
		// 设置默认图片
		this.progress = 0.5F;
		// These defaults stay only until read() replaces all five images from the stream.
		this.leftImage = new NamedLeafExpression("!Style/ProgressBar2/left.png");
		this.rightImage = new NamedLeafExpression("!Style/ProgressBar2/right.png");
		this.leftActiveImage = new NamedLeafExpression("!Style/ProgressBar2/leftI.png");
		this.rightActiveImage = new NamedLeafExpression("!Style/ProgressBar2/rightI.png");
		this.centerImage = new NamedExpression("!Style/ProgressBar2/center.png");

	}

	/**
	 * 处理事件
	 * 
	 * @param message
	 *            事件数据
	 */
	@Override
	public final void handleEvent(Node2 message) {
		super.handleEvent(message);
		// 布局处理
		if (message.code == EventType.LAYOUT) {
			// 宽度高度
			this.width = computeWidth(message);
			// Height is fixed whatever the layout message offers; PAINT uses it both as the size
			// of the square drawn at the start and as the knob offset.
			this.height = 44;
		}

		// This is not an else of the LAYOUT check, so both checks run on every message. Example:
		// width 200, height 44 and progress 0.5 give position 78+22=100; progress 0.1 gives
		// 15+22=37, which is below height and takes the first branch.
		if (message.code == EventType.PAINT) {
			// Drawing happens in local coordinates. The finally block undoes the shift even if a
			// draw throws, so later components are not drawn offset.
			message.target.screenInfo.translate((float) posX, (float) posY);
			try {
				// 计算偏移距离
				int position = (int) (progress * (width - height)) + height / 2;
				// 绘制
				if (flipped) {
					// With the knob inside the first height pixels, the first image is drawn as a
					// height-by-height square at the origin and the second fills from the knob to
					// the right edge. The plain branch below works the same way.
					if (position < height) {
						message.target.screenInfo.drawAtOffset(rightActiveImage, 0, 0, height, height);
						message.target.screenInfo.drawAtOffset(leftActiveImage, position, 0, width - position, height);
					} else {
						// With the knob past height, the second image spans height to width and
						// the first spans 0 to position. The first is drawn second, so it lies
						// over the overlap between height and position.
						message.target.screenInfo.drawAtOffset(leftActiveImage, height, 0, width - height, height);
						message.target.screenInfo.drawAtOffset(rightActiveImage, 0, 0, position, height);
					}
				} else {
					if (position < height) {
						message.target.screenInfo.drawAtOffset(leftImage, 0, 0, height, height);
						message.target.screenInfo.drawAtOffset(rightImage, position, 0, width - position, height);
					} else {
						message.target.screenInfo.drawAtOffset(rightImage, height, 0, width - height, height);
						message.target.screenInfo.drawAtOffset(leftImage, 0, 0, position, height);
					}
				}
				// 绘制滑块图片
				message.target.screenInfo.drawAtOffset(centerImage, position, 0, 0, height);
			} finally {
				message.target.screenInfo.translate((float) -posX, (float) -posY);
			}
		}
	}

	/**
	 * 读取数据
	 * 
	 * @param reader
	 *            数据流
	 * @throws IOException
	 */
	@Override
	public final void read(DataReader reader) throws IOException {
		// After the superclass data, fields come in a fixed order: flipped, progress, then the
		// left, right, left-active, right-active and center images. Each image is a compact index
		// resolved through getBackground.
		super.read(reader);
		flipped = reader.readBoolean();
		progress = reader.readFloat();
		leftImage = reader.getBackground(reader.readCompactInt());
		rightImage = reader.getBackground(reader.readCompactInt());
		leftActiveImage = reader.getBackground(reader.readCompactInt());
		rightActiveImage = reader.getBackground(reader.readCompactInt());
		centerImage = reader.getBackground(reader.readCompactInt());
	}

	/**
	 * 写出数据
	 * 
	 * @param writer
	 *            数据流
	 */
	@Override
	public final void write(DataWriter writer) throws IOException {
		// This must mirror read() exactly; each image is turned into its background-table index
		// before writing.
		super.write(writer);
		writer.writeBoolean(flipped);
		writer.writeFloat(progress);
		writer.writeCompactInt(writer.indexOfBackground(leftImage));
		writer.writeCompactInt(writer.indexOfBackground(rightImage));
		writer.writeCompactInt(writer.indexOfBackground(leftActiveImage));
		writer.writeCompactInt(writer.indexOfBackground(rightActiveImage));
		writer.writeCompactInt(writer.indexOfBackground(centerImage));
	}
}
