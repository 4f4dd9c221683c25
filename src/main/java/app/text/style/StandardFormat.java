/*
 * Resolves a numeric format code through a style sheet: apply and resolveFor ask the sheet for the
 * format stored under the code and delegate to it, so the result follows whatever the sheet holds
 * at call time. Only the code is serialized, as one int. equals, hashCode and copy depend on the
 * code alone, so any two instances with the same code are interchangeable in comparisons. Common
 * codes are kept as shared constant instances.
 */
package app.text.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import style.StyleSheet;

/**
 * Names a format by a numeric code. The concrete format is looked up in a StyleSheet each time
 * it is used.
 */
public final class StandardFormat extends AppContext {
	/**
	 * Shared instances; because equality uses only the code, a copy or a freshly read object with
	 * the same code equals these.
	 */
	public static final AppContext standard1 = new StandardFormat(1);
    public static final AppContext standard2 = new StandardFormat(2);
    public static final AppContext standard3 = new StandardFormat(3);
    public static final AppContext standard4 = new StandardFormat(4);
    public static final AppContext standard5 = new StandardFormat(5);
    public static final AppContext standard6 = new StandardFormat(6);
    public static final AppContext standard7 = new StandardFormat(7);
    public static final AppContext standard8 = new StandardFormat(8);
    public static final AppContext standard9 = new StandardFormat(9);
    public static final AppContext standard10 = new StandardFormat(10);
    public static final AppContext standard11 = new StandardFormat(11);
    public static final AppContext standard55 = new StandardFormat(55);
    public static final AppContext standard62 = new StandardFormat(62);
    public static final AppContext standard56 = new StandardFormat(56);
    public static final AppContext standard63 = new StandardFormat(63);
    public static final AppContext standard64 = new StandardFormat(64);
    public static final AppContext standard57 = new StandardFormat(57);
    public static final AppContext standard58 = new StandardFormat(58);
    public static final AppContext standard65 = new StandardFormat(65);
    public static final AppContext standard66 = new StandardFormat(66);
    public static final AppContext standard67 = new StandardFormat(67);
    public static final AppContext standard68 = new StandardFormat(68);
    public static final AppContext standard71 = new StandardFormat(71);
    public static final AppContext standard12 = new StandardFormat(12);
    public static final AppContext standard13 = new StandardFormat(13);
    /** Codes of the edit field box and its text line, of the panel list and of the slide bar label. */
    public static final AppContext editField = standard57;
    public static final AppContext editText = standard64;
    public static final AppContext panel = standard63;
    public static final AppContext slideBar = standard62;
	
	/**
	 * Public and mutable, and read overwrites it, so reading into a shared constant would change
	 * that constant for every holder.
	 */
	public int code;
	/**
	 * Leaves code at 0 until read sets it.
	 */
	protected StandardFormat(){}
	private StandardFormat(int i){
		code = i;
	}
	
	@Override
	public final SimpleFormat apply(StyleSheet resource){
		return resource.getFormat(code).apply(resource);
	}
	
	@Override
	public final void visit(Node2 visitor){}

	@Override
	public final boolean isEmpty(){
		return false;
	}
	
	@Override
	public final boolean accepts(boolean sendFormat){
		return false;
	}

	@Override
	public final AppContext copy(){
		// A new object rather than the shared constant, yet equal to it.
		return new StandardFormat(code);
	}

	@Override
	public final Ads resolveFor(StyleSheet resource){
		// Same lookup as apply, but forwards to resolveFor of the sheet's format, so a
		// SimpleFormat at the end of the chain yields null.
		return resource.getFormat(code).resolveFor(resource);
	}

	@Override
	public final void read(DataReader in) throws IOException{
		// Reads exactly the four-byte int that writeFields stores, independent of stream version.
		code = in.readInt();
	}

	@Override
	protected final void writeFields(DataWriter out) throws IOException{
		out.writeInt(code);
	}

	@Override
	public final boolean equals(Object obj){
		if(obj == null || this.getClass() != obj.getClass())
			return false;
		StandardFormat format = (StandardFormat)obj;
		if(this.code == format.code)
			return true;
		else
			return false;
	}

	@Override
	public final int hashCode(){
		// The code itself is the hash, so two instances with different codes never collide.
		return code;
	}

	@Override
	public final String toString(){
		return "F_Standard["+code+"]";
	}

}
