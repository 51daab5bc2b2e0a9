/*
 * Drives a card reached through a file on the SD card by writing 512-byte command frames to that
 * file and reading 512-byte replies, using four native methods from the SDdif library. Every
 * operation fills the shared cmd buffer in the same layout: a 32-byte prefix, a two-byte sequence
 * value at offsets 32–33, a two-byte command code at 34–35, a two-byte data length at 36–37, the
 * data, and then an XOR check byte. SendAndReceive writes the frame and polls for the reply.
 * checkResult validates the reply and copies its payload into response and resLen[0]. initcard
 * must run first: it opens fd, copies the prefix into cmd and seeds ssc from the connect reply.
 * cardATR, sendApdu, getAdapterVersion and closeCard then reuse that state.
 */
package com.icbc.mpay.seadpater.sd.impl;

import android.util.Log;

import com.icbc.mpay.seadpater.sd.ISdCardAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class GDSdCardAdapter implements ISdCardAdapter {

    
    static {
        // Runs once when the class is initialized, so the native methods declared at the end of
        // the class are bound before any instance can call them.
        System.loadLibrary("SDdif");
    }
    private static final String adapterName = "GDSDAdapter";

    private static final String adapterVersion = "20140909";
    
    private static final String LOG_TAG = "G&D SD Interface TAG";
    
    /**
     * Sequence value written into cmd[32..33] by cardATR and sendApdu. It is seeded from the
     * connect reply in initcard, and once incremented it wraps from 0x1000 back to 1.
     */
    private int ssc;
    
    private static GDSdCardAdapter sdAdpter = null;
    /**
     * Payload of the last reply that passed checkResult, copied from result offset 38. Only the
     * first resLen[0] bytes belong to that reply.
     */
    private byte[] response = new byte[256];
    /**
     * Raw reply frame filled by jniReadData. checkResult reads the prefix, status, length, payload
     * and check byte from it.
     */
    private byte[] result = new byte[512];
    /**
     * Handle returned by jniOpensd. It is set to -1 after closeCard or after a failed initcard.
     */
    private int fd;
    private int rc;
    /**
     * One-element array holding the payload length that checkResult stored for the last valid
     * reply.
     */
    private int[] resLen = new int[1];
    
    /**
     * Frame header copied into cmd[0..31] by initcard. No other method writes those bytes, so
     * every later frame keeps this header.
     */
    byte prefix[] = new byte[] { 0x06, 0x0F, 0x19, 0x16, 0x1F, 0x16, 0x0C, 0x0B,
            0x1F, 0x1F, 0x18, 0x0E, 0x1A, 0x19, 0x03, 0x02, 0x1F, 0x0C, 0x04,
            0x12, 0x16, 0x0F, 0x05, 0x0D, 0x06, 0x1B, 0x0D, 0x15, 0x1A, 0x03,
            0x1B, 0x12 };
    
    /**
     * Outgoing frame. The whole array is passed to jniWriteData, and bytes after the check byte
     * keep whatever earlier commands left there.
     */
    byte cmd[] = new byte[512];
    private boolean bConnected = false;
    
    
    
    /**
     * <p>描述: 把数组前nLen个字节转换成16进制字符串<br/> 
     */
    private String bytesToHex(byte[] b, int nLen)
    {
        // Concatenates toHex for each byte; for example {0x0A, 0xFF} with nLen 2 gives "0AFF".
        String hex = "";
        for(int i=0;i<nLen;i++)
        {
            hex+=toHex(b[i]);
        }
        return hex;
    }
    
    private int SendAndReceive()
    {
        // The logged length cmd[37]+39 is 38 header bytes, the payload and the check byte, using
        // only the low byte of the length.
        Log.e(LOG_TAG, "Send:"  +  bytesToHex(cmd, cmd[37]+39));
        jniWriteData(fd, cmd);
        int nSendLen = 0;
        nSendLen = jniReadData(fd, result);
        Log.e(LOG_TAG, "Receive:"  +  bytesToHex(result, result[37]+39));
        Log.e(LOG_TAG, "Status:"  + result[35]);
        Log.e(LOG_TAG, "  ");
        // Only a full 512-byte read is parsed. Any other count is returned as the result instead
        // of a status.
        if(nSendLen == 512)
        {
            //最多重试50次，每次间隔200毫秒
            for(int i=0;i<50;i++)
            {
                int status = checkResult();
                // The status combines bytes 34 and 35, so 0x00 and 0x04 give 4. Any other value
                // ends polling, including 0 (success), -1 (prefix mismatch) and -2 (length or
                // check error).
                if(status!=4)
                {
                    return status;
                }
            //器件暂无数据
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                // Up to 50 polls spaced 200 ms apart, about 10 seconds in all. After the last one,
                // checkResult's value is returned even if it is still 4.
                nSendLen = jniReadData(fd, result);
                Log.e(LOG_TAG, "Receive:"  +  bytesToHex(result, result[37]+39));
                Log.e(LOG_TAG, "Status:"  + result[35]);
                Log.e(LOG_TAG, "  ");
                if(nSendLen != 512)
                {
                    return nSendLen;
                }
            }
            //超时无数据
            return checkResult();
        }
        return nSendLen;
    }
    
    /**
     * XORs buf[32] through buf[len-1], covering the sequence, command, length and data but not the
     * prefix. For bytes 00 00 01 03 00 00 the result is 0x02; callers store it at index len.
     */
    private byte calck(byte[] buf, long len)

    {
        byte lc = buf[32];
        for (int i = 33; i < len; i++) {
            lc ^= buf[i];
        }
        return lc;
    }
    
    private int checkResult()

    {
        int status = 0;
        int len = 0;
        byte xs = 0;
        byte s[] = new byte[32];
        // Expected 32-byte reply header, compared byte for byte with result[0..31].
        byte pr[] = new byte[] { 0x06, 0x0F, 0x19, 0x16, 0x1F, 0x16, 0x0C,
                0x0B, 0x1F, 0x1F, 0x18, 0x0E, 0x1A, 0x19, 0x03, 0x02, 0x1F,
                0x0C, 0x04, 0x12, 0x16, 0x0F, 0x05, 0x0D, 0x06, 0x1B,
                (byte) 0xD0, 0x51, (byte) 0xA1, 0x30, (byte) 0xB1, 0x21 };

        System.arraycopy(result, 0, s, 0, 32);
        if (!Arrays.equals(pr, s)) {
            Log.e(LOG_TAG, "response data prifix don't match");
            return -1;
        }
        status = result[34];
        // Big-endian status. For example, 0x01 and 0x04 give 0x0104 (260). result[34] is
        // sign-extended, so a high byte of 0x80 or above makes the status negative.
        status = (status << 8) + (result[35] & 0x00ff);
        if (result[35] != 0) {
            Log.e(LOG_TAG, "status code error: " + result[35]);
        }

        len = result[36];
        len = (len << 8) + (result[37] & 0x00ff);
        // Keeps the payload within the 256-byte response and keeps the check byte at len+38 inside
        // the 512-byte result.
        if (len < 0 || len > response.length || len + 38 >= result.length) {
            Log.e(LOG_TAG, "response data length error: " + len);
            return -2;
        }
        xs = result[32];
        // Uses the same XOR span as calck, from offset 32 through the last payload byte.
        for (int i = 33; i < len + 38; i++) {
            xs ^= result[i];
        }
        if (xs != result[len + 38]) {
            Log.e(LOG_TAG, "check byte error");
            return -2;
        }
        System.arraycopy(result, 38, response, 0, len);
        resLen[0] = len;
        return status;
        
    }
    
    
    /**
     *
     * <p>描述: 获取实例 <br/>
     * @return 类实例
     */
    public static GDSdCardAdapter getInstance() {
        // Lazily creates one shared instance on the first call and returns it from then on.
        if (sdAdpter == null) {
            sdAdpter = new GDSdCardAdapter();
        }
        return sdAdpter;
    }

    /**
     * <p>
     * 描述：字符串转byte<br/>
     * 
     * @param strIn
     * @return
     */
    private byte[] string2byte(String strIn) {
        // Pairs of hex digits become bytes, so "9f" becomes "9F", then 0x90 + 0x0F gives 0x9F. A
        // trailing odd character is ignored.
        String tmp = strIn.toUpperCase();
        char[] arrOut = tmp.toCharArray();
        byte[] arrTmp = new byte[strIn.length() / 2];
        for (int iTab = 0; iTab < strIn.length() / 2; iTab++) {
            arrTmp[iTab] = (byte) ("0123456789ABCDEF".indexOf(arrOut[iTab * 2]) << 4);
            arrTmp[iTab] += "0123456789ABCDEF".indexOf(arrOut[iTab * 2 + 1]);

        }
        return arrTmp;
    }

    /**
     * <p>
     * 描述：把byte转换成16进制<br/>
     * 
     * @param n
     * @return
     */
    private String toHex(byte n) {
        String sb = "";
        // Masking after the shift keeps negative bytes to two digits; for example, (byte) 0xA5
        // gives "A5".
        sb += "0123456789ABCDEF".charAt((n >> 4) & 0x0f);
        sb += "0123456789ABCDEF".charAt((n) & 0x0f);

        return sb;
    }

    /**
     * 获取卡的ATR
     * 
     * @return 成功是返回原始数据的十六进制字符串，失败时返回null
     */
    @Override
    public String cardATR() {
        // Keeps the sequence in 1..0xFFF once it has been incremented: 0x0FFF becomes 0x1000,
        // which is reset to 1.
        this.ssc = this.ssc + 1;
        if (this.ssc == 0x1000) {
            this.ssc = 1;
        }
        cmd[32] = (byte) ((ssc & 0xFF00) >> 8);
        cmd[33] = (byte) (ssc & 0x00FF);

        // command code
        cmd[34] = 1; // x01
        // Command 0x0103 carries no data, so the length is 0 and the check byte sits right after
        // the header at index 38.
        cmd[35] = 3; // x03

        // length of data
        cmd[36] = 0; // x00
        cmd[37] = 0; // x00

        // xor-checksum
        cmd[38] = calck(cmd, 38);

        Log.e(LOG_TAG, "get atr");
        if (SendAndReceive() != 0) {
            return null;
        }
        String atr = "";
        for (int i = 0; i < resLen[0]; ++i)
            atr += toHex(response[i]);
        return atr;
    }

    /**
     * 关闭卡通道
     * 
     * @return 成功时返回true，失败时返回false
     */
    @Override
    public boolean closeCard() {
        // Sends disconnect (0x0101) and then unbind (0x0003), both with sequence 0. Unbind is sent
        // only if disconnect returned 0.
        boolean bReturn = false;
        // disconnect
        cmd[32] = 0;
        cmd[33] = 0;
        cmd[34] = 1;
        cmd[35] = 1;
        cmd[36] = 0;
        cmd[37] = 0;
        cmd[38] = calck(cmd, 38);
        Log.e(LOG_TAG, "disconnect");
        rc = SendAndReceive();
        if (rc == 0) {
            //unbind
            cmd[32] = 0;
            cmd[33] = 0;
            cmd[34] = 0;
            cmd[35] = 3;
            cmd[36] = 0;
            cmd[37] = 0;
            cmd[38] = calck(cmd, 38);
            Log.e(LOG_TAG, "unbind");
            rc = SendAndReceive();
            if(rc == 0)
            {
                bReturn = true;
                bConnected = false;
            }
        }
        // The file handle is closed whatever the outcome, so bConnected can stay true while fd is
        // -1 after a failed close.
        jniClosesd(fd);
        fd = -1;
        return bReturn;
        
    }

    /**
     * 获取适配器名称
     * 
     * @return 适配器名称
     */
    @Override
    public String getAdapterName() {
        return adapterName;
    }

    /**
     * 获取适配器版本
     * 
     * @return 适配器版本
     */
    @Override
    public String getAdapterVersion() {
        // Asks the device for its version with command 0x0001 and returns the payload as hex; it
        // returns null on any nonzero result. The frame relies on the prefix that initcard copied
        // into cmd.
        cmd[32] = 0;
        cmd[33] = 0;
        // command code
        cmd[34] = 0;
        cmd[35] = 1;
        // length of data
        cmd[36] = 0; // x00
        cmd[37] = 0; // x00
        // xor-checksum
        cmd[38] = calck(cmd, 38);
        rc = SendAndReceive();
        if (rc != 0) {
            return null;
        }
        String strVersion = "";
        for (int i = 0; i < resLen[0]; ++i)
        {
            strVersion += toHex(response[i]);
        }
        return strVersion;
    }

    /**
     * 适配器初始化
     * 
     * @param cardRootPath 虚拟SD卡在手机上的路径
     * @return 初始化成功时返回true，失败时返回false
     */
    @Override
    public boolean initcard(String cardRootPath) {
        String strFilePathName = cardRootPath + "/MPAY_SSD.SYS";
        Log.e(LOG_TAG, strFilePathName);
        File rootPath = new File(cardRootPath);

        // 目录不存在时创建
        if (!rootPath.exists()) {
            try {
                rootPath.mkdirs();
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "create dir fail");
                return false;
            }
        }

        File file = new File(strFilePathName);

        // 文件不存在时创建，并写入512字节的空数据
        if (!file.exists()) {
            try {
                file.createNewFile();
                byte[] buft = new byte[512];
                
                OutputStream output = new FileOutputStream(file);
                try {
                    output.write(buft);
                } finally {
                    output.close();
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "create file fail");
                return false;
            }
        }
        // A return of -1 means the file could not be opened; the exchanges below all use this
        // handle.
        fd = jniOpensd(strFilePathName);
        if (fd == -1) {
            Log.e(LOG_TAG, "open file error");
            return false;
        }

        System.arraycopy(prefix, 0, cmd, 0, 32);
        // unbind
        cmd[32] = 0;
        cmd[33] = 0;
        cmd[34] = 0;
        cmd[35] = 3;
        cmd[36] = 0;
        cmd[37] = 0;
        cmd[38] = calck(cmd, 38);
        Log.e(LOG_TAG, "unbind");
        // The unbind result is not checked. Only the bind that follows has to succeed.
        SendAndReceive();

        // bind
        cmd[32] = 0;
        cmd[33] = 0;
        cmd[34] = 0;
        cmd[35] = 2;
        cmd[36] = 0;
        cmd[37] = 0;
        cmd[38] = calck(cmd, 38);
        Log.e(LOG_TAG, "bind");
        if (SendAndReceive() != 0) {
            Log.e(LOG_TAG, "bind error");
            jniClosesd(fd);
            fd = -1;
            return false;
        }
        // disconnect
        cmd[32] = 0;
        cmd[33] = 0;
        cmd[34] = 1;
        cmd[35] = 1;
        cmd[36] = 0;
        cmd[37] = 0;
        cmd[38] = calck(cmd, 38);
        Log.e(LOG_TAG, "disconnect");
        // The disconnect result is also ignored before the connect is sent.
        SendAndReceive();

        // 连接到卡上
        cmd[32] = 0;
        cmd[33] = 0;
        cmd[34] = 1;
        cmd[35] = 2;
        cmd[36] = 0;
        // Connect (0x0102) carries one data byte of 0, so the length is 1 and the check byte moves
        // to index 39.
        cmd[37] = 1;
        cmd[38] = 0;
        cmd[39] = calck(cmd, 39);
        Log.e(LOG_TAG, "connect");
        if (SendAndReceive() != 0) {
            Log.e(LOG_TAG, "connect error");
            jniClosesd(fd);
            fd = -1;
            return false;
        }
        // Seeds ssc from the first two payload bytes; for example, 0x01 0x2C gives 300.
        // response[0] is sign-extended, so a high byte of 0x80 or above gives a negative ssc.
        ssc = response[0];
        ssc = ssc << 8;
        ssc += response[1] & 0xff;
        bConnected = true;
        return true;
    }

    /**
     * 判断适配器是否已连接到卡上
     * 
     * @return 如果已连接到卡上则返回true，未连接上时返回false
     */
    @Override
    public boolean isCardConnected() {
        return bConnected;
    }

    /**
     * 发送APDU指令到卡上
     * 
     * @param APDUHex 要发送的APDU指令的十六进制形式
     * @return 返回卡返回的结果
     */
    @Override
    public String sendApdu(String APDUHex) {
        byte[] apdu = string2byte(APDUHex);
        // One byte per two hex characters; for example, "00A40400" gives 4 bytes.
        int len = APDUHex.length() / 2;
        ssc = ssc + 1;
        if (ssc == 0x1000) {
            ssc = 1;
        }
        cmd[32] = (byte) ((ssc & 0xFF00) >> 8);
        cmd[33] = (byte) (ssc & 0x00FF);

        // command code
        cmd[34] = 0x01; // x01
        cmd[35] = 0x04; // x04

        // length of data
        cmd[36] = (byte) ((len & 0xFF00) >> 8);
        cmd[37] = (byte) (len & 0x00FF);

        // The APDU occupies cmd[38..37+len], and the check byte follows at 38+len.
        System.arraycopy(apdu, 0, cmd, 38, len);

        // xor-checksum
        cmd[38 + len] = calck(cmd, 38 + len);
         Log.e(LOG_TAG, "send apdu");
        int ret = SendAndReceive();

        if (ret != 0) {
            // Failures come back as the text "error code:" followed by the code, not as null,
            // unlike cardATR.
            return "error code:" + ret;
        }
        String strReturn = "";
        for (int i = 0; i < resLen[0]; ++i)
            strReturn += toHex(response[i]);
        return strReturn;
    }
    
    /**
     * Native file access. initcard treats -1 from jniOpensd as failure, and SendAndReceive treats
     * jniReadData's return value as the byte count, expecting 512.
     */
    public native int jniOpensd(String device);
    public native int jniClosesd(int fd);
    public native int  jniReadData(int fd, byte []Buf);
    public native int jniWriteData(int fd, byte []Buf);

}
