package com.norbetor.android.map.animator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.utils.FMFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Pure-Java rules of the SDK. */
public class NorbetorRulesTest {

    @Test
    public void sceneInterpolatorEasesOutAndPathInterpolatorIsLinear() {
        FMInterpolator scene = new SceneInterpolator(1), path = new PathInterpolator(2);
        assertEquals(10, scene.interpolate(0, 10, 100, 400), 1e-9);
        assertEquals(85, scene.interpolate(200, 10, 100, 400), 1e-9);
        assertEquals(110, scene.interpolate(400, 10, 100, 400), 1e-9);
        assertEquals(110, scene.interpolate(900, 10, 100, 400), 1e-9);
        assertEquals(35, path.interpolate(100, 10, 100, 400), 1e-9);
        assertEquals(-40, path.interpolateY(300, 20, -80, 400), 1e-9);
    }

    @Test
    public void lineMarkerHeadingsFollowItsSegments() {
        FMLineMarker line = new FMLineMarker(new ArrayList<FMMapCoord>(Arrays.asList(new FMMapCoord(0, 0, 0),
                new FMMapCoord(10, 0, 0), new FMMapCoord(10, -10, 0), new FMMapCoord(0, 0, 0))));
        assertArrayEquals(new float[] { 0, -90, 135, 135 }, line.getSmoothAngleWithCoords(), 1e-4f);
        ArrayList<FMMapCoord> coords = line.getSmoothCoords();
        coords.clear();
        assertEquals(4, line.getSmoothCoords().size());
        assertEquals(0, new FMLineMarker(new ArrayList<FMMapCoord>()).getSmoothAngleWithCoords().length);
        assertEquals(13, FMMapCoord.length(new FMMapCoord(1, 2, 3), new FMMapCoord(4, 6, 15)), 1e-9);
    }

    private static File zip(String... names) throws IOException {
        File zip = File.createTempFile("theme", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    @Test
    public void zipIsExtractedInsideItsDirectoryOnly() throws Exception {
        File dir = Files.createTempDirectory("themes").toFile();
        FMFileUtils.decompressionZipFile(zip("a.theme", "img/b.png"), dir + "/a");
        assertEquals("img/b.png", new String(Files.readAllBytes(new File(dir, "a/img/b.png").toPath()), "UTF-8"));
        assertTrue(new File(dir, "a/a.theme").isFile());
        try {
            FMFileUtils.decompressionZipFile(zip("../evil.theme"), dir + "/c");
            fail();
        } catch (IOException expected) {
            assertFalse(new File(dir, "evil.theme").exists());
        }
    }
}
