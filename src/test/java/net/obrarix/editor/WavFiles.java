package net.obrarix.editor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Writes RIFF/WAVE files for the tests and reads back the parts they check. */
final class WavFiles {

    /** A WAVE file with a junk chunk before "fmt ", holding the given raw sample bytes. */
    static File write(File file, int format, int channels, int rate, int bits, byte[] data) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(12 + 10 + 24 + 8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(b.capacity() - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("junk".getBytes(StandardCharsets.US_ASCII)).putInt(1).put((byte) 7).put((byte) 0);
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) format).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** 16-bit mono PCM: a square wave of the given amplitude (the sign flips every sample). */
    static File square(File file, int rate, int seconds, int amplitude) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate * seconds; i++) {
            data.putShort((short) (i % 2 == 0 ? amplitude : -amplitude));
        }
        return write(file, 1, 1, rate, 16, data.array());
    }

    /** The chunks of a WAVE file by id ("fmt ", "data", and the LIST/INFO entries as "IART" ...). */
    static Map<String, byte[]> chunks(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        Map<String, byte[]> chunks = new HashMap<>();
        b.position(12);
        readChunks(b, b.limit(), chunks);
        return chunks;
    }

    private static void readChunks(ByteBuffer b, int end, Map<String, byte[]> chunks) {
        while (b.position() + 8 <= end) {
            byte[] id = new byte[4];
            b.get(id);
            int size = b.getInt();
            byte[] body = new byte[size];
            b.get(body);
            if (size % 2 != 0) {
                b.get();
            }
            String name = new String(id, StandardCharsets.US_ASCII);
            chunks.put(name, body);
            if (name.equals("LIST")) {
                ByteBuffer list = ByteBuffer.wrap(body, 4, size - 4).order(ByteOrder.LITTLE_ENDIAN);
                readChunks(list, size, chunks);
            }
        }
    }

    static String text(Map<String, byte[]> chunks, String id) {
        byte[] body = chunks.get(id);
        int length = 0;
        while (length < body.length && body[length] != 0) {
            length++;
        }
        return new String(body, 0, length, StandardCharsets.UTF_8);
    }

    static short[] samples(Map<String, byte[]> chunks) {
        ByteBuffer data = ByteBuffer.wrap(chunks.get("data")).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[data.remaining() / 2];
        data.asShortBuffer().get(samples);
        return samples;
    }

    private WavFiles() {
    }
}
