/*
 * Shows a platform text-input box and reports the entered text either to a ResultListener or, as a
 * Node2 event carrying the dialog's kind and id, to a Layoutable. The private constructor prepares
 * the text and opens the input. The result comes back through onComplete from the activity or
 * through onClick from a dialog button. Render-when-dirty mode is switched on while the input is
 * open, and it is switched off on completion, on every button click and if opening fails.
 */
package Platform.dialog;

import android.content.DialogInterface;
import android.ident.AccountCallback;
import android.ident.ActivityResultListener;
import android.ident.TextResult;

import app.event.EventType;
import app.event.Layoutable;
import app.main.GameController;
import app.message.Node2;
import app.message.value.JsonData;
import app.CrashReport;

import start.MainActivity;

public final class MessageDialog implements DialogInterface.OnClickListener, AccountCallback
{

    /**
     * Defaults used by the ResultListener constructor; the Layoutable constructor overrides both.
     */
    public int kind = EventType.DIALOG_KIND;
    public int id = EventType.DIALOG_ID;

    String text;
    int maxLength;
    int flags;

    private ResultListener owner;
    private Layoutable callback;

    public MessageDialog(ResultListener owner, String text, int maxLength, int flags)
    {
        this(text, maxLength, flags);
        this.owner = owner;
    }

    public MessageDialog(Layoutable listener, int kind, int id, String text, int maxLength, int flags)
    {
        this(text, maxLength, flags);
        this.callback = listener;
        this.kind = kind;
        this.id = id;
    }

    private MessageDialog(String text, int maxLength, int flags)
    {
        GameController.instance.canvas.setRenderWhenDirty(true);
        try
        {
            this.maxLength = maxLength;
            this.flags = flags;

            // The initial text is cut to maxLength and null becomes empty, e.g. maxLength 5 turns
            // abcdefgh into abcde.
            if (text != null && text.length() > maxLength)
            {
                text = text.substring(0, maxLength);
            }
            this.text = (text != null) ? text : "";


            // Bit 0x10000 of flags is passed on as a boolean option of the input.
            MainActivity.activeInstance.showTextInput(this, this.text, (flags & 0x10000) > 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CrashReport.logger.logException(e);

            GameController.instance.canvas.setRenderWhenDirty(false);
        }

    }

    public final String getText()
    {
        // Braces are swapped for square brackets, so a{b}c is returned as a[b]c.
        return text.replace('{', '[').replace('}', ']');
    }

    @Override
    public final void onComplete(ActivityResultListener act)
    {
        TextResult action = (TextResult) act;
        // A cancelled input notifies nobody, but the render mode is still reset below.
        if (action.isDone())
        {
            text = action.getText();
            if (owner != null)
            {
                owner.onResult(this);
            }
            if (callback != null)
            {
                callback.handleEvent(new Node2(kind, id, new JsonData(getText())));
            }
        }
        GameController.instance.canvas.setRenderWhenDirty(false);

    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        try
        {

            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                if (owner != null)
                {
                    owner.onResult(this);
                }
                if (callback != null)
                {
                    callback.handleEvent(new Node2(kind, id, new JsonData(getText())));
                }
            }
        }
        finally
        {
            GameController.instance.canvas.setRenderWhenDirty(false);

        }
    }

    @Override
    public final String toString()
    {
        return "CLASS{82}";
    }
}
