/**
 * Loads one index file and one packed text file and decodes text entries from them on demand. Each
 * file is named by a base name, the current language suffix and ".dat". openPack turns the pack
 * header into a start position and a length for each entry. get and readInto seek the bit reader
 * to an entry and let the game decode it, with the loaded index bytes set as its table. Every
 * array has a single slot, so loadIndex and openPack must succeed before get is called.
 */
final class DataArchive {
  private CasinoMidlet game;
  private BitReader bitReader = new BitReader();
  private String[] fileNames;
  public String suffix;

  // Paquetes codificados
  private short[] blockCounts;
  private short[][] textLengths;
  private int[][] blockStarts;
  private byte[][] packedData;
  private byte[][] rawData;

  private short[] indexes;
  private String[] paths;

  public final void init(CasinoMidlet game) {
    this.game = game;
    this.blockCounts = new short[1];
    this.indexes = new short[1];
    this.paths = new String[1];
    this.blockStarts = new int[1][];
    this.textLengths = new short[1][];
    this.packedData = new byte[1][];
    this.fileNames = new String[1];
    this.rawData = new byte[1][];

    for (int slot = 0; slot <= 0; ++slot) {
      this.blockCounts[0] = 0;
      this.blockStarts[0] = null;
      this.textLengths[0] = null;
      this.packedData[0] = null;
    }
  }

  public final void setSuffix(String suffix) {
    this.suffix = null;
    this.suffix = suffix;

    // A new suffix reloads each file that is already loaded, through game.strings, under its
    // stored name.
    for (int slot = 0; slot <= 0; ++slot) {
      if (this.rawData[0] != null)
        this.game.strings.loadIndex(0, this.paths[0]);
    }

    for (int slot = 0; slot <= 0; ++slot) {
      if (this.packedData[0] != null)
        this.game.strings.openPack(0, this.indexes[0], this.fileNames[0]);
    }
  }

  public final boolean loadIndex(int index, String name) {
    int slot = 0;
    if (this.rawData[slot] != null) {
      this.rawData[slot] = null;
      this.rawData[slot] = null;
    }

		// rawData is cleared before this check, so a missing file leaves no index loaded.
		if (!ImageLoader.exists(name + this.suffix + ".dat")) {
			return false;
		} else {
			this.paths[0] = null;
			this.paths[0] = name;
			this.rawData[0] = ImageLoader.readBytes(this.paths[0] + this.suffix + ".dat");
			return true;
		}
  }

  public final boolean openPack(int index, int packIndex, String name) {
    int slot = 0;
    this.blockCounts[slot] = 0;
    this.blockStarts[slot] = null;
    this.textLengths[slot] = null;
    this.packedData[slot] = null;
    this.packedData[slot] = null;

		if (!ImageLoader.exists(name + this.suffix + ".dat")) {
			return false;
		} else {
			this.fileNames[0] = null;
			this.fileNames[0] = name;
			this.packedData[0] = ImageLoader.readBytes(this.fileNames[0] + this.suffix + ".dat");
			this.indexes[0] = (short)packIndex;
			this.bitReader.setData(this.packedData[0]);
			// The header holds the entry count and then two field widths, 16 bits each, followed
			// by one length field and one size field per entry.
			this.blockCounts[0] = (short)this.bitReader.readBits(16);
			this.blockStarts[0] = new int[this.blockCounts[0]];
			this.textLengths[0] = new short[this.blockCounts[0]];
			int firstWidth = this.bitReader.readBits(16);
			int secondWidth = this.bitReader.readBits(16);
			// Text starts after the entry table; e.g. 3 entries with widths 10 and 8 put entry 0
			// at the current position plus 54.
			int position = this.bitReader.getPosition() + (firstWidth + secondWidth) * this.blockCounts[0];

			for (int entry = 0; entry < this.blockCounts[0]; ++entry) {
				this.blockStarts[0][entry] = position;
				// secondWidth bits give the length passed to the decoder; firstWidth bits give the
				// entry's span, which moves the next start forward.
				this.textLengths[0][entry] = (short)this.bitReader.readBits(secondWidth);
				position += this.bitReader.readBits(firstWidth);
			}

			return true;
		}
  }

  public final String get(int index, int entry) {
    // indexes[0] holds the packIndex given to openPack and selects the rawData slot, so with one
    // slot it has to be 0.
    this.game.huffmanData = this.rawData[this.indexes[0]];
    this.bitReader.setData(this.packedData[0]);
    this.bitReader.seek(this.blockStarts[0][entry]);
    String text = this.game.decodeString(this.bitReader, this.textLengths[0][entry]);
    return text;
  }

  public final void readInto(StringBuffer buffer, int pack, int entry) {
    this.game.huffmanData = this.rawData[this.indexes[pack]];
    this.bitReader.setData(this.packedData[pack]);
    this.bitReader.seek(this.blockStarts[pack][entry]);
    this.game.decodeInto(buffer, this.bitReader);
  }
}
