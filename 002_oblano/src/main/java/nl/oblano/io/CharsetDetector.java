package nl.oblano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Detects the character set used for encoding files or strings.
 */
public final class CharsetDetector {

    /**
     * Values are unsigned (0 to 255), because InputStream.read() returns each byte in that range.
     */
    private static final int[] UTF8_BOM = {239, 187, 191};
    private static final int[] UTF16BE_BOM = {254, 255};
    private static final int[] UTF16LE_BOM = {255, 254};

    /**
     * Tries to detect the character set from a BOM in the file.
     *
     * @param file the file
     * @return the character set, or {@code null} if none was detected
     * @throws IOException if an I/O error occurred
     */
    public static Charset detect(final File file) throws IOException {

        Charset charset;

        // Files shorter than 3 bytes are never inspected, so a file holding only a 2-byte UTF-16
        // mark gives null.
        if (file.length() < 3) {
            charset = null;

        }
        else {

            // Read BOM
            try (final InputStream in = new FileInputStream(file)) {

                final int[] bytes = new int[3];

                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = in.read();
                }

                // UTF-8 is compared on all three bytes. The UTF-16 checks compare only the first
                // two, so the third byte read is ignored for them.
                if (Arrays.equals(bytes, UTF8_BOM)) {
                    charset = StandardCharsets.UTF_8;
                }
                else if (Arrays.equals(bytes, 0, UTF16BE_BOM.length, UTF16BE_BOM, 0, UTF16BE_BOM.length)) {
                    charset = StandardCharsets.UTF_16BE;
                }
                else if (Arrays.equals(bytes, 0, UTF16LE_BOM.length, UTF16LE_BOM, 0, UTF16LE_BOM.length)) {
                    charset = StandardCharsets.UTF_16LE;
                }
                else {
                    charset = null;
                }

            }
        }

        return charset;
    }

    /**
     * Throws CharacterCodingException when the default-charset bytes are not valid UTF-8.
     */
    public static String reencodeUtf8(final String string) throws CharacterCodingException {
        // Encode with the platform default charset and decode the bytes as UTF-8
        final byte[] bytes = string.getBytes();
        final ByteBuffer bb = ByteBuffer.wrap(bytes);
        return decodeUtf8(bb);
    }

    public static String decodeUtf8(final ByteBuffer in) throws CharacterCodingException {
        // A fresh decoder reports malformed input as an exception instead of replacing it.
        return StandardCharsets.UTF_8.newDecoder().decode(in).toString();
    }

}
