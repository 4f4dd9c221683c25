/*
 * Activity that shows an editable text field seeded from the launching intent's EXT_TEXT and
 * EXT_TYPE extras. On OK it returns the edited text as EXT_INPUT_TEXT with RESULT_OK.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenix.legacy.R;

public class InputTextActivity extends Activity implements Button.OnClickListener
{
    Button  okButton;
    Button  cancelButton;
    EditText input;

    @Override
    public void onClick(View v)
    {
        // Any view other than cancel counts as OK; cancel finishes without setting a result, so
        // the caller sees the default canceled result.
        if (v != cancelButton)
        {
            Intent result = this.getIntent();
            result.putExtra("EXT_INPUT_TEXT", this.input.getText().toString());
            this.setResult(Activity.RESULT_OK, result);
        }
        try
        {
            this.finish();
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input_layout);
        this.okButton = (Button) findViewById(R.id.btnOk);
        this.cancelButton = (Button) findViewById(R.id.btnCancel);
        this.input = (EditText) findViewById(R.id.editText);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Intent intent = this.getIntent();
        // Extras must be present, or the next line throws.
        Bundle extras = intent.getExtras();
        this.input.setText(extras.getString("EXT_TEXT"));
        this.input.setInputType(extras.getInt("EXT_TYPE"));
        // Seeds the result key with the initial text.
        intent.putExtra("EXT_INPUT_TEXT", this.input.getText().toString());
    }
}
