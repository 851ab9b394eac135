/*
 * Process-wide holder of the current user, backed by a preferences cache that stores each user as
 * JSON under their user id. Until init runs, getUser and setUser work only in memory, and
 * saveDeviceList only updates the in-memory user. setUser either adopts a user not yet in the
 * cache or reloads the cached one and refreshes its token and domain. saveDeviceList attaches
 * fetched devices to the current or cached user and persists the result. All public methods except
 * init are synchronized on the instance, and currentUser is volatile.
 */
package com.welvetec.xqx.provider.manager;

import android.content.Context;

import com.welvetec.xqx.provider.bean.Device;
import com.welvetec.xqx.provider.bean.User;
import com.welvetec.xqx.provider.cache.PrefsCache;
import com.welvetec.xqx.provider.json.GsonUtils;

import java.util.List;

public class UserManager {

    /**
     * Lazy holder idiom: INSTANCE is built when getInstance first touches Holder, and class
     * initialization prevents a second instance.
     */
    private static final class Holder {

        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    PrefsCache cache;
    volatile User currentUser;

    UserManager() {

    }

    public void init(Context context) {
        // Only the first call's context is used. The empty name selects the shared common
        // preferences file.
        if (cache == null) cache = PrefsCache.getInstance(context, "");
    }

    /**
     * 获取用户
     *
     * @param userId 用户标识
     * @return 用户信息
     */
    public synchronized User getUser(String userId) {
        // Reloads from the cache when nothing is loaded or a different non-null id is requested.
        // With a null id, an already loaded user is returned unchanged.
        if (currentUser == null || (userId != null && !userId.equals(currentUser.getUserId()))) {
            if (cache != null) {
                // An id with no entry parses the "{}" default into a User whose fields are all
                // null. The result is therefore not null even for unknown users.
                currentUser = GsonUtils.fromJson(cache.getString(userId, "{}"), User.class);
            }
        }
        return currentUser;
    }

    /**
     * 替换之前的用户变量
     *
     * @param user 用户变量
     */
    public synchronized void setUser(User user) {
        if (user != null) {
            // Only users already in the cache are merged. A new user is held in memory and is not
            // written until saveDeviceList persists it.
            if (cache != null && cache.contains(user.getUserId())) {
                // The cached copy replaces the passed object, so its stored device list survives
                // and only the token and domain come from the argument.
                currentUser = GsonUtils.fromJson(cache.getString(user.getUserId(), "{}"), User.class);
                String talkToken = user.getTalkToken();
                String domain = user.getDomain();
                // Cached token and domain are replaced when either differs.
                if (talkToken != null && !talkToken.equals(currentUser.getTalkToken())
                        || domain != null && !domain.equals(currentUser.getDomain())) {
                    // Both fields are copied together. For example, with token "t2" against a
                    // cached "t1" and a null domain, the cached domain becomes null.
                    currentUser.setTalkToken(talkToken);
                    currentUser.setDomain(domain);
                    // The user is persisted only when something changed, so repeated logins with
                    // the same token and domain do not rewrite preferences.
                    cache.putString(user.getUserId(), GsonUtils.toJson(currentUser));
                }
            } else {
                currentUser = user;
            }
        }
    }

    /**
     * 重新获取门口机设备列表时更新缓存
     *
     * @param userId     用户标识
     * @param deviceList 设备列表
     */
    public synchronized void saveDeviceList(String userId, List<Device> deviceList) {
        if (deviceList != null && userId != null) {
            User user = null;
            // The in-memory user is preferred, so devices saved for the current user also update
            // currentUser itself.
            if (currentUser != null && userId.equals(currentUser.getUserId())) {
                user = currentUser;
            } else if (cache != null && cache.contains(userId)) {
                user = GsonUtils.fromJson(cache.getString(userId, "{}"), User.class);
            }
            // An id that is neither current nor cached is ignored, so devices are never stored for
            // unknown users.
            if (user != null) {
                user.setDeviceList(deviceList);
                // Without init, the list is set only on the in-memory user.
                if (cache != null) {
                    cache.putString(userId, GsonUtils.toJson(user));
                }
            }
        }
    }
}
