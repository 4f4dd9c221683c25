/*
 * Splits characters from readCompactChar into words, quoted strings and text runs. A one-character
 * pushback lets each reader leave its stopping character for the next call. All readers share one
 * 200-char buffer and the current character.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

public final class Tokenizer extends BaseReader {
        
    protected boolean pushedBack = false;
    protected char current = '\n';
    
    public Tokenizer(InputStream in) {
        super(in);
    }
    
    protected char[] buffer = new char[200];
    
    int column = 0;
    int line = 1;
    
    /**
     * A pushed-back character is returned again without moving line or column, so each character
     * is counted once.
     */
    public final char nextChar() throws IOException {
        if(pushedBack) {
            pushedBack = false;
            return current;
        }
        
        current = readCompactChar();
        column++;
        if(current == '\n') {
            column = 0;
            line++;
        }
        
        return current;
    }
    
    /**
     * '=' counts as whitespace here, which lets attribute parsing skip straight from a name to its
     * value.
     */
    public final void skipWhitespace() throws IOException {
        do {
            nextChar();
        } while(current==' '
            ||current=='\t'
            ||current=='\n'
            ||current=='\r'
            ||current=='=');
        pushedBack = true;
    }
    
    public final String readUntilTag() throws IOException {
        int off = 0;
        do{
            buffer[off] = nextChar();
            off++;
        } while(current!='<'&&off<200);
        pushedBack = true;
        return off==1 ? null : new String(buffer, 0, off-1);
    }
    
    public final String readWord() throws IOException {
        int off = 0;
        do{
            buffer[off] = nextChar();
            off++;
        } while(current!=' '
                &&current!='\t'
                &&current!='\n'
                &&current!='\r'
                &&current!='\0'
                &&current!='<'
                &&current!='>'
                &&current!='='
                &&off<200);
        // The stopping character is pushed back and left out of the result. When the 200-char
        // limit ends the loop, the 200th character is pushed back instead, so a 250-char word
        // comes back as 199 chars first.
        pushedBack = true;
        return off==1 ? null : new String(buffer, 0, off-1);
    }

    public final String readQuoted() throws IOException {
        nextChar();
        if(current!='"') { pushedBack = true; return null;}
        int off = 0;
        do{
            buffer[off] = nextChar();
            off++;
        } while(current!='"'&&off<200);

        // Unlike the other readers, this one consumes the closing quote, and an empty "" yields
        // null.
        return off==1 ? null : new String(buffer, 0, off-1);
    }
    
    public final void unread() {
        pushedBack = true;
    }
}
