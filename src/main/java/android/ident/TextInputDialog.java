/*
 * Runnable that, when run on the UI thread, shows an alert dialog with a text field preset to the
 * given text and reports to the callback through a single TextResult. OK stores the typed text,
 * which marks the result done. The negative button and cancelling pass the same result untouched,
 * so its text stays the original and isDone is false.
 */
package android.ident;

import Platform.Browser.C_Canvas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public final class TextInputDialog implements Runnable {

    AccountCallback request;
    String text;
    boolean password;
    EditText input;
    TextResult result;

    public TextInputDialog(AccountCallback request, String text, boolean password) {
        this.request = request;
        this.text = text;
        this.password = password;
        this.result = new TextResult(text);
	}

    @Override
    public final void run() {
        // Built on C_Canvas.appContext rather than on an activity passed in.
        AlertDialog.Builder alert = new AlertDialog.Builder(C_Canvas.appContext);
        alert.setTitle("Введите текст");
        this.input = new EditText(C_Canvas.appContext);
        this.input.setText(this.text);
        // Without the flag, the field keeps EditText's default input type.
        if (this.password) {
            this.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        alert.setView(this.input);
        alert.setPositiveButton("Ок", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dIntface, int whichButton) {
                result.setText(input.getText().toString());
                request.onComplete(result);
            }
        });
        alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dIntface, int whichButton) {
                request.onComplete(result);
            }
        });
        alert.setCancelable(true);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dIntface) {
                request.onComplete(result);
            }
        });
        alert.create();
        alert.show();
    }

}
