/*
 * Runs one BLE session with a vehicle: performer objects build and send each request, and each
 * notification frame that comes back is routed to the performer that should read it. sendCommand
 * or execute picks a performer, keeps it in certificationPerform (NFC commands use nfcPerform) and
 * calls its request. results hex-encodes each reply, sends channel-type frames to channelPerform,
 * and otherwise dispatches on runType to a performer's analytical. Connection and activation are
 * multi-step runs held in performList, with index and isExecuted as the cursor: execute starts a
 * run and each reply moves it on. runType, the dkDataCall helper handed to every performer, and
 * the single commandResult are shared by all paths, and userInfo must be set before execute or any
 * certification reply.
 */
package com.uq.blelibrary;

import android.text.TextUtils;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.common.ContentType;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkCommandTypeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;
import no.nordicsemi.android.ble.data.Data;
import com.uq.blelibrary.perform.AddCarImage;
import com.uq.blelibrary.perform.AllCarImgDelete;
import com.uq.blelibrary.perform.CalibrationPerform;
import com.uq.blelibrary.perform.Call;
import com.uq.blelibrary.perform.CarMainKeyUpdate;
import com.uq.blelibrary.perform.CertificationStepFou;
import com.uq.blelibrary.perform.CertificationStepOne;
import com.uq.blelibrary.perform.CertificationStepThr;
import com.uq.blelibrary.perform.CertificationStepTwo;
import com.uq.blelibrary.perform.ChannelPerform;
import com.uq.blelibrary.perform.CommamdPerform;
import com.uq.blelibrary.perform.DKDataCall;
import com.uq.blelibrary.perform.FunctionalConfigurationPerform;
import com.uq.blelibrary.perform.InfoSynPerform;
import com.uq.blelibrary.perform.InteractionPerform;
import com.uq.blelibrary.perform.NFCPerform;
import com.uq.blelibrary.perform.OtaQueryVersionPerform;
import com.uq.blelibrary.perform.OtaUpdatePerform;
import com.uq.blelibrary.perform.PerformCallBack;
import com.uq.blelibrary.perform.RTCPerform;
import com.uq.blelibrary.perform.TestCalibrationPerform;
import com.uq.blelibrary.perform.WhiteListPerform;
import com.uq.blelibrary.perform.activition.ActivationStepOne;
import com.uq.blelibrary.perform.activition.ActivationStepThr;
import com.uq.blelibrary.perform.activition.ActivationStepTwo;
import com.uq.blelibrary.perform.activition.InfoSynActivationPerform;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.MMKVUtils;
import com.uq.blelibrary.utils.SerialNum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RealCall implements Call {

    private static final String TAG = "RealCall-----";
    /**
     * Performer whose reply is expected next for most command types; sendCommand and execute
     * replace it, and results calls its analytical.
     */
    private InteractionPerform certificationPerform;
    /**
     * Created once in the constructor and passed to every request and analytical call, so all
     * performers work through the same instance.
     */
    private DKDataCall dkDataCall;
    private VkCommandBean mVkCommandBean = new VkCommandBean();
    /**
     * Final, so the same object is returned by every getCommandResult call and is overwritten by
     * each later command.
     */
    private final VkCommandResult commandResult = new VkCommandResult();
    /**
     * Frame built by the last sendCommand branch that assigned it.
     */
    private byte[] comB;
    /**
     * NFC replies are read by this performer, not by certificationPerform, so an NFC command
     * leaves certificationPerform unchanged.
     */
    private NFCPerform nfcPerform = new NFCPerform();
    private UserInfo userInfo;
    /**
     * True while a connection or activation run is still expecting replies; execute sets it, and
     * each step's result can clear it to stop the run.
     */
    private boolean isExecuted;
    private List<InteractionPerform> performList = new ArrayList<>();//交互约束集合
    /**
     * Number of replies handled in the current run; execute resets it to 0 and each processed
     * connection or activation reply adds one.
     */
    private int index = 0;
    /**
     * Set from the info sync reply. When true, certification stops requesting further steps and
     * the fast step reads the next reply.
     */
    private boolean isFast = false;//是否能够快速连接认证,true为快速连接
    public static final String STATE_SUCCESSFUL = CodeConfig.UQDKSUCCESS;//状态成功
    private PerformCallBack perform;//回调接口
    private final String AddCarPrefix = "04860200";
    private final String AddCarSuffix = "a0029000";
    private final String ZERO = "000";
    private byte[] addCarData = null;//保存添加车端图片的分包数据
    /**
     * Handles every frame whose type matches type_0700, type_0702 or type_0901, whatever runType
     * is.
     */
    final ChannelPerform channelPerform=new ChannelPerform();
    /**
     * Both start as CONNECT, so a new call sends its first replies into runCertification until
     * setPerformState or sendCommand changes runType.
     */
    int runType = VkCommandTypeConfig.CONNECT;
    int oldType = VkCommandTypeConfig.CONNECT;

    /**
     * The callback receives every success, failure and disconnect request made by this class and
     * its performers.
     */
    public RealCall(PerformCallBack performCallBack) {
        perform = performCallBack;
        dkDataCall = new DKDataResponse();
    }

    /**
     * Builds the car info payload from a 0700 frame: channelResults turns the raw bytes into a new
     * array, then the result is shifted right by two bytes behind the fixed header 7, 0.
     */
    byte[] parseCarInfo(byte[] data) {

        String dataStr=HexUtil.encodeHexStr(data);

        // Called on the raw bytes, not on the hex string.
        byte[] decrypted= dkDataCall.channelResults(data);
        // Same length as the channelResults output, so the header shift drops its last two bytes.
        byte[] carInfo=new byte[decrypted.length];
        LogUtils.d(TAG,"解密之后channel Results--1111--"+HexUtil.encodeHexStr(decrypted));
        String type=dataStr.substring( 0,4);
        // Always true here, because results only calls this after checking that the hex string has
        // at least 20 characters.
        if(!TextUtils.isEmpty(type)){
            // For example, decrypted = [a, b, c, d, e, f] gives carInfo = [7, 0, a, b, c, d]. An
            // output shorter than two bytes makes the copy length negative, and arraycopy then
            // throws.
            System.arraycopy(decrypted, 0, carInfo,2, decrypted.length - 2);
            carInfo[0]=7;
            carInfo[1]=0;
        }
        return carInfo;
    }

    /**
     * Hex text of the latest frame. runActivation and runCertification replace it with only the
     * four-character status word.
     */
    String dataStr;
    /**
     * Written only by checkNum.
     */
    boolean serialNumError;

    /**
     * Entry point for every notification. Frames shorter than 20 hex characters (10 bytes) fail
     * with a length error. Channel frames are handled first, whatever runType is. Every other
     * frame is routed by runType, and most branches record that type in commandResult before the
     * performer reads it.
     */
    @Override
    public void results(final Data data) {
        // Stored in the field so that runActivation and runCertification can read the status word
        // from it.
        dataStr = HexUtil.encodeHexStr(data.getValue());

        if (!TextUtils.isEmpty(dataStr) && (dataStr.length() >= 20)) {

            // The first four hex characters, that is the first two bytes, name the frame type.
            String type=dataStr.substring( 0,4);
            LogUtils.d(TAG,"------type------- "+type);
            // Matched with contains, so any of the four characters can match, not only a prefix.
            if (!TextUtils.isEmpty(type) && type.contains(type_0700)){

                perform.instructionExecutedSuccessfully(parseCarInfo(data.getValue()));
                return;
            }

            LogUtils.d(TAG,"------Data------- "+dataStr);
            // A channel frame is marked as CAR_INFO in commandResult and then stops here, so it
            // never advances the running flow or reaches certificationPerform.
            if (otherChannel(data.getValue(), dataStr)){
                setCommandType(VkCommandTypeConfig.CAR_INFO);
                return;
            }

            switch (runType) {
                case VkCommandTypeConfig.CONNECT:
                    setCommandType(VkCommandTypeConfig.CONNECT);
                    runCertification(data);
                    break;

                case VkCommandTypeConfig.ACTIVATION:
                    setCommandType(VkCommandTypeConfig.ACTIVATION);
                    runActivation(data);
                    break;
                case VkCommandTypeConfig.RTC:
                    setCommandType(VkCommandTypeConfig.RTC);
                    // When the RTC performer reports that the clock step is done, the flow saved
                    // in oldType is restored. dkDataCall is flagged, and execute restarts that
                    // flow from its first step.
                    if (certificationPerform.analytical(perform, data.getValue(), dkDataCall).getRtc()) {
                        setCommandType(oldType);
                        runType = oldType;
                        dkDataCall.setRtc(true);
                        // execute rebuilds performList and resets index, so the restored run
                        // starts again from the info sync step.
                        execute(true);
                    }
                    break;

                case VkCommandTypeConfig.COMMAND:
                    LogUtils.e(TAG,"====results : COMMAND");
                    setCommandType(VkCommandTypeConfig.COMMAND);
                    // runCommand forwards only frames whose type matches, and drops all others
                    // without a callback.
                    runCommand(data);

                    break;
                case VkCommandTypeConfig.FUNCTIONAL:
                    LogUtils.e(TAG,"====: FUNCTIONAL");
                    setCommandType(VkCommandTypeConfig.FUNCTIONAL);
                    // These command types are read only by the performer that sent the request,
                    // with no follow-up step here.
                    certificationPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.CALIBRATION:
                    LogUtils.e(TAG,"====: CALIBRATION");
                    setCommandType(VkCommandTypeConfig.CALIBRATION);
                    certificationPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.CALIBRATION_TEST:
                    LogUtils.e(TAG,"====: CALIBRATION_TEST");
                    setCommandType(VkCommandTypeConfig.CALIBRATION_TEST);
                    certificationPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.WHITE_LIST_ADD:
                    LogUtils.e(TAG,"====: WHITE_LIST_ADD");
                    setCommandType(VkCommandTypeConfig.WHITE_LIST_ADD);
                    certificationPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.WHITE_LIST_QUEY:
                    LogUtils.e(TAG,"====: WHITE_LIST_QUEY");
                    setCommandType(VkCommandTypeConfig.WHITE_LIST_QUEY);
                    certificationPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.WHITE_LIST_DELETE:
                    LogUtils.e(TAG,"====: WHITE_LIST_DELETE");
                    setCommandType(VkCommandTypeConfig.WHITE_LIST_DELETE);
                    certificationPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.NFC:
                    setCommandType(VkCommandTypeConfig.NFC);
                    // Every NFC type goes to nfcPerform, the instance set up by the last NFC
                    // sendCommand.
                    nfcPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.NFC_LIST_QUEY:
                    setCommandType(VkCommandTypeConfig.NFC_LIST_QUEY);
                    nfcPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.NFC_LIST_DELETE:
                    setCommandType(VkCommandTypeConfig.NFC_LIST_DELETE);
                    nfcPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.NFC_FILL:
                    setCommandType(VkCommandTypeConfig.NFC_FILL);
                    nfcPerform.analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.VERSION_INFO://车端返回版本信息
                    LogUtils.e(TAG,"===返回查询版本信息结果=results : VERSION_INFO");
                    setCommandType(VkCommandTypeConfig.VERSION_INFO);
                    runQueryVersionCommand(data);
                    break;
                case VkCommandTypeConfig.OTA_UPDATE://OTA升级
                    LogUtils.e(TAG,"===OTA 升级=results : OTA_UPDATE");
                    setCommandType(VkCommandTypeConfig.OTA_UPDATE);
                    runOtaUpdate(data);
                    break;
                case VkCommandTypeConfig.CAR_MAIN_KEY_UPDATE:
                    setCommandType(VkCommandTypeConfig.CAR_MAIN_KEY_UPDATE);
                    // A new instance reads the reply, so nothing kept by the instance that sent
                    // the request reaches the analysis.
                    new CarMainKeyUpdate().analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.ALL_CRA_IMG_DELETE:
                    setCommandType(VkCommandTypeConfig.ALL_CRA_IMG_DELETE);
                    new AllCarImgDelete().analytical(perform, data.getValue(), dkDataCall);
                    break;
                case VkCommandTypeConfig.ADD_CAR_IMG:
                    LogUtils.e(TAG,"====: ADD_CAR_IMG");
                    setCommandType(VkCommandTypeConfig.ADD_CAR_IMG);
                    AddCarImage addCarImage = new AddCarImage();
                    addCarImage.analytical(perform, data.getValue(), dkDataCall);
                    // CAR_IMAGE_INDEX is a static value outside this class. After analytical has
                    // run it tells whether more image packets are left to send.
                    if (ContentType.CAR_IMAGE_INDEX == 0) {
                        addCarData = null;//车端已解析完成，清空之前保存的分包数据
                    } else {
                        // The follow-up packet is built from addCarData, which sendCommand saved
                        // when the transfer started.
                        addCarImage.request(perform, addCarData, dkDataCall); //请求下一包数据
                    }
                    LogUtils.d("CARIMAGEINDEX:" + ContentType.CAR_IMAGE_INDEX);
                    break;

                default:
                    LogUtils.e(TAG, "----runType:  " + runType);
                    // Reached when runType has no branch here, for example a type that sendCommand
                    // accepted but that has no reply handling.
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "sendCommand CommandType is noe case..."));
                    break;
            }
        } else {
            // Covers both an empty value and a frame under 10 bytes; nothing is routed and the
            // running flow does not advance.
            perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_DATA_LEN_WRONG_ERROR, "value is Exception"));
            LogUtils.e("VK", "Connect data size Exception..." + dataStr);
        }
    }

    /**
     * Returns true when the frame type matches any of the three channel types. channelPerform then
     * reads the frame, and results stops routing it.
     */
    private boolean otherChannel(byte[] data, final String dataStr) {
        String type=dataStr.substring( 0,4);
        boolean isChannel=false;
        if (!TextUtils.isEmpty(type) && (type.contains(type_0700)||type.contains(type_0702)||type.contains(type_0901))){
            // certificationPerform is left as it is, so a reply still pending after this frame
            // reaches the performer of its own command.
            isChannel=true;
            channelPerform.analytical(perform, data, dkDataCall);
        }
        return isChannel;
    }

    /**
     * Checks the sequence number carried in a reply against the local SerialNum counter. It
     * returns true after it has already disconnected and reported a failure.
     */
    private boolean checkNum(final String dataStr) {

        String type=dataStr.substring( 0,4);
        // Any type containing "09" skips the check, and serialNumError keeps its previous value.
        if (type.contains("09")){
            return false;
        }
        serialNumError=false;
        // Hex characters 8 to 12 are bytes 4 and 5 of the frame.
        int received=HexUtil.byteArray2LToInt(HexUtil.hexStringToBytes(dataStr.substring( 8, 12)));
        // Example: with num 5, a received value of 20 differs by 15, which is more than 10, so it
        // fails. A received value of 0 never fails.
        int num=SerialNum.INSTANCE.getInstance().getNum();
        LogUtils.d(TAG, "checkNum------Serial num------- "+received);
        // Also writes the shared field serialNumError, not a local.
        if (received>0 && ((Math.abs(received-num)>10)||received>=65535)) {
            serialNumError = true;
            perform.disConnect(true);
            perform.onFailure(new VKException(CodeConfig.UQDKCMD_MSG_SN_SUB_ERRORE, "Serial num erro..."));
        }

        return serialNumError;
    }


    /**
     * 激活流程处理方法
     *
     * @param data
     */
    private void runActivation(final Data data) {

        //状态字不为9000则判定为激活失败
        String statusWord = dataStr.substring(16, 20);
        // From here on the dataStr field holds only the status word, for example "9000", and no
        // longer the full frame.
        dataStr = statusWord;

        // A failed activation reply is reported through activationExecutedError and does not
        // advance index.
        if (!STATE_SUCCESSFUL.equals(dataStr)) {
            perform.activationExecutedError(new CertificationQuickException(dataStr, "Activation is Exception!"));
            return;
        }
        int num = SerialNum.INSTANCE.getInstance().getNum();
        LogUtils.d(TAG, "runActivation------数字Num------- " + num);

        LogUtils.d(TAG, "runActivation---isExecuted------- " + isExecuted + "--index:" + index);
        // After the run has ended (isExecuted false), further replies are checked for their status
        // word only.
        if (isExecuted) {
            if (index == 0) {
                // The first reply is read by certificationPerform, which execute set to
                // performList[0]. isFast is copied but not used by the activation path.
                isExecuted = !certificationPerform.analytical(perform, data.getValue(), dkDataCall).isCertificationSuccess();
                isFast = certificationPerform.isFast();


            } else {
                // Later replies are read by performList[index]. The next request is not sent from
                // here; it waits for sendCommand with ACTIVATION.
                isExecuted = !performList.get(index).analytical(perform, data.getValue(), dkDataCall).isCertificationSuccess();
            }
            LogUtils.d("index------runActivation-------", "" + index);
            // Counts every reply processed while the run is active; sendCommand uses this count to
            // pick the step.
            index++;
        }

    }


    /**
     * 车端认证流程方法
     *
     * @param data
     */
    private void runCertification(final Data data) {


        //状态字为9000或3002时继续认证，否则判定为认证失败
        String statusWord = dataStr.substring(16, 20);
        // Hex characters 16 to 20 are bytes 8 and 9 of the frame, and they hold the status word.
        dataStr = statusWord;

        if (!STATE_SUCCESSFUL.equals(dataStr)) {
            // The user-not-in-whitelist status falls through the empty branch, so the run
            // continues as if it had succeeded.
            if (CodeConfig.UQDKAP_USER_NOT_IN_WHITELIST_ERROR.equals(dataStr)) {

            } else {
                if ("5002".equals(dataStr)) {

                    // Status 5002 writes "none_" into the stored value under the device address
                    // before the failure is reported.
                    MMKVUtils.setParam("VK_TD_" + userInfo.getDeviceAddress(), "none_");


                    perform.disConnect(true);
                }
                // Every non-success status except the whitelist one ends here. It reports the
                // error, disconnects, and leaves index unchanged.
                perform.onFailure(new CertificationQuickException(dataStr, userInfo.getDeviceName() + ": Certification is Exception !"));
                perform.disConnect(true);


                return;
            }

        }
        int num = SerialNum.INSTANCE.getInstance().getNum();
        LogUtils.d(TAG, "------数字Num-----认证-- " + num);

        LogUtils.d(TAG, "---isExecuted----认证--- " + isExecuted + "--index:" + index);

        //处理  使用数据接收回调参数byte[] data来进行下一步
        if (isExecuted) {
            // In normal mode replies after the first are not analysed here. Each reply is passed
            // as input to the request of the next step.
            LogUtils.d("index------runCertification--认证-----", "" + index);
            if (index == 0) {
                // The info sync reply ends the run when the vehicle needs activation or RTC, and
                // chooses the fast path when the vehicle knows the stored TD.
                InteractionPerform infoSyn = performList.get(0).analytical(perform, data.getValue(), dkDataCall);
                // Unlike the other steps, this value is not negated: a successful info sync keeps
                // the run going.
                isExecuted = infoSyn.isCertificationSuccess();
                isFast = infoSyn.isFast();
            } else if (isFast) {
                // The fast step that the info sync wrote reads its own reply.
                isExecuted = !performList.get(0).getNextPerform().analytical(perform, data.getValue(), dkDataCall).isCertificationSuccess();
            }
            // Trace in normal mode: the first reply gives index 1 and sends performList[1], and
            // the fourth reply gives index 4 and sends performList[4]. The list has five entries,
            // so the run must have ended before index reaches 5, or get(5) throws.
            index++;
            // In fast mode no further step is requested.
            if (isExecuted && !isFast) {//非快速连接时继续执行后续认证步骤

                LogUtils.d(TAG, "--------performList： " + performList + "=====>size: " + performList.size() + "====>index: " + index + "===>name:" + userInfo.getDeviceName());
                // The next step's request gets the bytes of the reply just received, and its
                // result decides whether the run goes on.
                isExecuted = !performList.get(index).request(perform, data.getValue(), dkDataCall).isCertificationSuccess();
            }
        }
    }

    /**
     * Forwards a COMMAND reply to certificationPerform only when its type contains "04" or "0701".
     * isExpectedPerform is only logged. For example, type "0401" is forwarded and "0302" is
     * dropped without any callback.
     */
    private void runCommand(final Data data) {

        String dataStr = HexUtil.encodeHexStr(data.getValue());
        LogUtils.d(TAG, "--------runCommand： " + dataStr);
        boolean isExpectedPerform = (certificationPerform instanceof CommamdPerform);
        LogUtils.d(TAG, "--------runCommand： " + new Date(System.currentTimeMillis()) + "  ： " + isExpectedPerform);

        String type=dataStr.substring( 0,4);
        LogUtils.d(TAG, "--------runCommand--->type： " + type);
        if (!TextUtils.isEmpty(type) && (type.contains("04")||type.contains("0701"))){

            certificationPerform.analytical(perform, data.getValue(), dkDataCall);
        }
    }

    /**
     * * 查询车端返回的版本信息
     */
    private void runQueryVersionCommand(final Data data) {
        // Same routing as runCommand, but the filter is "01" or "0701". For example, type "0102"
        // reaches the version performer.
        String dataStr = HexUtil.encodeHexStr(data.getValue());
        LogUtils.d(TAG, "--------runCommand： " + dataStr);
        boolean isExpectedPerform = (certificationPerform instanceof OtaQueryVersionPerform);
        LogUtils.d(TAG, "--------runCommand： " + new Date(System.currentTimeMillis()) + "  ： " + isExpectedPerform);

        String type=dataStr.substring( 0,4);
        LogUtils.d(TAG, "--------runCommand--->type： " + type);
        if (!TextUtils.isEmpty(type) && (type.contains("01")||type.contains("0701"))){

            certificationPerform.analytical(perform, data.getValue(), dkDataCall);
        }
    }



    /**
     * Same routing as runCommand, with "08" or "0701" as the filter for OTA replies.
     */
    private void runOtaUpdate(final Data data) {

        String dataStr = HexUtil.encodeHexStr(data.getValue());
        LogUtils.d(TAG, "--------runCommand： " + dataStr);

        boolean isExpectedPerform = (certificationPerform instanceof CommamdPerform);
        LogUtils.d(TAG, "--------runCommand： " + new Date(System.currentTimeMillis()) + "  ： " + isExpectedPerform);

        String type=dataStr.substring( 0,4);
        LogUtils.d(TAG, "--------runCommand--->type： " + type);
        if (!TextUtils.isEmpty(type) && (type.contains("08")||type.contains("0701"))){

            certificationPerform.analytical(perform, data.getValue(), dkDataCall);
        }
    }

    /**
     * 执行方法
     */
    @Override
    public void execute(boolean rtc) {

        // userInfo must already be set, because it is dereferenced here for logging.
        LogUtils.d(TAG, new Date(System.currentTimeMillis()) + "---1111-----execute: " + runType);
        LogUtils.d(TAG, new Date() + "----1111----execute: " + userInfo.getDeviceName());
        // Resets the shared sequence counter and the step cursor for every runType, even the ones
        // that start nothing below.
        SerialNum.INSTANCE.getInstance().clear();
        index = 0;
        if (runType == VkCommandTypeConfig.ACTIVATION) {
            initActivationStepList();
            isExecuted = true;
            certificationPerform = performList.get(index);
            // The first step is sent with the empty value of a new Data, so it has no payload.
            certificationPerform.request(perform, new Data().getValue(), dkDataCall);
        } else if (runType == VkCommandTypeConfig.CONNECT) {
            initCertificationStepList();
            isExecuted = true;
            LogUtils.d("---------CONNECT---------index：  ", "" + index);
            certificationPerform = performList.get(index);
            certificationPerform.request(perform, new Data().getValue(), dkDataCall);
        }
    }

    /**
     * 激活流程步骤集合
     */
    private void initActivationStepList() {
        // Fixed order: info sync, then three activation steps. The index of each entry is what
        // runActivation and sendCommand use to find it.
        performList.clear();
        performList.add(new InfoSynActivationPerform());//同步信息
        performList.add(new ActivationStepOne());
        performList.add(new ActivationStepTwo());
        performList.add(new ActivationStepThr());
    }

    /**
     * 认证流程步骤集合
     */
    private void initCertificationStepList() {
        // Fixed order of five entries. Index 0 must be the info sync, because runCertification
        // treats entry 0 specially and asks it for the fast step.
        performList.clear();
        performList.add(new InfoSynPerform());//同步信息
        performList.add(new CertificationStepOne());
        performList.add(new CertificationStepTwo());
        performList.add(new CertificationStepThr());
        performList.add(new CertificationStepFou());
    }

    /**
     * Reports whether a connection or activation run still expects replies.
     */
    @Override
    public boolean isExecuted() {
        return isExecuted;
    }

    /**
     * 执行命令方法
     *
     * @param commandBean
     */
    @Override
    public void sendCommand(VkCommandBean commandBean) {
        LogUtils.d(TAG, new Date(System.currentTimeMillis()) + "-----sendCommand VkCommandBean:" + commandBean.toString());
        // runType is assigned before the check below, so even a rejected bean changes how the next
        // reply is routed in results.
        runType = commandBean.getCommandType();
        //命令类型小于2000时直接返回异常
        if (runType < VkCommandTypeConfig.ACTIVATION) {
            perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "sendCommand CommandType is erro..."));
            return;
        }
        // Kept in a field; the branches below read the commandBean parameter.
        mVkCommandBean = commandBean;
        LogUtils.d(TAG, new Date(System.currentTimeMillis()) + "-----runType:" + runType);
        switch (runType) {
            case VkCommandTypeConfig.ACTIVATION:
                // An empty hex command gives a zero-length array and is rejected before any step
                // is used.
                comB = HexUtil.hexStringToBytes(commandBean.getCommand());
                if (comB.length == 0) {
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "value is Null..."));
                    return;
                }
                // Requires at least one activation reply to have been processed, since index 0
                // would give get(-1). For example, after the first reply index is 1, and the
                // payload goes through performList[0].
                certificationPerform = performList.get(index - 1);
                LogUtils.d(TAG, "---ACTIVATION--sendCommand :" + (index) + " === " + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;
            case VkCommandTypeConfig.RTC:
                certificationPerform = new RTCPerform();
                // The RTC performer keeps no follow-up state here. Its reply is later checked in
                // results to restore oldType.
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                checkStep(commandBean.getCommand());//判断是否需要二次操作
                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;

            case VkCommandTypeConfig.COMMAND:
                LogUtils.e("TAG","====: COMMAND  "+userInfo.getDeviceName());
                certificationPerform = new CommamdPerform();
                String dynamicCmd = commandBean.getDynamicChar();
                // A null dynamic part is replaced by an empty string, so the hex conversion always
                // gets a non-null input.
                if (dynamicCmd == null) dynamicCmd = new String();
                LogUtils.d(TAG,"dynamicCmd =====>COMMAND： "+commandBean.getDynamicChar());
                LogUtils.d(TAG,"dynamicCmd =====>getCommand： "+commandBean.getCommand());
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()),HexUtil.hexStringToBytes(dynamicCmd));

                // A zero-length frame means the performer could not build a command, and nothing
                // is sent.
                if (comB.length == 0) {
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "value is Null..."));
                    return;
                }
                LogUtils.d(TAG,"---HexUtil.encodeHexStr-111-sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;
            case VkCommandTypeConfig.VERSION_INFO:
                LogUtils.e("TAG","====: VERSION_INFO  "+userInfo.getDeviceName());
                certificationPerform = new OtaQueryVersionPerform();
                String dynamicCharQueryVersion = commandBean.getDynamicChar();
                if (dynamicCharQueryVersion == null) dynamicCharQueryVersion = new String();
                LogUtils.d(TAG,"dynamicCmd =====>VERSION_INFO： "+commandBean.getDynamicChar());
                LogUtils.d(TAG,"dynamicCmd =====>VERSION_INFO： "+commandBean.getCommand());
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()),HexUtil.hexStringToBytes(dynamicCharQueryVersion));

                if (comB.length == 0) {
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "value is Null..."));
                    return;
                }
                LogUtils.d(TAG,"---HexUtil.encodeHexStr-111-sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;

            case VkCommandTypeConfig.FUNCTIONAL:
                certificationPerform = new FunctionalConfigurationPerform();
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                if (comB.length == 0) {
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "value is Null..."));
                    return;
                }
                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;
            case VkCommandTypeConfig.CALIBRATION:
                certificationPerform = new CalibrationPerform();
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                if (comB.length == 0) {
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "value is Null..."));
                    return;
                }
                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;
            case VkCommandTypeConfig.CALIBRATION_TEST:
                certificationPerform = new TestCalibrationPerform();
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                // Unlike the calibration branch above, a zero-length frame is still sent.
                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;

            case VkCommandTypeConfig.WHITE_LIST_ADD:
            case VkCommandTypeConfig.WHITE_LIST_QUEY:
            case VkCommandTypeConfig.WHITE_LIST_DELETE:
                certificationPerform = new WhiteListPerform();
                // runType is passed to the performer, so one performer class builds add, query and
                // delete frames.
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()),runType);
                checkStep(commandBean.getCommand());//判断是否需要二次操作

                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;
            case VkCommandTypeConfig.ADD_CAR_IMG://车端图片添加
                AddCarImage addCarImage = new AddCarImage();
                LogUtils.d(TAG,"-----sendCommand 车端图片添加 Command:" + commandBean.getCommand());
                String dynamicChar1 = commandBean.getDynamicChar();
                // The command code is fixed at "66"; the bean's own command is only logged.
                byte[] imageBytes = addCarImage.perform(HexUtil.hexStringToBytes("66"), HexUtil.hexStringToBytes(dynamicChar1));
                String data = HexUtil.encodeHexStr(imageBytes);
                LogUtils.d(TAG,"-----sendCommand 车端图片添加:" + data);
                if (ContentType.CAR_IMAGE_INDEX == 0) {
                    // length * 2 is the hex length. For example, 200 bytes give 400 hex
                    // characters, which is above the MTU of 247, so the packet is sent in parts. Only the
                    // first dynamicChar1.length() hex characters of the encoded packet are kept
                    // for follow-up packets, and only when a new transfer starts (index 0).
                    if (imageBytes.length * 2 > ContentType.MTU) {//数据过长需分包发送
                        addCarData = HexUtil.hexStringToBytes(data.substring(0, dynamicChar1.length()));//保存分包数据，供收到车端结果后继续发送
                    }
                }
                addCarImage.request(perform, imageBytes, dkDataCall);
                break;

            case VkCommandTypeConfig.ALL_CRA_IMG_DELETE://车端图片删除
                AllCarImgDelete allCarImgDelete = new AllCarImgDelete();
                LogUtils.d(TAG,"-----sendCommand 车端图片删除Command:" + commandBean.getCommand());
                // Also uses a fixed code, "65", and builds a new performer, as the reply side in
                // results does.
                byte[] deleteBytes = allCarImgDelete.perform(HexUtil.hexStringToBytes("65"));
                LogUtils.d(TAG,"-----sendCommand 车端图片删除:" + HexUtil.encodeHexStr(deleteBytes));
                allCarImgDelete.request(perform, deleteBytes, dkDataCall);
                break;


            case VkCommandTypeConfig.NFC:
            case VkCommandTypeConfig.NFC_LIST_QUEY:
            case VkCommandTypeConfig.NFC_FILL:
                // A new NFC performer is created for these three types, and it replaces the one
                // that reads all NFC replies.
                nfcPerform = new NFCPerform();
                comB = nfcPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                checkStep(commandBean.getCommand());//判断是否需要二次操作
                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                nfcPerform.request(perform, comB, dkDataCall);
                break;

            case VkCommandTypeConfig.NFC_LIST_DELETE:
                // Delete reuses the performer left by the previous NFC command, so any state it
                // kept carries over.
                if (nfcPerform == null) {
                    nfcPerform = new NFCPerform();
                }
                comB = nfcPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                LogUtils.d(TAG, "-----sendCommand :" + HexUtil.encodeHexStr(comB));
                nfcPerform.request(perform, comB, dkDataCall);
                break;

            case VkCommandTypeConfig.CAR_MAIN_KEY_UPDATE://车端主密钥更新

                // Local performer only; certificationPerform keeps its previous value.
                CarMainKeyUpdate carMainKeyUpdate=new CarMainKeyUpdate();
                LogUtils.d(TAG,"-----sendCommand 车端主密钥更新Command:" + commandBean.getCommand());
                byte[] keyUpdateBytes = carMainKeyUpdate.perform(HexUtil.hexStringToBytes(commandBean.getCommand()));
                LogUtils.d(TAG,"-----sendCommand 车端主密钥更新:" + HexUtil.encodeHexStr(keyUpdateBytes));
                carMainKeyUpdate.request(perform,keyUpdateBytes, dkDataCall);
                break;

            case VkCommandTypeConfig.OTA_UPDATE://OTA升级
                LogUtils.d("TAG","====: OTA_UPDATE  "+userInfo.getDeviceName());
                certificationPerform = new OtaUpdatePerform();
                String dynamicCharOta = commandBean.getDynamicChar();
                LogUtils.d(TAG,"dynamicCharOta =====>OTA_UPDATE： "+commandBean.getDynamicChar());
                if (dynamicCharOta == null) dynamicCharOta = new String();
                LogUtils.d(TAG,"--》com.getCommand() =====>OTA_UPDATE： "+commandBean.getCommand());
                byte[] dynamicBytes=HexUtil.hexStringToBytes(dynamicCharOta);
                LogUtils.d(TAG,"HexUtil.hexStringToBytes(dynamicCharOta) =====>OTA_UPDATE： "+dynamicBytes);
                LogUtils.d(TAG,"HexUtil.hexStringToBytes(dynamicCharOta) =====>OTA_UPDATE： "+HexUtil.encodeHexStr(dynamicBytes));
                // The dynamic part was already null-checked, so an OTA bean without one still
                // builds a frame from the command alone.
                comB = certificationPerform.perform(HexUtil.hexStringToBytes(commandBean.getCommand()),HexUtil.hexStringToBytes(dynamicCharOta));

                if (comB.length == 0) {
                    perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "value is Null..."));
                    return;
                }
                LogUtils.d(TAG,"---HexUtil.encodeHexStr-111-sendCommand :" + HexUtil.encodeHexStr(comB));
                certificationPerform.request(perform, comB, dkDataCall);
                break;
            default:
                //返回该命令无法执行
                perform.onFailure(new CertificationQuickException(CodeConfig.UQDKAP_VC_PARAM_WRONG_ERROR, "sendCommand CommandType is erro..."));
                break;
        }
    }

    /**
     * 判断是否需要二次操作
     */
    private void checkStep(String command) {
        // Clears the result first, so a command outside both lists leaves nextStep false and step
        // 0.
        commandResult.setNextStep(false).setStep(0).setRresult("");

        // Exact string comparison: "51" sets nextStep true with step 1, but "0051" or "53" does
        // not match. Both lists lead to the same values.
        if ("60".equals(command) || "50".equals(command) || "51".equals(command) ||
                "52".equals(command)) {
            commandResult.setNextStep(true).setStep(1);
        }
        if ("61".equals(command) || "62".equals(command) || "64".equals(command) ||
                "63".equals(command)) {
            commandResult.setNextStep(true).setStep(1);
        }
    }

    /**
     * Only changes the type recorded in the shared commandResult; routing is still chosen by
     * runType.
     */
    private void setCommandType(int type) {
        commandResult.setCommandType(type);
    }

    @Override
    public VkCommandResult getCommandResult() {
        // The current userInfo is attached on each call, so callers see the user who is set now,
        // not the one set when the command was sent.
        commandResult.setUserInfo(userInfo);
        return commandResult;
    }

    @Override
    public void setPerformState(int performState) {
        // oldType is the flow the RTC branch in results returns to, so it is only updated here
        // and not by sendCommand.
        this.runType = performState;
        this.oldType = performState;
    }

    /**
     * Returns runType, which sendCommand also changes, so this can differ from the last value
     * passed to setPerformState.
     */
    @Override
    public int getPerformState() {
        return runType;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        // Also given to dkDataCall, so the helper and this class always refer to the same user.
        this.userInfo = userInfo;
        dkDataCall.setUserInfo(userInfo);
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
