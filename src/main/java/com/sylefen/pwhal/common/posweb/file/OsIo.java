/*
 * Implements file access on top of java.io and Android StatFs, reporting outcomes as small integer
 * codes instead of exceptions. Opened files live in a ten-slot table, and the slot index is the
 * handle number that pwcFileOpen returns and that seek, read, write, length and close take; close
 * frees the slot for reuse. Directory search keeps one shared state: pwcFileFindFirst lists and
 * sorts a directory, each pwcFileFindNext resumes after the last match, and pwcFileFindClose
 * resets it, so one search runs at a time whatever id is passed. Space queries read the directory
 * set by setBaseDir and are capped to fit a signed 32-bit value.
 */
package com.sylefen.pwhal.common.posweb.file;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public  class OsIo implements CoordinatorContract.JavaIo {
    /**
     * Returned by exists, remove, rename and handle checks for a positive result; E_NO_ERROR (0)
     * doubles as their negative result.
     */
    private static final byte SUCCESS = 1;

    private static final int E_NO_ERROR  =  0 ;
    /**
     * A byte constant that widens to the int -1 wherever a handle is returned.
     */
    private static final byte INVALID_FILE_HANDLE = (byte) -1;
    private static final int E_NOT_OPEN  = -1 ;
    private static final int E_WRITE_ERROR  = -2 ;
    private static final int E_INTERNAL  = -4 ;
    private static final int E_READ_ERROR  =-5  ;
    private static final int E_NO_SEEK  =       -19 ;
    private static final int E_REMOVE  =-8  ;
    private static final byte FSA_FLASH   =     1 ;
    private static final int MAX_HANDLE  =      10 ;
    private static final byte SEEK_SET = 0;
    private static final byte SEEK_CUR = 1;
    private static final byte SEEK_END = 2;

    private static String TAG = OsIo.class.getSimpleName();
    private static long LONG_MAX_32_BIT = Integer.MAX_VALUE;
    /**
     * Ceiling reported for total space, 2147483647 - 1000 = 2147482647.
     */
    private static long SIMULATE_MAX_TOTAL_SPACE = LONG_MAX_32_BIT - 1000;
    private String path;
    private String externalStorage;


    @Override
    public void setBaseDir(String newBaseDir) {
        path = newBaseDir;
    }

    @Override
    public String getBaseDir() {
        return path;
    }
    @Override
    public void setExternalStorageDir(String exBaseDir) {
        externalStorage = exBaseDir;
    }

    @Override
    public String getExternalStorageDir() {
        return externalStorage;
    }
    @Override
    public String PWC_REDIR_FILE(String X) {
        // The whole path is lower-cased before mapping. The input needs at least two characters,
        // and three when the second is ':', or charAt throws.
        String s = X.toLowerCase();
        StringBuilder strX = new StringBuilder();

        // Drive form: "C:\data\x.txt" becomes "c:\data\x.txt", n moves past the separator to 3,
        // and the result is path + "/c/" + "data\x.txt"; later backslashes are kept.
        if( (s.charAt(1) == ':' ) ) {
            int n = 2;
            if(s.charAt(n) == '/' || s.charAt(n) == '\\')
                n++;
            strX.append( String.format(Locale.getDefault(),"%s/%c/%s",path,s.charAt(0), s.substring(n)));
        } else if( s.charAt(0) == '/' || s.charAt(0) == '\\') {
            // An absolute path is returned lower-cased but otherwise unchanged.
            strX.append( String.format(Locale.getDefault(),"%s",s));
        } else {
            int i1 = s.indexOf('/');
            int i2 = s.indexOf('\\');
            String p1 = null;
            String p2 = null;
            if( i1 != -1) {
                p1 = s.substring(i1);
            }

            if( i2 != -1) {
                p2 = s.substring(i2);
            }

            // A bare name with no separator goes under the "i" folder of the base directory, e.g.
            // "Config.ini" becomes path + "/i/config.ini"; any other relative path is returned
            // lower-cased. p1 and p2 are only tested for null.
            if( p1 == null && p2 == null) {
                strX.append( String.format(Locale.getDefault(),"%s/i/%s",path,s));;
            } else
                strX.append(s);
        }
        return strX.toString();
    }
    private Comparator<? super File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            // Sorts directories before files, and names within each group case-insensitively.
            if(file1.isDirectory())
                if(file2.isDirectory())
                    return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                else
                    return -1;
            else
            if(file2.isDirectory())
                return 1;
            else
                return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
    };


    /**
     * Pairs an open RandomAccessFile with the File it was opened on, so close can log the name.
     */
    private class Handle {
        RandomAccessFile raf;
        File f;

        private Handle(File f, RandomAccessFile raf) {
            this.raf = raf;
            this.f = f;
        }
    }

    /**
     * The single search state: the sorted listing, the index of the last match (-1 before any) and
     * the glob taken from the pattern.
     */
    private class FindHandleStruct {
        private File[] findFiles = null;
        private int findIndex = -1;
        private String findSearchName = null;
    }

    private FindHandleStruct myfindHandle = new FindHandleStruct();

    private Handle handles[] = new Handle[MAX_HANDLE];

    private Handle getHandleAccess(int handle) {
        Handle ret;
        try {
            // An index outside 0..9 throws, which is caught so that callers get null instead.
            ret = handles[handle];
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
            ret = null;
        }
        return ret;
    }

    /**
     * Scans from offsetFile, skipping directories, and stops at the first file whose name matches
     * the glob or equals the search name. On a match it records the index and returns 0; otherwise
     * it returns -1. The name's bytes in the platform charset are copied to the start of fileName
     * without a terminator, so the buffer must be at least that long or arraycopy throws.
     */
    private int pwcFileFindNext(byte[] fileName,int offsetFile) {
        int ret = E_NOT_OPEN;
        if (myfindHandle.findFiles == null) {
            Log.e(TAG, "findFiles == null");
            return ret;
        }
        if (myfindHandle.findSearchName.isEmpty()) {
            Log.e(TAG, "findSearchName.isEmpty()");
            return ret;
        }
        String searchRegex = createRegexFromGlob(myfindHandle.findSearchName);
        for (int i = offsetFile; i < myfindHandle.findFiles.length; i++) {
            File fileAux = myfindHandle.findFiles[i];
            if (fileAux.isFile()) {
                if (fileAux.getName().matches(searchRegex)) {
                    System.arraycopy(fileAux.getName().getBytes(), 0, fileName, 0, fileAux.getName().getBytes().length);
                    ret = E_NO_ERROR;
                    myfindHandle.findIndex = i;
                    break;
                } else if (fileAux.getName().equals(myfindHandle.findSearchName)) {
                    System.arraycopy(fileAux.getName().getBytes(), 0, fileName, 0, fileAux.getName().getBytes().length);
                    ret = E_NO_ERROR;
                    myfindHandle.findIndex = i;
                    break;
                }
            }
        }
        return ret;

    }
    @Override
    public int pwcFileFindNext(int idSearch, byte[] fileName) {
        // The search id is ignored. After a miss findIndex keeps the last match, so another call
        // rescans the same tail.
        return pwcFileFindNext(fileName,myfindHandle.findIndex + 1);
    }

    @Override
    public void pwcFileFindClose(int _search) {
        // The argument is ignored; clearing findFiles makes later pwcFileFindNext calls return -1
        // until a new pwcFileFindFirst.
        myfindHandle.findFiles = null;
        myfindHandle.findIndex = -1;
        myfindHandle.findSearchName = null;
    }


    // Converts a glob pattern into a regular expression usable with String.matches:
    // . -> \.
    // * -> .*
    // ? -> .
    private static String createRegexFromGlob(String glob)
    {
        // Anchors both ends so the whole name must match, e.g. "*.txt" becomes "^.*\.txt$" and
        // "a?b" becomes "^\Qa\E.\Qb\E$".
        StringBuilder out = new StringBuilder("^");
        for(int i = 0; i < glob.length(); ++i)
        {
            final char c = glob.charAt(i);
            switch(c)
            {
                case '*': out.append(".*"); break;
                case '?': out.append('.'); break;
                case '.': out.append("\\."); break;
                case '\\': out.append("\\\\"); break;
                // Any other character is quoted, so regex metacharacters such as '+' or '(' match
                // literally.
                default: out.append(Pattern.quote(String.valueOf(c)));
            }
        }
        out.append('$');
        return out.toString();
    }


    @Override
    public int pwcFileFindFirst(String pattern_, byte[] fileName) {
        int lastSlashIndex = pattern_.lastIndexOf('/');
        int ret = E_NOT_OPEN;
        if (lastSlashIndex != -1) {
            String dirPath = pattern_.substring(0, lastSlashIndex);
            myfindHandle.findSearchName = pattern_.substring(lastSlashIndex + 1);
            File f = new File(dirPath);
            // listFiles returns null when the path is not a readable directory, and an empty
            // directory also yields -1.
            myfindHandle.findFiles = f.listFiles();
            if (myfindHandle.findFiles != null && myfindHandle.findFiles.length > 0) {
                Arrays.sort(myfindHandle.findFiles, fileComparator);
                ret = pwcFileFindNext(fileName,0);
            }

        }
        return ret;
    }

    /**
     * Takes the lowest free slot, so a handle freed by close is handed out again; with all ten
     * slots taken it returns -1.
     */
    private int insertHandle(Handle h) {
        for (int i = 0; i < handles.length; ++i) {
            if (handles[i] == null) {
                handles[i] = h;
                return i;
            }
        }
        return INVALID_FILE_HANDLE;
    }
    @Override
    public long pwcFileSeek(int handle, int offset, int fromWhere) {
            try {
                long size = handles[handle].raf.length();
                long origin;
                // SEEK_CUR with a zero offset returns the current position without seeking.
                if (fromWhere == SEEK_CUR) {
                    origin = handles[handle].raf.getFilePointer();
                    if (offset == E_NO_ERROR) {
                        return origin;
                    }
                }    else if (fromWhere == SEEK_SET) {
                        origin = 0;
                    } else if (fromWhere == SEEK_END)
                        origin = size;
                   else
                         origin = 0;

                long newpos =  offset + origin;
                // The target must lie within 0..length: with a 100-byte file, SEEK_END with -10
                // gives 90, while +5 gives 105 and returns -19. A null or out-of-range handle
                // throws and also ends up as -19.
                if (newpos < 0 || size < newpos) {
                    return E_NO_SEEK;
                }
                handles[handle].raf.seek(newpos);
                long ret = handles[handle].raf.getFilePointer();
                return ret;

            } catch (Exception e) {
                return E_NO_SEEK;
            }

    }
    @Override
    public int pwcFileExists(String filename_) {
        File f = new File(filename_);
        return f.exists() ? SUCCESS : E_NO_ERROR;
    }

    @Override
    public long pwcFileGetLength(int handle) {
        // -1 for an unknown handle, and also when length() throws.
        long ret = E_NOT_OPEN;
        Handle h = getHandleAccess(handle);
        if (h != null) {
            try {
                ret = h.raf.length();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        return ret;
    }

    @Override
    public long pwcFileSpaceAvail(int flags) {
        long size = E_NO_ERROR;
        // Only bit FSA_FLASH is honoured; any other flags give 0. Below API 18 the byte counts
        // stay 0.
        if ((flags & FSA_FLASH) > E_NO_ERROR) {
            StatFs statFs = new StatFs(this.path);
            long totalOfSIze = E_NO_ERROR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalOfSIze = statFs.getAvailableBytes();
            }
            // Space over 2147483647 is reported as the capped total minus 1031, i.e. 2147482647 -
            // 1031 = 2147481616. Since available space can't exceed total, the total is capped
            // too, so this holds.
            if(totalOfSIze > LONG_MAX_32_BIT) {
                final int MINUS_FROM_TOTAL_SPACE = 1031;
                size = pwcFileTotalSpace(FSA_FLASH) - MINUS_FROM_TOTAL_SPACE ;
            } else {
                size = totalOfSIze;
            }
        }
        return size;
    }

    @Override
    public long pwcFileTotalSpace(int flags) {
        long size = E_NO_ERROR;
        if ((flags & FSA_FLASH) > E_NO_ERROR) {
            StatFs statFs = new StatFs(path);
            long fTotalSpace = E_NO_ERROR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                fTotalSpace = statFs.getTotalBytes();
            }
            // Totals above 2147483647 report 2147482647, so callers always see a value fitting a
            // signed 32-bit int.
            if(fTotalSpace > LONG_MAX_32_BIT) {
                size = SIMULATE_MAX_TOTAL_SPACE;
            } else {
                size = fTotalSpace;
            }
        }
        return size;
    }
    @Override
    public  long pwcFileWrite(int handle, byte[] buff, long count) {
        // A zero count returns 0 before the handle is checked, even for an invalid handle.
        if (0 == count) {
            return E_NO_ERROR;
        }
        long ret = E_NOT_OPEN;
        Handle h = getHandleAccess(handle);
        if (h != null && h.raf != null) {
            try {
                // Writes at the current file pointer; count is narrowed to int, and a buffer
                // shorter than count throws and yields -2.
                h.raf.write(buff, 0, (int) count);
                ret = count;
            } catch (Exception e) {
                Log.getStackTraceString(e);
                ret = E_WRITE_ERROR;
            }
        }
        return ret;
    }

    /**
     * Bit values of the caller's open flags, e.g. 0x0101 is create plus write-only.
     */
    private static final byte PWC_O_RDONLY = 0x00;
    private static final byte PWC_O_WRONLY = 0x01;
    private static final byte PWC_O_RDWR = 0x02;
    private static final byte PWC_O_APPEND = 0x08;
    private static final short PWC_O_CREAT = 0x0100;
    private static final short PWC_O_TRUNC = 0x0200;
    private static final short PWC_O_EXCL = 0x0400;
    @Override
    public int pwcFileOpen(String filename, int flags) {
        Log.d(TAG,"<pwcFileOpen------------------");
        Log.d(TAG,"input filename="+ filename);
        Log.d(TAG,"input flags="+ flags);
        int handle = -1;
        File f = new File(filename);

        // Without PWC_O_CREAT a missing file can't be opened.
        if((flags & PWC_O_CREAT) != PWC_O_CREAT)
        {
            if(!f.exists()) {
                return INVALID_FILE_HANDLE;
            }
        }
        if ((flags & (PWC_O_CREAT | PWC_O_EXCL)) == (PWC_O_CREAT | PWC_O_EXCL) && f.exists()) {
            return INVALID_FILE_HANDLE;
        }

        // Truncation deletes the existing file and recreates it empty; both results are only
        // logged, and opening proceeds regardless.
        if((flags & PWC_O_TRUNC) == PWC_O_TRUNC)
        {
            Log.d(TAG,"PWC_O_TRUNC flag");
            if(f.exists()) {
                Log.d(TAG,"file already exists");
                boolean hasDeleteFile = f.delete();
                boolean hasCreateNewFile = false;
                try {
                    hasCreateNewFile = f.createNewFile();
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                }
                Log.d(TAG,"hasDeleteFile="+ hasDeleteFile);
                Log.d(TAG,"hasCreateNewFile="+ hasCreateNewFile);
            }
        }

        StringBuilder platFlags = new StringBuilder();
        // Any write or append bit selects "rw", which creates a missing file. Otherwise "r" is
        // used, which throws on a missing file, so flags 0x0100 alone on a new file end in the
        // catch and return -1.
        if((flags & (PWC_O_WRONLY | PWC_O_RDWR | PWC_O_APPEND)) > PWC_O_RDONLY)
        {
            platFlags.append("rw");
        }
        else
        { /*** FA_READ */
            platFlags.append("r");
        }

        String sflags = platFlags.toString();
        Log.d(TAG,"input sflags="+ sflags);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f,sflags);

            // A path that exists but is not a regular file is rejected here.
            if (!f.isFile()) {
                Log.d(TAG,"<!f.isFile() INVALID_FILE_HANDLE");
                return INVALID_FILE_HANDLE;
            }
            handle = insertHandle(new Handle(f, raf));
            // With all ten slots in use the file is closed and -1 returned.
            if (INVALID_FILE_HANDLE == handle) {
                Log.e(TAG,"******************");
                Log.e(TAG,"insertHandle***");
                raf.close();
                return INVALID_FILE_HANDLE;
            }
            // Append mode only moves to the end once at open; a later seek moves subsequent writes
            // away from the end.
            if ((flags & PWC_O_APPEND) != E_NO_ERROR) {
                pwcFileSeek(handle, E_NO_ERROR, SEEK_END);
            }
        } catch (IOException e1) {
            Log.getStackTraceString(e1);
            try {
                // raf is still null when the constructor threw, so this close throws too and is
                // caught below.
                raf.close();
            } catch (Exception ex) {
                Log.getStackTraceString(ex);
            }
            // Frees the slot if one had already been taken.
            if (INVALID_FILE_HANDLE != handle) {
                handles[handle] = null;
            }
            return INVALID_FILE_HANDLE;
        }
        return handle;
    }
    @Override
    public int pwcFileClose(int handle) {
        // Returns 0 after a successful close and -4 for an unknown handle or a failing close; the
        // slot is freed in both cases.
        int rc = E_INTERNAL;
        Handle h = getHandleAccess(handle);
        if (h != null) {
            try {
                Log.d(TAG,"name by handle="+ h.f.getName());
                h.raf.close();
                rc = E_NO_ERROR;
            } catch (Exception ex) {
                Log.getStackTraceString(ex);
            }
            try {
                handles[handle] = null;
            } catch (Exception ex) {
                Log.getStackTraceString(ex);
            }
        }
        Log.d(TAG,"</pwcFileClose------------------");
        return rc;
    }
    @Override
    public long pwcFileRead(int handle, byte[] buff, int count) {
        // A zero count returns 0 before the handle is checked.
        if (count == 0) {
            return E_NO_ERROR;
        }
        int ret = E_READ_ERROR;
        Handle h = getHandleAccess(handle);
        if (h != null && h.raf != null) {
            try {
                // May return fewer bytes than requested. End of file, signalled by -1, becomes -5,
                // and an IOException leaves ret at -5 as well.
                ret = h.raf.read(buff, 0, count);
                if (E_NOT_OPEN == ret) {
                    ret = E_READ_ERROR;
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
            return ret;
        } else {
            return E_NOT_OPEN;
        }
    }

    @Override
    public int pwcFileRemove(String filename) {
        Log.d(TAG,"<pwcFileRemove filename="+ filename +">" );
        File f = new File(filename);
        int ret;
        if (f.delete()) ret = SUCCESS;
        else ret = E_REMOVE;
        Log.d(TAG,"<pwcFileRemove rc="+ ret +">");
        return ret;
    }

    @Override
    public int pwcFileRename(String filename, String newname) {
        File f = new File(filename);
        // Returns 1 on success and -4 on any failure, without telling why renameTo failed.
        return f.renameTo(new File(newname)) ? SUCCESS : E_INTERNAL;
    }

    @Override
    public int pwcFileIsValidHandle(int handle) {
        // 1 when the slot holds an open file; 0 for an empty slot or any index outside 0..9.
        return getHandleAccess(handle) != null ? SUCCESS : E_NO_ERROR;
    }

    @Override
    public int pwcFileGetLastError() {
        // Always 0, whatever happened before.
        return 0;
    }

    @Override
    public int pwcHasRam() {
        // Always 0.
        return 0;
    }

    @Override
    public int pwcRedirGetDrive(String f, char prefix) {
        // Always 0, ignoring both arguments.
        return 0;
    }
}
