/*
 * Holds a fully spelled-out text format: font name, four style flags, size, alignment, colours,
 * top and bottom bytes, scale and glow settings. read and writeFields move these fields through a
 * binary stream in one fixed order. They pack the four flags, size and alignment into a single
 * leading byte, and they add the scale and glow fields only for newer stream versions. apply
 * returns the object itself, so any style-sheet lookup that reaches this class stops here. copy
 * and equals cover every stored field, and hashCode covers all of them but the font name.
 */
package app.text.style;

import java.io.IOException;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import style.StyleSheet;

public final class SimpleFormat extends AppContext{
	
	/**
	 * Default font; read also restores this value, because the stream carries no font name.
	 */
	public String fontName = "georgia.ttf";
	/** Розмір шрифту */
	public byte size;
	/** Колір шрифту */
	public int colorText;
	/** Колір тла */
	public int colorBackground = 1;
	/** Вирівнювання */
	public byte align;
	/** Жирнота */
	public byte bold = 0;
	/** Курсив */
	public byte italic = 0;
	/** Підкреслення */
	public byte underline = 0;
	/** Пропорційний */
	public byte proportional = 0;
	
	public byte top = 0;
	public byte bottom = 1;
	
	/**
	 * Serialized only from stream version 39 on; when an older stream is read the field keeps its
	 * current value, which is 1.0 on a new object.
	 */
	public float scale = 1.0f;
	
	/**
	 * This field and the glow, outline and gradient fields below are serialized only from stream
	 * version 50 on.
	 */
	public byte glowOffsetX = 0;
	
	public byte glowOffsetY = 0;
	public int colorGlow = 1;
	public BorderStyle glowBlur = BorderStyle.NULL;
	public byte glowRadius = 5;
	public int colorOutline = 1;
	public int colorGradient = 1;
	
	/**
	 * Leaves size, colorText and align at 0 and every other field at its declared default.
	 */
	public SimpleFormat(){
		this.bold = 0;
		this.italic = 0;
		this.underline = 0;
	}
	
