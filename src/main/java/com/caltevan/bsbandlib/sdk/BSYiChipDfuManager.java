/*
 * Runs a firmware update for a band through BSBandCore as a chain of Runnables, each of which
 * queues the next on bandCore.executor only when it succeeds. RunInit unzips the package beside
 * itself, finds manifest.json and YC1021_EEPROM.dat, and checks the data file's MD5 against the
 * manifest. It then parses the file into mFileBuffer, mFileSize and mFileCheckSum. The later steps
 * send 0xAE commands that read the version, send the size and checksum header to get a block size,
 * and stream the blocks. Any failure is reported through listener and ends the chain; release()
 * deletes the files and drops the singleton.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * YiChip's Dfu Manager, which is designed to handle Dfu Task.
 */
public final class BSYiChipDfuManager extends BSDfuBaseManager {

    /**
     * Starts with no parsed data. Zero size and sum are the "not parsed" state that RunInit
     * rejects.
     */
    private BSYiChipDfuManager(Context context, File file) {
        super(context, file);
        mDfuVersion = null;
        mFileBuffer = null;
        mFileSize = mFileCheckSum = 0;
    }

    /**
     * Stays the same object until release() sets it to null, so context and file passed to later
     * getInstance calls are ignored until then.
     */
    private static BSYiChipDfuManager instance = null;
    private final boolean verified = false;
    /**
     * Raw payload of the version reply; it is only logged and checked for null.
     */
    private byte[] mDfuVersion;//dfu版本
    private byte[] mFileBuffer;//接收文件内容的缓存
    /**
     * Count of non-empty lines parsed from the data file, which equals the number of bytes in
     * mFileBuffer.
     */
    private int mFileSize;
    /**
     * Sum of the unsigned byte values as an int, sent in the header as the device's checksum.
     */
    private int mFileCheckSum;

    /**
     * Double-checked locking: only the first call after construction or after release() builds a
     * manager from its arguments.
     */
    static BSYiChipDfuManager getInstance(Context context, File file) {
        if(instance == null) {
            synchronized (BSYiChipDfuManager.class) {
                if(instance == null) {
                    instance = new BSYiChipDfuManager(context, file);
                }
            }
        }

        return instance;
    }

    /**
     * 初始化bandCore
     */
    @Override
    protected void initBandCore() {
        // Shares the BSBandCore singleton for this context, whose executor runs every step of the
        // chain.
        bandCore = BSBandCore.getInstance(context);
    }

    /**
     * 开始一个dfu
     * @param listener 升级过程中，出现错误会回调OnDfuOccurError方法，dfu状态变化会回调OnDfuStatusChanged方法，请注意。
     * @return 如果升级工作成功开启则返回true，否则返回false
     */
    @Override
    protected synchronized boolean startDfu(BSDfuBaseManager.OnDfuManagerListener listener) {

        // With no listener there is nowhere to report errors, so it fails without a callback.
        if(listener == null) {
            return false;
        }
        this.listener = listener;

        // The chain needs bandCore for its executor and commands, so it reports the SDK as
        // destroyed instead.
        if(bandCore == null) {
            BSDfuBaseManager.OnDfuManagerListener
                    .EnumDfuErr err
                    = BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED;
            this.listener.onDfuOccurError(err);
            return false;
        }

        // Reports PREPARING and queues RunInit. A true result only means the work was queued; all
        // later outcomes arrive through listener.
        this.listener
                .onDfuStatusChanged(BSDfuBaseManager.OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_PREPARING);
        bandCore.executor.execute(new RunInit());
        return true;
    }

    @Override
    protected void release() {
        if(firmwarePkg != null && firmwarePkg.exists()) {
            FileUtil.deleteFileCleanly(this.firmwarePkg);
        }
        if(firmwarePkg != null && firmwarePkg.exists()) {
            FileUtil.deleteFileCleanly(this.firmwarePkg);
        }
        // Deletes the extracted "-Content" directory after the package, then drops the parsed
        // buffer.
        if(contentDir != null && contentDir.exists()) {
            FileUtil.deleteFileCleanly(this.contentDir);
        }
        mFileBuffer = null;
        // Clearing the singleton makes the next getInstance build a fresh manager with a new file.
        instance = null;
    }

    /**
     * Extraction folder beside the package, plus the two files found inside it by RunInit.
     */
    private File contentDir;
    private File manifestFile;
    private File eepromFile;

