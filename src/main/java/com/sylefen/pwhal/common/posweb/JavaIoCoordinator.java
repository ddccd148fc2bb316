/*
 * Exposes file-system operations through the CoordinatorContract.JavaIo interface by forwarding
 * each call to one OsIo instance that it creates and owns. Construction calls the native
 * setjavaObj first and only then builds the OsIo. The base and external-storage directories start
 * unset, so set them through the setters before OsIo calls that build paths or query space from
 * them. Two methods narrow their arguments before forwarding, and pwcFileClose rewrites OsIo's
 * success code.
 */
package com.sylefen.pwhal.common.posweb;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.posweb.file.OsIo;

public class JavaIoCoordinator implements CoordinatorContract.JavaIo {
    //-------------native interface------------------------
    public native void setjavaObj();
    //以上为native
    private OsIo osIo;

    public JavaIoCoordinator() {
        setjavaObj();
        osIo = new OsIo();
    }

    public void setBaseDir(String newBaseDir) {
        osIo.setBaseDir(newBaseDir);
    }

    public String getBaseDir() {
        return osIo.getBaseDir();
    }

    public void setExternalStorageDir(String exBaseDir) {
        osIo.setExternalStorageDir(exBaseDir);
    }

    public String getExternalStorageDir() {
        return osIo.getExternalStorageDir();
    }

    public int pwcFileFindNext(int idsearch, byte[] fileName) {
        return osIo.pwcFileFindNext(idsearch,fileName);
    }

    public void pwcFileFindClose(int idsearch) {
        osIo.pwcFileFindClose(idsearch);
    }

    public int pwcFileFindFirst(String pattern_, byte[] fileName) {
        return osIo.pwcFileFindFirst(pattern_,fileName);
    }

    public long pwcFileSeek(int handle, int offset, int origin){
        // origin is narrowed to a byte, so OsIo's SEEK_SET, SEEK_CUR and SEEK_END values 0, 1 and
        // 2 pass unchanged, while larger values wrap (258 becomes 2).
        return osIo.pwcFileSeek(handle,offset,(byte) origin);
    }

    public long pwcFileWrite(int _handle, byte[] buff, long count) {
        // count is narrowed to int before OsIo widens it again; counts above Integer.MAX_VALUE
        // wrap, e.g. 4294967296 becomes 0, which OsIo treats as an empty write returning 0.
        return osIo.pwcFileWrite(_handle,buff, (int) count);
    }

    public int pwcFileOpen(String filename_, int flags) {
        return osIo.pwcFileOpen(filename_,flags);
    }

    public int pwcFileClose(int handle_){
         // Success stays 1, as callers expect; OsIo's error code (-4) is passed back.
         int rc = osIo.pwcFileClose(handle_);
         return rc == 0 ? 1 : rc;
    }

    public long pwcFileRead(int handle, byte[] buff, int count){
         return osIo.pwcFileRead(handle,buff,count);
    }

     public int pwcFileRemove(String filename_){
         return osIo.pwcFileRemove(filename_);
    }

    public int pwcFileRename(String oldname_, String newname_){
          return osIo.pwcFileRename(oldname_,newname_);
    }

    public int pwcFileExists(String filename_){
         return osIo.pwcFileExists(filename_);
    }

    public long pwcFileSpaceAvail(int flags){
        return osIo.pwcFileSpaceAvail(flags);
    }

    public long pwcFileTotalSpace(int flags) {
        return osIo.pwcFileTotalSpace(flags);
    }

    public int pwcFileGetLastError() {
        return osIo.pwcFileGetLastError();
    }

    public int pwcFileIsValidHandle(int handle) {
        return osIo.pwcFileIsValidHandle(handle);
    }

    public String PWC_REDIR_FILE(String X){
       return osIo.PWC_REDIR_FILE(X);
    }

    public long pwcFileGetLength(int fid) {
        return osIo.pwcFileGetLength(fid);
    }

    public int pwcHasRam() {
        return osIo.pwcHasRam();
    }

    public int pwcRedirGetDrive(String f, char prefix) {
        return osIo.pwcRedirGetDrive(f,prefix);
    }

}
