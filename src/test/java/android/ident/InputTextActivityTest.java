/*
 * Drives InputTextActivity, started with "hello" in EXT_TEXT and the plain text class in EXT_TYPE.
 * OK must finish with RESULT_OK and put the edited text under EXT_INPUT_TEXT, which a TextResult
 * then takes over. Cancel must finish the activity with RESULT_CANCELED and no result intent.
 */
package android.ident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.fenix.legacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InputTextActivityTest {

    /**
     * setup runs the activity through create, start and resume, so its views exist.
     */
    private ActivityController<InputTextActivity> start() {
        Intent intent = new Intent().putExtra("EXT_TEXT", "hello").putExtra("EXT_TYPE", InputType.TYPE_CLASS_TEXT);
        return Robolectric.buildActivity(InputTextActivity.class, intent).setup();
    }

    @Test
    public void okReturnsTheEditedText() {
        InputTextActivity activity = start().get();
        // The input starts with the text passed in the intent.
        EditText input = activity.findViewById(R.id.editText);
        assertEquals("hello", input.getText().toString());
        input.setText("edited");
        ((Button) activity.findViewById(R.id.btnOk)).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("edited", shadow.getResultIntent().getStringExtra("EXT_INPUT_TEXT"));
        // The TextResult starts at "hello"; the RESULT_OK intent replaces that with "edited".
        TextResult result = new TextResult("hello");
        result.onActivityResult(shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("edited", result.getText());
    }

    @Test
    public void cancelReturnsNoText() {
        InputTextActivity activity = start().get();
        ((Button) activity.findViewById(R.id.btnCancel)).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Cancel finishes the activity at once.
        assertEquals(true, activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNull(shadow.getResultIntent());
    }
}
