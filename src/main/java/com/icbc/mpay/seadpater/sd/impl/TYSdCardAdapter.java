/*
 * Talks to a card through an SDCardJNI object. Each request is built as sequence, command, length,
 * data and an XOR check byte, sent with operSD.interactSDCard, and the reply is unpacked in
 * processOutBuf. cardConnect chooses between two connector files. card_type 1 uses "MPAYSSD0.sys"
 * and bare packets. card_type 2 uses "MPAY_SSD.sys", puts the 32 bytes of dynBytes in front of
 * each request and drops 32 bytes from each reply. The ISdCardAdapter methods initcard, sendApdu
 * and closeCard wrap the exception-throwing card* methods and turn failures into false or a -1
 * code, or print the stack trace. sequenceCounter is seeded by cardConnect and advanced after ATR,
 * APDU, INFO and PPS exchanges.
 */
package com.icbc.mpay.seadpater.sd.impl;

import com.icbc.mpay.seadpater.sd.ISdCardAdapter;
import com.sdcard.SDCardAdapter;
import com.sdcard.card.cupmobile.ICupMobileAdapter;
import com.sdcard.jni.SDCardJNI;
import com.icbc.mpay.util.CommonMethods;

import java.io.File;

/**
 * 
 * 描述 SD卡适配器。<br/>
 * 
 */
