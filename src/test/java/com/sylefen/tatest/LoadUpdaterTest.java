package com.sylefen.tatest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs LoadUpdater on copies of the two load folders under src/test/resources/tatest:
 * posweb_acme_new (installed: POSWEB p, SALES a, LOYALTY b) updated from posweb_acme_final
 * (POSWEB p, SALES e, new TIPS a, new GIFT c; LOYALTY dropped).
 */
public class LoadUpdaterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File installed;

    @Before
    public void updateLoad() throws Exception {
        Path source = Paths.get(getClass().getResource("/tatest").toURI());
        Path target = tmp.getRoot().toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, target.resolve(source.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        installed = new File(tmp.getRoot(), "posweb_acme_new/default");

        LoadUpdater loadUpdater = new LoadUpdater(new JvmFileAccessImpl(), new LogInterfaceImpl());
        // As the app's asset install hands it: the installed path ends in /default.
        loadUpdater.setFullPathToLoad(installed.getPath());
        loadUpdater.setPoswebDataPath(new File(tmp.getRoot(), "posweb_acme_final").getPath());
        assertTrue(loadUpdater.updateLoad());
    }

    @Test
    public void copiesNewFilesUnderFinalPrefixAndRewritesTaDb() throws IOException {
        // SALES keeps its installed letter a; new TIPS (a, taken) gets the first free letter c.
        assertEquals("SALES 2.0 main", read("i/amain.wsc"));
        assertEquals("SALES 2.0 logo", read("f/alogo.bmp"));
        assertEquals("TIPS 1.0 main", read("i/cmain.wsc"));
        assertFalse(new File(installed, "i/emain.wsc").exists());
        assertEquals("POSWEB;3.2.0;PosWeb;1;0;0;0;0;0;p;0;0;0;0\n"
                + "SALES;2.0.0;Sales;1;0;0;0;0;0;a;0;0;0;0\n"
                + "TIPS;1.0.0;Tips;1;0;0;0;0;0;c;0;0;0;0\n"
                + "GIFT;1.0.0;Gift cards;1;0;0;0;0;0;d;0;0;0;0", read("i/ta.db"));
    }

    @Test
    public void twoNewAppsNeverShareALetter() throws IOException {
        // GIFT's own letter c is free in the installed load but was just given to TIPS.
        assertEquals("TIPS 1.0 main", read("i/cmain.wsc"));
        assertEquals("GIFT 1.0 main", read("i/dmain.wsc"));
        assertEquals("GIFT 1.0 logo", read("f/dlogo.bmp"));
    }

    @Test
    public void deletesDroppedAppFilesInBothFolders() {
        assertFalse(new File(installed, "i/bmain.wsc").exists());
        assertFalse(new File(installed, "f/blogo.bmp").exists());
    }

    @Test
    public void keepsPrivconfOutAndMergesItIntoConfigIni() throws IOException {
        assertArrayEquals(new String[0], installed.toPath().resolve("i").toFile()
                .list((dir, name) -> name.endsWith("g94pn6lp4on")));
        List<String> config = Files.readAllLines(new File(installed, "i/a9j69re4mthx").toPath());
        assertEquals(List.of("MERCHANT%20ID=ACME%200001", "TERMINAL=T1", "HOST=acme.test", "TIMEOUT=45"), config);
        // POSWEB's config.ini (ponfig.ini) is not in the new load, so the installed one stays.
        assertEquals("PUIDLE=60", read("i/ponfig.ini"));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(installed, name).toPath()), StandardCharsets.UTF_8).trim();
    }
}
