/*
 * Holds a background image expression, an alternative image expression and four paddings, and
 * reads or writes them as one record: two serialized values, then left, top, right and bottom as
 * compact ints. The reader constructor fills every field through read; the other leaves altImage
 * null.
 */
package app.border;

import app.expression.Expression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.NumberSerializer;

import java.io.IOException;

/** A background image (and an alternative one) with the insets of the content inside it. */
public final class InsetBackground {
	public Expression image;
	public Expression altImage;
	public int paddingLeft, paddingTop, paddingRight, paddingBottom;

	public InsetBackground(Expression image, int left, int top, int right, int bottom) {
		this.image = image;
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
	}

	public InsetBackground(DataReader reader) throws IOException {
		read(reader);
	}

	public void read(DataReader reader) throws IOException {
		image = (Expression) NumberSerializer.readValue(reader);
		altImage = (Expression) NumberSerializer.readValue(reader);
		paddingLeft = reader.readCompactInt();
		paddingTop = reader.readCompactInt();
		paddingRight = reader.readCompactInt();
		paddingBottom = reader.readCompactInt();
	}

	/**
	 * Writes in exactly the order read takes fields back, so changing one method without the other
	 * would misalign every stored record.
	 */
	public void write(DataWriter writer) throws IOException {
		NumberSerializer.writeValue(writer, image);
		NumberSerializer.writeValue(writer, altImage);
		writer.writeCompactInt(paddingLeft);
		writer.writeCompactInt(paddingTop);
		writer.writeCompactInt(paddingRight);
		writer.writeCompactInt(paddingBottom);
	}
}
