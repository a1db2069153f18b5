/*
 * Polls, on a shared Timer, whether this app's own process runs at foreground importance, and
 * calls onEnterForeground or onEnterBackground on each tick. Two flags make each transition log
 * once, and stopPending limits checkServiceStatus to one call per background spell. Foreground
 * ticks call SessionTracker every time. The static timer keeps running after the intent is
 * handled, until stopS4MService cancels it.
 */
package com.dorvarix;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorvarix.util.AnalyticLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Intent Service used to poll for running apps and take appropriate action when
 * running app switch between foreground and background.
 * 
 */
public class S4MService extends IntentService
{

    /**
     * Static, so it outlives the service instance that handled the intent.
     */
    private static Timer timer;
    /**
     * Compared for equality with RunningAppProcessInfo.importance.
     */
    private static final int FOREGROUND_IMPORTANCE = 100;
    private static final int POLL_INTERVAL_MS = 2000;
    /**
     * Starts true, so the first background poll calls checkServiceStatus; each foreground poll
     * sets it again.
     */
    private boolean stopPending = true;
    /**
     * Both flags start true, so the first poll logs whichever state it sees.
     */
    boolean foregroundReported = true;
    boolean backgroundReported = true;

    public S4MService()
    {
        super( "S4MService" );
    }

    public static synchronized Timer getTimer()
    {
        if ( timer == null )
        {
            timer = new Timer();
        }
        return timer;
    }

    /**
     * Cancels any running timer before scheduling a new one, so a second intent replaces the
     * polling task instead of adding one. The first run is 100 ms after scheduling, then one every
     * POLL_INTERVAL_MS.
     */
    private void startPolling( Intent workIntent )
    {
        if ( timer != null )
        {
            timer.cancel();
            timer = null;
        }

        if ( timer == null )
        {
            timer = getTimer();
            timer.schedule( new TimerTask()
            {
                @Override
                public void run()
                {

                    // This runs on the Timer thread, so both callbacks run there too, not on the
                    // main thread.
                    Context context = getApplicationContext();

                    if ( isAppForeground( context ) )
                    {
                        onEnterForeground();
                    }
                    else
                    {
                        onEnterBackground();
                    }

                }
            }, 100, POLL_INTERVAL_MS );

        }

    }

    /**
     * Returns false if the process list or package name is null, or if no process has the
     * package's name.
     */
    private boolean isAppForeground( Context context )
    {

        @SuppressWarnings( "deprecation" )
        List<ActivityManager.RunningAppProcessInfo> l = ( (ActivityManager)context
                .getSystemService( Context.ACTIVITY_SERVICE ) ).getRunningAppProcesses();
        if ( l == null )
        {
            return false;
        }
        String pkg = context.getPackageName();
        if ( pkg == null )
        {
            return false;
        }

        // Only the first process matching the package name is considered
        for ( ActivityManager.RunningAppProcessInfo info : l )
        {
            if ( info.processName.equals( pkg ) )
            {
                return info.importance == FOREGROUND_IMPORTANCE;
            }
        }
        return false;
    }

    /**
     * Logs only on the first background poll after a foreground one.
     */
    protected void onEnterBackground()
    {
        if ( foregroundReported == true )
        {
            AnalyticLog.debug( "Application moved to background" );
            foregroundReported = false;
            backgroundReported = true;
        }
        if ( stopPending )
        {
            SessionTracker obj = SessionTracker.getInstance( getApplicationContext() );
            if ( obj != null )
            {
                obj.checkServiceStatus();
            }

            stopPending = false;
        }
    }

    /**
     * Unlike the log, handleStart and setInstallTime run on every foreground poll, about every 2
     * seconds while visible, each time with the current clock time.
     */
    protected void onEnterForeground()
    {

        if ( backgroundReported )
        {
            AnalyticLog.debug( "Application come to foreground" );
            backgroundReported = false;
            foregroundReported = true;
        }
        stopPending = true;
        SessionTracker obj = SessionTracker.getInstance( getApplicationContext() );
        if ( obj != null )
        {
            obj.handleStart();
            obj.setInstallTime( System.currentTimeMillis(), getApplicationContext() );
        }

    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();
    }

    /**
     * Returns right after scheduling; polling continues after this intent and onDestroy.
     */
    @Override
    protected void onHandleIntent( Intent intent )
    {

        startPolling( intent );

    }
}
