package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.os.Handler;

import com.caltevan.bsbandlib.common.DotMatrixEncoder;
import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class BSBandCore{

    ExecutorService executor;

    BSDevFuncManager.BSDevFunc devFunc = null;
    enum DeviceMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_0 = 0x0;
        static final byte CODE_1 = 0x1;
        static final byte CODE_2 = 0x2;
        private byte code = CODE_0;

        byte getCode() {
            return code;
        }
    }

    static final int STATE_IDLE = 0;
    static final int STATE_DONE = 3;

    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;

    Handler mainHandler ;
    private Context context;
    interface BSNoticeCallInternalListener {
        void onNoticeCall(EnumCmdStatus status);
    }

    interface BSStopNoticeCallInternalListener {
        void onStopNoticeCall(EnumCmdStatus status);
    }

    interface BSModifiyMissedCallInternalListener {
        void onModifiyMissedCall(EnumCmdStatus status);
    }

    interface BSNoticeSmsInternalListener {
        void onNoticeSms(EnumCmdStatus status);
    }

    interface BSModifiyUnreadSmsInternalListener {
        void onModifiyUnreadSms(EnumCmdStatus status);
    }

    interface BSSetAncsSwitchInternalListener {
        void onSetAncsSwitch(EnumCmdStatus status, boolean callSwitch, boolean smsSwitch);
    }



    private UUID serviceUuid = null;

    /**
     * 设置是否接收电话和短信提醒
     * @param callSwitch true表示接收电话提醒，false表示不接收
     * @param smsSwitch true表示接收短信提醒，false表示不接收
     */
    synchronized void setAncsSwitch(final boolean callSwitch, final boolean smsSwitch, final BSSetAncsSwitchInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, false);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0x3A;
                params.add(b5);

                byte b6 = (byte)0x07;
                params.add(b6);

                if(callSwitch && smsSwitch){
                    params.add((byte)0x01);
                }
                else if(callSwitch){
                    params.add((byte)0x02);
                }
                else if(smsSwitch){
                    params.add((byte)0x03);
                }
                else{
                    params.add((byte)0x00);
                }

                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, false);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, false);
                            }
                        }
                    });
                }
                else{
                    try{
                        if(recvCmdItem.isOkFrame()){
                            final int cmdCode = (int)(recvCmdItem.getPayloadList().get(0) & 0x00FF);
                            final int subCmdCode = (int)(recvCmdItem.getPayloadList().get(1) & 0x00FF);
                            final int recvSwitch = (int)(recvCmdItem.getPayloadList().get(2) & 0x00FF);
                            //Command response
                            if(cmdCode == 0x3A && subCmdCode == 0x07){
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (recvSwitch) {
                                            case 00:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, false);
                                                }
                                                break;
                                            case 01:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, true);
                                                }
                                                break;
                                            case 02:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, false);
                                                }
                                                break;
                                            case 03:
                                                if(listener != null){
                                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, true);
                                                }
                                            default :

                                            break;
                                        }
                                    }
                                });
                            }
                            else{
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener != null){
                                            listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                                        }
                                    }
                                });
                            }
                        }
                        else{
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                        }
                    }
                    catch(IndexOutOfBoundsException e){
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 通知手机来电提醒
     * @param phoneNum 电话号码
     */
    synchronized void noticeCall(String phoneNum, final BSNoticeCallInternalListener listener) {
        final String realPhoneNum = phoneNum;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x00;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x01;
                params.add(b8);

                byte b9 = (byte)0x00;
                params.add(b9);

                if(AttrUtil.isAllNumber(realPhoneNum)){
                    byte b10 = (byte)0x01;
                    params.add(b10);
                    String realPhoneNum2 = realPhoneNum;
                    int len = realPhoneNum2.length();
                    byte b11 = (byte)len;
                    params.add(b11);
                    for(int j = 0; j < len; j++){
                        byte code = (byte)realPhoneNum2.charAt(j);
                        params.add(code);
                    }
                }
                else{
                    byte b10 = (byte)0x04;
                    params.add(b10);
                    String realPhoneNum2 = realPhoneNum;
                    if(realPhoneNum2.length() > 6){
                        realPhoneNum2 = realPhoneNum2.substring(0, 6);
                    }
                    ArrayList<Byte> dizhenList = buildDotMatrix(realPhoneNum2);
                    byte b11 = (byte)dizhenList.size();
                    params.add(b11);
                    params.addAll(params.size(), dizhenList);
                }

                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * 关闭来电提醒
     */
    synchronized void stopNoticeCall(final BSStopNoticeCallInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });

                    return;
                }

                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x02;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x01;
                params.add(b8);

                byte b9 = (byte)0x00;
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * 修改手机未接电话
     * @param num 未接电话次数
     */
    synchronized void modifyMissedCall(final int num, final BSModifiyMissedCallInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x02;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x02;
                params.add(b8);

                byte b9 = (byte)num;
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }

                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * 通知接收短信
     * @param count 手机未阅读短信条数
     */
    synchronized void noticeSms(final int count, final BSNoticeSmsInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x00;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x04;
                params.add(b8);

                byte b9 = (byte)Math.max(0, count);
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 修改未读短信数目
     * @param count 未读短信数目
     */
    synchronized void modifyUnreadSms(final int count, final BSModifiyUnreadSmsInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                byte b5 = (byte)0xBB;
                params.add(b5);

                byte b6 = (byte)0x02;
                params.add(b6);

                byte b7 = (byte)0x00;
                params.add(b7);

                byte b8 = (byte)0x04;
                params.add(b8);

                byte b9 = (byte)Math.max(0, count);
                params.add(b9);



                CmdItem recvCmdItem = null;
                try {
                    recvCmdItem = sendCmdList((byte)0x1, (byte)0x0, (byte)0x4, params, 5 * 1000);
                } catch (BandException e) {
                    e.printStackTrace();
                    switch (e.getErrorCode()){
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener != null){
                                        listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if(recvCmdItem == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });

                }
                else{
                    if(recvCmdItem.isOkFrame()){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    }
                    else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * 把字符串编码成16行点阵：列数补齐到16的倍数，再按列把第0~7行、第8~15行各打包成一个字节
     */
    private ArrayList<Byte> buildDotMatrix(String phoneNum){
        phoneNum.length();

        ArrayList<Byte> dzList = new ArrayList<>();
        LogUtil.log("BSBandCore", "getDianZhen--->" + phoneNum);
        byte[][] dzArr = new DotMatrixEncoder(context).encode(phoneNum);
        int remainder = dzArr[0].length % 16;
        if(remainder != 0){
            int padLen = 16 - remainder;
            byte[][] temp = new byte[16][padLen];
            for(int i = 0; i < 16; i++){
                for(int j = 0; j < padLen; j++){
                    temp[i][j] = (byte)0x0;
                }
            }
            byte[][] padded = new byte[16][dzArr[0].length + 16 - remainder];
            for(int i = 0; i < 16; i++){
                System.arraycopy(dzArr[i], 0, padded[i], 0, dzArr[i].length);
                System.arraycopy(temp[i], 0, padded[i], dzArr[i].length, temp[i].length);
            }
            dzArr = padded;
        }
        int cols = dzArr[0].length;
        for(int lie = 0; lie < cols; lie++){
            byte data = (byte)0x0;
            for(int m = 7; m >= 0; m--){
                data = (byte)(data + ((dzArr[m][lie] << m) & 0xFF));
            }
            dzList.add(data);
        }
        for(int lie = 0; lie < cols; lie++){
            byte data = (byte)0x0;
            for(int m = 15; m >= 8; m--){
                data = (byte)(data + ((dzArr[m][lie] << (m - 8)) & 0xFF));
            }
            dzList.add(data);
        }
        LogUtil.log("BSBandCore", "getDianZhen--->" + dzArr.length + " " + dzArr[0].length + " " + dzList.size());
        return dzList;
    }

}
