public final class PngImage {
    private int width;
    private int height;
    private int paletteSize;
    private boolean transparent;
    public byte[] data;
    public int length;
    private int pixelOffset;

    private int putInt(int i, int i2) {
        this.data[i] = (byte) (i2 >> 24);
        this.data[i + 1] = (byte) (i2 >> 16);
        this.data[i + 2] = (byte) (i2 >> 8);
        this.data[i + 3] = (byte) i2;
        return i + 4;
    }

    private int putShort(int i, int i2) {
        this.data[i] = (byte) (i2 >> 8);
        this.data[i + 1] = (byte) i2;
        return i + 2;
    }

    public final void decode(BitReader bitReader, boolean flag) {
        int position = bitReader.getPosition();
        bitReader.readBits(8);
        int fullWidth = bitReader.readBits(8);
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
        int i = 41;
        for (int i2 = 0; i2 < colors; i2++) {
            int red = bitReader.readBits(colorBits) << (8 - colorBits);
            int green = bitReader.readBits(colorBits) << (8 - colorBits);
            int blue = bitReader.readBits(colorBits) << (8 - colorBits);
            int i3 = red;
            int i4 = green;
            int i5 = blue;
            if (paletteMode == 2) {
                i3 -= 128;
                i4 -= 128;
                i5 -= 128;
            }
            if (i3 < 0) {
                i3 = 0;
            }
            if (i4 < 0) {
                i4 = 0;
            }
            if (i5 < 0) {
                i5 = 0;
            }
            if (i3 > 255) {
                i3 = 255;
            }
            if (i4 > 255) {
                i4 = 255;
            }
            if (i5 > 255) {
                i5 = 255;
            }
            this.data[i++] = (byte) i3;
            this.data[i++] = (byte) i4;
            this.data[i++] = (byte) i5;
        }
        updatePaletteCrc();
        int runBits = bitReader.readBits(3);
        int literalBits = bitReader.readBits(3);
        int rowStart = rowOffset(0);
        int i9 = this.width + 1;
        // rows are stored as alternating runs of one repeated index and literal indices
        for (int i10 = 0; i10 < h; i10++) {
            int i11 = 0;
            int i12 = rowStart;
            while (i11 < w) {
                if (bitReader.readBits(1) != 0) {
                    int count = bitReader.readBits(runBits);
                    i11 += count;
                    byte value = (byte) bitReader.readBits(indexBits);
                    while (count != 0) {
                        this.data[i12] = value;
                        i12++;
                        count--;
                    }
                } else {
                    int count = bitReader.readBits(literalBits);
                    i11 += count;
                    while (count != 0) {
                        this.data[i12] = (byte) bitReader.readBits(indexBits);
                        i12++;
                        count--;
                    }
                }
            }
            rowStart += i9;
        }
        updateDataChecksums();
    }

    // maps each palette entry's red level onto a gradient between the two colors
    public final void tint(int i, int i2) {
        int count = this.paletteSize;
        int i3 = 41;
        while (count-- > 0) {
            int i4 = this.data[i3] & 255;
            this.data[i3++] = (byte) (((((i2 >> 16) & 255) - ((i >> 16) & 255)) * i4) / 255 + ((i >> 16) & 255));
            this.data[i3++] = (byte) (((((i2 >> 8) & 255) - ((i >> 8) & 255)) * i4) / 255 + ((i >> 8) & 255));
            this.data[i3++] = (byte) ((((i2 & 255) - (i & 255)) * i4) / 255 + (i & 255));
        }
        updatePaletteCrc();
    }

    // replaces every palette entry of the given color with magenta
    public final void replaceColor(int i, int i2) {
        int count = this.paletteSize;
        int i3 = 41;
        while (count-- >= 0) {
            int i4 = i3;
            if ((((this.data[i3++] & 255) << 16) + ((this.data[i3++] & 255) << 8) + (this.data[i3++] & 255)) == i) {
                this.data[i4++] = -1;
                this.data[i4++] = 0;
                this.data[i4] = -1;
            }
        }
        updatePaletteCrc();
    }

