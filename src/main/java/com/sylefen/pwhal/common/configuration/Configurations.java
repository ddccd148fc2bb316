/*
 * Holds process-wide static settings, each guarded by a sentinel: null for the object fields and
 * -1 for prmVersion. A setter stores its value when the field still holds its sentinel or when
 * isToForceUpdate is true, so the first non-forced call wins and later ones are only logged.
 * setPINPadType is the exception: it always overwrites and stores an enum ordinal.
 */
package com.sylefen.pwhal.common.configuration;

import com.sylefen.pwhal.common.Constants;

import timber.log.Timber;

/**
 * Holds application-wide configuration values.
 * <p>
 * Each value can be set only the first time its setter is called; later calls change it
 * only when {@code isToForceUpdate} is true.
 *
 * @see #getHasDriveInApp()
 * @see #setDriveInApp(boolean, boolean)
 */
public class Configurations
{

    public final static String TAG = Configurations.class.getSimpleName();

    /**
     * If you want to add something in this list, please create a setValue and getValue parameters.
     */

    //region Fields
    private static Boolean hasDriveInApp = null;

    private static Boolean isToDeleteBaseDir = null;

    private static String poswebDataPath = null;

    /**
     * -1 means unset, so storing -1 leaves the next non-forced call free to replace it. Example:
     * on a fresh start, setPrmVersion(3,false) gives 3, setPrmVersion(5,false) keeps 3, and
     * setPrmVersion(5,true) gives 5.
     */
    private static int prmVersion = -1;

    /**
     * Holds a PINPadType ordinal, or -1 until setPINPadType runs.
     */
    private static int ppType = -1;

    //endregion

    // region Getter and Setters

    public static boolean getHasDriveInApp()
    {
        // The Boolean is unboxed here, so calling this before any setDriveInApp throws
        // NullPointerException.
        return hasDriveInApp;
    }

    public static void setDriveInApp(boolean driveInApp, boolean isToForceUpdate)
    {
        Timber.d("<setDriveInApp>");
        Timber.d(" isToForceUpdate = %s", isToForceUpdate);
        Timber.d(" Actual value = %s", hasDriveInApp);
        Timber.d(" Tried to set to = %s", driveInApp);
        if(null == hasDriveInApp || isToForceUpdate){
                                                                                     hasDriveInApp = driveInApp;
            Timber.d ( "Setting drive in app" );
        }
        Timber.d(" driveInApp value is = %s", driveInApp);
        Timber.d("</setDriveInApp>");
    }

    public static void setIsToDeleteBaseDir(boolean toDeleteBaseDir, boolean isToForceUpdate)
    {
        Timber.d("<setIsToDeleteBaseDir>");
        Timber.d(" isToForceUpdate = %s", isToForceUpdate);
        Timber.d(" Actual value = %s", isToDeleteBaseDir);
        Timber.d(" Tried to set to = %s", toDeleteBaseDir);
        if(null == isToDeleteBaseDir || isToForceUpdate){
            isToDeleteBaseDir = toDeleteBaseDir;
            Timber.d("Setting is to delete base dir");
        }
        Timber.d("</setIsToDeleteBaseDir>");
    }

    /**
     * Unlike getHasDriveInApp, this returns the boxed value, so it gives null before the first
     * setIsToDeleteBaseDir.
     */
    public static Boolean getIsToDeleteBaseDir()
    {
        return isToDeleteBaseDir;
    }

    public static String getPoswebDataPath()
    {
        return poswebDataPath;
    }

    public static void setPoswebDataPath(String dataPath, boolean isToForceUpdate)
    {
        Timber.d("<setPoswebDataPath>");
        Timber.d(" isToForceUpdate = %s", isToForceUpdate);
        Timber.d(" Actual value = %s", poswebDataPath);
        Timber.d(" Tried to set to = %s", dataPath);
        // A null dataPath passed without forcing leaves the field at its sentinel, so a later
        // non-forced call can still set it.
        if(null ==  poswebDataPath || isToForceUpdate){
            poswebDataPath = dataPath;
            Timber.d ( "Setting posweb data path" );
        }
        Timber.d("</setPoswebDataPath>");
    }

    public static void setPrmVersion ( int version, boolean isToForceUpdate )
    {
        Timber.d( "<setPrmVersion>" );
        Timber.d( " isToForceUpdate = %s", isToForceUpdate );
        Timber.d( " Actual value = %s", prmVersion );
        Timber.d( " Tried to set to = %s", version );
        if(-1 ==  prmVersion || isToForceUpdate){
            prmVersion = version;
            Timber.d ( "Setting prm version" );
        }
        Timber.d( "</setPrmVersion>" );
    }

    public static int getPrmVersion ()
    {
        return prmVersion;
    }

    public static void setPINPadType ( Constants.PINPadType type, boolean useMuxiEmv )
    {
        Timber.d( "<setPINPadType>" );
        Timber.d( " Actual value = %s", ppType );
        // useMuxiEmv overrides the requested type and stores PP_MUXIEMV's ordinal 2. Both branches
        // still call type.name() for the log line, so a null type throws NullPointerException
        // either way.
        if ( useMuxiEmv )
        {
            ppType = Constants.PINPadType.PP_MUXIEMV.ordinal();
            Timber.d( " Tried to set to = " + type.name() + " but USE_MUXI_EMV is true, setting to " + ppType + " instead." );
        }
        else
        {
            // The ordinal is stored instead of the enum, so reordering PINPadType changes what
            // getPINPadType returns.
            ppType = type.ordinal();
            Timber.d( " Setting to = " + type.name() + " ordinal = " + type.ordinal() );
        }
        Timber.d( "Setting ppType" );
        Timber.d( "</setPINPadType>" );
    }

    public static int getPINPadType ()
    {
        return ppType;
    }

    //endregion



}
