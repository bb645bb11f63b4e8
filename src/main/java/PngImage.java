/**
 * Builds a complete indexed-colour PNG file in memory in data, so its first length bytes can be
 * handed on as file bytes. init and writeHeader lay out every chunk around a single stored,
 * uncompressed deflate block that holds the rows. Each row is a zero filter byte followed by one
 * palette index per pixel. decode fills the palette and pixels from a compact run-length
 * bitstream, while tint, replaceColor and transform rewrite a built image. Each writer then
 * refreshes the palette CRC and, where pixels change, the Adler-32 and IDAT CRC.
 */
public final class PngImage {
    private int width;
    private int height;
    private int paletteSize;
    private boolean transparent;
    /**
     * Whole PNG file: header chunks at fixed offsets, the palette from offset 41, then the tRNS
     * chunk when transparent, followed by IDAT and IEND.
     */
    public byte[] data;
    public int length;
    /**
     * Offset of the first row's filter byte; rowOffset adds one to reach the row's first pixel.
     */
    private int pixelOffset;

    /**
     * Writes big-endian and returns the offset after the value, so calls can be chained to lay out
     * consecutive fields.
     */
    private int putInt(int offset, int value) {
        this.data[offset] = (byte) (value >> 24);
        this.data[offset + 1] = (byte) (value >> 16);
        this.data[offset + 2] = (byte) (value >> 8);
        this.data[offset + 3] = (byte) value;
        return offset + 4;
    }

    private int putShort(int offset, int value) {
        this.data[offset] = (byte) (value >> 8);
        this.data[offset + 1] = (byte) value;
        return offset + 2;
    }

    public final void decode(BitReader bitReader, boolean flag) {
        // The header fields are read once to size the buffer, then the reader seeks back and reads
        // them again for the real pass.
        int position = bitReader.getPosition();
        bitReader.readBits(8);
        int fullWidth = bitReader.readBits(8);
        // A width or height byte of 0 escapes to a following 16-bit value, and a colour count of 0
        // means 256.
        if (fullWidth == 0) {
            fullWidth = bitReader.readBits(16);
        }
        int fullHeight = bitReader.readBits(8);
        if (fullHeight == 0) {
            fullHeight = bitReader.readBits(16);
        }
        int fullColors = bitReader.readBits(8);
        if (fullColors == 0) {
            fullColors = 256;
        }
        bitReader.seek(position);
        init(fullWidth, fullHeight, fullColors, true);
        int paletteMode = bitReader.readBits(8);
        int w = bitReader.readBits(8);
        if (w == 0) {
            w = bitReader.readBits(16);
        }
        int h = bitReader.readBits(8);
        if (h == 0) {
            h = bitReader.readBits(16);
        }
        writeHeader(w, h);
        int colors = bitReader.readBits(8);
        if (colors == 0) {
            colors = 256;
        }
        int indexBits = BitReader.bitsFor(colors);
        int colorBits = bitReader.readBits(4);
        int palettePos = 41;
        for (int colorIndex = 0; colorIndex < colors; colorIndex++) {
            // Each channel of colorBits bits is shifted to the top of a byte, so 4 bits holding 15
            // give 240; palette mode 2 then subtracts 128, giving 112, and all values are clamped
            // to 0..255.
            int red = bitReader.readBits(colorBits) << (8 - colorBits);
            int green = bitReader.readBits(colorBits) << (8 - colorBits);
            int blue = bitReader.readBits(colorBits) << (8 - colorBits);
            int r = red;
            int g = green;
            int b = blue;
            if (paletteMode == 2) {
                r -= 128;
                g -= 128;
                b -= 128;
            }
            if (r < 0) {
                r = 0;
            }
            if (g < 0) {
                g = 0;
            }
            if (b < 0) {
                b = 0;
            }
            if (r > 255) {
                r = 255;
            }
            if (g > 255) {
                g = 255;
            }
            if (b > 255) {
                b = 255;
            }
            this.data[palettePos++] = (byte) r;
            this.data[palettePos++] = (byte) g;
            this.data[palettePos++] = (byte) b;
        }
        updatePaletteCrc();
        // These widths bound each count, so with 3 bits a single run or literal group covers at
        // most 7 pixels.
        int runBits = bitReader.readBits(3);
        int literalBits = bitReader.readBits(3);
        int rowStart = rowOffset(0);
        int stride = this.width + 1;
        // rows are stored as alternating runs of one repeated index and literal indices
        for (int row = 0; row < h; row++) {
            int col = 0;
            int pos = rowStart;
            while (col < w) {
                // Example with runBits 3: flag 1 and count 4 followed by one index fill four
                // pixels with that index, while flag 0 and count 2 are followed by two separate
                // indices.
                if (bitReader.readBits(1) != 0) {
                    int count = bitReader.readBits(runBits);
                    col += count;
                    byte value = (byte) bitReader.readBits(indexBits);
                    while (count != 0) {
                        this.data[pos] = value;
                        pos++;
                        count--;
                    }
                } else {
                    int count = bitReader.readBits(literalBits);
                    col += count;
                    while (count != 0) {
                        this.data[pos] = (byte) bitReader.readBits(indexBits);
                        pos++;
                        count--;
                    }
                }
            }
            rowStart += stride;
        }
        updateDataChecksums();
    }

