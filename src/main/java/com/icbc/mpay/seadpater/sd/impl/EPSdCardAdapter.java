/*
 * Talks to a card reader through two native calls that write and read 512-byte blocks at a file
 * path. Each outgoing block is the fixed 32-byte command prefix followed by a frame: two ssc
 * bytes, the ep and typ bytes, a two-byte payload length, the payload and an XOR check byte.
 * Replies must start with the matching response prefix and carry a zero status. initcard has to
 * succeed first, because it sets path and the ssc counter that sendApdu, cardATR and closeCard
 * rely on. The getInstance singleton holds this state for its callers.
 */
package com.icbc.mpay.seadpater.sd.impl;

import com.icbc.mpay.seadpater.sd.ISdCardAdapter;

import java.io.File;

public class EPSdCardAdapter implements ISdCardAdapter{

	private static EPSdCardAdapter sdAdpter = null;

	public static synchronized EPSdCardAdapter getInstance() {
		if (sdAdpter == null) {
			sdAdpter = new EPSdCardAdapter();
		}
		return sdAdpter;
	}
	/**
	 * sendCmd prepends this to every frame, and getRes checks replies against a similar prefix.
	 */
	private byte[] command = { 0x06, 0x0f, 0x19, 0x16, 0x1f, 0x16, 0x0c, 0x0b,0x1f, 0x1f, 0x18, 0x0e, 0x1a, 0x19, 0x03, 0x02,0x1f, 0x0c, 0x04, 0x12, 0x16, 0x0f, 0x05, 0x0d,0x06, 0x1b, 0x0d, 0x15, 0x1a, 0x03, 0x1b, 0x12 };		//卡终端发送设备发送数据报头
	/**
	 * Sequence counter written into bytes 0-1 of ATR and APDU frames. Disconnect resets it to 0,
	 * and a successful connect sets it to 3.
	 */
	private int ssc = 0;
	private static final String adapterName = "EP";
	private static final String adapterVersion = "20130929";
	private String path = null;
	private boolean isConnected = false;
	private Thread mThread = new Thread();
	
	static{
		 // If the library fails to load, only a warning is printed. The native calls then throw
		 // UnsatisfiedLinkError, which the factory catches as a Throwable.
		 try {
           System.loadLibrary("EPSDCard");
		   } catch (UnsatisfiedLinkError e) {
		     System.err.println("WARNING: Could not load library!");
		   }
		 sdAdpter = null;
	}
	
	/**
	 * 将十六进制字符串转换为字节数组
	 * @param unicode
	 * @return
	 */
	private byte[] HexStringTobyteArray( String unicode ){
		// Odd length returns null. Letters map to (low nibble & 7) + 9, so 'A' (0x41) and 'a'
		// (0x61) give 10 and 'F' gives 15, while digits use their low nibble. Even positions fill
		// the high nibble and odd ones OR in the low, so "9F" becomes 0x9F. Any other character
		// returns null.
		if ((unicode.length() % 2) != 0)
			return null;
		byte[] bs = unicode.getBytes();
		byte[] b_return = new byte[bs.length / 2];
		for (int i = 0; i < bs.length; i++) {
			byte b = 0;
			if ((bs[i] & 0xF0) == 0x60) { // a~f
				if ((bs[i] & 0xF) > 6)
					return null;
				if ((bs[i] & 0xF) == 0)
					return null;
				b = (byte)((bs[i] & 7)+9);
			} else if ((bs[i] & 0xF0) == 0x40) { // A~F
				if ((bs[i] & 0xF) > 6)
					return null;
				if ((bs[i] & 0xF) == 0)
					return null;
				b = (byte)((bs[i] & 7)+9);
			} else if ((bs[i] & 0xF0) == 0x30) { // 0~9
				if ((bs[i] & 0xF) > 9)
					return null;
				b = (byte)(bs[i] & 0xF);
			} else
				return null; // not a hex digit
			
			if ((i % 2) == 0) { 
				b_return[i / 2] = (byte)((b & 0xF)<<4);
			} else { 
				b_return[i / 2] |= (byte)(b & 0xF);
			}
		}
		return b_return;
	}
	/**
	 * 合并2个byte数组成1个
	 * @param a
	 * @param b
	 * @return
	 */
	private byte[] appendArray(byte[] a, byte[] b) {
		if (a == null && b == null)
			return null;
		if (a == null) {
			return b;
		}
		if (b == null)
			return a;

		byte[] c = new byte[a.length + b.length];
		int i = 0, j = 0;

		for (i = 0; i < a.length; i++) {
			c[i] = a[i];
		}
		for (j = 0; j < b.length; j++) {
			c[i + j] = b[j];
		}

		return c;
	}
	
