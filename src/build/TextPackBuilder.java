// TextPackBuilder: build-time tool (Java 17) that turns the game's texts into the text packs the MIDlet reads.
// Usage: java src/build/TextPackBuilder.java <textDir> <outDir>
// For every <textDir>/<lang>.txt (UTF-8; lines "id=text", '#' comment lines and blank lines are skipped,
// the text is taken verbatim after the first '=') it writes <outDir>/huffman_data_<lang>.dat and
// <outDir>/text_global_<lang>.dat (formats: DataArchive.openPack and CasinoMidlet.decodeString; bits MSB-first).
// huffman_data: 10-bit n, then the Huffman tree in pre-order, each node n+1 bits:
//   internal = '0' + n-bit count of nodes in its left subtree, leaf = '1' + n-bit char; char 0 ends a string.
// text_global: 16-bit COUNT, 16-bit WLEN, 16-bit WCAP, COUNT x (WCAP-bit char count, WLEN-bit code length
//   including the end code), then the codes of all strings back to back. Missing ids are empty strings.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class TextPackBuilder {
    /**
     * Every pack has at least 476 entries, because read() starts max at MIN_COUNT - 1. Ids not in
     * the file become empty strings.
     */
    static final int MIN_COUNT = 476;

    static final class Node {
        final int weight, symbol, order; final Node left, right;
        Node(int weight, int symbol, int order, Node left, Node right) {
            this.weight = weight; this.symbol = symbol; this.order = order; this.left = left; this.right = right;
        }
        /**
         * Counts the nodes of this subtree, itself included. For the left child this is the skip
         * that writeTree stores.
         */
        int size() { return left == null ? 1 : 1 + left.size() + right.size(); }
    }

    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc, used;
        /**
         * Writes the low n bits of value, highest first. Bits above n are dropped, so value must
         * fit in n bits.
         */
        void write(long value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                acc = acc << 1 | (int) (value >>> i & 1);
                if (++used == 8) { out.write(acc); acc = 0; used = 0; }
            }
        }
        /**
         * Pads the last byte with 0 bits. BitReader also reads bits past the end as 0.
         */
        byte[] toBytes() { if (used > 0) write(0, 8 - used); return out.toByteArray(); }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) throw new IllegalArgumentException("usage: TextPackBuilder <textDir> <outDir>");
        Path outDir = Files.createDirectories(Paths.get(args[1]));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(args[0]), "*.txt")) {
            for (Path file : files) {
                String lang = file.getFileName().toString().replaceFirst("\\.txt$", "");
                String[] texts = read(file);
                build(texts, outDir.resolve("huffman_data_" + lang + ".dat"), outDir.resolve("text_global_" + lang + ".dat"));
                System.out.println("TextPackBuilder: " + lang + ", " + texts.length + " texts");
            }
        }
    }

    static String[] read(Path file) throws IOException {
        Map<Integer, String> map = new TreeMap<>();
        int max = MIN_COUNT - 1, lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            // A UTF-8 byte order mark would otherwise reach parseInt and fail the first id.
            if (lineNo == 1 && line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            if (line.isBlank() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            // eq < 1 rejects both a line without '=' and one with an empty id.
            if (eq < 1) throw new IOException(file + ":" + lineNo + ": expected id=text");
            int id = Integer.parseInt(line.substring(0, eq).trim());
            // Ids stay below 32768, so COUNT = max + 1 fits its 16-bit field.
            if (id < 0 || id >= 32768) throw new IOException(file + ":" + lineNo + ": bad id " + id);
            if (map.put(id, line.substring(eq + 1)) != null) throw new IOException(file + ":" + lineNo + ": id " + id + " repeated");
            max = Math.max(max, id);
        }
        String[] texts = new String[max + 1];
        Arrays.fill(texts, "");
        map.forEach((id, text) -> texts[id] = text);
        return texts;
    }

    static void build(String[] texts, Path huffmanFile, Path packFile) throws IOException {
        // frequencies; symbol 0 (end of string) occurs once per string
        TreeMap<Integer, Integer> freq = new TreeMap<>();
        // Each string ends with exactly one end code, so symbol 0 weighs one per text.
        freq.put(0, texts.length);
        for (String t : texts)
            for (int i = 0; i < t.length(); i++) {
                if (t.charAt(i) == 0) throw new IOException("char 0 inside a text");
                freq.merge((int) t.charAt(i), 1, Integer::sum);
            }
        // Huffman tree, ties broken by creation order so the output is reproducible
        PriorityQueue<Node> queue = new PriorityQueue<>((a, b) -> a.weight != b.weight ? Integer.compare(a.weight, b.weight) : Integer.compare(a.order, b.order));
        int order = 0;
        for (Map.Entry<Integer, Integer> e : freq.entrySet()) queue.add(new Node(e.getValue(), e.getKey(), order++, null, null));
        // With a single symbol the root is a leaf with an empty code, and every length becomes 0.
        while (queue.size() > 1) {
            Node a = queue.poll(), b = queue.poll();
            queue.add(new Node(a.weight + b.weight, -1, order++, a, b));
        }
        Node root = queue.poll();
        Map<Integer, String> codes = new HashMap<>();
        assign(root, "", codes);
        // n: 2^n must exceed every symbol and every skip
        int biggest = Math.max(freq.lastKey(), root.size());
        int n = 1;
        while ((1 << n) <= biggest) n++;
        Bits tree = new Bits();
        tree.write(n, 10);
        writeTree(root, n, tree);
        Files.write(huffmanFile, tree.toBytes());

        int[] lengths = new int[texts.length];
        // Starting at 1 keeps wlen and wcap at least 1 bit.
        int maxLength = 1, maxCap = 1;
        for (int i = 0; i < texts.length; i++) {
            String t = texts[i];
            for (int k = 0; k < t.length(); k++) lengths[i] += codes.get((int) t.charAt(k)).length();
            lengths[i] += codes.get(0).length();
            maxLength = Math.max(maxLength, lengths[i]);
            maxCap = Math.max(maxCap, t.length());
        }
        // maxCap below 32768 keeps wcap at 15 bits or less.
        if (maxCap >= 32768) throw new IOException("text too long");
        // Bit length of the maximum. Example: maxLength 300 gives wlen 9.
        int wlen = 32 - Integer.numberOfLeadingZeros(maxLength), wcap = 32 - Integer.numberOfLeadingZeros(maxCap);
        Bits pack = new Bits();
        pack.write(texts.length, 16);
        pack.write(wlen, 16);
        pack.write(wcap, 16);
        for (int i = 0; i < texts.length; i++) {
            pack.write(texts[i].length(), wcap);
            pack.write(lengths[i], wlen);
        }
        for (String t : texts) {
            // The extra step k == t.length() writes the end code.
            for (int k = 0; k <= t.length(); k++) {
                String code = codes.get(k < t.length() ? (int) t.charAt(k) : 0);
                for (int c = 0; c < code.length(); c++) pack.write(code.charAt(c) - '0', 1);
            }
        }
        Files.write(packFile, pack.toBytes());
    }

    static void assign(Node node, String path, Map<Integer, String> codes) {
        if (node.left == null) { codes.put(node.symbol, path); return; }
        assign(node.left, path + "0", codes);   // code bit 0 = left, 1 = right (skip the left subtree)
        assign(node.right, path + "1", codes);
    }

    static void writeTree(Node node, int n, Bits out) {
        if (node.left == null) { out.write(1, 1); out.write(node.symbol, n); return; }
        out.write(0, 1);
        // The reader jumps this many nodes to reach the right child.
        out.write(node.left.size(), n);
        writeTree(node.left, n, out);
        writeTree(node.right, n, out);
    }
}
