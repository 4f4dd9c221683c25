/*
 * Lists five border styles, each with a byte code; read turns a stored byte back into a style by
 * indexing ALL, and write stores the code.
 */
package app.text.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;

public enum BorderStyle {
	NULL(0), INNER(1), OUTER(2), SOLID(3), NORMAL(4);
	int code;
	
    private BorderStyle(int c) {
    	code = c;
    }
    
	private static final BorderStyle[] ALL = {NULL, INNER, OUTER, SOLID, NORMAL};

	public static BorderStyle read(DataReader in) throws IOException{
		byte bd = in.readByte();
		return ALL[ bd ];
	}

	public final void write(DataWriter out) throws IOException{
		out.writeByte(code);
	}
}