	/** Bold white text with align 2; the argument is not used. */
	public SimpleFormat(byte size){
		this.bold = 1;
		this.italic = 0;
		this.underline = 0;
		this.colorText = 0xFFffff;
		this.align = 2;
		this.size = 0;
	}
	/** Red text; the argument is not used. */
	public SimpleFormat(char c){
		this.bold = 0;
		this.italic = 0;
		this.underline = 0;
		this.proportional = 0;
		this.colorText = 0xFF0000;
		this.align = 0;
		this.size = 0;
	}
	/**
	 * Copies every field, giving the same state as copy() but typed as SimpleFormat.
	 */
	public SimpleFormat(SimpleFormat other){
		this.fontName = other.fontName;
		
		this.bold = other.bold;
		this.italic = other.italic;
		this.underline = other.underline;
		this.proportional = other.proportional;
		
		this.colorText = other.colorText;
		this.colorBackground = other.colorBackground;
		
		this.align = other.align;
		this.size = other.size;
		this.scale = other.scale;
		
		this.top = other.top;
		this.bottom = other.bottom;
		
		this.glowOffsetX = other.glowOffsetX;
		
		this.glowOffsetY = other.glowOffsetY;
		this.colorGlow = other.colorGlow;
		this.glowBlur = other.glowBlur;
		this.glowRadius = other.glowRadius;
		this.colorOutline = other.colorOutline;
		this.colorGradient = other.colorGradient;
	}
	/**
	 * proportional and size are forced to 0; background, scale and glow fields keep their declared
	 * defaults.
	 */
	public SimpleFormat(String fontName, int colorText, byte align, byte top, byte bottom){
		this.bold = 0;
		this.italic = 0;
		this.underline = 0;
		try {
			this.setFontName(fontName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.proportional = 0;
		this.colorText = colorText;
		this.align = align;
		this.size = 0;
		this.top = top;
		this.bottom = bottom;
	}
	public SimpleFormat(String fontName, boolean underline, int colorText, int colorBackground){
		this.bold = 0;
		this.italic = 0;
		this.underline = (byte)(underline==true ? 1:0)  ;
		try {
			this.setFontName(fontName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.proportional = 0;
		this.colorText = colorText;
		this.colorBackground = colorBackground;
		this.align = 0;
		this.size = 0;
	}
	/**
	 * proportional stays 0; background, top, bottom, scale and glow fields keep their declared
	 * defaults.
	 */
	public SimpleFormat(String fontName, boolean bold, boolean italic, boolean underline, 
	                                               int colorText, byte align, byte size){
		try {
			this.setFontName(fontName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.bold = (byte)(bold ? 1:0);
		this.italic = (byte)(italic ? 1:0);
		this.underline = (byte)(underline ? 1:0);
		this.proportional = 0;
		this.colorText = colorText;
		this.align = align;
		this.size = size;
	}
	/**
	 * Called only by copy(); the boolean flags become 1 or 0, and fields not listed here keep
	 * their defaults until copy sets them.
	 */
	private SimpleFormat(boolean bold, boolean italic, boolean underline, boolean proportional,
	                  int colorText, int colorBackground, byte align, byte fontSize, byte top, byte bottom){
		this.bold = (byte) (bold ? 1 : 0);
		this.italic = (byte) (italic ? 1 : 0);
		this.underline = (byte) (underline ? 1 : 0);
		this.proportional = (byte) (proportional ? 1 : 0);
		
		this.colorText = colorText;
		this.colorBackground = colorBackground;
		this.align = align;
		this.size = fontSize;
		this.top = top;
		this.bottom = bottom;
	}
	private void setFontName(String fontName){
		try {
			this.fontName = fontName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final SimpleFormat apply(StyleSheet resource){
		return this;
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
		SimpleFormat format = new SimpleFormat((this.bold == 0 ? new Boolean(false) : new Boolean(true) ),
		                                     (this.italic == 0 ? new Boolean(false) : new Boolean(true) ),
		                                     (this.underline == 0 ? new Boolean(false) : new Boolean(true) ),
		                                     (this.proportional == 0 ? new Boolean(false) : new Boolean(true) ),
		                                     this.colorText, this.colorBackground, this.align, this.size, this.top, this.bottom);
		format.scale = this.scale;
		format.fontName = this.fontName;
		format.glowOffsetX = this.glowOffsetX;
		format.glowOffsetY = this.glowOffsetY;
		format.colorGlow = this.colorGlow;
		format.glowBlur = this.glowBlur;
		format.glowRadius = this.glowRadius;
		format.colorOutline = this.colorOutline;
		format.colorGradient = this.colorGradient;
		return format;
	}

	@Override
	public final Ads resolveFor(StyleSheet resource){
		return null;
	}
	
	@Override
	public final void read(DataReader in) throws IOException{
		// flags in bits 0-3, size in bits 4-5, align in bits 6-7
		byte attributes = in.readByte();
		
		if((attributes & 1)>0)
			this.bold = 1;
		else
			this.bold = 0;
		
		if((attributes & 2)>0)
			this.italic = 1;
		else
			this.italic = 0;
		
		if((attributes & 4)>0)
			this.underline = 1;
		else
			this.underline = 0;
		
		if((attributes & 8)>0)
			this.proportional = 1;
		else
			this.proportional = 0;
		
		// The two-bit mask keeps size in 0–3. Example: byte 101 (0x65) sets bold and underline
		// from bits 0 and 2, and gives size (101>>>4)&3 = 6&3 = 2.
		byte fontSizeBit01 = (byte)(attributes>>>4 & 3);
		
		this.size = fontSizeBit01;

		// When align is 2 or 3 the byte is negative and is sign-extended on promotion to int, but
		// &3 keeps only bits 6–7. For 101 the result is (101>>>6)&3 = 1.
		byte alignBit01 = (byte)(attributes>>>6 & 3);
		
		this.align = alignBit01;

		// After the packed byte the order must match writeFields exactly: two ints, two bytes,
		// then the version-gated tails.
		this.colorText = in.readInt();
		this.colorBackground = in.readInt();
		
		this.top = in.readByte();
		this.bottom = in.readByte();
		
		// The reader's version decides which tails are present; reading with a different version
		// than the writer used shifts every following field.
		if(in.version >= 39)
			this.scale = in.readFloat();
		
		if(in.version >= 50){
			this.glowOffsetX = in.readByte();
			this.glowOffsetY = in.readByte();
			this.colorGlow = in.readInt();
			this.glowBlur = BorderStyle.read(in);
			this.glowRadius = in.readByte();
			this.colorOutline = in.readInt();
			this.colorGradient = in.readInt();
		}
		
		// the font name is not stored in the stream
		this.fontName = "georgia.ttf";
	}
	
	@Override
	protected final void writeFields(DataWriter out) throws IOException{
		// Mirrors read: builds the same packed byte, then writes the fields in the same order and
		// under the same version checks.
		byte attributes = 0;
		if(this.bold > 0)
			attributes = 1;
		if(this.italic > 0)
			attributes = (byte) (attributes|2);
		if(this.underline > 0)
			attributes = (byte) (attributes|4);
		if(this.proportional > 0)
			attributes = (byte) (attributes|8);
		// size and align are ORed in without a mask, so each must lie in 0–3 to fit its two bits;
		// a larger size would reach the align bits. Example: bold, underline, size 2 and align 1
		// give 1|4|32|64 = 101.
		int sizeBit01 = this.size;
		sizeBit01 = sizeBit01 << 4;
		attributes = (byte) (attributes|sizeBit01);
		int alignBit01 = this.align;
		alignBit01 = alignBit01 << 6;
		attributes = (byte) (attributes|alignBit01);
		
		out.writeByte((byte)attributes);
		
		out.writeInt(this.colorText);
		out.writeInt(this.colorBackground);
		
		out.writeByte(this.top);
		out.writeByte(this.bottom);
		
		if(out.version >= 39)
			out.writeFloat(this.scale);
		
		if(out.version >= 50){
			out.writeByte(this.glowOffsetX);
			out.writeByte(this.glowOffsetY);
			out.writeInt(this.colorGlow);
			// glowBlur must be non-null here, since its own write method is called.
			this.glowBlur.write(out);
			out.writeByte(this.glowRadius);
			out.writeInt(this.colorOutline);
			out.writeInt(this.colorGradient);
		}
	}
	
	public final String getFontName(){
		String nameStr = null;
			try {
				if(this.fontName != null)
					nameStr = this.fontName;
				return nameStr;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	
	@Override
	public final boolean equals(Object obj){
		if(obj == null || this.getClass() != obj.getClass())
			return false;
		SimpleFormat format = (SimpleFormat)obj;
		if(this.fontName == format.fontName &&
		   this.size == format.size && this.colorText == format.colorText &&
		   this.colorBackground == format.colorBackground &&
		   this.align == format.align && this.bold == format.bold &&
		   this.italic == format.italic && this.underline == format.underline &&
		   this.proportional == format.proportional && this.top == format.top &&
		   this.bottom == format.bottom &&
		   this.scale == format.scale && this.glowOffsetX == format.glowOffsetX &&
		   this.glowOffsetY == format.glowOffsetY &&
		   this.colorGlow == format.colorGlow &&
		   this.glowBlur == format.glowBlur &&
		   this.glowRadius == format.glowRadius &&
		   this.colorOutline == format.colorOutline &&
		   this.colorGradient == format.colorGradient)
			return true;
		else
			return false;
	}
	
	@Override
	public final int hashCode(){
		// Starts from the same flag bits as the packed stream byte, then XORs in the byte fields
		// at fixed shifts and both colours.
		int key = 0;
		if(this.bold > 0)
			key = 1;
		if(this.italic > 0)
			key = key|2;
		if(this.underline > 0)
			key = key|4;
		if(this.proportional > 0)
			key = key|8;

		key = key ^ (this.top << 24 | this.bottom << 16 | this.align << 7 | this.size << 4);
		
		key = key ^ this.colorText ^ this.colorBackground;
		// Scale is scaled by one million and truncated, so 1.0 contributes 1000000. Then the glow
		// fields are mixed in, with glowBlur taken by ordinal. Every input is also compared by
		// equals, so equal formats always hash alike; formats that differ only in font name share
		// a hash.
		key = key ^ (int)(this.scale * 1000000);
		key = key ^ this.glowOffsetX ^ this.glowOffsetY ^ this.colorGlow ^ this.glowBlur.ordinal() ^
		          this.glowRadius ^ this.colorOutline ^ this.colorGradient;
		
		return key;
	}
	
	@Override
	public final String toString(){
		// Shows flag letters, size, colours as decimal ints, align, top and bottom; font name,
		// scale and glow settings are left out, so two unequal formats can print the same.
		String resultStr = "F_Simple[";
		if(this.bold != 0){
				resultStr += "B";
		}
		if(this.italic != 0){
				resultStr += "I";
		}
		if(this.underline != 0){
				resultStr += "U";
		}
		if(this.proportional != 0){
				resultStr += "P";
		}
		resultStr += " Size="+this.size;
		resultStr += " ColorText="+this.colorText;
		resultStr += " ColorBackground="+this.colorBackground;
		resultStr += " Align="+this.align;
		resultStr += " Top="+this.top;
		resultStr += " Bottom="+this.bottom;
		resultStr += "]";
		return resultStr;
	}
}