	/**
	 * 将length个byte值转换成个HEX字符
	 * @param source
	 * @param length
	 * @return
	 */
	private String byteArrayToString(byte[] source, int length) {
		StringBuilder builder = new StringBuilder();
		byte b0, b1;

		if (source.length == 0)
			return "";

		if (source.length < length) {
			return "";
		}

		for (int i = 0; i < length; i++) {
			// The & 0xf masks the sign-extended bits, so byte 0x9F yields "9" then "F" rather than
			// a negative value.
			b0 = (byte) ((source[i] >> 4) & 0xf);
			builder.append(Integer.toHexString(b0));
			b1 = (byte) (source[i] & 0xf);
			builder.append(Integer.toHexString(b1));
		}

		return builder.toString().toUpperCase();
	}
	
	/**
	 * 生成异或校验位byte
	 * @param source
	 * @param length
	 * @return
	 */
	private byte calLRC(byte[] source, int length) {
	    // XOR of the first length bytes. For the bind header 00 00 00 02 00 00 it is 0x02, stored
	    // right after the header.
	    byte lrc = 0x00;
		for (int i = 0; i < length; i++)
	    {
			lrc ^= source[i];
	    }

		return lrc;
	}
	
	/**
	 * 读取ATR 管理命令
	 * @return
	 */
	private byte[] formATR() {
		byte[] data = new byte[512];

        int size = 0;
        byte[] hdr = {0x00, 0x00, 			0x01,	0x03,0x00, 0x00};
        byte[] test = (byte[]) hdr;
        for(int i = 0; i < 6; i++) {
        	data[i] = test[i];
        }
        // Stamps the current ssc and then advances it, so each ATR request carries a fresh
        // sequence number.
        data[0] = (byte) (ssc >> 8);
        data[1] = (byte) ssc;
        size += 6;

        data[size] = calLRC(data, size);
        ssc += 1;

        return data;
	}

    /**
	 * 连接读卡器  管理命令
	 * @return
	 */
	private byte[] formConnect() {
		byte[] data = new byte[512];

        int size = 0;
        // Unlike the other headers, this one carries a one-byte payload (length 00 01, data 00)
        // and leaves the ssc bytes at zero. Its check byte works out to 0x02.
        byte[] hdr = {0x00, 0x00, 		               0x01,	0x02,  0x00, 0x01,      0x00};
        
        for(int i = 0; i < hdr.length; i++) {
        	data[i] = hdr[i];
        }
        size += hdr.length;

        data[size] = calLRC(data, size);

        return data;
	}
	
	/**
	 * 断开读卡器  管理命令
	 * @return
	 */
	private byte[] formDisconnect() {

		byte[] data = new byte[512];

        int size = 0;

        byte[] hdr = {0x00, 0x00, 			0x01,	0x01,0x00, 0x00};
        byte[] test = (byte[]) hdr;
        for(int i = 0; i < 6; i++) {
        	data[i] = test[i];
        }
        size += 6;

        data[size] = calLRC(data, size);
		// Disconnect restarts the sequence, so the connect that initcard sends next goes out with
		// ssc 0.
		ssc = 0;
        return data;
	}

	
	/**
	 * 解除绑定  管理命令
	 * @return
	 */
	private byte[] formUnbind() {
		byte[] data = new byte[512];

        int size = 0;
        byte[] hdr = {0x00, 0x00, 			0x00,	0x03,     0x00,		0x00};
        byte[] test = (byte[]) hdr;
        for(int i = 0; i < hdr.length; i++) {
        	data[i] = test[i];
        }
        size += hdr.length;

        data[size] = calLRC(data, size);

        return data;
	}

	/**
	 * 绑定卡读取器 管理命令  
	 * @return
	 */
	private byte[] formBind() {
		byte[] data = new byte[512];

        int size = 0;

        byte[] hdr = {0x00, 0x00, 		       0x00 , 0x02, 0x00, 0x00};
        byte[] test = (byte[]) hdr;
        for(int i = 0; i < hdr.length; i++) {
        	data[i] = test[i];
        }
        size += hdr.length;

        data[size] = calLRC(data, size);

        return data;
	}
	
