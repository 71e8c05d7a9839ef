/**
 * Reports whether the media Player class can be loaded; a missing class throws and gives false.
 */
public final class MediaCheck {
    public static boolean isMediaSupported() {
        try {
            Class.forName("javax.microedition.media.Player");
            System.gc();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
