/*
 * Runs PWAssetsManagerImp.transferAssetsIfNeeded under Robolectric against a data path chosen
 * through Configurations, with an InitializerScreenCoordinator as its listener so that progress
 * values end up in a list. One test starts from an empty folder. It checks that the i and f
 * folders appear, that the last progress value is 50 and that the version code is stored. The
 * other test puts a plain file where the f folder must go. It checks that no install is recorded
 * and that ta.db is never written. The Configurations setters are called on the class, so each
 * test sets them again before building the manager.
 */
package br.com.sollavex.android.porting.posweb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.components.c2java.initializer.InitializerScreenCoordinator;

import com.sylefen.pwhal.common.configuration.Configurations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Installing the POSWEB data folder at start, with its share of the init progress. */
@RunWith(RobolectricTestRunner.class)
public class AssetsInstallTest {

    @Test
    public void firstStartBuildsTheDataTreeAndReportsHalfTheProgress() {
        Application app = RuntimeEnvironment.getApplication();
        // Drive and data path are set before anything is installed; the asserts expect the tree
        // under getFilesDir()/posweb_test/default, so this path must match the folder checked
        // below.
        Configurations.setDriveInApp(true, true);
        Configurations.setPoswebDataPath("posweb_test", true);
        SharedPreferences preferences = app.getSharedPreferences("assets-test", Context.MODE_PRIVATE);
        List<Integer> progress = new ArrayList<>();
        // The coordinator's own callback does nothing; only its percent listener is used,
        // collecting each progress value in order.
        InitializerScreenCoordinator initializer = new InitializerScreenCoordinator((name, obj) -> { });
        initializer.setListener(progress::add);
        PWAssetsManagerImp assets = new PWAssetsManagerImp(preferences, app);
        // The manager reports to the coordinator, which passes percentages on to the list, so the
        // list sees the asset step's share of init progress.
        assets.setListener(initializer);
        // 42 is the value the test expects to find stored under VERSION_CODE once the install
        // succeeds.
        assets.setAppVersionCode(42);

        assets.transferAssetsIfNeeded();

        File dataDir = new File(app.getFilesDir(), "posweb_test/default");
        assertTrue(new File(dataDir, "i").isDirectory());
        assertTrue(new File(dataDir, "f").isDirectory());
        // Only the last reported value is checked; earlier values can be any sequence ending at
        // 50.
        assertEquals(Integer.valueOf(50), progress.get(progress.size() - 1));
        assertEquals(42, preferences.getInt("VERSION_CODE", -1));
    }

    @Test
    public void aFileThatCannotBeWrittenLeavesNoRecordedInstall() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Configurations.setDriveInApp(true, true);
        Configurations.setPoswebDataPath("posweb_vnp", true);
        File dataDir = new File(app.getFilesDir(), "posweb_vnp/default");
        // The default folder is made first so that the blocking file can be placed at f before the
        // install runs.
        dataDir.mkdirs();
        new File(dataDir, "f").createNewFile(); // a file stands where f/plogo.bmp's folder must go
        SharedPreferences preferences = app.getSharedPreferences("assets-fail-test", Context.MODE_PRIVATE);
        PWAssetsManagerImp assets = new PWAssetsManagerImp(preferences, app);
        InitializerScreenCoordinator initializer = new InitializerScreenCoordinator((name, obj) -> { });
        initializer.setListener(percent -> { });
        assets.setListener(initializer);

        assets.transferAssetsIfNeeded();

        // Reading 0 rather than the -1 default means isNewPrm is written as 0 on failure; ta.db
        // under i is absent, so the failed step stopped before that file.
        assertEquals(0, preferences.getInt("isNewPrm", -1));
        assertFalse(new File(dataDir, "i/ta.db").exists());
    }
}
