/*
 * Wraps a Nordic BLE connection manager, a scanner and a shared RealCall into one object that
 * connects to or activates a vehicle device and routes its replies to two replaceable listeners. A
 * connect or activation call first records the user info and the perform state on realCall, then
 * either connects straight to a bonded device or starts a location-permitted scan whose results go
 * to mPerformConnect. Link events arrive through PerformConnectCallBack, and protocol results
 * arrive through PerformCallBack. Each of these callbacks checks realCall's perform state to
 * choose the activation listener or the connect listener. Delayed follow-up steps, such as the
 * whitelist add after certification or the needToActivate notice, are posted to one Handler.
 */
package com.uq.blelibrary;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.blecallback.OnActivationDeviceListener;
import com.uq.blelibrary.blecallback.OnConnectDeviceListener;
import com.uq.blelibrary.callback.BleWriteCallback;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.common.CommandConfig;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkCommandTypeConfig;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import com.uq.blelibrary.perform.Call;
import com.uq.blelibrary.perform.PerformCallBack;
import com.uq.blelibrary.perform.PerformConnectCallBack;
import com.uq.blelibrary.utils.CheckBondDeviceUtils;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.MMKVUtils;
import com.uq.blelibrary.utils.SerialNum;
import com.uq.blelibrary.utils.UQToast;
import com.uq.blelibrary.utils.Utils;

/**
 * Handler and callback fields are initialised in textual order before the constructor body runs,
 * so bleWriteCallback and handler already exist when initial() wires them in; the
 * Handler(Callback) constructor binds to the calling thread's Looper, so the object must be built
 * on a thread that has one.
 */
final class BleImp extends BleContext {
    private static final int ADD_WHITE_LIST_AFTER_CONNECT = 1;//重新连接添加白名单
    private static final int NEED_TO_ACTIVATE = 2;
    private static final int ACTIVATION_CONNECT = 0;
    private final int HID_HOST = 4;
    private String TAG = "BleImp-----";
    private BleBaseManager bleConnectManager;
    private PerformScanner scanner;
    private BTBroadcastReceiverUtils btBroadcastReceiverUtils;
    private PerformConnect mPerformConnect;
    /**
     * Last known two car-info bytes: filled from a car-info reply that starts with 0x07 0x00, and
     * read and bit-edited by sendCommand for FUNCTIONAL commands; starts as {0, 0} until such a
     * reply arrives.
     */
    private byte[] curCarInfo = new byte[]{0, 0};
    private MtuCallback mtuSuccessCallback = (device, mtu) -> LogUtils.d(TAG, "MTU------" + mtu);
    /**
     * Holds the state shared by every callback here: the current perform state, the user info and
     * the command result, so the routing decisions all read this one object.
     */
    private Call realCall;
    public static final String PAST = "--->> ";
    public static final String COME = " <<---";
    /**
     * Default activation listener that only logs; setOnActivationDeviceListener replaces it, so
     * events reach the caller only after a listener has been set.
     */
    private OnActivationDeviceListener onActivationDeviceListener = new OnActivationDeviceListener() {
        @Override
        public void starting() {
            LogUtils.e(TAG, "==========starting======");
        }

        @Override
        public void activationSuccess(VkConnectResult result) {
            LogUtils.e(TAG, "==========activationSuccess======");
        }

        @Override
        public void startActivation(String content) {
            LogUtils.e(TAG, "==========startActivation======");
        }


        @Override
        public void activationStepNext(String content) {
            LogUtils.e(TAG, "==========activationStepNext======");
        }

        @Override
        public void onFailure(VKException e) {
            LogUtils.e(TAG, "==========onFailure======");
        }

        @Override
        public void disConnect() {
            LogUtils.e(TAG, "==========disConnect======");
        }
    };
    /**
     * Default connect listener that only logs and ignores isConnected; setOnConnectDeviceListener
     * swaps in the caller's listener.
     */
    private OnConnectDeviceListener onConnectListener = new OnConnectDeviceListener() {
        @Override
        public void starting() {
            LogUtils.e(TAG, "==========starting======");
        }

        @Override
        public void connectSuccess(VkConnectResult result) {
            LogUtils.e(TAG, "==========connectSuccess======");
        }

        @Override
        public void resultNotify(VkCommandResult result) {
            LogUtils.e(TAG, "==========resultNotify======");
        }



        @Override
        public void onFailure(VKException e) {
            LogUtils.e(TAG, "==========onFailure======");
        }

        @Override
        public void disConnect(UserInfo userInfo) {
            LogUtils.e(TAG, "==========disConnect======");
        }

        @Override
        public void updataRTC(boolean success, String rtc) {
            LogUtils.e(TAG, "==========updataRTC======");
        }

        @Override
        public void needToActivate() {
            LogUtils.e(TAG, "==========needToActivate======");
        }

        @Override
        public void isConnected(UserInfo userInfo) {}
    };

