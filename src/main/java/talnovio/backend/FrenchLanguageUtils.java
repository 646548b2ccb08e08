package talnovio.backend;

import java.nio.charset.StandardCharsets;

public final class FrenchLanguageUtils {

    private FrenchLanguageUtils() {
    }

    /**
     * Percent-encodes in UTF-8 each character that may not stand in a URL (a space, an accented
     * letter); all else is kept, so "/Été 1.zip" gives "/%C3%89t%C3%A9%201.zip".
     */
    public static String removeURLSpecialChars(String url) {
        final StringBuilder builder = new StringBuilder();
        for (final byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Bytes of non-ASCII characters are negative, so they fail the first test.
            if (b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0) {
                builder.append((char) b);
            } else {
                // Masking gives 0 to 255, so the byte -61 is written as "%C3".
                builder.append(String.format("%%%02X", b & 0xff));
            }
        }
        return builder.toString();
    }
}
