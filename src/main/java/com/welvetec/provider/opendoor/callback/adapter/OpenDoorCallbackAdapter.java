/*
 * Turns low-level connection state reports into one door-opening result for an IOpenDoorCallback.
 * onState ignores success codes and hands each failure to mapErrorResult, which picks a
 * QDAccessResult from the connection kind, the failure type and the step that failed, then routes
 * it through onAccessResult. onAccessResult also receives results directly, and an atomic flag
 * lets only the first result from either path reach the listener, so later results on the same
 * adapter are dropped. The AccessStatus passed in refines the "device not found" timeouts.
 */
package com.welvetec.provider.opendoor.callback.adapter;

import com.welvetec.opendoor.core.callback.IStateCallback;
import com.welvetec.provider.util.Commonality;
import com.welvetec.provider.opendoor.Logdeal;
import com.welvetec.provider.opendoor.bean.AccessStatus;
import com.welvetec.provider.opendoor.bean.DeviceConstants;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;
import com.welvetec.provider.opendoor.callback.access.AccessCallback;
import com.welvetec.qdaccess.QDPassRecordEntity;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpenDoorCallbackAdapter implements IStateCallback, AccessCallback {
    /**
     * Set on the first result; compareAndSet keeps delivery to one even if results arrive from
     * several threads at once.
     */
    private AtomicBoolean notified = new AtomicBoolean(false);
    private IOpenDoorCallback callback;
    /**
     * Fixed at construction; chooses between the Bluetooth and WiFi tables in mapErrorResult.
     */
    private int connectType;
    private long timestamp;
    /**
     * May be null; read only when a timeout reports the device was not found, to tell a general
     * timeout, distance and missing authorization apart.
     */
    private AccessStatus deviceStatus;
    /**
     * Reported with a result only when the device name parses as protocol V4; otherwise 0 is
     * passed.
     */
    private int deviceVersion;

    public OpenDoorCallbackAdapter(int connectType, long timestamp, int deviceVersion, AccessStatus deviceStatus, IOpenDoorCallback callback) {
        this.connectType = connectType;
        this.timestamp = timestamp;
        this.deviceVersion = deviceVersion;
        this.callback = callback;
        this.deviceStatus = deviceStatus;
    }

    @Override
    public void onPassRecords(String deviceName, List<QDPassRecordEntity> records) {

    }

    @Override
    public void onAccessResult(String deviceName, int deviceVersion, QDAccessResult result) {
        // 只回调一次结果
        if (notified.compareAndSet(false, true)) {
            if (callback != null) {
                // The listener's interface takes only the name and result, so the version argument
                // stops here.
                callback.onOpenDoorResult(deviceName, result);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /// 状态数据转结果
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void onState(int state, int type, String deviceName, String msg) {
        // Logs every report, successes included, before filtering.
        Logdeal.D("OpenDoorCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s", state, type, deviceName != null ? deviceName : "NULL", msg == null ? "NULL" : msg));
        // 0 表示成功，其它代码转换为错误结果
        if (type != 0) {
            // A success (type 0) produces no result here, leaving the flag free for a later
            // result.
            mapErrorResult(state, type, deviceName);
        }
    }

    private void mapErrorResult(int state, int type, String deviceName) {
        // Starting value, kept for failure types the chosen table does not list, such as type 3.
        QDAccessResult result = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
        // connectType 1 is Bluetooth and 2 is WiFi. A failure that no case below maps, of any
        // connectType, is reported as ERROR_OPEN_DOOR_FAILURE.
        ITYPE: switch (connectType) {
            case 1:                                         // 蓝牙
                // Type 1 is failure, 2 is timeout and 4 is a connection error.
                switch (type) {
                    case 1:                                 // 失败
                        switch (state) {
                            case 1:                         // 无蓝牙权限
                                result = QDAccessResult.ERROR_NO_BLUETOOTH_PERMISSION;
                                break;
                            case 3:                         // 连接蓝牙失败
                                result = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
                                break;
                            case 5:                         // 写入数据异常
                                result = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
                                break;
                            case 6:                         // 读取返回数据异常
                                result = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
                                break;
                            default:
                                result = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
                                break;
                        }
                        break;
                    case 2:                                 // 超时
                        switch (state) {
                            case 1:                         // 未搜索到设备
                                result = QDAccessResult.ERROR_NO_FIND_DEVICE;
                                // Flag precedence is timeout, then too far, then no authorization;
                                // e.g. flags 2|4 (too far and timeout) give
                                // ERROR_BLE_OPEN_DOOR_TIMEOUT, while no flag or a null status
                                // keeps ERROR_NO_FIND_DEVICE.
                                if (deviceStatus != null) {
                                    if (deviceStatus.isTimeout()) {
                                        result = QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT;
                                    } else if (deviceStatus.isTooFar()) {
                                        result = QDAccessResult.ERROR_TOO_FAR_DEVICE;
                                    } else if (deviceStatus.isNoAuthorize()) {
                                        result = QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE;
                                    }
                                }
                                break;
                            case 3:                         // 连接蓝牙超时
                                result = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
                                break;
                            case 4:                         // 查找服务超时
                                result = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
                                break;
                            case 5:                         // 写入数据超时
                                result = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
                                break;
                            case 6:                         // 读取返回数据超时
                                result = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
                                break;
                            // Other timeout steps, for example state 2, fall back to the general
                            // Bluetooth timeout.
                            default:
                                result = QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT;
                                break;
                        }
                        break;
                    case 4:                                 // 连接异常
                        result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
                        break ;
                }
                break;
            case 2:                                         // WiFi
                switch (type) {
                    case 1:
                        // WiFi failures distinguish only the connect step (state 3); every other
                        // step becomes ERROR_OPEN_DOOR_FAILURE.
                        switch (state) {
                            case 3:
                                result = QDAccessResult.ERROR_CONNECT_WIFI_FAILURE;
                                break;
                            default:
                                result = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
                                break;
                        }
                        break;
                    case 2:
                        switch (state) {
                            case 1:                         // 未搜索到设备
                                result = QDAccessResult.ERROR_NO_FIND_DEVICE;
                                // Same precedence as the Bluetooth case, but a timeout flag yields
                                // the WiFi timeout result.
                                if (deviceStatus != null) {
                                    if (deviceStatus.isTimeout()) {
                                        result = QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT;
                                    } else if (deviceStatus.isTooFar()) {
                                        result = QDAccessResult.ERROR_TOO_FAR_DEVICE;
                                    } else if (deviceStatus.isNoAuthorize()) {
                                        result = QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE;
                                    }
                                }
                                break;
                            case 3:
                                result = QDAccessResult.ERROR_CONNECT_WIFI_TIMEOUT;
                                break;
                            default:
                                result = QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT;
                                break;
                        }
                        break;
                    // A connection error maps the same way for WiFi as for Bluetooth, whatever the
                    // state.
                    case 4:
                        result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
                        break;
                }
                break ITYPE;
        }

        // The device name goes through Commonality.passNameOfSsid before delivery, while the
        // protocol version is read from the unconverted name; e.g. a name that is not V4 reports
        // version 0.
        this.onAccessResult(Commonality.passNameOfSsid(deviceName),
                (DeviceConstants.ProtocolVersion.fromSsid(deviceName) ==
                        DeviceConstants.ProtocolVersion.V4)
                        ? deviceVersion : 0, result);
    }
}
