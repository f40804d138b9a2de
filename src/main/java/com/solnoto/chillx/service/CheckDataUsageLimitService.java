package com.solnoto.chillx.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.NetworkUtils;

/**
 * Service to check mobile data usage against the configured limits
 */
public class CheckDataUsageLimitService extends Service {

    private static final String LOG_TAG = CheckDataUsageLimitService.class.getSimpleName();
    private SharedPreferences prefs;
    float mobileDataUsage;
    Settings2 settings;

    Handler handler;
    Runnable usageChecker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getApplicationContext().getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        mobileDataUsage = prefs.getFloat("mobileDataUsage", 0.0f);
        // get user settings
        UserPrefs userPrefs = UserPrefs.getInstance((ChillX) getApplicationContext());
        settings = userPrefs.settings;

        // The first check runs at once. After that the runnable reposts itself every minute.
        handler.postDelayed(usageChecker, 0);

        // START_NOT_STICKY: the service is not recreated after the process is killed. It is
        // restarted by DownloadProgressService when a download succeeds.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // Thresholds are checked only on a mobile connection, but the runnable reposts itself
        // whatever the connection type.
        usageChecker = new Runnable() {
            @Override
            public void run() {
                if(NetworkUtils.getConnectionType(CheckDataUsageLimitService.this) == NetworkUtils.ConnectionType.MOBILE) {
                    Intent intent = new Intent(getApplication().getPackageName() + ".datausage");
                    // read the current mobile data usage
                    mobileDataUsage = NetworkUtils.getMobileDataUsage(CheckDataUsageLimitService.this);
                    LocalBroadcastManager.getInstance(getApplicationContext());
                    float mDataUsage=0.0f;
                    if(mobileDataUsage!=0){
                        // Divides by 1,000,000 in decimal steps. For example, 2,500,000 becomes
                        // 2.5, which passes the 2 and 1 thresholds.
                        mDataUsage=(mobileDataUsage/1000)/1000;
                    }

                    // A stored true means the user chose this alert and it was not shown yet. A key
                    // that was never saved also reads as true, so a new alert starts armed.
                    if(!settings.threeGbLimitSelected)
                        settings.threeGbLimitSelected = settings.preferences.getBoolean("ThreeGbLimitSelected", true);

                    // At most one alert fires per pass, the highest crossed one that is enabled
                    // and still armed. At 3.5 this is only the 3 alert; the 2 alert can fire on
                    // the next pass.
                    if(settings.threeGbLimitSelected && settings.isThreeGbDataUsage() && mDataUsage > 3){
                        //show alert
                        intent.putExtra("data_limit", 3);
                        sendBroadcast(intent);
                        //disarm it, so it is shown once
                        settings.setThreeGbLimitSelected(false);
                    } else {
                        if(!settings.twoGbLimitSelected)
                            settings.twoGbLimitSelected = settings.preferences.getBoolean("TwoGbLimitSelected", true);

                        if(settings.twoGbLimitSelected && settings.isTwoGbDataUsage() && mDataUsage > 2){
                            //show alert
                            intent.putExtra("data_limit", 2);
                            sendBroadcast(intent);
                            //disarm it, so it is shown once
                            settings.setTwoGbLimitSelected(false);
                        } else{
                            if(!settings.oneGbLimitSelected)
                                settings.oneGbLimitSelected = settings.preferences.getBoolean("OneGbLimitSelected", true);

                            if(settings.oneGbLimitSelected && settings.isOneGbDataUsage() &&  mDataUsage > 1){
                                //show alert
                                intent.putExtra("data_limit", 1);
                                sendBroadcast(intent);
                                //disarm it, so it is shown once
                                settings.setOneGbLimitSelected(false);
                            } else{
                                if(!settings.fiveHundredMbLimitSelected)
                                    settings.fiveHundredMbLimitSelected = settings.preferences.getBoolean("fiveHundredMbLimitSelected", true);

                                if(settings.fiveHundredMbLimitSelected && settings.isDataUsageAlert() &&  mDataUsage > .5){
                                    //show alert
                                    intent.putExtra("data_limit", 500);
                                    sendBroadcast(intent);
                                    //disarm it, so it is shown once
                                    settings.setFiveHundredMbLimitSelected(false);
                                }
                            }
                        }
                    }
                }

                handler.postDelayed(usageChecker, 60 * 1000); //every minute
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
