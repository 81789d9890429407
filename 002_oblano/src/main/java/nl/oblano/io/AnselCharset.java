package nl.oblano.io;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * The ANSEL character set (ANSI Z39.47), as declared by "CHAR ANSEL" in GEDCOM files. Only decoding
 * is supported. Bytes below 0x80 are ASCII, 0xA1 to 0xCF are spacing letters and signs, and 0xE0 to
 * 0xFE are combining diacritics. In ANSEL a diacritic precedes the letter it belongs to; the decoder
 * puts it after the letter and composes the pair where Unicode has a precomposed character, so
 * 0xE2 followed by "e" gives "é".
 */
public final class AnselCharset extends Charset {

    /**
     * Unicode character per byte value from 0xA0; 0 marks a byte without a character.
     */
    private static final char[] UPPER_HALF = {
            // 0xA0 - 0xAF
            0, '\u0141', '\u00D8', '\u0110', '\u00DE', '\u00C6', '\u0152', '\u02B9',
            '\u00B7', '\u266D', '\u00AE', '\u00B1', '\u01A0', '\u01AF', '\u02BC', 0,
            // 0xB0 - 0xBF
            '\u02BB', '\u0142', '\u00F8', '\u0111', '\u00FE', '\u00E6', '\u0153', '\u02BA',
            '\u0131', '\u00A3', '\u00F0', 0, '\u01A1', '\u01B0', 0, 0,
            // 0xC0 - 0xCF
            '\u00B0', '\u2113', '\u2117', '\u00A9', '\u266F', '\u00BF', '\u00A1', '\u00DF',
            '\u20AC', 0, 0, 0, 0, 0, 0, '\u00DF',
            // 0xD0 - 0xDF
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            // 0xE0 - 0xEF (combining)
            '\u0309', '\u0300', '\u0301', '\u0302', '\u0303', '\u0304', '\u0306', '\u0307',
            '\u0308', '\u030C', '\u030A', '\uFE20', '\uFE21', '\u0315', '\u030B', '\u0310',
            // 0xF0 - 0xFF (combining)
            '\u0327', '\u0328', '\u0323', '\u0324', '\u0325', '\u0333', '\u0332', '\u0326',
            '\u031C', '\u032E', '\uFE22', '\uFE23', 0, 0, '\u0313', 0
    };

    /**
     * Constructs the ANSEL character set.
     */
    public AnselCharset() {
        super("ANSEL", new String[0]);
    }

    @Override
    public boolean contains(final Charset cs) {
        return cs instanceof AnselCharset || cs.equals(StandardCharsets.US_ASCII);
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new Decoder(this);
    }

    @Override
    public boolean canEncode() {
        return false;
    }

    @Override
    public CharsetEncoder newEncoder() {
        throw new UnsupportedOperationException("ANSEL encoding is not supported");
    }

    /**
     * Decodes ANSEL bytes. Diacritics are held until the letter they precede has been read.
     */
    private static final class Decoder extends CharsetDecoder {

        private final StringBuilder pendingMarks = new StringBuilder();

        Decoder(final Charset charset) {
            super(charset, 1.0f, 3.0f);
        }

        @Override
        protected CoderResult decodeLoop(final ByteBuffer in, final CharBuffer out) {
            while (in.hasRemaining()) {
                final int b = in.get(in.position()) & 0xFF;
                final char c;
                if (b < 0x80) {
                    c = (char) b;
                } else if (b >= 0xA0) {
                    c = UPPER_HALF[b - 0xA0];
                } else {
                    c = 0;
                }
                if (c == 0) {
                    return CoderResult.malformedForLength(1);
                }
                if (b >= 0xE0) {
                    // A diacritic waits for the letter that follows it.
                    pendingMarks.append(c);
                    in.position(in.position() + 1);
                    continue;
                }
                String text = String.valueOf(c);
                if (!pendingMarks.isEmpty()) {
                    text = Normalizer.normalize(c + pendingMarks.toString(), Normalizer.Form.NFC);
                }
                if (out.remaining() < text.length()) {
                    return CoderResult.OVERFLOW;
                }
                out.put(text);
                pendingMarks.setLength(0);
                in.position(in.position() + 1);
            }
            return CoderResult.UNDERFLOW;
        }

        @Override
        protected CoderResult implFlush(final CharBuffer out) {
            // Diacritics at the very end have no letter; they are written as they are.
            if (out.remaining() < pendingMarks.length()) {
                return CoderResult.OVERFLOW;
            }
            out.put(pendingMarks.toString());
            pendingMarks.setLength(0);
            return CoderResult.UNDERFLOW;
        }

        @Override
        protected void implReset() {
            pendingMarks.setLength(0);
        }

    }

}
