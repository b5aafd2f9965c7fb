package net.obrarix.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import net.obrarix.editor.sound.SoundFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveformViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void millisAndPixelsFollowZoomAndDensity() {
        WaveformView waveform = new WaveformView(RuntimeEnvironment.getApplication(), null);
        waveform.setDensity(2.0f);
        waveform.setZoom(waveform.getDefaultScale());
        float px = waveform.millisToPixels(30000);
        assertEquals(30000, waveform.pixelsToMillis(px));

        // zooming in twice as far shows half the time in the same pixels
        waveform.setZoom(waveform.getDefaultScale() * 2);
        assertEquals(15000, waveform.pixelsToMillis(px));
        assertEquals(2 * px, waveform.millisToPixels(30000), 0.001f);
    }

    @Test
    public void markerEdgesKeepTheirScreenPlaceAcrossZoom() {
        WaveformView waveform = new WaveformView(RuntimeEnvironment.getApplication(), null);
        waveform.setSidePadding(40);
        waveform.setScrollX(waveform.millisToPixels(5000));
        waveform.setStartX(waveform.millisToPixels(12000));
        waveform.setEndX(waveform.millisToPixels(20000));
        float left = waveform.getLeftEdge();
        float right = waveform.getRightEdge();
        assertEquals(waveform.millisToPixels(7000) + 40, left, 0.5f);
        assertEquals(waveform.millisToPixels(15000) + 40, right, 0.5f);

        // the activity's zoom step: the view start is recomputed so the held marker stays put
        waveform.setZoom(waveform.getDefaultScale() + 0.5f);
        int newScroll = 12000 - waveform.pixelsToMillis(waveform.getLeftEdge() - waveform.getViewportMargin());
        assertEquals(left, waveform.millisToPixels(12000 - newScroll) + waveform.getCenterOffset(), 1f);
    }

    @Test
    public void secondsAndDurationFollowTheSoundFile() throws Exception {
        File wav = WavFiles.square(folder.newFile("t.wav"), 8000, 10, 1000);
        WaveformView waveform = new WaveformView(RuntimeEnvironment.getApplication(), null);
        waveform.setSoundFile(SoundFile.create(wav.getPath(), null));
        // 8000 Hz, 1024 samples a frame: 12.5 s is 97.66 frames
        assertEquals(98, waveform.secondsToFrames(12.5));
        // 79 frames (the last one partly filled) last 10.112 s
        assertEquals(10112, waveform.getDurationMillis());
    }
}
