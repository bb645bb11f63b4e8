import static org.junit.Assert.*;

import org.junit.Test;

/** The XML reader the casino and rewards catalogues are read with: an encoded '<' in a text, and the end of the input. */
public class CatalogXmlTest {
	/** Reads a document (after its XML declaration) to its end: the states, with each text, as "1 4 5:text 2 0". */
	static String read(String xml) {
		// The declaration is put in front so that each case's text is the whole document after it.
		byte[] data = ("<?xml version=\"1.0\"?>" + xml).getBytes();
		XmlTokenizer reader = new XmlTokenizer();
		reader.setInput(data, data.length);
		StringBuffer out = new StringBuffer();
		StringBuffer text = new StringBuffer();
		// The cap of 20 reads ends a reader that never reaches state 0 with a failed comparison
		// instead of a hung test.
		for (int n = 0; n < 20 && reader.getState() != 0; n++) {
			reader.next();
			out.append(n == 0 ? "" : " ").append(reader.getState());
			if (reader.getState() == 5) {
				reader.getTextInto(text);
				out.append(':').append(text);
			}
		}
		return out.toString();
	}

	@Test(timeout = 10000)
	public void anEncodedLessThanStaysInTheTextAndTheReaderStopsAtTheEndOfTheInput() {
		assertEquals("1 4 5:x < y 2 0", read("<a>x &lt; y</a>"));
		assertEquals("1 4 1 4 5:1 2 2 0", read("<r><b>1</b></r>"));
		// An input cut off inside a tag still ends in state 0, with no state for the unfinished
		// tag.
		assertEquals("1 4 0", read("<r><ab"));
	}
}
