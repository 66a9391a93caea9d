/*
 * Identifies a sequence by its source string and number. Equality and hash both use the pair, and
 * getHex shows the number as zero-padded hexadecimal.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;

public class Sequence implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String source;
	protected int number;

    public Sequence() {
    }

    public Sequence(final String source, final int number) {
		// Calling toString on source throws NullPointerException for a null source. equals and
		// hashCode also assume source is non-null.
		this.source = source.toString();
		this.number = number;
	}

	public String getHex() {
		// Gives at least four uppercase hex digits; for example, 26 gives "001A" and 70000 gives
		// "11170". A negative number gives eight digits in two's complement.
		return String.format("%04X", number);
	}

	public int getNumber() {
		return number;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Sequence sequence = (Sequence) o;

		if (number != sequence.number) return false;
		return source.equals(sequence.source);
	}

	@Override
	public int hashCode() {
		int result = source.hashCode();
		result = 31 * result + number;
		return result;
	}

	public String toString() {
		return "" + number;
	}

	public String getSource() {
		return this.source;
	}
}
