// Reads bit fields MSB-first; positions are absolute bit offsets, bits past the end read as 0.
final class BitReader {
    private byte[] data;
    private int position;

    public final void setData(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public final int readBits(int count) {
        int value = 0;
        while (count-- > 0) {
            int index = position >> 3;
            int bit = 0;
            if (data != null && index < data.length) {
                // Sign extension of a negative byte does not matter, since only the lowest bit is
                // kept.
                bit = data[index] >> (7 - (position & 7)) & 1;
            }
            value = value << 1 | bit;
            position++;
        }
        return value;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Not bounds checked; positions past the data read as 0.
     */
    public final void seek(int position) {
        this.position = position;
    }

    public final void skipBits(int count) {
        position += count;
    }

    // Bits needed for the indices 0..count-1.
    public static int bitsFor(int count) {
        int bits = 0;
        // Examples: bitsFor(5) = 3; bitsFor(1) and bitsFor(0) are 0.
        while (1 << bits < count) {
            bits++;
        }
        return bits;
    }
}