	/**
	 * 组成APDU的BYTE数组命令 
	 * @param source
	 * @return
	 */
	private byte[] formApdu(byte[] source) {
		if (source == null || source.length == 0)
    		return null;

		int length = source.length;
		byte[] data = new byte[512];;

        int size = 0;
//                                  ssc   ssc  ep  typ  pdh  pdl
        byte[] hdr = {0x00, 0x00, 	0x01,	0x04, 0x00, 0x00};
        byte[] test = (byte[]) hdr;
        
        for(int i = 0; i < 4; i++) {
        	data[i] = test[i];
        }
        
        data[size] = (byte) (ssc >> 8);
        data[size+1] = (byte) ssc;
        size += 4;
        
        // The payload length goes big-endian into bytes 4-5. A 5-byte APDU gives 00 05 and puts
        // the check byte at index 11.
        data[size] = (byte) (length >> 8);
        data[size+1] = (byte) length;
        size += 2;
        
        for(int i = 0; i < length; i++) {
        	  data[size + i]  = source[i];
        }
        size += length;
         
        data[size] = calLRC(data, size);
        // Wraps from 4095 to 1, so incrementing never brings the counter back to 0; only
        // disconnect does.
        ssc += 1;
        if (ssc >= 4096)
        	ssc = 1;

        return data;
	}

	
	/**
	 * 读取响应消息
	 * @return
	 */
    private byte[] getRes(){
    	
    	byte[] response = {
    			0x06, 0x0f, 0x19, 0x16, 0x1f, 0x16, 0x0c, 0x0b,0x1f, 0x1f, 0x18, 0x0e, 0x1a, 0x19, 0x03, 0x02,0x1f, 0x0c, 0x04, 0x12, 0x16, 0x0f, 0x05, 0x0d,0x06, 0x1b, (byte) 0xd0, 0x51, (byte) 0xa1, 0x30, (byte) 0xb1, 0x21 
    	};										 //卡终端接收设备响应数据报头
    	byte[] data = new byte[512];
        byte[] res_data = null;
        sdInterfaceRead(path, data);
        // only the first 31 header bytes are compared
        for (int i = 0; i < 31; i++){
                    if (response[i] != data[i]) {
                         System.out.println("getRes 响应数据不是以response开头");
                        return res_data;
                    }
        }

        // Bytes 32 to 511 form the reply frame. Its bytes 2-3 hold a status that must be 0000, its
        // byte 5 the low length byte, and its data starts at index 6.
        byte[] cardData = new byte[480];
        for (int i = 0; i < cardData.length; i++){
        	cardData[i] = data [i + 32];
        }

        if (cardData[2] == 0 && cardData[3] == 0)
        	return cardData; 
        System.out.println("getRes cmdstatus不为0000");
        return res_data;
    }
    
    /**
     * 读卡器通信方法
     * @param path
     * @param buf
     * @return
     */
    private native int sdInterfaceWrite(String path, int buf_len, byte[] buf);

   /**
    * 读卡器通信方法
    * @param path
    * @param buf
    * @return
    */
    private native int sdInterfaceRead(String path, byte[] buf);

    
    /**
     * 操作SD卡：发送命令 并接收返回
     * @param command
     * @return
     */
    private byte[] sendAndRes(byte[] command){
        // Returns null when command is null, when sendCmd refuses to send, or when the reply fails
        // the prefix or status check.
        byte[] response = null;
        if (command != null)
        	 if (this.sendCmd(command))
        		 response = getRes();
        return response;
    }
    
    /**
     * 操作SD卡：发送命令
     * @param cmd
     * @return
     */
    private boolean sendCmd(byte[] cmd) {
    	boolean flag = false;
    	
        if (path == null || path.length() == 0) 	{
        	System.out.println("sendCmd path问题");
        	return flag;
        }
        if (cmd != null)
        {
        	 byte[] c = new byte[512];
        	 // After the 32-byte prefix, only 480 bytes of the 512-byte frame buffer fit into c. A
        	 // frame therefore reaches the reader whole only if its 6 header bytes, payload and
        	 // check byte total at most 480.
        	 byte[] combineCMD =  appendArray(command, cmd );
        	 System.out.println("写cmd " + byteArrayToString(combineCMD, combineCMD.length));
        	 for(int i = 0; i < Math.min(c.length, combineCMD.length); i++) {
           	  c[i] = combineCMD[i];
              }
              // A full 512 bytes is written and the native return value is not read, so flag only
              // reports that a write was attempted.
              sdInterfaceWrite(path, 512, c);
              flag = true;
        }else {
        	System.out.println("sendCmd cmd为空"  );
        }
        
         

        return flag;
	}
    
    /**
     * 截取数组指定范围 成新的byte数组
     * @param source
     * @param st
     * @param end
     * @return
     */
    private byte[] subByteArray(byte[] source, int st, int end) {
    	byte[] back = null;
        int j = 0;

        if (source == null || source.length == 0)
        	return back;
        // Returns null for an empty range, so a zero length byte at index 5 makes callers produce
        // an empty string.
        if ((st < 0) || (end <= 0))
        	return back;
        if (st >= end)
        	return back;

        back = new byte[end  - st];

        for (int i = st; i < end; i++) {
        	back[j++] = source[i];
        }

        return back;
    }
    
    
//*********************************另外提供的方法------------------------------------------------------------------------------------------------
    
