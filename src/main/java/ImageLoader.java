import javax.microedition.lcdui.Image;

final class ImageLoader {
    /**
     * init must run before exists or readBytes, which use owner.
     */
    private static CasinoMidlet owner;

    static void init(CasinoMidlet midlet) {
        owner = midlet;
    }

    // Returns null when the image is missing or cannot be decoded; callers then try the .jpg name.
    static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean exists(String path) {
        return owner.resourceExists(path);
    }

    // The whole resource; also sets owner.resourceLength.
    static byte[] readBytes(String path) {
        return owner.loadResourceBytes(path, 0);
    }
}
