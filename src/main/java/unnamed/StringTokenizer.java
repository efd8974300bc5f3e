package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A run of delimiters counts as one separator, and leading and trailing delimiters are skipped, so
 * empty tokens are never returned: ",a,,b," with "," gives "a" and "b".
 */
public final class StringTokenizer implements Enumeration {
	
	/**
	 * The String to be split.
	 */
	private String source;
	
	/**
	 * The current delimiters.
	 */
	private String delimiters;
	
	/**
	 * The String represented as an array of chars.
	 */
	private char []chars;
	
	/**
	 * The current position.
	 */
	private int position;
	
	/**
	 * Indicates whether there are more tokens to be read.
	 */
	public boolean hasMore;
	
	public StringTokenizer(String s, String delimiters) {
		this.source = s;
		this.delimiters = delimiters;
		// A null source throws NullPointerException here.
		this.chars = this.source.toCharArray();
		
		// Seek the first non-delimiter char.
		skipDelimiters(chars, this.delimiters);
	}
	
	/**
	 * Seeks the position to the following char that isn't a delimiter.
	 * @param chars the String represented as an array of chars.
	 * @param delimiters the current delimiters.
	 */
	private void skipDelimiters(char []chars, String delimiters) {
		while (this.position < chars.length) {
			
			if (delimiters.indexOf(chars[this.position]) == -1) {
				// There are more tokens to read.
				this.hasMore = true;
				return;
			}
			
			this.position++;
		}
		
		// There are no more tokens to read.
		this.hasMore = false;
	}
	
	/**
	 * Returns the next token.
	 * @return the next token.
	 */
	public final String nextToken() {
		if (!this.hasMore) {
			throw new NoSuchElementException();
		}
		
		// Scanning starts one past position, which skipDelimiters always leaves on a
		// non-delimiter.
		int index = this.position + 1;
		int size = this.chars.length;
		while (index < size && this.delimiters.indexOf(this.chars[index]) == -1) {
			index++;
		} 
		
		// We are at the end. Return the last token. 
		if (index >= size) {
			String token = this.source.substring(this.position);
			this.position = index;
			skipDelimiters(this.chars, this.delimiters);
			return token;
		}
		
		String token = this.source.substring(this.position, index);
		this.position = index;
		skipDelimiters(this.chars, this.delimiters);
		return token;
	}
	
	
	/* Implements the Enumeration interface. */
	public final boolean hasMoreElements() {
		return this.hasMore;
	}
	
	public final Object nextElement() {
		return nextToken();
	}
	
}
