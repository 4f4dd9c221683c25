package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** A page's tagged markup, read a word or a tag at a time as PageDocument reads it. */
public class ParsedTagTest {

	/**
	 * The timeout makes a parse that never gets past the stray '>' fail instead of hanging the
	 * run.
	 */
	@Test(timeout = 5000)
	public void aStrayCloseBracketInTheTextIsPassedOver() throws Exception {
		Tokenizer tokenizer = new Tokenizer(new ByteArrayInputStream("1 > 2 <body width=\"2\">".getBytes("US-ASCII")));
		ParsedTag tag = new ParsedTag();
		assertTrue(tag.parse(tokenizer));
		assertEquals("1", tag.text);
		// The '>' between the words gives no token of its own, so the second parse returns the
		// word after it.
		assertTrue(tag.parse(tokenizer));
		assertEquals("2", tag.text);
		assertTrue(tag.parse(tokenizer));
		assertTrue(!tag.isText && tag.isTagName("body") && tag.selectAttribute("width"));
		assertEquals("2", tag.getLastValue());
	}
}
