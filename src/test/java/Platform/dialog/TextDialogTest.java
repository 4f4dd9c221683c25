/*
 * Checks a MessageDialog's text dialog and two MainActivity helpers under Robolectric. setUp
 * builds the activity and a GameController for its canvas, saving the previous controller and
 * Node2 sink so that restore can put them back. open shows a dialog with answer kind 5, code 6,
 * the text "old", 10 and the given flags, then returns its EditText. A positive click hands one
 * Node2 to the answers, and a negative click hands none. The activity lists the Google account's
 * name but not the account of the other type, and it opens a URL with ACTION_VIEW.
 */
package Platform.dialog;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import app.main.GameController;
import app.message.Node2;
import app.message.ObjectList;
import app.message.value.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import start.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TextDialogTest {
	private MainActivity activity;
	private GameController priorController;
	private app.event.Layoutable priorRef;

	@Before
	public void setUp() {
		System.setProperty("game.server", "socket://localhost:1");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		priorController = GameController.instance;
		priorRef = Node2.sharedRef;
		new GameController((Platform.Browser.C_Canvas) Shadows.shadowOf(activity).getContentView());
	}

	/** Leaves the controller and message sink of before (the canvas keeps its own controller for later tests). */
	@After
	public void restore() {
		GameController.instance = priorController;
		Node2.sharedRef = priorRef;
	}

	private EditText open(List<Node2> answers, int flags) {
		// answers::add receives the dialog's reply; the dialog itself is found again as the latest
		// AlertDialog.
		new MessageDialog(answers::add, 5, 6, "old", 10, flags);
		return (EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void okHandsTheMaskedTextAndCancelHandsNothing() {
		List<Node2> answers = new ArrayList<Node2>();
		// Flag 0x10000 gives the input the password variation, as the next check shows.
		EditText input = open(answers, 0x10000);
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType() & InputType.TYPE_MASK_VARIATION);
		input.setText("secret{1}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that the work posted by the click delivers the answer.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(5, answers.get(0).kind);
		assertEquals(6, answers.get(0).code);
		// Braces in the typed text come back as brackets: "secret{1}" is handed on as "secret[1]".
		assertEquals("secret[1]", ((JsonData) answers.get(0).payload).text);

		input = open(answers, 0);
		assertEquals(0, input.getInputType() & InputType.TYPE_MASK_VARIATION);
		input.setText("ignored");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Still one answer, so cancel added nothing.
		assertEquals(1, answers.size());
	}

	@Test
	public void accountEmailsAreListedAndAUrlOpens() {
		Shadows.shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.org", "com.google"));
		Shadows.shadowOf(AccountManager.get(activity)).addAccount(new Account("nickname", "com.other"));
		ObjectList emails = activity.getAccountEmails();
		// Of the two accounts, only the com.google one is listed.
		assertEquals(1, emails.size());
		assertEquals("player@example.org", emails.getStringAt(0));

		activity.openUrl("http://localhost/news");
		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/news", opened.getDataString());
	}
}
