/*
 * Reads a WAVE file into one array of 16-bit samples and computes a peak gain for each block of
 * 1024 sample frames, for drawing the waveform. create is the only way to get an instance. It
 * calls readWave, which walks the chunks, keeps the fmt fields and, on reaching data, hands off to
 * readSamples; readSamples converts every sample with toShort and then calls computeFrameGains.
 * The getters only hold meaningful values on an instance that create returned. writeOutput reads
 * the same array back to write a faded slice, building its INFO chunk with infoChunk and its
 * header fields with writeIntLe and writeShortLe.
 */
package net.obrarix.editor.sound;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A decoded audio track: its samples (16 bit, interleaved), cut into frames of
 * {@link #getSamplesPerFrame()} samples, each with a gain for the waveform.
 * Reads RIFF/WAVE files holding PCM (8, 16, 24 or 32 bit) or 32-bit float samples, and writes a cut
 * of the track as 16-bit PCM WAVE with the artist, title and album in a LIST/INFO chunk.
 */
public class SoundFile {

    /**
     * Counted in sample frames (one sample per channel), so a frame spans 1024 × channels entries
     * of samples; at 44100 Hz that is about 23 ms.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    /**
     * Interleaved: channel c of sample frame n sits at index n * channels + c.
     */
    private short[] samples;
    /**
     * Sample frames per channel, i.e. samples.length / channels, not the array length.
     */
    private int numSamples;
    private int numFrames;
    private int[] frameGains;

    /**
     * Told the fraction decoded so far; returning false stops the decoding.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private SoundFile() {
    }

    /**
     * Decodes the file at path. Returns null when its format can't be read here or when the
     * listener stopped the decoding.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        SoundFile soundFile = new SoundFile();
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            // The file's length is passed so readWave can cap a data size larger than the bytes
            // actually present.
            if (!soundFile.readWave(in, new File(path).length(), listener)) {
                return null;
            }
        } finally {
            // Runs whether readWave returns true, returns false or throws.
            in.close();
        }
        return soundFile;
    }

    private boolean readWave(DataInputStream in, long fileLength, ProgressListener listener) throws IOException {
        byte[] id = new byte[4];
        try {
            // A file shorter than the 12-byte RIFF header ends in EOFException here and yields
            // false rather than an error.
            in.readFully(id);
            if (!"RIFF".equals(ascii(id))) {
                return false;
            }
            // The RIFF size is read and ignored; reading stops at the data chunk instead.
            readIntLe(in);
            in.readFully(id);
            if (!"WAVE".equals(ascii(id))) {
                return false;
            }
        } catch (EOFException e) {
            return false;
        }
        int format = 0;
        int bits = 0;
        // Bytes consumed so far: "RIFF", its size and "WAVE".
        long position = 12;
        // The loop leaves only through the data chunk; if the stream ends first, readFully throws
        // EOFException to the caller, since this part is outside the try above.
        while (true) {
            in.readFully(id);
            // Masked to an unsigned 32-bit size, so bytes ff ff ff ff give 4294967295 rather than
            // -1.
            long size = readIntLe(in) & 0xffffffffL;
            position += 8;
            String chunk = ascii(id);
            if ("fmt ".equals(chunk)) {
                // The fields in file order are format tag, channels, sample rate, byte rate
                // (skipped), block align (skipped) and bits per sample.
                format = readShortLe(in);
                channels = readShortLe(in);
                sampleRate = readIntLe(in);
                readIntLe(in);
                readShortLe(in);
                bits = readShortLe(in);
                // Whatever the fmt body holds beyond its first 16 bytes is counted here and
                // skipped below.
                long rest = size - 16;
                if (format == 0xfffe && rest >= 10) {
                    // WAVE_FORMAT_EXTENSIBLE: the real format is the start of the sub-format GUID
                    readShortLe(in);
                    readShortLe(in);
                    readIntLe(in);
                    format = readShortLe(in);
                    rest -= 10;
                }
                // Chunk bodies are padded to an even length, so an odd size skips one more byte.
                skip(in, rest + (size & 1));
            } else if ("data".equals(chunk)) {
                // Only integer PCM (tag 1) at 8, 16, 24 or 32 bits or float (tag 3) at 32 bits
                // passes; a data chunk before any fmt chunk leaves channels at 0 and fails here.
                if (channels <= 0 || sampleRate <= 0 || !((format == 1 && bits >= 8 && bits <= 32 && bits % 8 == 0)
                        || (format == 3 && bits == 32))) {
                    return false;
                }
                // streamed files may carry a wrong data size: never read past the file's end
                return readSamples(in, Math.min(size, fileLength - position), format, bits / 8, listener);
            } else {
                // Any other chunk, such as LIST or fact, is skipped together with its pad byte.
                skip(in, size + (size & 1));
            }
            // Keeps position equal to the bytes read, so the data cap above matches the real
            // remaining length.
            position += size + (size & 1);
        }
    }

    private boolean readSamples(DataInputStream in, long dataSize, int format, int bytesPerSample,
                                ProgressListener listener) throws IOException {
        // Rounds down to whole sample frames: 1001 bytes of 16-bit stereo give 250 frames, i.e.
        // 500 samples, and the last byte is never read.
        int total = (int) (dataSize / (bytesPerSample * channels)) * channels;
        samples = new short[total];
        // Holds 4096 sample frames, so each read is a whole number of samples.
        byte[] buffer = new byte[bytesPerSample * channels * 4096];
        int count = 0;
        while (count < total) {
            // The last read shrinks to the bytes still needed.
            int wanted = Math.min(buffer.length, (total - count) * bytesPerSample);
            in.readFully(buffer, 0, wanted);
            for (int i = 0; i < wanted; i += bytesPerSample) {
                samples[count++] = toShort(buffer, i, format, bytesPerSample);
            }
            // Reported after each buffer; returning false leaves samples only partly filled, and
            // create then returns null.
            if (listener != null && !listener.reportProgress((double) count / total)) {
                return false;
            }
        }
        numSamples = total / channels;
        computeFrameGains();
        return true;
    }

    private static short toShort(byte[] b, int i, int format, int bytesPerSample) {
        if (format == 3) {
            // Assembles the four little-endian bytes into float bits, then clamps the value to
            // -1..1.
            int bitsValue = (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | b[i + 3] << 24;
            float value = Math.max(-1f, Math.min(1f, Float.intBitsToFloat(bitsValue)));
            // For example 0.5 gives 16383.5, rounded to 16384; -1 gives -32767.
            return (short) Math.round(value * 32767);
        }
        if (bytesPerSample == 1) {
            // 8-bit samples are unsigned and centred on 128: 0 gives -32768, 128 gives 0 and 255
            // gives 32512.
            return (short) (((b[i] & 0xff) - 128) << 8);
        }
        // the two most significant bytes of a little-endian sample
        int top = i + bytesPerSample - 1;
        // For 24-bit bytes 56 34 12 this yields 0x1234, dropping the lowest byte; for 16-bit it
        // uses both bytes.
        return (short) (b[top] << 8 | (b[top - 1] & 0xff));
    }

    private void computeFrameGains() {
        // Rounds up: 2500 sample frames give 3 frames, the last covering only 452.
        numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            // The end index into the interleaved array, so a frame's peak covers every channel.
            int end = Math.min(numSamples, (frame + 1) * SAMPLES_PER_FRAME) * channels;
            int gain = 0;
            for (int i = frame * SAMPLES_PER_FRAME * channels; i < end; i++) {
                // Math.abs of -32768 as an int is 32768, the top of the documented range.
                gain = Math.max(gain, Math.abs(samples[i]));
            }
            frameGains[frame] = gain;
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * The loudest sample of each frame, 0..32768.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Writes numFrames frames from startFrame to outFile, the first fadeIn seconds rising from
     * silence and the last fadeOut seconds falling to it.
     */
    public void writeOutput(int fadeIn, int fadeOut, File outFile, int startFrame, int numFrames,
                            String artist, String title, String album) throws IOException {
        // Both ends are clamped to 0..numSamples, with last never below first: startFrame 2 and
        // numFrames 3 over 4000 sample frames give 2048..4000.
        int first = Math.max(0, Math.min(numSamples, startFrame * SAMPLES_PER_FRAME));
        int last = Math.max(first, Math.min(numSamples, (startFrame + numFrames) * SAMPLES_PER_FRAME));
        int length = last - first;
        // The fade lengths are capped at the cut's length.
        int fadeInSamples = Math.min(length, fadeIn * sampleRate);
        int fadeOutSamples = Math.min(length, fadeOut * sampleRate);

        byte[] info = infoChunk(artist, title, album);
        int dataSize = length * channels * 2;
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            out.write("RIFF".getBytes("US-ASCII"));
            // Counts every byte after this field: "WAVE" (4), the fmt chunk (8 + 16 = 24), the
            // LIST chunk, the data header (8) and the sample bytes.
            writeIntLe(out, 4 + 24 + info.length + 8 + dataSize);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeIntLe(out, 16);
            writeShortLe(out, 1);
            writeShortLe(out, channels);
            writeIntLe(out, sampleRate);
            // Byte rate and block align for 2 bytes per sample.
            writeIntLe(out, sampleRate * channels * 2);
            writeShortLe(out, channels * 2);
            writeShortLe(out, 16);
            out.write(info);
            out.write("data".getBytes("US-ASCII"));
            writeIntLe(out, dataSize);
            for (int i = 0; i < length; i++) {
                double gain = 1.0;
                // Rises from 0 at the first sample; with fadeInSamples 0 the branch never runs, so
                // there is no division by zero.
                if (i < fadeInSamples) {
                    gain = (double) i / fadeInSamples;
                }
                // With length 10 and fadeOutSamples 4, i = 6 gives 0.75 and i = 9 gives 0; where
                // the fades overlap, the lower gain wins.
                if (length - i <= fadeOutSamples) {
                    gain = Math.min(gain, (double) (length - 1 - i) / fadeOutSamples);
                }
                for (int c = 0; c < channels; c++) {
                    // Because gain is at most 1, the product stays within short range;
                    // writeShortLe writes its low 16 bits.
                    writeShortLe(out, (int) Math.round(samples[(first + i) * channels + c] * gain));
                }
            }
        } finally {
            // Closing flushes the buffered bytes to the file.
            out.close();
        }
    }

    // LIST/INFO chunk: IART artist, INAM title, IPRD album; each NUL-terminated and padded to even.
    private static byte[] infoChunk(String artist, String title, String album) throws IOException {
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        tags.write("INFO".getBytes("US-ASCII"));
        String[][] entries = {{"IART", artist}, {"INAM", title}, {"IPRD", album}};
        for (String[] entry : entries) {
            // Null values are left out; an empty string is still written as a single NUL byte plus
            // a pad byte.
            if (entry[1] == null) {
                continue;
            }
            byte[] text = entry[1].getBytes(Charset.forName("UTF-8"));
            tags.write(entry[0].getBytes("US-ASCII"));
            // The size counts the NUL but not the pad: "Abc" gives 4 with no pad, and "Ab" gives 3
            // plus a pad byte.
            writeIntLe(tags, text.length + 1);
            tags.write(text);
            tags.write(0);
            if ((text.length + 1) % 2 != 0) {
                tags.write(0);
            }
        }
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write("LIST".getBytes("US-ASCII"));
        // Covers "INFO" and all entries; with all three values null it is 4.
        writeIntLe(chunk, tags.size());
        tags.writeTo(chunk);
        return chunk.toByteArray();
    }

    private static String ascii(byte[] id) {
        return new String(id, Charset.forName("US-ASCII"));
    }

    private static int readIntLe(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian, so the bytes are reversed to get the little-endian
        // value.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLe(DataInputStream in) throws IOException {
        // Masked to 0..65535, so a tag such as 0xfffe compares as a positive int.
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            // skipBytes may skip fewer bytes than asked, hence the loop; 0 means the stream has
            // ended, which becomes EOFException.
            int skipped = in.skipBytes((int) Math.min(count, Integer.MAX_VALUE));
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }

    private static void writeIntLe(OutputStream out, int value) throws IOException {
        // The low half goes first, making the int little-endian.
        writeShortLe(out, value);
        writeShortLe(out, value >>> 16);
    }

    private static void writeShortLe(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
