/*
 * Keeps the user's talk settings in a process-wide singleton. It reads them lazily from a
 * preferences cache as JSON and writes them back whenever they change. getSetting and setSetting
 * share the cached UserSettings under the instance lock. The do-not-disturb helpers build on them:
 * they parse the stored slot into today's times to decide whether now falls inside it. init must
 * run before the first getSetting, or defaults are cached and the stored JSON is never read.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.content.Context;
import android.text.TextUtils;

import com.welvetec.xqx.provider.json.GsonUtils;
import com.welvetec.xqx.provider.cache.PrefsCache;
import com.welvetec.xqx.sdk.common.settings.UserSettings;
import com.welvetec.xqx.sdk.common.util.LogUtils;
import com.welvetec.xqx.sdk.common.util.NetworkHelper;

import java.util.Arrays;
import java.util.Calendar;

public class SettingDelegate {

    private PrefsCache store;
    private UserSettings setting;

    private SettingDelegate() {
    }

    private static final class SettingDelegateHolder {

        private static final SettingDelegate INSTANCE = new SettingDelegate();
    }

    public static final SettingDelegate getInstance() {

        return SettingDelegateHolder.INSTANCE;
    }

    /**
     * Until this runs, store is null, so settings are neither loaded from nor saved to the cache.
     */
    public final void init(Context context) {

        store = PrefsCache.getInstance(context, "");
    }

    public synchronized UserSettings getSetting() {

        // Loads at most once; after the first call the cached object is returned and the stored
        // JSON is not re-read.
        if (setting == null) {
            if (store != null && store.contains("KEY.TALK.SETTINGS")) {
                String json = store.getString("KEY.TALK.SETTINGS", "{}");
                setting = GsonUtils.fromJson(json, UserSettings.class);
            } else {
                setting = new UserSettings();
            }
        }

        return setting;
    }

    public synchronized void setSetting(UserSettings setting) {

        // Null input and settings equal to the cached ones by UserSettings.equals are ignored, so
        // nothing is logged or written.
        if (setting != null && !setting.equals(this.setting)) {

            LogUtils.debugWithTag("SettingDelegate", "setSetting...setting...noDisturbTimeSlot:%s", setting.getNoDisturbTimeSlot());
            this.setting = setting;
            if (store != null) {
                store.putString("KEY.TALK.SETTINGS", GsonUtils.toJson(setting));
            }
        }
    }

    public String[] getNoDisturbTimeSlot() {

        String slot = getSetting().getNoDisturbTimeSlot();
        String[] array = null;
        // Accepts only HH:mm-HH:mm with hours 00 to 23 and minutes 00 to 59. "22:00-07:00" yields
        // ["22:00", "07:00"], while "7:00-8:00" or an empty slot yields null.
        if (!TextUtils.isEmpty(slot) && slot.matches("([0-1]\\d|2[0-3]):[0-5]\\d-([0-1]\\d|2[0-3]):[0-5]\\d")) {
            array = slot.split("-");
        }

        return array;
    }

    /**
     * Turns each HH:mm of the slot into milliseconds for today's date at that time, with seconds
     * zeroed. Returns null when the slot is invalid or parsing throws.
     */
    private long[] getNoDisturbTimeSlotInMillis() {

        long[] times = null;
        try {
            String[] slots = getNoDisturbTimeSlot();
            if (slots != null) {
                int len = slots.length;
                times = new long[len];
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < len; i++) {
                    String[] nums = slots[i].split(":");
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(nums[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(nums[1]));
                    calendar.set(Calendar.SECOND, 0);
                    times[i] = calendar.getTimeInMillis();
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithTag("SettingDelegate", "getNoDisturbTimeSlotInMillis....Exception:", e);
        }

        return times;
    }

    public boolean isNoDisturbTime() {

        boolean noDisturb = false;

        LogUtils.debugWithTag("SettingDelegate", "checkNoDisturbTime...noDisturbTimeSlot:%s, isNoDisturbTime:%b",
                getSetting().getNoDisturbTimeSlot(), getSetting().getNoDisturbTime());

        if (getSetting().getNoDisturbTime()) {
            long[] times = getNoDisturbTimeSlotInMillis();
            if (times != null) {
                long now = System.currentTimeMillis();
                LogUtils.debugWithTag("SettingDelegate", "checkNoDisturbTime...now:%d,values:%s", now, Arrays.toString(times));
                // A slot such as 08:00-18:00 matches when now lies between both ends, inclusive.
                // Otherwise the slot counts as wrapping, so 22:00-07:00 matches at 23:00 or 06:00
                // but not at 12:00, and equal ends match all day.
                if (times[0] < times[1]) {
                    noDisturb = (now >= times[0] && now <= times[1]);
                } else {
                    // the slot wraps past midnight
                    noDisturb = !(now < times[0] && now > times[1]);
                }
            }
        }

        return noDisturb;
    }

    /**
     * Switches do-not-disturb on with the slot "begTime-endTime". A slot that does not match the
     * pattern is stored as given, and isNoDisturbTime then returns false.
     */
    public void setNoDisturbTime(String begTime, String endTime) {

        UserSettings newSetting = getSetting().copy();
        newSetting.setNoDisturbTime(true);
        newSetting.setNoDisturbTimeSlot(String.format("%s-%s", begTime, endTime));
        setSetting(newSetting);
    }

    /**
     * Logs the network info at error level; the result is always true.
     */
    public boolean logNetworkInfo(Context context) {
        LogUtils.error(String.valueOf(NetworkHelper.getInstance().getNetworkInfo(context)));
        return true;
    }
}
