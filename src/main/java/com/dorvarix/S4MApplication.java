package com.dorvarix;

import android.app.Application;
import android.content.Intent;

/**
 * Application class used to start and stop S4MService.
 * 
 */
public class S4MApplication extends Application
{
    /**
     * Each call queues another intent; the service restarts its polling when it handles it.
     */
    public void startS4MService()
    {
        startService( new Intent( this, S4MService.class ) );
    }

    /**
     * Ends the service and its polling, which outlives each handled intent.
     */
    public void stopS4MService()
    {
        stopService( new Intent( this, S4MService.class ) );
        S4MService.getTimer().cancel();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

    }

}
