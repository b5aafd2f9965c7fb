package net.obrarix.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;

import net.obrarix.editor.sound.SoundFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodes24BitStereoAndFloatSamplesTo16Bit() throws Exception {
        // 24-bit: 0x123456 -> 0x1234, -0x400000 -> -0x4000 (left, right)
        byte[] pcm24 = {0x56, 0x34, 0x12, 0x00, 0x00, (byte) 0xC0};
        SoundFile stereo = SoundFile.create(WavFiles.write(folder.newFile("s.wav"), 1, 2, 8000, 24, pcm24).getPath(), null);
        File out = folder.newFile("s-out.wav");
        stereo.writeOutput(0, 0, out, 0, 1, null, null, null);
        assertArrayEquals(new short[]{0x1234, -0x4000}, WavFiles.samples(WavFiles.chunks(out)));
        assertEquals(1, stereo.getNumFrames());
        assertEquals(0x4000, stereo.getFrameGains()[0]);

        ByteBuffer floats = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putFloat(0.5f).putFloat(-1f).putFloat(2f);
        SoundFile mono = SoundFile.create(WavFiles.write(folder.newFile("f.wav"), 3, 1, 22050, 32, floats.array()).getPath(), null);
        out = folder.newFile("f-out.wav");
        mono.writeOutput(0, 0, out, 0, 1, null, null, null);
        assertArrayEquals(new short[]{16384, -32767, 32767}, WavFiles.samples(WavFiles.chunks(out)));
        assertEquals(22050, mono.getSampleRate());
    }

    @Test
    public void otherFormatsAndCancelledDecodingGiveNoFile() throws Exception {
        File mp3 = folder.newFile("song.mp3");
        Files.write(mp3.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertNull(SoundFile.create(mp3.getPath(), fraction -> true));

        File wav = WavFiles.square(folder.newFile("long.wav"), 8000, 10, 1000);
        assertNull(SoundFile.create(wav.getPath(), fraction -> false));
    }
}