    // copies another image, rotated or mirrored as selected by the low three bits of the mode
    public final void transform(PngImage pngImage, int i) {
        int srcWidth = pngImage.width;
        int i2 = srcWidth;
        int srcHeight = pngImage.height;
        int i3 = srcHeight;
        int i4 = i & 3;
        int i5 = i & 7;
        if (i4 == 1 || i4 == 3) {
            i2 = pngImage.height;
            i3 = pngImage.width;
        }
        init(i2, i3, pngImage.paletteSize, pngImage.transparent);
        int i6 = 41;
        int i7 = 41;
        for (int i8 = 0; i8 < pngImage.paletteSize; i8++) {
            int i12 = ((pngImage.data[i6++] & 255) << 16) + ((pngImage.data[i6++] & 255) << 8) + (pngImage.data[i6++] & 255);
            this.data[i7++] = (byte) (i12 >> 16);
            this.data[i7++] = (byte) (i12 >> 8);
            this.data[i7++] = (byte) i12;
        }
        for (int i16 = 0; i16 < i3; i16++) {
            int dst = rowOffset(i16);
            for (int i17 = 0; i17 < i2; i17++) {
                int i9;
                switch (i5) {
                    case 1:
                        i9 = i16 + pngImage.rowOffset(srcHeight - 1 - i17);
                        break;
                    case 2:
                        i9 = srcWidth - 1 - i17 + pngImage.rowOffset(srcHeight - 1 - i16);
                        break;
                    case 3:
                        i9 = srcWidth - 1 - i16 + pngImage.rowOffset(i17);
                        break;
                    case 4:
                        i9 = srcWidth - 1 - i17 + pngImage.rowOffset(i16);
                        break;
                    case 5:
                        i9 = srcWidth - 1 - i16 + pngImage.rowOffset(srcHeight - 1 - i17);
                        break;
                    case 6:
                        i9 = i17 + pngImage.rowOffset(srcHeight - 1 - i16);
                        break;
                    case 7:
                        i9 = i16 + pngImage.rowOffset(i17);
                        break;
                    default:
                        i9 = i17 + pngImage.rowOffset(i16);
                        break;
                }
                byte b = pngImage.data[i9];
                this.data[dst++] = b;
            }
        }
        updatePaletteCrc();
        updateDataChecksums();
    }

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
        putInt(29, CasinoMidlet.instance.crc32(this.data, 29, 12));
        // PLTE chunk header; the palette itself follows at offset 41
        putInt(33, 3 * this.paletteSize);
        putInt(37, 1347179589);
        int i2 = 45 + 3 * this.paletteSize;
        if (this.transparent) {
            // tRNS chunk making palette entry 0 fully transparent
            i2 = putInt(putInt(i2, 1), 1951551059);
            this.data[i2++] = 0;
            putInt(i2, CasinoMidlet.instance.crc32(this.data, i2, i2 - 5));
            i2 += 4;
        }
        // IDAT chunk: zlib header and a single stored deflate block
        int zlibHeader = (windowBits << 12) + 2240;
        int offset = putShort(putInt(putInt(i2, 11 + (1 + this.width) * this.height), 1229209940), zlibHeader + 31 - zlibHeader % 31);
        this.data[offset++] = 1;
        int rawSize = this.height * (this.width + 1);
        int swapped = (rawSize >> 8) + (rawSize << 8);
        this.pixelOffset = putShort(putShort(offset, swapped), swapped ^ 0xffff);
        for (int i6 = this.height - 1; i6 >= 0; i6--) {
            this.data[this.pixelOffset + (this.width + 1) * i6] = 0;
        }
        // IEND chunk
        putInt(putInt(putInt(this.pixelOffset + (1 + this.width) * this.height + 8, 0), 1229278788), -1371381630);
    }

    private int rowOffset(int i) {
        return this.pixelOffset + (this.width + 1) * i + 1;
    }

    private void updatePaletteCrc() {
        putInt(41 + 3 * this.paletteSize, CasinoMidlet.instance.crc32(this.data, 41 + 3 * this.paletteSize, 37));
    }

    private void updateDataChecksums() {
        int i = this.pixelOffset + (this.width + 1) * this.height;
        putInt(i, (int) CasinoMidlet.adler32(this.data, this.pixelOffset, (this.width + 1) * this.height));
        putInt(i + 4, CasinoMidlet.instance.crc32(this.data, i + 4, this.pixelOffset - 11));
    }
}