    // maps each palette entry's red level onto a gradient between the two colors
    public final void tint(int fromColor, int toColor) {
        int count = this.paletteSize;
        int pos = 41;
        while (count-- > 0) {
            // Example: from 0x000000 to 0xFF8000 with a red level of 128 gives 128, 64 and 0,
            // using integer division by 255.
            int level = this.data[pos] & 255;
            this.data[pos++] = (byte) (((((toColor >> 16) & 255) - ((fromColor >> 16) & 255)) * level) / 255 + ((fromColor >> 16) & 255));
            this.data[pos++] = (byte) (((((toColor >> 8) & 255) - ((fromColor >> 8) & 255)) * level) / 255 + ((fromColor >> 8) & 255));
            this.data[pos++] = (byte) ((((toColor & 255) - (fromColor & 255)) * level) / 255 + (fromColor & 255));
        }
        updatePaletteCrc();
    }

    // replaces every palette entry of the given color with magenta
    public final void replaceColor(int color, int unused) {
        int count = this.paletteSize;
        int pos = 41;
        while (count-- >= 0) {
            int entry = pos;
            // The entry is packed as 0xRRGGBB for the comparison, so color matches only when it
            // carries no bits above the low 24.
            if ((((this.data[pos++] & 255) << 16) + ((this.data[pos++] & 255) << 8) + (this.data[pos++] & 255)) == color) {
                this.data[entry++] = -1;
                this.data[entry++] = 0;
                this.data[entry] = -1;
            }
        }
        updatePaletteCrc();
    }

    // copies another image, rotated or mirrored as selected by the low three bits of the mode
    public final void transform(PngImage source, int mode) {
        int srcWidth = source.width;
        int dstWidth = srcWidth;
        int srcHeight = source.height;
        int dstHeight = srcHeight;
        // Orientations whose low two bits are 1 or 3 (1, 3, 5 and 7) swap width and height.
        int rotation = mode & 3;
        int orientation = mode & 7;
        if (rotation == 1 || rotation == 3) {
            dstWidth = source.height;
            dstHeight = source.width;
        }
        init(dstWidth, dstHeight, source.paletteSize, source.transparent);
        int srcPos = 41;
        int dstPos = 41;
        for (int colorIndex = 0; colorIndex < source.paletteSize; colorIndex++) {
            int rgb = ((source.data[srcPos++] & 255) << 16) + ((source.data[srcPos++] & 255) << 8) + (source.data[srcPos++] & 255);
            this.data[dstPos++] = (byte) (rgb >> 16);
            this.data[dstPos++] = (byte) (rgb >> 8);
            this.data[dstPos++] = (byte) rgb;
        }
        for (int y = 0; y < dstHeight; y++) {
            int dst = rowOffset(y);
            for (int x = 0; x < dstWidth; x++) {
                int srcIndex;
                // Each case picks the source pixel for destination (x, y); case 1 takes column y
                // of row srcHeight-1-x, so destination (0,0) is the source's bottom-left pixel,
                // case 4 mirrors left to right, case 6 top to bottom, and the default copies
                // unchanged.
                switch (orientation) {
                    case 1:
                        srcIndex = y + source.rowOffset(srcHeight - 1 - x);
                        break;
                    case 2:
                        srcIndex = srcWidth - 1 - x + source.rowOffset(srcHeight - 1 - y);
                        break;
                    case 3:
                        srcIndex = srcWidth - 1 - y + source.rowOffset(x);
                        break;
                    case 4:
                        srcIndex = srcWidth - 1 - x + source.rowOffset(y);
                        break;
                    case 5:
                        srcIndex = srcWidth - 1 - y + source.rowOffset(srcHeight - 1 - x);
                        break;
                    case 6:
                        srcIndex = x + source.rowOffset(srcHeight - 1 - y);
                        break;
                    case 7:
                        srcIndex = y + source.rowOffset(x);
                        break;
                    default:
                        srcIndex = x + source.rowOffset(y);
                        break;
                }
                byte pixel = source.data[srcIndex];
                this.data[dst++] = pixel;
            }
        }
        updatePaletteCrc();
        updateDataChecksums();
    }