    /**
     * The application context is kept rather than the passed one, so the instance does not hold an
     * Activity; MMKV must be initialised before initial(), because the certification callbacks
     * store keys through MMKVUtils.
     */
    BleImp(Context context) {
        this.context = context.getApplicationContext();
        MMKVUtils.initialize(this.context);
        UQToast.setGravity(Gravity.CENTER, 0, 0);
        initial();
        recordActivities();
    }

    /**
     * Records every created Activity in FirstShowActivityManager so that permission checks made
     * from non-UI code can get an Activity to ask whether location access was denied for good.
     */
    private void recordActivities() {
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                LogUtils.d(TAG, "onActivityCreated-----------------");
                FirstShowActivityManager.INSTANCE.getInstance().add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtils.d(TAG, "onActivityResumed-----------------");
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.d(TAG, "onActivityStopped-----------------");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    /**
     * A null listener is ignored and the current one is kept, so the listener field is never null;
     * returns this so that calls can be chained.
     */
    @Override
    BleContext setOnConnectDeviceListener(OnConnectDeviceListener onConnectListener) {
        if (onConnectListener != null) {
            this.onConnectListener = onConnectListener;
        }
        return this;
    }


    /**
     * Sets the inherited retry and auto-connect defaults, then builds the manager, RealCall and
     * callbacks; realCall must exist before the notify callback wraps it and before the connect
     * callback reads its perform state.
     */
    private void initial() {
        RETRY_COUNT = 5;
        DELAY_MS = 300;
        AUTO_CONNECT = true;
        bleConnectManager = new BleConnectManager(context, this);
        PerformCallBack  callback = initPerformCallBack();
        realCall = new RealCall(callback);
        // Incoming notifications are handed to RealCall through PerformNotify, which is how
        // replies reach the PerformCallBack built above.
        bleConnectManager.setNotifySuccessCallback(new PerformNotify(realCall));
        bleConnectManager.setWriteSuccessCallback(bleWriteCallback);
        bleConnectManager.setMtuSuccessCallback(mtuSuccessCallback);
        bleConnectManager.setConnectListener(initPerformConnectCallBack());
        initScanner();
    }

    /**
     * Link-level events are routed by perform state: ACTIVATION goes to the activation listener,
     * and every other state (CONNECT, commands and so on) goes to the connect listener.
     */
    private PerformConnectCallBack initPerformConnectCallBack() {
        return new PerformConnectCallBack() {
            @Override
            public void starting() {
                if (realCall.getPerformState() == VkCommandTypeConfig.ACTIVATION) {
                    onActivationDeviceListener.starting();
                } else {
                    // A new non-activation connection attempt turns auto-connect back on, undoing
                    // a false value left by an earlier disConnect(false) from the protocol layer.
                    AUTO_CONNECT = true;
                    onConnectListener.starting();
                    LogUtils.e(TAG, "========PerformConnectCallBack------>starting()");

                }

            }

            @Override
            public void onFailure(VKException e) {
                if (realCall.getPerformState() == VkCommandTypeConfig.ACTIVATION) {
                    onActivationDeviceListener.onFailure(e);
                } else {
                    onConnectListener.onFailure(e);
                }

            }

            @Override
            public void disConnect() {
                LogUtils.e(TAG, "====PerformConnectCall:------>>>disConnect " + realCall.getUserInfo().getDeviceName());
                if (realCall.getPerformState() == VkCommandTypeConfig.ACTIVATION) {
                    onActivationDeviceListener.disConnect();
                } else {
                    onConnectListener.disConnect(realCall.getUserInfo());
                }

            }
        };
    }


    /**
     * Runs once: a second call returns at the guard, so the scanner, connector and broadcast
     * receiver are not created or registered twice.
     */
    private void initScanner() {
        if (scanner != null) {
            return;
        }
        scanner = PerformScanner.create(context);
        // PerformConnect is the scan callback and is given the same manager, so a matching scan
        // result can be connected through bleConnectManager.
        mPerformConnect = new PerformConnect(context, bleConnectManager, this);
        scanner.setScanCallback(mPerformConnect);
        // Rescans when Bluetooth comes back on and connects to a device that bonds or links, until
        // clear() unregisters it.
        btBroadcastReceiverUtils = new BTBroadcastReceiverUtils(scanner, this);
        btBroadcastReceiverUtils.registerBroadcastReceivers(context);
    }


    /**
     * The user info and the CONNECT state are set before the connected check, so even an early
     * return leaves realCall describing this device for later callbacks.
     */
    @Override
    public void connectDevice(UserInfo info) {
        // TAG is reassigned here and is not reset, so every later log line from the callbacks in
        // this object carries this tag until another entry point changes it.
        TAG = "BleImp-----connectDevice ";
        LogUtils.e(TAG, "connectDevice----------UserInfo:" + info.getDeviceName());
        realCall.setUserInfo(info);
        realCall.setPerformState(VkCommandTypeConfig.CONNECT);
        LogUtils.e(TAG, "UserInfo: " + info.getDeviceName());
        LogUtils.e(TAG, "isConnected():" + isConnected() + "    ====DeviceName: " + info.getDeviceName());

        // When a link already exists, the listener gets isConnected(info) instead of starting(),
        // and no new connection or scan is made.
        if (isConnected()) {
            onConnectListener.isConnected(info);
            return;
        }
        //设备地址检测
        BluetoothDevice bondedDevice = CheckBondDeviceUtils.checkBond(info);
        // A bonded device is connected directly without scanning; that overload sends the
        // starting() notice itself.
        if (bondedDevice != null) {
            connectDevice(bondedDevice);
            LogUtils.e(TAG, "Bond isConnected...");
        } else {
            LogUtils.e(TAG, "------Bond not Connected...");
            // Any scan still running from an earlier attempt is stopped before the new scan for
            // this device starts.
            stopScan();
            Utils.markLocationPermissionRequested(context);
            LogUtils.e(TAG, "------getDeviceName:" + info.getDeviceName());
            // Scanning for BLE devices needs location permission; without it nothing is scanned
            // and no listener callback is made, and the forever-denied result is only logged.
            if (Utils.isLocationPermissionsGranted(context)) {
                mPerformConnect.setUserInfo(info);
                scanner.startScan(info);
                onConnectListener.starting();
            } else {
                // Uses the most recently recorded Activity from FirstShowActivityManager, which
                // recordActivities fills as activities are created.
                boolean deniedForever = Utils.isLocationPermissionDeniedForever(FirstShowActivityManager.INSTANCE.getInstance().get());
                LogUtils.d(TAG, "deniedForever:" + deniedForever);
            }
        }


    }

    /**
     * Direct connect to a known device: it sets CONNECT but leaves realCall's user info as set by
     * the caller or by an earlier connectDevice(UserInfo).
     */
    @Override
    void connectDevice(BluetoothDevice device) {
        TAG = "BleImp-----connectDevice ";
        realCall.setPerformState(VkCommandTypeConfig.CONNECT);
        LogUtils.d(TAG, "BluetoothDevice:" + device.getName());
        LogUtils.d(TAG, "isConnected():" + isConnected());
        if (isConnected()) {
            return;
        }
        // starting() is sent before the manager call, so the listener hears of the attempt before
        // any connect event from the manager.
        onConnectListener.starting();
        bleConnectManager.connectDevice(device);
    }

    @Override
    public void tryConnectDevice() { }

    /**
     * Tears down in this order: stop the scan, enqueue the disconnect, notify, then clear the
     * start-connect flag.
     */
    @Override
    public void disConnectDevice() {
        LogUtils.d(TAG, "disConnectDevice..........");
        stopScan();
        // The disconnect request is only queued here, so the listener notification below runs
        // right away and does not wait for onRequestCompleted.
        bleConnectManager.disconnect().done(new SuccessCallback() {
            @Override
            public void onRequestCompleted(BluetoothDevice device) {
                LogUtils.d(TAG, "disConnectDevice..........onRequestCompleted----->");
            }
        }).enqueue();
        LogUtils.d(TAG, "disconnect断开设备...getPerformState:" + realCall.getPerformState());
        // Chooses the listener by perform state, as the PerformConnectCallBack does, so an
        // activation session reports disConnect() with no user info.
        if (realCall.getPerformState() == VkCommandTypeConfig.ACTIVATION) {
            onActivationDeviceListener.disConnect();
        } else {
            onConnectListener.disConnect(realCall.getUserInfo());
        }

        bleConnectManager.setStartConnectDevice(false);
    }

    /**
     * Mirrors connectDevice(UserInfo) but with the ACTIVATION state, so later link and result
     * events go to the activation listener.
     */
    @Override
    void activationDevice(UserInfo info) {
        realCall.setUserInfo(info);
        realCall.setPerformState(VkCommandTypeConfig.ACTIVATION);
        TAG = "BleImp-----activation ";
        LogUtils.d(TAG, "UserInfo:" + info.getDeviceName());
        LogUtils.d(TAG, "isConnected():" + isConnected());
        // If already connected this returns with no callback at all, unlike connectDevice, which
        // reports isConnected.
        if (isConnected()) {
            return;
        }
        //设备地址检测
        BluetoothDevice bondedDevice = CheckBondDeviceUtils.checkBond(info);
        if (bondedDevice != null) {
            activationDevice(bondedDevice);
            LogUtils.d(TAG, "Bond isConnected...");
        } else {
            LogUtils.d(TAG, "Bond not Connected...");
            stopScan();
            Utils.markLocationPermissionRequested(context);
            LogUtils.d(TAG, "getDeviceName: " + info.getDeviceName());
            if (Utils.isLocationPermissionsGranted(context)) {
                mPerformConnect.setUserInfo(info);
                // Here starting() is sent before the scan starts, the reverse of the order used in
                // connectDevice(UserInfo).
                onActivationDeviceListener.starting();
                scanner.startScan(info);
            } else {
                boolean deniedForever = Utils.isLocationPermissionDeniedForever(FirstShowActivityManager.INSTANCE.getInstance().get());
                LogUtils.d(TAG, "deniedForever:" + deniedForever);
            }

        }
    }


    /**
     * Direct activation on a known device; it sets ACTIVATION and leaves the user info unchanged.
     */
    @Override
    void activationDevice(BluetoothDevice device) {
        TAG = "BleImp-----activation ";
        realCall.setPerformState(VkCommandTypeConfig.ACTIVATION);
        LogUtils.d(TAG, "BluetoothDevice:" + device.toString());
        LogUtils.d(TAG, "isConnected():" + isConnected());
        if (isConnected()) {
            return;
        }
        onActivationDeviceListener.starting();
        bleConnectManager.connectDevice(device);
    }

    @Override
    BleContext setOnActivationDeviceListener(OnActivationDeviceListener listener) {
        if (listener != null) {
            this.onActivationDeviceListener = listener;
        }
        return this;
    }

    @Override
    public BleContext init(Context context) {
        return this;
    }


    /**
     * synchronized so that two callers cannot interleave the read-modify-write of curCarInfo; a
     * null command throws NullPointerException, and a command sent while disconnected is dropped
     * without any callback.
     */
    @Override
    public synchronized void sendCommand(VkCommandBean byteCommand) {
        // Three-byte FUNCTIONAL payload: bytes 0 and 1 are the edited car-info bytes, and byte 2
        // is an index 0 to 3 that says which of the four toggles was requested.
        byte[] carinfo = new byte[3];
        if (byteCommand == null) {
            throw new NullPointerException("VkCommandBean is null...");
        }
        if (!isConnected()) {
            return;
        }
        // Only FUNCTIONAL commands are rewritten, and their command text "05" to "08" is replaced
        // by the hex of carinfo; any other FUNCTIONAL text leaves carinfo all zeros and still
        // replaces the command.
        if (byteCommand.getCommandType() == VkCommandTypeConfig.FUNCTIONAL) {
            if (byteCommand.getCommand().equalsIgnoreCase("05")) { //锁车数据
                // Sets bit 0x40 of the stored byte, and the cast is needed because | yields an
                // int; for example, curCarInfo {0x12, 0x34} becomes {0x52, 0x34}, and the payload
                // 52 34 00 is sent as hex.
                curCarInfo[0] = (byte) (curCarInfo[0] | 0x40);
                carinfo[0] = curCarInfo[0];
                carinfo[1] = curCarInfo[1];
                carinfo[2] = 0;
            } else if (byteCommand.getCommand().equalsIgnoreCase("06")) {//关闭锁车
                // Masking with 0xBF clears only bit 0x40; for example, 0x52 becomes 0x12, giving
                // the payload 12 34 01.
                curCarInfo[0] = (byte) (curCarInfo[0] & 0xBF);
                carinfo[0] = curCarInfo[0];
                carinfo[1] = curCarInfo[1];
                carinfo[2] = 1;
            } else if (byteCommand.getCommand().equalsIgnoreCase("07")) {//开启欢迎
                // Bit 0x80 is the welcome flag; 0x12 | 0x80 gives 0x92, a negative Java byte that
                // is still sent as hex 92.
                curCarInfo[0] = (byte) (curCarInfo[0] | 0x80);
                carinfo[0] = curCarInfo[0];
                carinfo[1] = curCarInfo[1];
                carinfo[2] = 2;
            } else if (byteCommand.getCommand().equalsIgnoreCase("08")) {//关闭欢迎
                curCarInfo[0] = (byte) (curCarInfo[0] & 0x7F);
                carinfo[0] = curCarInfo[0];
                carinfo[1] = curCarInfo[1];
                carinfo[2] = 3;

            }
            LogUtils.e(TAG, "===senddata: " + new String(carinfo));
            // The command bean is changed in place, so the caller's object afterwards holds the
            // hex payload and not "05" to "08".
            byteCommand.setCommand(HexUtil.bytes2hex(carinfo));
        }
        // Every accepted command goes through RealCall, which frames it and hands the bytes back
        // through writePerform.
        realCall.sendCommand(byteCommand);
    }

    /**
     * Converts hex text to bytes and queues one write; the request runs asynchronously on the
     * manager's queue, and its outcome is only logged by bleWriteCallback.
     */
    public void writeCommand(String cmd) {
        bleConnectManager.writeRequest(HexUtil.hexStringToBytes(cmd)).enqueue();
    }


    /**
     * Write outcomes are only logged; failures here do not reach either listener.
     */
    private final BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onRequestCompleted(BluetoothDevice device) {
            LogUtils.d(TAG, "BleWriteCallback-onRequestCompleted-write Success---" + "成功：" + device.getName());
        }

        @Override
        public void onRequestFailed(BluetoothDevice device, int status) {
            LogUtils.d(TAG, "BleWriteCallback-onRequestFailed-onRequestFailed---" + "请求失败：" + device.getName());
        }

        @Override
        public void onWriteStateChanged(BluetoothDevice device, boolean isWriting) {
            LogUtils.d(TAG, "BleWriteCallback-onWriteStateChanged-write Success---" + device.getName());
        }

        @Override
        public void onInvalidDataReceived(BluetoothDevice device, Data data) {
            LogUtils.d(TAG, "BleWriteCallback-onInvalidDataReceived-write Success---" + HexUtil.encodeHexStr(data.getValue()));
            LogUtils.d(TAG, "BleWriteCallback-onInvalidDataReceived-write Success---" + device.getName());
        }
    };

