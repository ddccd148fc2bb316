/*
 * Copies the bundled web-data asset tree into a "default" directory under the app's files
 * directory or external storage, reports byte progress to a listener, and records copy state in
 * shared preferences. transferAssetsIfNeeded is the single entry point: it sizes the asset folder,
 * then either builds and fills the tree or, if the tree is already present and filled, recopies or
 * refreshes parts of it depending on configuration and stored versions. It then merges overrides
 * left in an external "posweb" folder. setListener must be called before transferAssetsIfNeeded,
 * because the listener is called without a null check. setAppVersionCode should also come first,
 * or -1 is stored as the version.
 */
package br.com.sollavex.android.porting.posweb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import com.sylefen.posweb.BuildConfig;
import com.sylefen.pwhal.common.configuration.Configurations;
import com.sylefen.tatest.LoadUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class PWAssetsManagerImp implements PwBrowserContract.PWAssetsManager {
    private static final String TAG               = PWAssetsManagerImp.class.getSimpleName();
    /**
     * Stays -1 until setAppVersionCode is called. Since -1 is also the "absent" default read back
     * from VERSION_CODE, storing it makes the next run look like a first run again.
     */
    private              int    appVersionCode    = -1;

    /**
     * Serves two roles: the asset folder holding the mandatory files, and the folder name under
     * external storage that partial merges from and then deletes.
     */
    private static final String EXTERNAL_POSWEN_PATH = "posweb";
    private final SharedPreferences sharedPreferences;
    private final Context context;

    private PwBrowserContract.C2java.ScreenInitializer screenInitializerListener;
    /**
     * Cleared at the start of each transfer and set only by copyFileAsset on an IOException. It is
     * read afterwards to decide whether to mark new data or delete a partial tree.
     */
    private boolean assetCopyFailed;

    public PWAssetsManagerImp(SharedPreferences sharedPreferences, Context context) {
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    @Override
    public void setListener(PwBrowserContract.C2java.ScreenInitializer listener) {
        screenInitializerListener = listener;
    }

    @Override
    public void transferAssetsIfNeeded() {
        // isNewPrm is reset to 0 on every run; only a failure-free data copy in
        // copyPwDataPathFromAssets sets it back to 1.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isNewPrm", 0);
        editor.apply();
        assetCopyFailed = false;

        String baseDir = (Configurations.getHasDriveInApp()) ? context.getFilesDir().getAbsolutePath() : getSdcardAbsolutePath();
        String poswebDataPath = Configurations.getPoswebDataPath();
        // For example, a base of "/data/files" with a data path of "pw" gives
        // "/data/files/pw/default".
        String baseDirWithThemeAndDefault = baseDir + File.separator + poswebDataPath + File.separator + "default";

        AssetManager assetManager = context.getAssets();
        // Zero here means there is nothing to copy: the progress part is not started and
        // copyPwDataPathFromAssets skips the data copy.
        final long sizeOfCharge = getDirLength(assetManager, poswebDataPath);

        if (sizeOfCharge != 0) {
            // Opens a progress segment sized in bytes; copyFileAsset then reports each chunk it
            // writes against this total.
            screenInitializerListener.startNewProgressPart(50, sizeOfCharge);  //50% of total charge
        }

        // Needs both i and f to exist and hold at least one entry, so an empty skeleton still
        // counts as missing and gets filled.
        if (!existisBaseDirs(baseDirWithThemeAndDefault)) {
            createBaseDirTree(baseDirWithThemeAndDefault);
            // The mandatory files are copied first into the same baseDir/poswebDataPath tree; the
            // data copy that follows can overwrite files with the same names.
            copyPWMandatoryFilesFromAssets (baseDir, poswebDataPath, assetManager);
            copyPwDataPathFromAssets(editor, baseDir, poswebDataPath, assetManager, sizeOfCharge);
            if (assetCopyFailed) {
                // Uma cópia parcial passaria em existisBaseDirs; sem ela o próximo start copia de novo
                deleteDir(new File(baseDirWithThemeAndDefault));
            }

        } else {
            //verifica se existe nova versão de um pacote para instalar
            if (Configurations.getPrmVersion() > sharedPreferences.getInt("prmCURRENT_VER", 0)) {
                // Only when configured is the tree wiped and rebuilt; otherwise the data copy
                // writes over the existing files in place.
                if (Configurations.getIsToDeleteBaseDir()) {
                    deleteDir(new File(baseDirWithThemeAndDefault));
                    createBaseDirTree(baseDirWithThemeAndDefault);
                    copyPWMandatoryFilesFromAssets (baseDir, poswebDataPath, assetManager);
                }

                copyPwDataPathFromAssets(editor, baseDir, poswebDataPath, assetManager, sizeOfCharge);
            }

            //verificar se o loader precisa ser atualizado
            final int defaultVersion = -1;
            // A missing key returns -1, which is treated as a first run, so the loader update is
            // skipped.
            int lastVersion = sharedPreferences.getInt("VERSION_CODE", defaultVersion);

            if (lastVersion == defaultVersion) {
                Timber.i("This is the app first run!!");
            } else if (lastVersion != appVersionCode) {
                Timber.i("appVersionCode changed!!");
                // The loader update runs before the file under i/ is removed. A
                // FileNotFoundException inside updateLoad is only logged, so the removal still
                // happens.
                updateLoad(assetManager, baseDirWithThemeAndDefault, poswebDataPath );
                removePWUpdateFile(baseDirWithThemeAndDefault);
            } else {
                Timber.i("appVersionCode was not changed, load won't be updated!!");
            }
        }

        //atualiza version code do app
        editor.putInt("VERSION_CODE", appVersionCode);
        editor.apply();

        // Runs after every branch, so files from the external folder always win over the copied
        // assets.
        partial(baseDirWithThemeAndDefault);
        screenInitializerListener.updateInitProgress(50, 0);
    }

    @Override
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    @Override
    public String getSdcardAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Reads through an asset-backed file access, updates under the default directory, and only
     * logs FileNotFoundException instead of passing it on.
     */
    private void updateLoad(AssetManager assetManager, String baseDirWithThemeAndDefault, String poswebDataPath ) {
        FileAccessImpl fileAccess = new FileAccessImpl(assetManager);
        LogInterfaceImpl logInterface = new LogInterfaceImpl(TAG);

        LoadUpdater loadUpdater = new LoadUpdater(fileAccess, logInterface);
        loadUpdater.setFullPathToLoad(baseDirWithThemeAndDefault);
        loadUpdater.setPoswebDataPath(poswebDataPath);
        try {
            loadUpdater.updateLoad();
        } catch (FileNotFoundException e) {
            Timber.e(e);
        }
    }

    private void removePWUpdateFile(String baseDirWithThemeAndDefault) {
        // The result of delete is only logged; a failed delete does not change the flow.
        boolean ret = false;
        final String pwFileName = "z7gwalf8asaj";
        final String filePath = baseDirWithThemeAndDefault + "/i/" + pwFileName;
        File pwUpdateFile = new File(filePath);
        Timber.w("<removePWUpdateFile path='%s'>", filePath);
        if (pwUpdateFile.exists()) {
            Timber.w("  file exists");
            ret = pwUpdateFile.delete();
        } else {
            Timber.w("  file does not exists");
        }
        Timber.w("</removePWUpdateFile file deleted == %b>", ret);
    }

    private void copyPWMandatoryFilesFromAssets(String baseDir, String poswebDataPath, AssetManager assetManager) {
        copyAsset(assetManager, EXTERNAL_POSWEN_PATH, poswebDataPath, baseDir);
    }

    /**
     * Does nothing when the asset folder sized to zero. The version and new-data flags are written
     * only if no file copy failed during this run.
     */
    private void copyPwDataPathFromAssets(SharedPreferences.Editor editor, String baseDir, String poswebDataPath, AssetManager assetManager, long sizeOfCharge) {
        if (sizeOfCharge != 0) {
            copyAsset(assetManager, poswebDataPath, poswebDataPath, baseDir);
            if (!assetCopyFailed) {
                editor.putInt("prmCURRENT_VER", 0);
                editor.putInt("isNewPrm", 1);
                editor.apply();
            }
        }
    }

    /**
     * Debug builds merge the whole external folder into the default directory and then delete it,
     * even if the copy threw. Other builds copy only i/ponfig.ini, and the external folder is
     * deleted only when that file exists. A missing external folder in debug ends in a
     * FileNotFoundException from copyFile, which is logged.
     */
    private void partial(String baseDirWithThemeAndDefault) {
        String pathToExternalPoswebDir = String.format("%s/%s", getSdcardAbsolutePath(), EXTERNAL_POSWEN_PATH);

        File poswebExtenalDirFile = new File(pathToExternalPoswebDir);
        File baseDirFile = new File(baseDirWithThemeAndDefault);
        if (BuildConfig.DEBUG) {
            try {
                copyDirectory(poswebExtenalDirFile, baseDirFile);
            } catch (IOException e) {
                logException(e);
            } finally {
                deleteDir(poswebExtenalDirFile);
            }
        }
        else {
            String pathToPonfiginiAtExternalDir = buildPathToPonfiginiFileWithBaseDir(pathToExternalPoswebDir);
            String pathTOPonfiginiAtBaseDir = buildPathToPonfiginiFileWithBaseDir(baseDirWithThemeAndDefault);
            File fromFile = new File(pathToPonfiginiAtExternalDir);
            File toFile = new File(pathTOPonfiginiAtBaseDir);

            if (fromFile.exists()) {
                try {
                    copyFile(fromFile, toFile);
                } catch (IOException e) {
                    logException(e);
                } finally {
                    deleteDir(poswebExtenalDirFile);
                }
            }
        }
    }

    private void logException(IOException e) {
        Timber.e(e);
    }

    private String buildPathToPonfiginiFileWithBaseDir(String baseDir) {
        // For example, "/x" becomes "/x/i/ponfig.ini".
        return String.format("%s/i/%s", baseDir, "ponfig.ini");
    }

    /**
     * Recurses depth-first. Each target directory is created with a single mkdir, which is enough
     * because its parent was made one level up. Any file whose name contains "log.txt" is skipped.
     */
    private void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (String aChildren : children) {
                copyDirectory(new File(sourceLocation, aChildren), new File(targetLocation, aChildren));
            }
        } else {
            if (!sourceLocation.getName().contains("log.txt")) { // Ignore "log.txt" file
                copyFile(sourceLocation, targetLocation);
            }
        }
    }

    private void copyFile(File sourceLocation, File targetLocation)
            throws IOException {

        InputStream in = new FileInputStream(sourceLocation);
        try {
            OutputStream out = new FileOutputStream(targetLocation);
            try {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // Copies 1 KB at a time until read returns 0 or -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes children before the parent, because a directory must be empty to be deleted.
     * listFiles returns null for a plain file, so that file is just deleted. Failed deletes are
     * ignored.
     */
    private void deleteDir(File file) {
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteDir(f);
            }
        }
        file.delete();
    }

    /**
     * Tries to open each entry as a file and adds available() as its size; if opening fails, the
     * entry is taken for a directory and summed recursively. For example, a.js (100) plus
     * sub/b.css (50) gives 150. A listing error is logged, and the sum so far is returned.
     */
    private long getDirLength(AssetManager assetManager, String srcFilePathAtAsset) {
        long length = 0;

        try {
            String[] contents = assetManager.list(srcFilePathAtAsset);
            if (contents != null) {
                for (String entry : contents) {
                    try {
                        String filePath =  srcFilePathAtAsset.concat(File.separator.concat(entry));
                        InputStream input = assetManager.open(filePath);
                        int fileLength;
                        try {
                            fileLength = input.available();
                        } finally {
                            input.close();
                        }
                        length += fileLength;
                    } catch (IOException e) {
                        length += getDirLength(assetManager, srcFilePathAtAsset.concat(File.separator.concat(entry)));
                    }
                }
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        return length;
    }

    /**
     *      srcFilePathAtAsset é o caminho absoluto da origem no assets do aplicativo
     *      dstFilePath é o caminho relativo (a partir do path absoluto) do destino no sdcard
     */
    private void copyAsset(AssetManager assetManager, String srcFilePathAtAsset, String dstFilePath, String mSdcardpath) {
        File f = new File(mSdcardpath, dstFilePath);
        // A path counts as a directory if the target already is one or the asset listing is
        // non-empty. An empty asset directory is therefore sent to copyFileAsset.
        if (f.isDirectory() || isAssetDir(assetManager, srcFilePathAtAsset)) {
            try {
                String[] contents = assetManager.list(srcFilePathAtAsset);
                // Created before recursing so that file children have a parent to be written into.
                f.mkdirs();
                if (contents != null) {
                    for (String entry : contents) {
                        copyAsset(assetManager, srcFilePathAtAsset.concat(File.separator).concat(entry),
                                dstFilePath.concat(File.separator).concat(entry), mSdcardpath);
                    }
                }
            } catch (IOException e) {
                logException(e);
            }
        } else {
            copyFileAsset(assetManager, f, srcFilePathAtAsset);
        }
    }

    /**
     * Returns false both for files, which list as empty, and for listing errors.
     */
    private boolean isAssetDir(AssetManager assetManager, String path) {
        try {
            String[] contents = assetManager.list(path);
            return contents != null && contents.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams 16 KB chunks and reports each chunk's byte count as progress. On an IOException it
     * logs and sets assetCopyFailed instead of throwing, so a copy continues with the remaining
     * files.
     */
    private void copyFileAsset(AssetManager assetManager, File outputFile, String inputFilePath) {
        try {
            InputStream in = assetManager.open(inputFilePath);
            try {
                OutputStream out = new FileOutputStream(outputFile);
                try {
                    byte[] buffer = new byte[16384];
                    for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                        out.write(buffer, 0, read);
                        screenInitializerListener.updateInitProgress(read, 1);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // After writing, an .mp3 is renamed to .prm; for example "x/a.mp3" becomes "x/a.prm".
            // The replace acts on the full path, and the rename result is not checked.
            if (outputFile.getName().contains(".mp3")) {
                File to = new File(outputFile.getAbsolutePath().replace(".mp3", ".prm"));
                outputFile.renameTo(to);
            }
        } catch (IOException e) {
            logException(e);
            assetCopyFailed = true;
        }
    }

    private void createBaseDirTree(String mPWBaseDir) {
        //Verifica Se a estrutura atual do DIR base está integra. EXISTE /i e /f ?
        //Caso não, cria DIRs

        File defaultPWBaseDir = new File(mPWBaseDir);
        File defaultPWIBaseDir = new File(defaultPWBaseDir.getAbsolutePath() + "/i");
        File defaultPWFBaseDir = new File(defaultPWBaseDir.getAbsolutePath() + "/f");

        // A fresh base gets i and f with mkdirs. An existing base only gets whichever of them is
        // missing, one level deep.
        if (!defaultPWBaseDir.exists()) {
            defaultPWBaseDir.mkdirs();
            defaultPWIBaseDir.mkdirs();
            defaultPWFBaseDir.mkdirs();

        } else {
            if (!defaultPWIBaseDir.exists()) {
                defaultPWIBaseDir.mkdir();
            }

            if (!defaultPWFBaseDir.exists()) {
                defaultPWFBaseDir.mkdir();
            }
        }
    }

    private boolean existisBaseDirs(String mPWBaseDir) {
        // Verifica se os diretórios existem
        boolean ret = false;

        File defaultPWIBaseDir = new File(mPWBaseDir + "/i");
        File defaultPWFBaseDir = new File(mPWBaseDir + "/f");

        if (defaultPWIBaseDir.exists() && defaultPWIBaseDir.isDirectory() &&
                defaultPWFBaseDir.exists() && defaultPWFBaseDir.isDirectory()) {
            ret = true;
        }

        if (ret) {
            // Both directories must hold at least one entry for the tree to count as present.
            ret = !(defaultPWFBaseDir.listFiles().length <= 0 || defaultPWIBaseDir.listFiles().length <= 0);
        }

        return ret;
    }
}
