/**
 * Holds a mutable integer amount that can be set, added to and subtracted from, and writes it as
 * decimal text into a buffer, either with group separators or cut short by a K, M or B magnitude
 * suffix.
 */
final class Amount {
	public int value;

	public Amount() {
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final void add(Amount other) {
		this.value += other.value;
	}

	public final void subtract(Amount other) {
		this.value -= other.value;
	}

	public final int getValue() {
		return this.value;
	}

	public final void appendTo(TextBuffer buffer, int abbreviate, boolean compact) {
		boolean started = false;
		int digit = 0;
		int position = 0;
		int digitCount = 0;
		int divisor = 1000000000;
		buffer.clear();
		// Zero is written directly because the loop below skips leading zeros and would write
		// nothing.
		if (this.value == 0) {
			buffer.append('0');
			return;
		}
		position = 2;
		digitCount = 0;
		started = false;
		while (divisor > 0) {
			digit = this.value / divisor % 10;
			if (digit != 0) {
				started = true;
			}
			if (started) {
				buffer.appendDigit(digit);
				++digitCount;
				// position is 2 at the 10^9 digit, so this test falls after the digits at 10^9,
				// 10^6, 10^3 and 1: 1234567 gives "1,234,567", or "1.234M" with abbreviate set,
				// since the suffix replaces the group after a second digit is written.
				if (position % 3 == 2) {
					if (abbreviate != 0 && digitCount > 1) {
						// finish with a magnitude suffix and stop
						int amount;
						if ((amount = this.value) >= 1000000000) {
							buffer.append('B');
						} else if (amount >= 1000000) {
							buffer.append('M');
						} else if (amount >= 1000) {
							buffer.append('K');
						}
						divisor = 0;
					} else if (divisor > 1) {
						if (!compact) {
							if (abbreviate != 0) {
								buffer.append('.');
							} else {
								buffer.append(',');
							}
						} else if (abbreviate != 0) {
							buffer.append('.');
						}
					}
				}
			}
			++position;
			divisor /= 10;
		}
	}
	
}
