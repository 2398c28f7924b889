/*
 * Orders UsageStats newest-first by getLastTimeStamp; e.g. timestamps 200 and 100 give -1, so 200
 * sorts ahead. Below API 21 every pair compares equal. The raw compare casts both arguments to
 * UsageStats.
 */
package com.sydedex.sdk.util.serviceutil;

import android.app.usage.UsageStats;
import android.os.Build;

import java.util.Comparator;

public class UsageStatsComparator implements Comparator {

    public int compareByLastTime(UsageStats o1,UsageStats o2){
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP){
            return 0;
        }
        long lastTime1=o1.getLastTimeStamp();
        long lastTime2=o2.getLastTimeStamp();
        if (lastTime1>lastTime2){
            //最近使用的排在前面
            return -1;
        }else if (lastTime1<lastTime2){
            return 1;
        }else{
            return 0;
        }
    }
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByLastTime((UsageStats) lhs, (UsageStats) rhs);
    }
}
