/*
 * Covers the step after recording. A raw piece, whose name starts with an underscore, becomes an
 * mp4 with a jpg thumbnail and is listed first. Failures keep the raw file and list nothing, and
 * the list is capped. Compression runs off the main thread, so its results are awaited by polling.
 */
package com.talnovex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.talnovex.driver.module.home.MainActivity;
import com.talnovex.driver.module.home.presenter.CompressPresenter;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Each stopped piece is compressed, thumbnailed and put first in the list. */
public class CompressTest extends AppTestBase {

    @Test
    public void stoppedPieceIsCompressedWithThumbnailAndListedFirst() throws Exception {
        video(1000L);
        MainActivity main = startApp();
        main.findViewById(R.id.record).performClick();
        drain();
        // The shadow recorder writes no file, so the raw piece is created at its output path.
        // Dropping the leading underscore gives the compressed name, for example _12345.mp4
        // becomes 12345.mp4.
        File raw = write(new File(shadowOf(recorder()).getOutputPath()));
        final String name = raw.getName().substring(1);
        frameOf(new File(folder, name));

        Thread.sleep(1100);
        main.findViewById(R.id.record).performClick();
        drain();

        // Waits until the new piece is listed ahead of the seeded 1000 piece, since Video sorts
        // newest first.
        await(() -> name.equals(RecordScreenTest.listed(main).get(0)));
        assertEquals(2, RecordScreenTest.listed(main).size());
        assertFalse(raw.exists());
        assertTrue(new File(folder, name).exists());
        assertTrue(new File(folder, name.replace(".mp4", ".jpg")).exists());
    }

    @Test
    public void rawPiecesLeftFromAnEarlierRunAreCompressedAtStart() throws Exception {
        File raw = write(new File(folder, "_5000.mp4"));
        frameOf(new File(folder, "5000.mp4"));

        MainActivity main = startApp();

        await(() -> RecordScreenTest.listed(main).contains("5000.mp4"));
        assertFalse(raw.exists());
        assertTrue(new File(folder, "5000.jpg").exists());
    }

    @Test
    public void failedConversionKeepsTheRawPieceLeavesNoOutputAndListsNothing() throws Exception {
        MainActivity main = startApp();
        // 7000.mp4 exists but _7000 does not. 8000.mp4 is a non-empty directory, so no output can
        // be written there. _9000 is the only valid piece.
        File partial = write(new File(folder, "7000.mp4"));
        File raw = write(new File(folder, "_8000.mp4"));
        File busy = new File(folder, "8000.mp4");  // the output can't be written
        busy.mkdir();
        write(new File(busy, "busy"));
        File next = write(new File(folder, "_9000.mp4"));

        CompressPresenter.getInstance().compress(new File(folder, "_7000.mp4").getPath());
        CompressPresenter.getInstance().compress(raw.getPath());
        CompressPresenter.getInstance().compress(next.getPath());

        await(() -> RecordScreenTest.listed(main).contains("9000.mp4"));
        // Only 9000 is listed, so compression continued past both failures. The stray 7000 output
        // is deleted, and the 8000 raw file is kept.
        assertEquals(Arrays.asList("9000.mp4"), RecordScreenTest.listed(main));
        assertFalse(partial.exists());
        assertTrue(raw.exists());
    }

    @Test
    public void listKeepsAtMostAnHourOfPiecesAndDeletesTheOldest() throws Exception {
        // Seeds 60 pieces, from 1000 to 60000. Adding 100000 makes 61, so the oldest, 1000, loses
        // both its mp4 and jpg, and 60 remain.
        for (long i = 1; i <= 60; i++) {
            video(i * 1000L);
        }
        MainActivity main = startApp();
        File raw = write(new File(folder, "_100000.mp4"));

        CompressPresenter.getInstance().compress(raw.getPath());

        await(() -> "100000.mp4".equals(RecordScreenTest.listed(main).get(0)));
        assertEquals(60, RecordScreenTest.listed(main).size());
        assertFalse(new File(folder, "1000.mp4").exists());
        assertFalse(new File(folder, "1000.jpg").exists());
        assertTrue(new File(folder, "2000.mp4").exists());
    }

    /** The first frame the phone's decoder gives for a video. */
    private static void frameOf(File video) {
        // Registers a 320x180 bitmap as the frame at time 1 for that path, with no metadata.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), new HashMap<String, String>(), 1L,
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
    }
}
