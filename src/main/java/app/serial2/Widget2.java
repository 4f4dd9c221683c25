package app.serial2;

import app.io.DataReader;
import app.io.DataWriter;
import app.text.style.AppContext;

import java.io.IOException;

/** A widget with a message address: messages whose kind equals typeId are meant for it. */
public abstract class Widget2 extends Component {
	public int typeId;

	public Widget2(AppContext style) {
		super(style);
	}

	@Override
	public void read(DataReader reader) throws IOException {
		super.read(reader);
		// typeId follows the Component fill byte; write keeps the same order.
		typeId = reader.readInt();
	}

	@Override
	public void write(DataWriter writer) throws IOException {
		super.write(writer);
		writer.writeInt(typeId);
	}
}