    /**
     * Allocates exactly the file size: 80 bytes of fixed chunk overhead, 3 per palette entry,
     * width plus one filter byte per row, and 13 more for the tRNS chunk.
     */
    private void init(int width, int height, int paletteSize, boolean transparent) {
        this.transparent = transparent;
        this.width = width;
        this.height = height;
        this.paletteSize = paletteSize;
        this.length = ((this.width + 1) * this.height) + (this.paletteSize * 3) + 80 + (this.transparent ? 13 : 0);
        this.data = new byte[this.length];
        writeHeader(this.width, this.height);
    }

    private void writeHeader(int width, int height) {
        this.length = ((width + 1) * height) + (3 * this.paletteSize) + 80 + (this.transparent ? 13 : 0);
        int windowBits = 7;
        // The value placed in the zlib header's top bits grows with the pixel count; a 16x16 image
        // of 256 pixels gives 1, and anything above 8192 pixels keeps 7.
        int pixels = width * height;
        if (pixels <= 256) {
            windowBits = 1;
        } else if (pixels <= 512) {
            windowBits = 2;
        } else if (pixels <= 1024) {
            windowBits = 3;
        } else if (pixels <= 2048) {
            windowBits = 4;
        } else if (pixels <= 4096) {
            windowBits = 5;
        } else if (pixels <= 8192) {
            windowBits = 6;
        }
        this.width = width;
        this.height = height;
        // PNG signature and IHDR chunk (8-bit indexed color)
        putInt(0, -1991225785);
        putInt(4, 218765834);
        putInt(8, 13);
        putInt(12, 1229472850);
        putInt(16, this.width);
        putInt(20, this.height);
        this.data[24] = 8;
        this.data[25] = 3;
        this.data[26] = 0;
        this.data[27] = 0;
        this.data[28] = 0;
        // Each crc32 call passes the CRC's own offset and the offset of the chunk type, matching
        // the PNG rule that a CRC covers the type and data bytes.
        putInt(29, CasinoMidlet.instance.crc32(this.data, 29, 12));
        // PLTE chunk header; the palette itself follows at offset 41
        putInt(33, 3 * this.paletteSize);
        putInt(37, 1347179589);
        int pos = 45 + 3 * this.paletteSize;
        if (this.transparent) {
            // tRNS chunk making palette entry 0 fully transparent
            pos = putInt(putInt(pos, 1), 1951551059);
            this.data[pos++] = 0;
            putInt(pos, CasinoMidlet.instance.crc32(this.data, pos, pos - 5));
            pos += 4;
        }
        // IDAT chunk: zlib header and a single stored deflate block
        int zlibHeader = (windowBits << 12) + 2240;
        // The chunk length is 11 bytes of zlib and stored-block framing plus the raw rows; the
        // header value is raised to a multiple of 31, which the zlib header check requires.
        int offset = putShort(putInt(putInt(pos, 11 + (1 + this.width) * this.height), 1229209940), zlibHeader + 31 - zlibHeader % 31);
        this.data[offset++] = 1;
        int rawSize = this.height * (this.width + 1);
        // Swapping the bytes makes putShort store the length low byte first, as stored deflate
        // blocks require, followed by its one's complement. rawSize must therefore stay within
        // 65535; a 100x100 image needs 10100.
        int swapped = (rawSize >> 8) + (rawSize << 8);
        this.pixelOffset = putShort(putShort(offset, swapped), swapped ^ 0xffff);
        // Each row's filter byte is 0, so rows are stored unfiltered.
        for (int row = this.height - 1; row >= 0; row--) {
            this.data[this.pixelOffset + (this.width + 1) * row] = 0;
        }
        // IEND chunk
        putInt(putInt(putInt(this.pixelOffset + (1 + this.width) * this.height + 8, 0), 1229278788), -1371381630);
    }

    private int rowOffset(int row) {
        return this.pixelOffset + (this.width + 1) * row + 1;
    }

    private void updatePaletteCrc() {
        // The palette CRC sits right after the last entry and starts from the PLTE type at offset
        // 37.
        putInt(41 + 3 * this.paletteSize, CasinoMidlet.instance.crc32(this.data, 41 + 3 * this.paletteSize, 37));
    }

    private void updateDataChecksums() {
        // Adler-32 covers all raw row bytes, filter bytes included; the IDAT CRC starts 11 bytes
        // before pixelOffset, where the chunk type is.
        int checksumPos = this.pixelOffset + (this.width + 1) * this.height;
        putInt(checksumPos, (int) CasinoMidlet.adler32(this.data, this.pixelOffset, (this.width + 1) * this.height));
        putInt(checksumPos + 4, CasinoMidlet.instance.crc32(this.data, checksumPos + 4, this.pixelOffset - 11));
    }
}
