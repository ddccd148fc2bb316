/*
 * Seeds an installed data tree with two applications, POSWEB p and LOYALTY b, each with files
 * under i and f, and records version code 80. It then runs transferAssetsIfNeeded with code 81.
 * The asserts show the new code makes the manager bring the installed tree in line with the asset
 * load. LOYALTY's files are removed and POSWEB's logo is added. ta.db is rewritten to the asset's
 * single POSWEB line at 1.0.0, and 81 is stored. The write helper creates parent folders, so seeds
 * can go into folders that don't exist yet.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A start with a new app version code updates the installed load from the app's asset load. */
@RunWith(RobolectricTestRunner.class)
public class AssetsUpdateTest {

    @Test
    public void newVersionCodeDropsTheAppsTheAssetLoadNoLongerHas() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Configurations.setDriveInApp(true, true);
        Configurations.setPoswebDataPath("posweb_vnp", true);
        File dataDir = new File(app.getFilesDir(), "posweb_vnp/default");
        // Installed load: POSWEB p and LOYALTY b; the asset load has only POSWEB p.
        write(new File(dataDir, "i/ta.db"), "POSWEB;0.9.0;PosWeb;1;0;0;0;0;0;p;0;0;0;0\n"
                + "LOYALTY;1.0.0;Loyalty;1;0;0;0;0;0;b;0;0;0;0\n");
        // These names begin with b, the letter in LOYALTY's line; the asserts expect both gone
        // once LOYALTY leaves the load.
        write(new File(dataDir, "i/bmain.wsc"), "LOYALTY 1.0 main");
        write(new File(dataDir, "f/blogo.bmp"), "LOYALTY 1.0 logo");
        SharedPreferences preferences = app.getSharedPreferences("assets-update-test", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so the manager built next already
        // sees 80; the gap to 81 is the new version code the test is about.
        preferences.edit().putInt("VERSION_CODE", 80).apply();
        PWAssetsManagerImp assets = new PWAssetsManagerImp(preferences, app);
        InitializerScreenCoordinator initializer = new InitializerScreenCoordinator((name, obj) -> { });
        initializer.setListener(percent -> { });
        assets.setListener(initializer);
        assets.setAppVersionCode(81);

        assets.transferAssetsIfNeeded();

        assertFalse(new File(dataDir, "i/bmain.wsc").exists());
        assertFalse(new File(dataDir, "f/blogo.bmp").exists());
        assertTrue(new File(dataDir, "f/plogo.bmp").isFile());
        // The whole file is compared, so the LOYALTY line must be removed and POSWEB's 0.9.0 line
        // replaced by 1.0.0, not appended.
        assertEquals("POSWEB;1.0.0;PosWeb;1;0;0;0;0;0;p;0;0;0;0\n",
                new String(Files.readAllBytes(new File(dataDir, "i/ta.db").toPath()), StandardCharsets.UTF_8));
        assertEquals(81, preferences.getInt("VERSION_CODE", -1));
    }

    private static void write(File file, String text) throws IOException {
        // mkdirs creates i or f on first use; Files.write then creates or truncates the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