public class TYSdCardAdapter extends SDCardAdapter implements ISdCardAdapter,
        ICupMobileAdapter {

    private static final String adapterName = "TY";

    private static final String adapterVersion = "20130929";

    private static TYSdCardAdapter cupMobileAdapter = null;
    private static TYSdCardAdapter sdAdpter = null;

    private SDCardJNI operSD = new SDCardJNI();
    /**
     * Sent as the single data byte of the connect request.
     */
    private byte modeAcc = 0; // 控制SD卡占用模式
    /**
     * Sequence value placed in bytes 0–1 of each packet after connect. It is set from the connect
     * reply and stepped by increaseSSC.
     */
    private short sequenceCounter;
    private boolean isPrintLog = false; // 为试定位问题
    /**
     * Path chosen by fetchSCIF during cardConnect, or null if neither file was found.
     */
    private String connectorFile = null; // connector file.
    private int card_type = 1; // 1 For ICBC 2. For UMOBILE
	private boolean isConectCard = false;

    private TYSdCardAdapter() {}

    /**
     * 将short转化成byte数组。
     * 
     * @param num short数值
     * @return byte数组。
     */
    private byte[] shortTobytes(short num) {
        // Big-endian split; for example, 260 gives {0x01, 0x04}.
        return new byte[] {
            (byte) ((num & 0xFF00) >> 8), (byte) (num & 0x00FF)
        };
    }

    /**
     * 构建发送到卡器上的数据包。
     * 
     * @param sequence SSC号
     * @param command 功能号
     * @param msgData 请求数据
     * @return 返回发送到卡端的完整请求数据。
     */
    private byte[] buildPacket(short sequence, short command, byte[] msgData) {
        if (isPrintLog) {
            System.out.println("SSC:"+sequence);
        }
        // Seven bytes of framing around the data: sequence (2), command (2), length (2) and check
        // (1). Empty data gives a 7-byte packet.
        byte[] sendBuf = new byte[msgData.length + 7];
        System.arraycopy(shortTobytes(sequence), 0, sendBuf, 0, 2);
        System.arraycopy(shortTobytes(command), 0, sendBuf, 2, 2);
        System.arraycopy(shortTobytes((short) msgData.length), 0, sendBuf, 4,
                2);
        System.arraycopy(msgData, 0, sendBuf, 6, msgData.length);
        // The check byte covers every earlier byte, including the sequence.
        sendBuf[sendBuf.length - 1] = computeLRC(sendBuf, sendBuf.length - 1);
        if (isPrintLog) {
            System.out.println("sendData:" + CommonMethods.bytesToHexString(sendBuf));
        }
        // For card_type 2 the 32-byte lead is added after the check byte is computed, so the check
        // does not cover it.
        if (card_type != 1) { // Must rebuild sendBuf.
            byte[] tmpBuf = new byte[sendBuf.length + 32];
            System.arraycopy(dynBytes, 0, tmpBuf, 0, 32);
            System.arraycopy(sendBuf, 0, tmpBuf, 32, sendBuf.length);
            sendBuf = tmpBuf;
        }
        return sendBuf;
    }

    /**
     * 功能描述: 检查在卡器端是否处理执行成功 <br/>
     * 逻辑参数说明：
     * 
     * @param resStatusBuf
     * @return
     */
    private boolean checkResStatus(byte[] resStatusBuf) {
        return CommonMethods.bytesToShort(resStatusBuf) == 0;
    }

    /**
     * 功能描述: 计算校验位<br/>
     * 逻辑参数说明：
     * 
     * @param buf
     * @return
     */
    private byte computeLRC(byte[] buf, int len) {
        // XORs buf[0..len-1]. A null or empty buf gives 0, and a len of 0 or 1 still returns
        // buf[0].
        byte lrc = 0;
        if (buf == null || buf.length == 0)
            return lrc;

        lrc = buf[0];
        for (int i = 1; i < len; i++) {
            lrc = (byte) (lrc ^ buf[i]);
        }
        return lrc;
    }

    /**
     * 功能描述: 获取connector File路径<br/>
     * 逻辑参数说明：
     * 
     * @param orginFile connector file所在目录.
     * @return File 路径，文件设置失败时返回null.
     */
    private String fetchSCIF(String orginFile) {

		// Try to fetch real SC file path -- connector file
		if (card_type == 1) {
			// The file name depends on card_type, so cardConnect sets card_type before each call.
			orginFile = orginFile.concat(File.separator).concat("MPAYSSD0.sys");
		} else {
			orginFile = orginFile.concat(File.separator).concat("MPAY_SSD.sys");
		}
		// Check such file is exists in specified path.
		if (operSD.setFileName(orginFile) != 0)
			return null;
		return orginFile;
	}

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public synchronized static TYSdCardAdapter getInstance() {
        if (cupMobileAdapter == null) {
            cupMobileAdapter = new TYSdCardAdapter();
        }

        return cupMobileAdapter;
    }

    /**
     * 功能描述: SSC只使用低12位，达到0xFFF后重新从1开始<br/>
     * 逻辑参数说明：
     */
    private void increaseSSC() {
        if (isPrintLog) {
            System.out.println("increaseSSC:"+sequenceCounter);
        }
        // Tests only the low 12 bits. 0x0FFE steps to 0x0FFF, and 0x0FFF wraps to 1.
        if ((short) (sequenceCounter & 0xFFF) == 0xFFF)
            sequenceCounter = 1;
        else
            sequenceCounter = (short) (sequenceCounter + 1);

    }

    /**
     * 功能描述: 向卡器发送数据.<br/>
     * 逻辑参数说明：
     * 
     * @param sendData
     * @return
     */
    private byte[] interactSDCard(byte[] sendData) throws Exception {
        byte[] tmpBuf = new byte[512];
        short[] tmpLen = new short[1];
        // card_type is read once before the exchange, and that value decides how the reply is
        // unpacked.
        int tmp_card_type = card_type;
        short rc = operSD.interactSDCard(sendData, (short) sendData.length,
                tmpBuf, tmpLen);
        byte[] outBuf = null;
        if (tmp_card_type == 1) {
            if (rc != 0)
                throw new Exception("interactSDCard error status:" + rc);
            short reqAllLen = (short) (tmpLen[0] & 0x00ffff);
            // For card_type 1 a reply shorter than 7 bytes yields null, whereas the card_type 2
            // branch throws.
            if (reqAllLen < 7)
                outBuf = null;
            else
                outBuf = processOutBuf(tmpBuf, reqAllLen);
        } else {
            byte[] reatbuf = new byte[tmpBuf.length - 32];
            System.arraycopy(tmpBuf, 32, reatbuf, 0, reatbuf.length);
            // The 32 leading bytes are removed from the reported length; for example, 45 becomes
            // 13.
            short[] tmpLen2 = { (short) (tmpLen[0] - 32) };
            if (rc != 0)
                throw new Exception("interactSDCard error status:" + rc);
            short reqAllLen = (short) (tmpLen2[0] & 0x00ffff);
            if (reqAllLen < 7)
                throw new Exception("interactSDCard illegal response:"
                        + CommonMethods.bytesToHexString(tmpBuf));
            outBuf = processOutBuf(reatbuf, reqAllLen);
        }
        return outBuf;
    }

    /**
     * 功能描述: 处理收到的数据，并检查校验位 <br/>
     * 逻辑参数说明：
     * 
     * @param reqAllData
     * @param reqAllLen
     * @return
     */
    private byte[] processOutBuf(byte[] reqAllData, short reqAllLen)
            throws Exception {
        // Reply layout: sequence at 0–1, status at 2–3, data length at 4–5, data from offset 6,
        // and the check byte last.
        if (reqAllData == null || reqAllLen < 6 || reqAllLen > reqAllData.length)
            throw new Exception("Illeaeal outBuf");
        if (isPrintLog) {
            System.out.println("reqAllData:"+CommonMethods.bytesToHexString(reqAllData).substring(0,reqAllLen*2)+",reqAllLen:"+reqAllLen);
        }
        // Check whether the check is correct.
        byte lrc = computeLRC(reqAllData, reqAllLen - 1);
        if (lrc != reqAllData[reqAllLen - 1]) {
            if (isPrintLog) {
                System.out.println("LRC dismatch!compute LRC ="+lrc+"  response LRC="+reqAllData[reqAllLen - 1]);
            }
            throw new Exception("LRC dismatch");
        }

        // Check length is correct.
        byte bytLen[] = new byte[2];
        bytLen[0] = reqAllData[4];
        bytLen[1] = reqAllData[5];

        short reqLen = CommonMethods.bytesToShort(bytLen);
        // The declared data length must be non-negative and no more than reqAllLen - 6.
        if (reqLen < 0 || reqLen > reqAllLen - 6)
            throw new Exception("Illeaeal outBuf");

        byte[] resStatusBuf = { reqAllData[2], reqAllData[3] };

        if (!checkResStatus(resStatusBuf)) {
            throw new Exception("SCIF_ILLEAGAL_STATUS,Response:"
                    + CommonMethods.bytesToHexString(reqAllData).substring(0,reqAllLen*2));
        }
        byte[] reqData = new byte[reqLen];
        System.arraycopy(reqAllData, 6, reqData, 0, reqLen);
        if (isPrintLog) {
            System.out.println("reqData:"+CommonMethods.bytesToHexString(reqData)+",reqLen:"+reqLen);
        }      
        return reqData;
    }

    @Override
    public byte[] cardAPDU(byte[] msgData) throws Exception {
        // Command 260 sends the APDU. If interactSDCard throws, increaseSSC is skipped, so the
        // sequence does not advance on a failed exchange.
        byte bytSendData[] = buildPacket(sequenceCounter,
                (short) 260, msgData);
        byte[] rspData = interactSDCard(bytSendData);
        increaseSSC();
        return rspData;
    }

    @Override
    public String cardATR() {
        // Command 259 with no data. Unlike cardAPDU, the sequence advances even when the exchange
        // fails, because the exception is caught before increaseSSC.
        byte bytSendData[] = buildPacket(sequenceCounter,
                (short) 259, new byte[0]);
        byte[] rspData = null;
        try {
            rspData = interactSDCard(bytSendData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        increaseSSC();
        return CommonMethods.bytesToHexString(rspData);
    }

    /**
     * 接连卡模拟器。 <br/>
     * 流程参数说明：
     * 
     * @return
     */
    public byte[] cardConnect() throws Exception {
        return cardConnect("/sdcard/");
    }

    @Override
    public byte[] cardConnect(String filePathDir) throws Exception {
		// Tries card_type 1 first and then card_type 2. cardDisconnect serves as the probe, so any
		// exception from it moves on to the next type.
		operSD.initSDCard();
		try {
			// Try with ICBC.
			card_type = 1;
			connectorFile = fetchSCIF(filePathDir);
			if (connectorFile == null)
				throw new Exception("File Not Found");
			operSD.setCardType(card_type);
			cardDisconnect();
		} catch (Exception e) {
			operSD.removeFile();
			try {
				// Try with UMOBILE.
				card_type = 2;
				connectorFile = fetchSCIF(filePathDir);
				if (connectorFile == null)
					throw new Exception("File Not Found");
				operSD.setCardType(card_type);
				cardDisconnect();
			} catch (Exception e1) {
				operSD.removeFile();
				// When both card types fail, null is returned, which initSDCard reports as -1.
				return null;
			}
		}
		byte[] sendBuf = new byte[1];
		sendBuf[0] = modeAcc; // modeAcc is 0, that mean you can access SD card
								// always.
		byte bytSendData[] = buildPacket((short) 0, (short) 258,
				sendBuf);
		byte[] rspData = interactSDCard(bytSendData);
		sequenceCounter = CommonMethods.bytesToShort(rspData);
		if (isPrintLog) {
			System.out.println("cardConnect SSC："+sequenceCounter);
		}      
		increaseSSC();
		return rspData;
	}

    @Override
    public byte[] cardDisconnect() throws Exception {
        // Command 257 does not advance the sequence, so the probe in cardConnect leaves
        // sequenceCounter untouched.
        byte bytSendData[] = buildPacket(sequenceCounter,
                (short) 257, new byte[0]);
        byte[] rspData = interactSDCard(bytSendData);
        return rspData;
    }

    @Override
    public byte[] cardINFO() throws Exception {
        // Command 1 with no data, followed by a sequence step.
        byte bytSendData[] = buildPacket(sequenceCounter,
                (short) 1, new byte[0]);
        byte[] rspData = interactSDCard(bytSendData);
        increaseSSC();
        return rspData;
    }

    @Override
    public byte[] cardPPS(byte[] msgBuf) throws Exception {
        // Command 261 carrying msgBuf, followed by a sequence step.
        byte bytSendData[] = buildPacket(sequenceCounter,
                (short) 261, msgBuf);
        byte[] rspData = interactSDCard(bytSendData);
        increaseSSC();
        return rspData;
    }

    @Override
    public boolean closeCard() {
        // isConectCard is cleared only when shutdownSDCard returns 0. A thrown exception leaves rc
        // at -1 and the flag unchanged.
        int rc = -1;
        try {
            rc = shutdownSDCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rc == 0) {
            isConectCard = false;
        }
        return rc == 0;
    }

    @Override
    public String getAdapterName() {
        return adapterName;
    }

    @Override
    public String getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public boolean initcard(String filePathDir) {
		int rc = -1;
		try {
			// Connects and reads the ATR. isConectCard becomes true only when a connect reply was
			// received.
			rc = initSDCard(filePathDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rc == 0) {
			isConectCard = true;
		}
		return isConectCard;
	}

    @Override
    public boolean isCardConnected() {
		return isConectCard;
	}

    @Override
    public String sendApdu(String str2hex) {
		byte[] rdata = null;
		try {
			// Spaces are removed before conversion; for example, "00 A4 04 00" becomes "00A40400".
			String real2hex = str2hex.replace(" ", "");
			rdata = cardAPDU(CommonMethods.str2Bcd(real2hex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CommonMethods.bytesToHexString(rdata);
	}

    @Override
    public String sendApdu(byte[] tmpData) throws Exception {
		return CommonMethods.bytesToHexString(cardAPDU(tmpData));
	}

    public void setCountSleepTimer(long safeNumber) {
		operSD.setCountSleepTimer(safeNumber);
	}

    @Override
    public boolean setPrintLog(boolean printLog) {
		this.isPrintLog = printLog;
		return operSD.setPrintLog(this.isPrintLog);
	}

    @Override
    public int initSDCard(String... pathDir) throws Exception {

		int rc = 0;
		// The sleep timer is set to 15 before connecting.
		operSD.setCountSleepTimer(15L);
		byte[] rspConnect = null;
		// Exactly one argument is used as the directory. Zero or several arguments fall back to
		// "/sdcard/".
		switch (pathDir.length) {
		case 1:
			rspConnect = cardConnect(pathDir[0]);
			break;
		default:
			rspConnect = cardConnect();
		}

		if (rspConnect == null) {
			rc = -1;
		} else {
			isConectCard = true;
			// The ATR result is discarded, but the call still advances the sequence.
			cardATR();
		}
		return rc;
	}

    @Override
    public int shutdownSDCard() throws Exception {
        // If the disconnect throws, the native shutdown still runs and the exception is rethrown.
        try {
            cardDisconnect();
        } catch (Exception e) {
            operSD.shutdownSDCard();
            throw e;
        }
        return operSD.shutdownSDCard();
    }

}