    /**
     * 初始化dfu，解压固件包
     */
    private class RunInit implements Runnable {

        /**
         * Validates and unpacks the package, then fills the parsed-file state. It queues
         * RunCmdGetDfuVersion only if every check passes.
         */
        @Override
        public void run() {
            //检测升级包
            if(firmwarePkg == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            LogUtil.d(TAG, "firmwarePkg=" + firmwarePkg.getAbsolutePath() + " " +
                    firmwarePkg.exists());

            // The package must exist and be a regular file; a directory of that name is rejected.
            if(firmwarePkg == null || !firmwarePkg.exists() || !firmwarePkg.isFile()) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            //解压
            contentDir = new File(firmwarePkg.getParentFile().getAbsolutePath() + "/" +
                    firmwarePkg.getName() + "-Content");
            LogUtil.d(TAG, "mDfuPkg--->" + contentDir.getAbsolutePath() + " " +
                    contentDir.exists() + " " + contentDir.isDirectory());
            // Unzips into "<package name>-Content" in the same folder, e.g. /x/fw.zip into
            // /x/fw.zip-Content.
            try {
                boolean succ = FileUtil.unpackZip(firmwarePkg, contentDir);
                if(!succ) {
                    listener
                        .onDfuOccurError(BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                //检查文件
                manifestFile = FileUtil.searchFile(contentDir, "manifest.json",true);
                // A missing manifest or data file anywhere under the extracted tree is treated as
                // a wrong package.
                if(manifestFile == null) {
                    listener
                        .onDfuOccurError(BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                eepromFile = FileUtil.searchFile(contentDir, "YC1021_EEPROM.dat",true);
                if(eepromFile == null) {
                    listener
                        .onDfuOccurError(BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }

                //读取json配置中的md5，校验固件文件
                String manifest = FileUtil.readFileStringContent(manifestFile);
                if(TextUtils.isEmpty(manifest)) {
                    listener
                        .onDfuOccurError(BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
                // Follows manifest.application.init_packet_data. getJSONObject throws when a node
                // is absent, and the catch below turns that into FILE_IS_WRONG.
                JSONObject root = new JSONObject(manifest);
                JSONObject manifestNode = root.getJSONObject("manifest");
                JSONObject application = manifestNode.getJSONObject("application");
                JSONObject initPkgDataNode = application.getJSONObject("init_packet_data");
                String md5 = initPkgDataNode.optString("firmware_md5", "");
                LogUtil.d(TAG, "config md5 = " + md5);
                // The MD5 covers only the data file, so it is checked before that file is parsed.
                if(!FileUtil.checkFileMD5(eepromFile, md5)) {
                    listener
                        .onDfuOccurError(BSDfuBaseManager.OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                }
            } catch(Exception e) {
                e.printStackTrace();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }

            //读取文件,解析出实际内容
            mFileBuffer = parseYiChipFile(eepromFile);
            LogUtil.d(TAG, "mFileBuffer--->" + ((mFileBuffer == null) ? "null" :
                    "size=" + mFileBuffer.length) + " mFileSize=" + mFileSize +
                    " mFileCheckSum=" + mFileCheckSum);
            // Also rejects a file whose bytes are all 00. Its sum stays 0 even though the size is
            // not.
            if(mFileBuffer == null || mFileSize == 0 || mFileCheckSum == 0) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            //获取DFU版本号
            bandCore.executor.execute(new RunCmdGetDfuVersion());
        }
    }


    /**
     * dfu版本号
     */
    private class RunCmdGetDfuVersion implements Runnable {
        /**
         * Sends the version query (step code 0x01, no payload, 3 s timeout). The header step
         * starts only after a valid reply.
         */
        @Override
        public void run() {
            // Cleared first so a failed query leaves no version from an earlier run.
            mDfuVersion = null;
            if(bandCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            CmdItem item;
            try {
                item = bandCore.sendCmdListWithSeq((byte)(0xAE&0xff), new byte[]{0x00,0x00}, (byte) 0, (byte) 0x01, null, 3000);
            } catch(BandException e) {
                e.printStackTrace();
                // Timeouts map to TRANSMIT_TIMEOUT and every other BandException code maps to
                // DFU_ERROR; the later steps use the same mapping.
                switch(e.getErrorCode()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        break;
                    default:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                        break;
                }
                return;
            }
            if(item == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }

            // A reply that fails the 0xAE check counts as a protocol mismatch, not a transport
            // error.
            boolean responseCheck = item.checkResponse((byte) 0xAE);
            if(!responseCheck) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR);
                return;
            }

            mDfuVersion = item.getRawData();
            LogUtil.d(TAG, LogUtil.formatBytes(mDfuVersion, "DFU_PROTOCOL"));
            if(mDfuVersion == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR);
                return;
            }

            //发送升级头，获取设备端的分片大小
            bandCore.executor.execute(new RunCmdGetDfuInfo());
        }
    }

    /**
     * 发送升级包头,获取固件头信息
     */
    private class RunCmdGetDfuInfo implements Runnable {

        /**
         * Sends the 8-byte header (step code 0x02) and reads the device's block size from the
         * reply.
         */
        @Override
        public void run() {
            LogUtil.d(TAG, "size = " + mFileSize + " checkSum = " + mFileCheckSum);
            // Size then checksum, each little-endian. For example, size 70000 = 0x00011170 is sent
            // as 70 11 01 00.
            ArrayList<Byte> data = new ArrayList<>();
            //小端数组
            data.add((byte)(mFileSize&0xff));
            data.add((byte)((mFileSize >> 8) & 0xff));
            data.add((byte)((mFileSize >> 16) & 0xff));
            data.add((byte)((mFileSize >> 24) & 0xff));
            data.add((byte)(mFileCheckSum&0xff));
            data.add((byte)((mFileCheckSum >> 8) & 0xff));
            data.add((byte)((mFileCheckSum >> 16) & 0xff));
            data.add((byte)((mFileCheckSum >> 24) & 0xff));
            LogUtil.d(TAG, LogUtil.formatByteList(data, "data"));

            if(bandCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            CmdItem item;
            try {
                item = bandCore.sendCmdListWithSeq((byte)(0xAE&0xff),new byte[]{0x00,0x00}, (byte) 0x00, (byte) 0x02, data, 3000);
            } catch(BandException e) {
                e.printStackTrace();
                switch(e.getErrorCode()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        break;
                    default:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                        break;
                }
                return;
            }
            if(item == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }

            // A rejected header is reported as NO_MORE_SPACE, the device's refusal of that size.
            boolean responseCheck = item.checkResponse((byte) 0xAE);
            if(!responseCheck) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_NO_MORE_SPACE);
                return;
            }
            // Block size from the first two payload bytes, little-endian. Masking with 0xFF00 and
            // 0xFF undoes sign extension of Byte, e.g. [0xF4, 0x01] gives 0x01F4 = 500.
            int tmp = (item.getPayloadList().get(1) << 8) & 0xFF00;
            tmp = tmp | (item.getPayloadList().get(0) & 0xFF);
            LogUtil.d(TAG, "singlePkgSize = " + tmp);
            // The result is in 0..65535, so this fails only when both bytes are zero.
            if(tmp <= 0) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            bandCore.executor.execute(new RunCmdSetupFirmware(tmp));
        }
    }

    /**
     * 发送固件,计算checksum
     */
    private class RunCmdSetupFirmware implements Runnable {

        /**
         * Packet number, starting at 0 and converted to the two sequence bytes of each command.
         */
        private int ssc = 0;//包序号
        /**
         * Running byte count and sum up to the end of the current packet, used for progress and
         * logging.
         */
        private int tmpSize = 0;//已传输的文件大小
        private int tmpSum = 0;//文件的累加和
        private boolean checkRes = false;//完成标志位，文件传输完成时候会置为true，否则false
        private int mBlockSize = 0;//设备端支持的最大分片大小

        /**
         * singleSize is the block size read from the header reply and is always positive here.
         */
        public RunCmdSetupFirmware(int singleSize) {
            mBlockSize = singleSize;
        }

        /**
         * Cuts mFileBuffer into mBlockSize chunks and sends them in order, stopping at the first
         * failed packet.
         */
        @Override
        public void run() {
            listener.onDfuStatusChanged(BSDfuBaseManager.OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);
            //发送分包
            ArrayList<Byte> data = new ArrayList<>();
            // For example, 1000 bytes with block size 256 go out as packets 0 to 2 of 256 bytes in
            // the loop, then packet 3 of 232 bytes below.
            for(int i = 0; i < mFileSize; i++) {
                byte dataByte = mFileBuffer[i];
                int dataInt = dataByte & 0xFF;
                tmpSize += 1;
                tmpSum += dataInt;
                data.add(dataByte);
                if(data.size() == mBlockSize) {
                    try {
                        // sendPacket has already reported the error when it returns false, so the
                        // run just stops.
                        if(!sendPacket(data, ssc++, tmpSize, tmpSum)) {
                            checkRes = false;
                            return;
                        }
                        data.clear();
                    } catch(BandException e) {
                        e.printStackTrace();
                        switch(e.getErrorCode()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                                break;
                            default:
                                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                                break;
                        }
                        return;
                    }
                }
            }

            // Sends the partial last block. When the size is an exact multiple of the block size,
            // data is already empty and nothing more is sent.
            if(!data.isEmpty()) {//最后剩余的数据,发送
                try {
                    if(sendPacket(data, ssc++, tmpSize, tmpSum)) {
                        data.clear();
                    } else {
                        checkRes = false;
                    }
                } catch(BandException e) {
                    e.printStackTrace();
                    switch(e.getErrorCode()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            break;
                        default:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                            break;
                    }
                    return;
                }
            }

            // data is empty only if every chunk was sent, so this alone decides between
            // SETUP_FINISH and an error.
            checkRes = data.isEmpty();
            if(checkRes) {
                listener.onDfuStatusChanged(BSDfuBaseManager.OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
            } else {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
            }
        }

        /**
         * Sends one block (step code 0x03, 5 s timeout) and reports progress after the device
         * accepts it. Returns false after reporting any other failure, and lets BandException
         * propagate to the caller.
         */
        private boolean sendPacket(ArrayList<Byte> data, final int packetNo, final int dataTmpSize, final int checkSumTmp) throws BandException {
            if(bandCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return false;
            }
            //执行分包发送
            CmdItem item = bandCore.sendCmdListWithSeq((byte)(0xAE&0xff),
                    BSBandCore.intToTwoBytes(packetNo), (byte) 0x00, (byte) 0x03, data, 5000);

            LogUtil.d(TAG, "ssc = " + packetNo +
                    " tmpSum = " + checkSumTmp + String.format(" %X", checkSumTmp));
            if(item == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return false;
            }
            if(!item.checkResponse((byte) 0xAE)) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return false;
            }
            // Percent of bytes acknowledged, rounded up and capped at 100. For example, 256 of
            // 1000 bytes gives ceil(25.6) = 26.
            int progress = Math.min((int) Math.ceil(1.0f * dataTmpSize / mFileSize * 100), 100);
            listener.onDfuProgress(progress);
            return true;
        }

    }

    /**
     * Reads one hex number per line and keeps its low 8 bits. For example, "1A3" gives 0xA3 = 163,
     * adding 1 to mFileSize and 163 to mFileCheckSum.
     */
    private byte[] parseYiChipFile(File file) {
        if(file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        // Reset so that a second parse doesn't add to totals left by an earlier one.
        mFileSize = 0;
        mFileCheckSum = 0;
        ArrayList<Byte> bufList = new ArrayList<>();
        LineNumberReader lineNumReader = null;
        try {
            lineNumReader = new LineNumberReader(new FileReader(file));
            String res;
            while((res = lineNumReader.readLine()) != null) {
                // Only truly empty lines are skipped. A line of spaces reaches parseInt, throws,
                // and makes the whole parse return null.
                if(TextUtils.isEmpty(res)) {
                    continue;
                }
                mFileSize += 1;
                int resInt = Integer.parseInt(res, 16) & 0xFF;
                bufList.add((byte)resInt);
                mFileCheckSum = mFileCheckSum + resInt;
                LogUtil.d(TAG, "parseYiChipFile--->" + "size = " + mFileSize + " res = " + res
                    + " resInt = " + resInt + " sum = " + mFileCheckSum + String.format(" %X",
                    mFileCheckSum));
            }
            lineNumReader.close();
            // An input with no data lines gives null, which RunInit rejects.
            if(bufList.isEmpty()) {
                return null;
            }
            // Copies into a fixed array in file order; remove(0) leaves the list empty.
            byte[] buf = new byte[mFileSize];
            for(int i = 0; i < mFileSize; i++) {
                byte item = bufList.remove(0);
                buf[i] = item;
            }
            return buf;
        } catch(IOException e) {
            e.printStackTrace();
        } catch(Throwable e) {
            return null;
        } finally {
            if(lineNumReader != null) {
                try {
                    lineNumReader.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
