/*
 * Sets up two kinds of deferred work. One is a periodic JobScheduler job that runs
 * PeriodicTasksService. The other is a one-shot alarm that broadcasts to AlarmReceiver two minutes
 * later, with the file name in its extras. The job uses the app instance passed to the
 * constructor, while the alarm method is static and takes the app as an argument.
 */
package com.solnoto.chillx.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.receiver.AlarmReceiver;
import com.solnoto.chillx.service.PeriodicTasksService;

import java.util.Calendar;

public final class Scheduler
{
    private ChillX app;


    public Scheduler(ChillX app)
    {
        this.app = app;
    }


    public final void scheduleJob()
    {
        ComponentName comp = new ComponentName(this.app, PeriodicTasksService.class);
        // Job id 2 is fixed, so scheduling again replaces the earlier job with that id instead of
        // adding a second; the period 3 * 60 * 60 * 1000 is 10,800,000 ms, three hours, and the
        // job needs some network connection.
        JobInfo jobInfo = new JobInfo.Builder(2, comp)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(3 * 60 * 60 * 1000)
                .build();

        JobScheduler taskScheduler = (JobScheduler) this.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        taskScheduler.schedule(jobInfo);
    }





    public static void scheduleAlarm(ChillX activity, String fileName)
    {
        // Current time
        Calendar sTimeCal = Calendar.getInstance();

        //Intent (the process to run) the AlarmReceiver class with an key-value
        Intent intent = new Intent(activity, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        // The extras carry a request flag and the file name for the broadcast.
        bundle.putInt("installAlarmRequest", 1);
        bundle.putString("fileName", fileName);
        intent.putExtras(bundle);
        // The request code is the file name without its first character, parsed as an int, so
        // "f17" gives 17 and a tail that is not an integer throws NumberFormatException;
        // FLAG_CANCEL_CURRENT makes a new alarm for the same name replace the pending one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(
                fileName.substring(1)), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set the AlarmReceiver to trigger two minutes from now
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; the trigger is now plus 120,000
        // ms.
        am.set(AlarmManager.RTC_WAKEUP, sTimeCal.getTimeInMillis() + 2 * 60 * 1000, pendingIntent);
    }

}
