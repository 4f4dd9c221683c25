/*
 * Holds a text value and whether it was set by the user; only setText raises the done flag.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;

public final class TextResult implements ActivityResultListener {

    private boolean done = false;
    private String text;

    public TextResult(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        // Other result codes leave the initial text in place and done false; a RESULT_OK intent
        // must carry extras.
        if (resultCode == Activity.RESULT_OK) {
            this.setText(data.getExtras().getString("EXT_INPUT_TEXT"));
        }
    }

    public final void setText(String text) {
        this.text = text;
        this.done = true;
    }

    public final boolean isDone() {
        return done;
    }

}
