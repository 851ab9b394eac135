/*
 * Turns low-level state reports for a card read, write or delete into one QDAccessResult for an
 * IStandaloneCardCallback. onState skips success codes, picks a mapping method by the bundle's
 * operation, and passes any result to onHandleCardAck with card number 0; onHandleCardAck also
 * accepts results directly. An atomic flag lets only the first result from either path reach the
 * listener. The three mapping methods share their step-specific results and differ only in their
 * fallback results and in whether missing permission is recognized.
 */
package com.welvetec.provider.opendoor.callback.adapter;

import com.welvetec.opendoor.core.callback.IStateCallback;
import com.welvetec.provider.opendoor.Logdeal;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.provider.opendoor.callback.IStandaloneCardCallback;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class StandaloneCardCallbackAdapter implements IStateCallback, IStandaloneCardCallback {
    /**
     * Set once by the first delivered result; compareAndSet keeps delivery to one even with
     * concurrent calls.
     */
    private AtomicBoolean notified = new AtomicBoolean(false);
    /**
     * May be null; results are then swallowed.
     */
    private IStandaloneCardCallback callback;
    /**
     * Must be non-null before any failure arrives, since onState reads its operation; the builder
     * limits that operation to 1..3.
     */
    private StandaloneCardBundle bundle;

    public StandaloneCardCallbackAdapter(StandaloneCardBundle bundle, IStandaloneCardCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void onState(int state, int type, String deviceName, String msg) {
        // Logs every report, successes included.
        Logdeal.D("StandaloneCardCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s", state, type, deviceName != null ? deviceName : "NULL", msg == null ? "NULL" : msg));
        // 0 表示成功，其它代码按卡务操作转换为错误结果
        if (type != 0) {
            // Stays null when the failure type is not 1, 2 or 4, or when the operation matches
            // none of the three branches.
            QDAccessResult result = null;
            // Read from the bundle on each report; the bundle's operation is final, so every
            // failure uses the same table.
            int operation = bundle.getOperation();
            if (operation == StandaloneCardBundle.OPERATION_READ_CARD_NO) {
                result = mapReadError(state, type, deviceName);
            } else if (operation == StandaloneCardBundle.OPERATION_WRITE_CARD_NO) {
                result = mapWriteError(state, type, deviceName);
            } else if (operation == StandaloneCardBundle.OPERATION_DELETE_CARD_NO) {
                result = mapDeleteError(state, type, deviceName);
            }
            // A null result sends nothing and leaves the flag unset, so a later report can still
            // deliver.
            if (result != null) {
                // Errors carry no card number, so 0 is sent.
                this.onHandleCardAck(operation, result, 0);
            }
        }
    }

    /**
     * Read failures: unlike write and delete, state 1 under type 1 yields
     * ERROR_NO_BLUETOOTH_PERMISSION; unlisted steps fall back to READ_CARD_FAIL or
     * READ_CARD_RESULT_TIMEOUT.
     */
    private QDAccessResult mapReadError(int state, int type, String deviceName) {
        QDAccessResult result = null;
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
                        // Failures at unlisted steps, such as state 2 or 4, become READ_CARD_FAIL.
                        result = QDAccessResult.READ_CARD_FAIL;
                        break;
                }
                break;
            case 2:                                 // 超时
                switch (state) {
                    case 1:                         // 未搜索到设备
                        // No AccessStatus refinement here: a device that is not found is always
                        // ERROR_NO_FIND_DEVICE.
                        result = QDAccessResult.ERROR_NO_FIND_DEVICE;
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
                    default:
                        // Timeouts at steps without their own result, such as state 2, use the
                        // read-specific timeout.
                        result = QDAccessResult.READ_CARD_RESULT_TIMEOUT;
                        break;
                }
                break;
            // Connection errors ignore the state; e.g. type 4 with state 9 still gives
            // ERROR_DISCONNECT_DEVICE_FAILURE.
            case 4:                                 // 连接异常
                result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
                break;
        }

        // Null for any other type, e.g. 3.
        return result;
    }

    /**
     * Write failures: state 1 under type 1 is not recognized and becomes WRITE_CARD_FAIL; timeouts
     * at unlisted steps become WRITE_CARD_TIMEOUT.
     */
    private QDAccessResult mapWriteError(int state, int type, String deviceName) {
        QDAccessResult result = null;
        switch (type) {
            case 1:
                switch (state) {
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
                        result = QDAccessResult.WRITE_CARD_FAIL;
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 1:                         // 未搜索到设备
                        result = QDAccessResult.ERROR_NO_FIND_DEVICE;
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
                    default:
                        result = QDAccessResult.WRITE_CARD_TIMEOUT;
                        break;
                }
                break;
            case 4:
                // As in the read table, a connection error ignores the step.
                result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
                break;
        }

        return result;
    }

    /**
     * Delete failures mirror the write table; e.g. type 2 with state 7 gives
     * DELETE_CARD_RESULT_TIMEOUT, and type 1 with state 1 gives DELETE_CARD_FAIL.
     */
    private QDAccessResult mapDeleteError(int state, int type, String deviceName) {
        QDAccessResult result = null;
        switch (type) {
            case 1:
                switch (state) {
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
                        result = QDAccessResult.DELETE_CARD_FAIL;
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 1:                         // 未搜索到设备
                        result = QDAccessResult.ERROR_NO_FIND_DEVICE;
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
                    default:
                        result = QDAccessResult.DELETE_CARD_RESULT_TIMEOUT;
                        break;
                }
                break;
            case 4:
                result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
                break;
        }

        return result;
    }

    @Override
    public void onHandleCardAck(int operation, QDAccessResult result, long cardNo) {
        // 只回调一次结果
        if (notified.compareAndSet(false, true)) {
            if (callback != null) {
                // The operation, result and card number are forwarded unchanged.
                callback.onHandleCardAck(operation, result, cardNo);
            }
        }
    }
}
