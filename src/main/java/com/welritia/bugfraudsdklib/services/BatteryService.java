package com.welritia.bugfraudsdklib.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery level, from the sticky battery broadcast.
 */
final class BatteryService {
    private final Context context;

    BatteryService(Context context) {
        this.context = context;
    }

    /**
     * Level in percent, or -1 when the broadcast is missing or gives no scale.
     */
    int getBatteryLevel() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
