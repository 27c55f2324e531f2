package electric.util.io;

import electric.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers that read and copy streams. A length below 0 means "up to the end of the
 * stream". Where a log mask is given, the bytes moved are logged as text under that code when it
 * is being logged (see Log.isLogging).
 */
public final class Streams {
    /**
     * Chunk size for reads of unknown length and the flush threshold of the delimiter copy.
     */
    private static final int BUFFER_SIZE = 4096;

    private Streams() {
    }

    /**
     * Reads the stream to its end.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        return readFully(in, -1);
    }

    /**
     * Reads exactly len bytes, or to the end of the stream when len is negative.
     *
     * @throws EOFException if the stream ends before len bytes
     */
    public static byte[] readFully(InputStream in, int len) throws IOException {
        // A negative length gives no size to allocate, so bytes are gathered in a growing buffer
        // until the stream ends.
        if (len < 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, -1, BUFFER_SIZE);
            return out.toByteArray();
        }

        byte[] bytes = new byte[len];
        // readUpTo returns fewer than len only at the end of the stream, so a short count means
        // the stream ended early.
        if (readUpTo(in, bytes, 0, len) < len)
            throw new EOFException("stream ended before " + len + " bytes were read");

        return bytes;
    }

    /**
     * Same as readFully(in, len), then logs the bytes as text in the platform's default charset
     * when the mask is being logged.
     */
    public static byte[] readFully(InputStream in, int len, long logMask) throws IOException {
        byte[] bytes = readFully(in, len);
        if (Log.isLogging(logMask))
            Log.log(logMask, new String(bytes));

        return bytes;
    }

    /**
     * Reads the whole file.
     */
    public static byte[] readFully(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        // The file is closed even when reading fails.
        try {
            return readFully(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads one line ended by LF or CRLF and returns it without the line end (bytes are taken as
     * ISO-8859-1 characters). Returns null at the end of the stream when nothing was read.
     */
    public static String readLine(InputStream in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        int ch;
        // A last line with no LF before the end of the stream is returned as it stands.
        while ((ch = in.read()) != -1 && ch != '\n')
            buffer.append((char) ch);

        // Only a read that hits the end at once gives null; an empty line between two LFs gives
        // "".
        if (ch == -1 && buffer.length() == 0)
            return null;

        int length = buffer.length();
        // Only a CR directly before the line end is removed; a CR inside the line stays.
        if (length > 0 && buffer.charAt(length - 1) == '\r')
            buffer.setLength(length - 1);

        return buffer.toString();
    }

    /**
     * Reads up to n bytes; fewer only when the stream ends first.
     */
    public static byte[] readUpTo(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        int read = readUpTo(in, bytes, 0, n);
        if (read == n)
            return bytes;

        // Short read: the bytes read are copied into an array of the exact size.
        byte[] result = new byte[read];
        System.arraycopy(bytes, 0, result, 0, read);
        return result;
    }

    /**
     * Reads into the buffer until len bytes are read or the stream ends.
     *
     * @return the number of bytes read, 0 at the end of the stream
     */
    public static int readUpTo(InputStream in, byte[] buffer, int off, int len) throws IOException {
        int total = 0;
        // InputStream.read may return fewer bytes than asked for, so the loop runs until len bytes
        // or the end of the stream. A len of 0 reads nothing.
        while (total < len) {
            int read = in.read(buffer, off + total, len - total);
            if (read == -1)
                break;

            total += read;
        }

        return total;
    }

    /**
     * Copies len bytes (all bytes when len is negative), stopping early if the stream ends.
     */
    public static void copy(InputStream in, OutputStream out, int len, int bufSize) throws IOException {
        copy(in, out, len, bufSize, 0L);
    }

    public static void copy(InputStream in, OutputStream out, int len, int bufSize, long logMask) throws IOException {
        // Bytes are gathered for the log only if the mask is logged when the copy starts, and they
        // are logged once at the end.
        ByteArrayOutputStream logged = Log.isLogging(logMask) ? new ByteArrayOutputStream() : null;
        byte[] buffer = new byte[bufSize];
        int remaining = len;
        while (len < 0 || remaining > 0) {
            // Never asks for more than remaining, so the stream is not read past len bytes.
            int read = in.read(buffer, 0, len < 0 ? bufSize : Math.min(bufSize, remaining));
            if (read == -1)
                break;

            out.write(buffer, 0, read);
            if (logged != null)
                logged.write(buffer, 0, read);
            remaining -= read;
        }

        // out is flushed even when nothing was copied.
        out.flush();
        if (logged != null)
            Log.log(logMask, logged.toString());
    }

    /**
     * Copies bytes up to the delimiter. The delimiter is read but not written; if the stream
     * ends first, everything read is written.
     */
    public static void copy(InputStream in, OutputStream out, byte[] delimiter, long logMask) throws IOException {
        ByteArrayOutputStream copied = new ByteArrayOutputStream();

        // fallback[m] is the length of the longest proper prefix of delimiter[0..m] that is also
        // its suffix, so a failed partial match resumes without reading again
        int[] fallback = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k])
                k = fallback[k - 1];
            if (delimiter[i] == delimiter[k])
                k++;
            fallback[i] = k;
        }

        // With an empty delimiter the match is complete at once, so nothing is read or written.
        int matched = 0;
        int ch;
        while (matched < delimiter.length && (ch = in.read()) != -1) {
            // On a mismatch, the matched bytes that can no longer begin the delimiter are written,
            // and the longest part that still can is kept. For example, with delimiter "aab" and
            // input "aaab": after "aa", the third 'a' misses 'b', fallback[1] = 1, one "a" is
            // written and matching resumes at 1.
            while (matched > 0 && (byte) ch != delimiter[matched]) {
                int keep = fallback[matched - 1];
                copied.write(delimiter, 0, matched - keep);
                matched = keep;
            }

            if ((byte) ch == delimiter[matched])
                matched++;
            else
                copied.write(ch);

            // Writes out in chunks of about BUFFER_SIZE so that a long body is not held whole. A
            // partial match is counted in matched, not stored in copied.
            if (copied.size() >= BUFFER_SIZE)
                flush(copied, out, logMask);
        }

        // The stream ended inside a partial match, so those bytes were data and are written.
        if (matched < delimiter.length)
            copied.write(delimiter, 0, matched);

        flush(copied, out, logMask);
        out.flush();
    }

    private static void flush(ByteArrayOutputStream copied, OutputStream out, long logMask) throws IOException {
        copied.writeTo(out);
        if (Log.isLogging(logMask))
            Log.log(logMask, copied.toString());
        // Reset so the same bytes are neither written nor logged twice.
        copied.reset();
    }
}