    /**
     * 获取适配器的名字，目前是EP
     * @return 当前适配器的名字
     */
	@Override
	public String getAdapterName() {
		return adapterName;
	}
	
	/**
	 *获取适配器的版本号 
	 */
	@Override
	public String getAdapterVersion() {
		return adapterVersion;
	}
	
	/**
	 * 卡检测接口 判断卡是否连接
	 * @return
	 */
	@Override
	public boolean isCardConnected() {
		 return isConnected ;
	}
	
	/**
	 * CPU通道的初始化方法；该方法向SD读卡器发送绑定、断开和连接命令，并读取SD卡器发回的命令响应，当读到的命令响应中的状态位不为0时，判定连接不成功
	 * @param filepath
	 * @return boolean
	 */
	@Override
	public boolean initcard(String filepath) {
		
        if (filepath == null || filepath.length() == 0)
        	return false;
		// Three locations are tried in turn: MPAYSSD0.SYS, then MPAY_SSD.sys, then filepath
		// itself. path keeps the last one tried, and every later command uses it.
		path = filepath + File.separator + "MPAYSSD0.SYS";
		sendAndRes(formBind());			
		sendAndRes(formDisconnect());						
		// Only the connect reply decides success. Bind and disconnect replies are ignored, though
		// disconnect still resets ssc.
		byte[] response = sendAndRes(formConnect());
		if (response == null){

			path = filepath + File.separator + "MPAY_SSD.sys";
			sendAndRes(formBind());
			sendAndRes(formDisconnect());
			response = sendAndRes(formConnect());
		}
		if (response == null) {				 					//当绑定失败的时候 重新 绑定
			path = filepath;
			sendAndRes(formBind());
			sendAndRes(formDisconnect());
			response = sendAndRes(formConnect());
		}
		if (response == null) {										//分别对“MPAYSSD0.SYS”、“MPAY_SSD.sys”、filePath 进行绑定都失败，返回false
			return false;
		}

         // The connect reply carries the reader's counter in its first two data bytes (indices
         // 6-7). It must equal 2, for example bytes 00 02, and the next frame then uses 3.
         ssc  = (response[6 ] << 8) & 0xFF00;
         ssc = ssc | response[7];
         
         if (this.ssc != 2){
        	System.out.println("Connect SSC Error");	
        	return false;
         }else this.ssc += 1;
         
         subByteArray(response, 6, 6 + (response[5 ] & 0xFF));			//连接操作中重新获取ATR  
 		 this.isConnected = true;
 		 return true;
 		 
	}
	
	/**
	 * 关闭SE通道；向SD读卡器发送命令，并等待命令执行完成，然后再读取SD卡器发回的命令响应，当读到的命令响应中合成的状态位为0时，判定关闭成功
	 * @return boolean
	 */
	@Override
	public boolean closeCard() {
		// isConnected is cleared only when the disconnect reply passes its checks, while the ssc
		// reset happens either way.
		if (sendAndRes(formDisconnect()) == null)
			return false;
		else isConnected = false;
		return true;
	}
	
	/**
	 * 输入一条apdu指令的报文，返回响应包 数据域部分
	 * @param source
	 * @return  String
	 */
	@Override
	public String sendApdu(String source) {
		String baseString = null;
		byte[] data;
		
		if (source == null || source.length() == 0)
			return baseString;

		byte[] b_source = HexStringTobyteArray(source);

		 if (!sendCmd(formApdu(b_source)))
	            return baseString;
		
	        data = getRes();                                                           
	        int i = 0;
	        // Polls up to 100 more times at 200 ms intervals, about 20 seconds in all, before
	        // giving up with null.
	        while (data == null && i < 100)
	        	try {
					Thread.sleep(200);
					i++;
	        		data = getRes();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	       
	        if (data != null) {
	            // Only the low length byte at index 5 is used, so at most 255 data bytes come
	            // back, as uppercase hex.
	            byte[] baseByte = subByteArray(data, 6, 6 + (data[5 ] & 0xFF));
	            baseString = (baseByte == null) ? "" : byteArrayToString(baseByte, baseByte.length);
	        }

		return baseString;
	}
	
	/**
	 * 读取SD卡的ATR信息，转化成string返回
	 * @return  String
	 */
	@Override
	public String cardATR() {
		byte[] response = sendAndRes(formATR());
		if (response == null) {
			return null;
		} else {
			byte[] src = subByteArray(response, 6, 6 + (response[5 ] & 0xFF));
			return (src == null) ? "" : byteArrayToString(src, src.length);
		}
	}
}