    public void writeCommand(byte[] data) {
        bleConnectManager.writeRequest(data).enqueue();
    }


    /**
     * Unregisters the Bluetooth receiver first, so no Bluetooth state change can start a rescan
     * during teardown, then disconnects, which also notifies a listener, and clears the manager.
     */
    @Override
    public void clear() {

        if (btBroadcastReceiverUtils != null) btBroadcastReceiverUtils.unregisterReceiver(context);

        if (bleConnectManager != null) {
            disConnectDevice();
            bleConnectManager.clear();
        }
    }

    @Override
    public void close() {
        if (bleConnectManager != null) {
            bleConnectManager.close();
        }
    }

    /**
     * scanner is always created by initial() in the constructor, so it is not null here.
     */
    @Override
    public void stopScan() {
        scanner.stopScan();
    }

    /**
     * False when the manager has not been built yet, as well as when the manager reports no link.
     */
    @Override
    boolean isConnected() {
        return bleConnectManager != null && bleConnectManager.isConnected();
    }

    /**
     * True only for a live link that is not in the ACTIVATION state, so callers can tell a usable
     * command session from an activation session.
     */
    boolean goConnected() {
        return isConnected() && realCall.getPerformState() != VkCommandTypeConfig.ACTIVATION;
    }


    /**
     * Protocol-level callbacks from RealCall: frames to write, certification and activation
     * progress, and command replies, which are translated into listener events.
     */
    private PerformCallBack initPerformCallBack() {
        return new PerformCallBack() {

            // RealCall produces the framed bytes, and this method only writes them out through
            // writeCommand(byte[]).
            @Override
            public void writePerform(byte[] data) {
                LogUtils.d(TAG, "PerformCallBack writePerform---" + realCall.getUserInfo().getDeviceName() + ">>>: " + HexUtil.encodeHexStr(data));
                LogUtils.d(TAG, "写下去的真实数据>>>" + realCall.getUserInfo().getDeviceName() + ">>>: " + HexUtil.encodeHexStr(data));
                writeCommand(data);
                LogUtils.d(TAG, "writePerform length:" + data.length);
                // The serial number advances once per queued frame, right after queuing, whatever
                // the write's later outcome.
                SerialNum.INSTANCE.getInstance().add();
            }

            // Stores the certification data as hex under "VK_TD_" plus the device address, so each
            // device keeps its own entry and a repeat overwrites it; the read-back is only logged.
            @Override
            public void certificationPerformSucceed(boolean addWhiteList, byte[] td) {
                LogUtils.d(TAG, "certificationPerformSucceed:" + HexUtil.encodeHexStr(td));
                LogUtils.d(TAG, "certificationPerformSucceed----UserInfo:" + realCall.getUserInfo().getDeviceName());
                MMKVUtils.setParam("VK_TD_" + realCall.getUserInfo().getDeviceAddress(), HexUtil.encodeHexStr(td));
                String param = MMKVUtils.getParam("VK_TD_" + realCall.getUserInfo().getDeviceAddress());
                LogUtils.d(TAG, "MMKVUtils.KEY  TD:" + param);
                UQToast.showShortSafe("认证完成...");
                LogUtils.e(TAG, "重认证完成..." + HexUtil.encodeHexStr(td));
                // Clears the start-connect flag because the connection attempt ends in success
                // here.
                bleConnectManager.setStartConnectDevice(false);
                VkConnectResult result = new VkConnectResult().setConnectType(CodeConfig.UQDKSUCCESS).setDevice(bleConnectManager.getBluetoothDevice());
                // On a whitelist request the result is tagged and the add command is posted to the
                // handler, so it is sent later through the handler and not inside this callback.
                if (addWhiteList) {
                    result.setRresult("NEEDADDWHITELIST");
                    handler.sendEmptyMessageDelayed(ADD_WHITE_LIST_AFTER_CONNECT, 1);//去添加白名单
                }
                onConnectListener.connectSuccess(result);
            }

            // Fast path: it stores the certification data the same way but never triggers a
            // whitelist add.
            @Override
            public void certificationPerformFastSucceed(byte[] td) {
                bleConnectManager.setStartConnectDevice(false);
                LogUtils.d(TAG, "certificationPerformFastSucceed:" + HexUtil.encodeHexStr(td));
                MMKVUtils.setParam("VK_TD_" + realCall.getUserInfo().getDeviceAddress(), HexUtil.encodeHexStr(td));
                String param = MMKVUtils.getParam("VK_TD_" + realCall.getUserInfo().getDeviceAddress());
                LogUtils.d(TAG, "MMKVUtils.KEY  TD :" + param);
                UQToast.showShortSafe("轻认证完成...");
                LogUtils.e(TAG, "轻认证完成..." + HexUtil.encodeHexStr(td));
                onConnectListener.connectSuccess(new VkConnectResult().setConnectType(CodeConfig.UQDKSUCCESS).setDevice(bleConnectManager.getBluetoothDevice()));
            }

            @Override
            public void onFailure(VKException exception) {
                LogUtils.e(TAG, "onFailure :" + exception.toString());
                LogUtils.e(TAG, ">>>onFailure" + exception.toString() + "<<<");
                onConnectListener.onFailure(exception);
            }

            @Override
            public void writeCommandSucceed(byte[] code) {
                LogUtils.d(TAG, "Send Command Succeed; code = " + code);
                LogUtils.e(TAG, ">>>指令接收成功：" + code + "<<<");
            }

            @Override
            public void writeCommandError(String code) {
                LogUtils.e(TAG, "Send Command Error; code = " + code);
                LogUtils.e(TAG, "writeCommandError->>>错误码->>:  " + code + "<<<");
                UQToast.showShortSafe(code + "<<-指令接收失败->>");

            }

            // Two paths: a car-info frame (first bytes 0x07 0x00) updates curCarInfo and returns
            // early; every other reply is labelled by command type or perform state and then
            // reported through resultNotify. A null reply is only logged.
            @Override
            public void instructionExecutedSuccessfully(byte[] code) {
                if (code == null) {
                    LogUtils.d(TAG, "接收数据为空！");
                    return;
                } else if (code.length > 1 && code[0] == 0x07 && code[1] == 0x00) {
                    // Bytes 2 and 3 become the new car-info state, so this frame must hold at
                    // least four bytes; for example, 07 00 52 34 sets curCarInfo to {0x52, 0x34}
                    // and reports the hex 07005234 as CAR_INFO.
                    String data = HexUtil.encodeHexStr(code);
                    System.arraycopy(code, 2, curCarInfo, 0, 2);
                    VkCommandResult result = realCall.getCommandResult().setMessage("车身信息");
                    LogUtils.e(TAG, "=======userInfo: " + realCall.getUserInfo());
                    LogUtils.e(TAG, "=======getBluetoothDevice: " + bleConnectManager.getBluetoothDevice());
                    result.setRresult(data);
                    result.setCommandType(VkCommandTypeConfig.CAR_INFO);
                    onConnectListener.resultNotify(result);
                    return;
                }
                LogUtils.d(TAG, "instruction Executed Successfully:" + code);
                String message = "指令执行成功...";
                VkCommandResult result = realCall.getCommandResult();
                int performState = realCall.getPerformState();
                int step = realCall.getCommandResult().getStep();
                LogUtils.d(TAG, "realcall类型：" + performState + ":" + result.getCommandType());
                // For COMMAND replies, byte 0 names the action (0x00 lock, 0x01 unlock, 0x02 find
                // car, 0x04 welcome, 0x05 or 0x06 auto lock on or off), and byte 1 equal to 0x00
                // means success for the first three.
                if (result.getCommandType() == VkCommandTypeConfig.COMMAND) {
                    result.setRresult(HexUtil.bytes2hex(code));
                    if (0x01 == code[0]) {
                        if (code[1] == 0x00)
                            message = "解锁执行成功...";
                        else
                            message = "解锁执行失败...";
                    }
                    if (0x00 == code[0]) {
                        if (code[1] == 0x00)
                            message = "闭锁执行成功...";
                        else
                            message = "闭锁执行失败...";
                    }
                    if (0x02 == code[0]) {
                        if (code[1] == 0x00)
                            message = "寻车执行成功...";
                        else
                            message = "寻车执行失败...";
                    }
                    if (0x04 == code[0]) {
                        result.setRresult(HexUtil.bytes2hex(code));
                        message = "迎宾设置执行完成...";
                    }
                    if (0x05 == code[0]) {
                        message = "自动解闭锁开启执行成功...";
                    }
                    if (0x06 == code[0]) {
                        message = "自动解闭锁关闭执行成功...";
                    }
                } else if (performState == VkCommandTypeConfig.WHITE_LIST_ADD && step != 0) {
                    // Whitelist-add replies with a non-zero step are matched here, before the
                    // general WHITE_LIST_ADD branch further down that handles step 0.
                    message = "白名单 " + "指令执行成功...";
                } else if (performState == VkCommandTypeConfig.CALIBRATION) {
                    message = "标定 " + "指令执行成功...";
                    result.setRresult(HexUtil.bytes2hex(code));
                } else if (performState == VkCommandTypeConfig.RTC && step > 0) {
                    // RTC replies after step 0 also go to the listener's updataRTC as a success,
                    // in addition to the resultNotify below.
                    message = "RTC " + "指令执行成功...";
                    onConnectListener.updataRTC(true, HexUtil.bytes2hex(code));
                } else if (result.getCommandType() == VkCommandTypeConfig.CAR_INFO) {
                    result.setRresult(HexUtil.bytes2hex(code));
                    message = "车身信息 ";
                } else if (performState == VkCommandTypeConfig.CALIBRATION_TEST) {
                    result.setRresult(HexUtil.bytes2hex(code));
                    message = "调试通道 ";
                } else if (performState == VkCommandTypeConfig.DISCONNECT) {
                    // A reply in the DISCONNECT state tears the link down here, before the result
                    // is reported, so the listener sees disConnect first and then this result.
                    disConnectDevice();
                    message = "车端蓝牙已断开 ";
                } else if (performState == VkCommandTypeConfig.WHITE_LIST_ADD) {
                    message = "白名单添加 " + "指令执行成功...";
                } else if (performState == VkCommandTypeConfig.WHITE_LIST_QUEY) {
                    message = "白名单查询 " + "指令执行成功...";
                    // Drops the last 16 bytes of a whitelist-query reply; for example, a 20-byte
                    // reply keeps its first 4 bytes, and a reply of exactly 16 bytes becomes
                    // empty.
                    if (code.length >= 16) {
                        byte[] data = new byte[code.length - 16];
                        System.arraycopy(code, 0, data, 0, code.length - 16);
                        code = data;
                    }
                } else if (performState == VkCommandTypeConfig.WHITE_LIST_DELETE) {
                    message = "白名单删除 " + "指令执行成功...";
                } else if (performState == VkCommandTypeConfig.FUNCTIONAL) {
                    result.setRresult(HexUtil.bytes2hex(code));
                    message = "迎宾、自动解闭锁已开启 ";
                } else if (performState == VkCommandTypeConfig.ADD_CAR_IMG) {
                    message = "车灯图片添加 ";
                }
                // This unconditional set means that every branch reports the hex of code,
                // including the trimmed whitelist-query bytes, and the step check that follows
                // writes the same value again.
                result.setRresult(HexUtil.bytes2hex(code));
                if (step > 0) { //有步的情况
                    result.setRresult(HexUtil.bytes2hex(code));
                }
                LogUtils.e(TAG, message);
                onConnectListener.resultNotify(result.setMessage(message));
            }


            // Tags the exception with the perform state before it is passed on, with CONNECT
            // reported as type 0, so the listener can tell which operation failed.
            @Override
            public void instructionExecutedError(VKException exception) {
                LogUtils.e(TAG, "instruction Executed Error; code = " + exception);
                LogUtils.e(TAG, ">>>错误码" + exception + "<<<" + realCall.getUserInfo().getDeviceName());
                UQToast.showShortSafe(exception + "<<-指令执行失败");
                int performState = realCall.getPerformState();
                onConnectListener.onFailure(exception.setCommandType(performState == VkCommandTypeConfig.CONNECT ? 0 : performState));
            }

            // Maps activation steps to listener calls: "1" starts, "2" advances, and the success
            // code finishes with the connected device; any other step text is ignored.
            @Override
            public void writeActivationPerform(String step, String content) {
                if ("1".equals(step)) {
                    onActivationDeviceListener.startActivation(content);
                } else if ("2".equals(step)) {
                    onActivationDeviceListener.activationStepNext(content);
                } else if (CodeConfig.UQDKSUCCESS.equals(step)) {
                    onActivationDeviceListener.activationSuccess(new VkConnectResult().setDevice(bleConnectManager.getBluetoothDevice()));
                }
            }

            @Override
            public void activationExecutedError(VKException exception) {
                onActivationDeviceListener.onFailure(exception);
            }

            @Override
            public void updataRTC(boolean success, String data) {
                onConnectListener.updataRTC(success, data);

            }

            @Override
            public void needToActivate() {
                // Delays the needToActivate notice by 300 ms through the handler, so the listener
                // hears it after this callback returns.
                handler.sendEmptyMessageDelayed(NEED_TO_ACTIVATE, 300);
            }

            // Sends straight to RealCall, bypassing the outer sendCommand, so there is no
            // connected check and no FUNCTIONAL car-info rewrite.
            @Override
            public void sendCommand(VkCommandBean cmd) {
                realCall.sendCommand(cmd);
            }

            // Stores the protocol layer's auto-connect choice before disconnecting, so the new
            // value is already set while the teardown runs.
            @Override
            public void disConnect(boolean autoConnect) {
                AUTO_CONNECT = autoConnect;
                disConnectDevice();
            }
        };

    }

    /**
     * Runs delayed steps on the Looper of the thread that built this object: message 0 restarts
     * the call in the CONNECT state, message 1 sends the whitelist add, and message 2 relays
     * needToActivate.
     */
    private Handler handler= new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == ACTIVATION_CONNECT){
                LogUtils.e(TAG,"==========handler===ACTIVATION_CONNECT==:");
                realCall.setPerformState(VkCommandTypeConfig.CONNECT);
                realCall.execute(false);
            }else if(msg.what == ADD_WHITE_LIST_AFTER_CONNECT){
                // Uses the outer synchronized sendCommand, so the add is dropped if the link has
                // closed during the delay; WHITE_LIST_ADD is not FUNCTIONAL, so the command text
                // is sent as given.
                sendCommand(new VkCommandBean(VkCommandTypeConfig.WHITE_LIST_ADD, CommandConfig.WHITE_LIST_ADD));
            }else if(msg.what == NEED_TO_ACTIVATE){
                onConnectListener.needToActivate();
            }

            // Returning false lets Handler.handleMessage run after this callback as well, which by
            // default does nothing.
            return false;
        }
    });
}
