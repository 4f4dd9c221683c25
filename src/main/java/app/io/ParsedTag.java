/*
 * Reads the next markup item from a Tokenizer into this reusable Tag, either a tag with its quoted
 * attributes or a bare word of text. isText records which kind it found.
 */
package app.io;

public final class ParsedTag extends Tag {
    public boolean isText;
    public String text;
    public final boolean parse(Tokenizer t) {
        try {
            while(true) {
                t.skipWhitespace();
                if(t.nextChar()=='<') {
                    isText = false;
                    String tn = t.readWord();
                    if(tn != null) {
                        // found tag name
                        setTagName( new String(tn));

                        // The condition consumes a character and the body pushes it back, so the
                        // loop ends when the '>' that readWord left behind is read. A pair whose
                        // value is not quoted is dropped.
                        while(t.nextChar() != '>') {
                            t.unread();
                            t.skipWhitespace();
                            String name  = t.readWord();
                            t.skipWhitespace();
                            String value = t.readQuoted();
                            if(name != null && value!=null) {
                                addAttribute(name,value);
                            }
                        }
                        return true;
                    }
                } else {
                    t.unread();
                    isText = true;
                    text = t.readWord();
                    if(text!=null) {
                        return true;
                    }
                    // no word here: skip the delimiter so the loop moves on
                    t.nextChar();
                }
            }
        } catch(Exception e) {
            // Any exception, such as one from the reader, ends the scan here, and this is the only
            // path that returns false.
            app.serial.Diagnostics.logMessage(e, "C_TegGet.InputHTML");
            return false;
        }
    }

    @Override
    public final String toString() {
        return isText ? "CLASS{77}TXT="+text  : "CLASS{77}" + super.toString();
    }    
}
