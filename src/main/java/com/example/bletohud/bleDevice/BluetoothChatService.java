/*
 * Runs one RFCOMM link to a HUD device. connect starts a ConnectedThread that opens the socket,
 * reports the state and asks for device info. It then reads bytes in a loop, cuts them into frames
 * that start with A5 5A 37 C3 and a four-byte length, and decodes each frame by its command byte.
 * Decoded values travel as Messages to mHandler, which calls the connect, data and update
 * listeners on the thread that built the service. Outgoing bytes go the other way: Sender, Geter
 * and the IAP handshake post byte arrays to dataHandler, whose own thread calls write. The
 * protocol version in the device's version reply picks the byte builder that Sender and Geter
 * share, and isIAPUpdata switches the read loop from frame parsing to the firmware-upgrade
 * exchange.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.bean.HudPhone;
import com.example.bletohud.bleDevice.bean.HudState;
import com.example.bletohud.bleDevice.byteBuilder.V000Builder;
import com.example.bletohud.bleDevice.byteBuilder.V221Builder;
import com.example.bletohud.bleDevice.byteBuilder.V222Builder;
import com.example.bletohud.bleDevice.byteBuilder.V22SBuilder;
import com.example.bletohud.bleDevice.listener.OnAbsConnectListener;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.log.OBDActualTimeInfo;
import com.example.bletohud.bleDevice.log.OBDTripInfo;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;
import com.example.bletohud.bleDevice.utils.AesUtil;
import com.example.bletohud.bleDevice.utils.ToolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This class does all the work for setting up and managing Bluetooth
 * connections with other devices. It has a thread for connecting with a
 * device and performing data transmissions when connected.
 */
public class BluetoothChatService {
    // Debugging
    public final String Error = "异常=======>>";
	/**
	 * Set by the read loop once a BOOTIAP text arrives while isIAPUpdata is true; from then on
	 * every read chunk goes to processReceiveIAPData. It is cleared again when the device sends
	 * the FF FF end marker.
	 */
	public boolean isStartIAP;
    // Unique UUID for this application
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Constants that indicate the current connection state
    public static final int STATE_DISCONNECTED = 0;
    /**
     * The states are 0, 2 and 3; there is no state 1, and convertState reports any other value
     * with its fallback text.
     */
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3; // now connected to a remote device
    
    // Member fields
    public int mState = STATE_DISCONNECTED;
    /**
     * Taken once in the constructor; connect and setLastConnectedDevice do nothing with it unless
     * it reports enabled.
     */
    private BluetoothAdapter mAdapter;
    /**
     * At most one reader thread is held here. connect cancels and replaces it, stop cancels and
     * clears it, and write refuses to send while it is null.
     */
    private ConnectedThread mConnectedThread;
    /**
     * Filled in the reader thread only after the socket connects. The STATE_CONNECTING callback
     * fires before that, so it gets the previous link's address, or the empty string on the first
     * connect.
     */
    private String connectAddress = "";
    /**
     * These local* fields and prc are filled from the 0x0E version reply and stay empty until one
     * has been decoded.
     */
    public String localModel = "";
    public String localVision = "";
    public String localHw = "";
    public String localOBDModel = "";  //OBD 固件 型号 
    public String localOBDVision = ""; //OBD 固件 版本信息 
    /**
     * Static, so the last decoded protocol version is shared by every instance of this service.
     */
    public static String prc= "";
	/**
	 * Replaced by connect, setLastConnectedDevice and setOnAbsConnectListener; mHandler calls it
	 * only when it is not null.
	 */
	OnAbsConnectListener onAbsConnectListener;
	/**
	 * Sender and Geter are built in the constructor around the same dataHandler, so their requests
	 * all end up in write on one thread.
	 */
	Sender sender;
	Geter geter;
	/**
	 * Starts as V000Builder and is swapped for a version-specific builder when a version reply is
	 * parsed; the new one is then pushed into sender and geter.
	 */
	BuildByteMethod byteBuilder;
	/**
	 * Public and set from outside; every data case in mHandler checks it for null first, so
	 * messages that arrive while it is unset are dropped.
	 */
	public OnAbsGetDataListener recevieDataListener;
	public Update.UpdateMechine updateMechine;      //OTA升级回调
	public Update.UpdateOBDMechine updateOBDMechine;  //OBD升级回调 
	public Update.UpdateIAPMechine updateIAPMechine;  //IAP升级回调
	/**
	 * Set to true when a version reply (0x0E) or a HUD light reply (0x51) is decoded; this class
	 * never sets it back to false.
	 */
	public boolean isNewDevice = false;      //新版本设备
	/**
	 * When true, the read loop stops framing and treats each read chunk as IAP text or progress
	 * bytes. processReceiveIAPData clears it on the end marker.
	 */
	public boolean isIAPUpdata;              //是否是IAP升级
	/**
	 * Has to be set before a HUD state reply with sub-type 0x01 arrives; its value picks which bit
	 * of data[2] is reported and through which callback.
	 */
	public int SwitchType;                     //查询的开关类型
	
	
	/**
	 * Only written by setLastConnectedDevice; if no bonded device matches, it keeps its earlier
	 * value.
	 */
	BluetoothDevice lastConnectedDevice ;
    /**
     * what codes for dataHandler. DataHandler only acts on MSG_REQUEST, so MSG_STOP and every
     * other value fall to its default branch and are ignored.
     */
    public static final int MSG_REQUEST =1 ;// 请求
    public static final int MSG_STOP = 0 ;//停止
	/**
	 * MESSAGE_STATE_CHANGE shares the value 1 with MSG_REQUEST without clashing, because the two
	 * go to different handlers.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;
    /**
     * setState sends CONNECT_FAILED instead of MESSAGE_STATE_CHANGE whenever the new state is
     * STATE_DISCONNECTED.
     */
    public static final int CONNECT_FAILED = 5;
    /**
     * Bundle keys for MESSAGE_DEVICE_NAME and CONNECT_FAILED; mHandler reads back exactly these
     * keys.
     */
    public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";
    public static final String TOAST = "toast";
    
    /**
     * These REC_* and error codes are Message.what values that processReceiveData and the IAP
     * handler post to mHandler. The trailing notes give the type that each message carries in obj.
     */
    public static final int REC_DEVICE_INFO = 10000;  //查询设备信息返回结果    FirmwareInfo
    public static final int REC_OTA = 10001;          //OTA升级结果             OTAInfo
    public static final int REC_TPMS = 10002;         //查询胎压返回结果        List<TPMS>
    public static final int REC_HUD_LIGHT = 10003;    //查询仪表亮度            int
    public static final int REC_SPEED_RATE = 10004;   //查询速度调整比例        int
    public static final int DATA_ERROR = 10005;       //数据异常                String
    public static final int UNKNOW_DATA = 10006;      //未知数据，用户自定义    String
    public static final int REC_DIY_DATA = 10007;     //自定义数据发送返回      String
    public static final int REC_OBD = 10008; 		 //OBD信息返回				 String
    public static final int REC_DEVICE_INFO_ERROR = 10009;  //查询设备信息返回异常   String
    public static final int REC_OTA_ERROR = 10010;    //OTA升级结果返回异常      String
    public static final int REC_TPMS_ERROR = 10011;   //查询胎压异常             String
    public static final int REC_HUD_LIGHT_ERROR = 10012;//查询仪表亮度异常          String
    public static final int REC_SPEED_RATE_ERROR = 10013;  //查询速度调整比例异常  String
    public static final int REC_DIY_DATA_ERROR = 10014;//自定义数据返回异常         String
    public static final int REC_OBD_ERROR = 10015;    //OBD信息返回异常             String
    public static final int REC_PHONE_NUM = 10016;    //电子号牌设置返回结果        List<HudPhone>
    public static final int REC_HUD_STATE = 10017;    //查询HUD状态                 HudState
    public static final int REC_CAR_INFO = 10018;     //查询汽车品牌类型等               int
    public static final int REC_OBD_UPDATE = 10019;   //OBD升级成功与否                 int
    public static final int REC_OBD_UPDATE_ERROR = 10020;		//OBD升级返回异常             String
    public static final int REC_ENGINE_INFO = 10021;  //查询发动机型号               int
    public static final int REC_IAP_UPDATE = 10022;   //IAP升级进度               int
    
	public static final int REC_VOLTAGE_VALUE = 10023;   //查询电压告警阈值                 double
	public static final int REC_WATER_TEMPERATURE_VALUE = 10024;   //查询水温告警阈值       int
	public static final int REC_ROTATION_RATE_VALUE = 10025;   //查询发动机转速告警阈值             int
	public static final int REC_SPEED_VALUE = 10026;       //查询车辆行驶速度告警阈值               int
	public static final int REC_SPEED_UNIT = 10027;        //查询公英里                             int
	public static final int REC_BUZZER_SWITCH = 10028;       //查询蜂鸣器开关             boolean
	public static final int REC_OBD_ACTUAL_TIME_INFO = 10029;   //OBD实时时间参数(01)        OBDActualTimeInfo
	public static final int REC_OBD_LAST_ACTUAL_TIME_INFO = 10030;   //OBD实时冻结参数(02)   OBDActualTimeInfo
	public static final int REC_OBD_TRIP_INFO = 10031;   //obd TRIP信息返回                  OBDTripInfo
	public static final int REC_TIRE_PRESSURE_MAX = 10032;   //胎压最大值告警阈值        int
	public static final int REC_TIRE_PRESSURE_MIN = 10033;  //胎压最小值告警阈值           int
	public static final int REC_TIRE_TEMPERATURE = 10034;  //胎压温度最大值告警阈值        int
	public static final int REC_BUZZER_SPEED_SWITCH = 10035;  //蜂鸣器速度告警开关          boolean
	public static final int REC_BUZZER_TIRE_SWITCH = 10036;   //蜂鸣器胎压告警开关               boolean
	public static final int REC_ROTATION_RATE_SHOW_SWITCH = 10037; //发动机转速显示开关    boolean
	public static final int REC_OIL_SHOW_SWITCH = 10038;      //油耗显示开关          boolean
	public static final int REC_TIRE_SHOW_SWITCH = 10039;      //胎压显示开关         boolean
	public static final int REC_DORMANCY_LEVEL = 10040;      //HUD休眠等级         int
	
    /**
     * Constructor. Prepares a new BluetoothChat session.
     */
    public BluetoothChatService() {
        // mHandler has no Looper argument, so this service must be built on a thread that has a
        // Looper; all listener callbacks then run on that thread.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // This thread's Looper runs DataHandler, so every outgoing write is done one at a time,
        // off the caller's thread.
        HandlerThread dataSender = new HandlerThread("dataSender");
        dataSender.start();
        dataHandler = new DataHandler(dataSender.getLooper());
        sender = new Sender(this, dataHandler);
        geter = new Geter(this, dataHandler);
        // V000Builder is used until a version reply says which protocol the device speaks.
        byteBuilder = new V000Builder(dataHandler);
        sender.setDataBuilder(byteBuilder);
        geter.setDataBuilder(byteBuilder);
    }
    
    
    /**
     * Receives OTA results: mHandler hands REC_OTA to this callback as well as to
     * recevieDataListener.
     */
    public void setUpdateMechine(Update.UpdateMechine updateMechine){
    	this.updateMechine = updateMechine;
    }
    /**
     * An overload with the same name that stores the OBD callback; mHandler passes it the
     * REC_OBD_UPDATE state as a string.
     */
    public void setUpdateMechine(Update.UpdateOBDMechine updateMechine){
    	this.updateOBDMechine = updateMechine;
    }
    public void setUpdateIAPMechine(Update.UpdateIAPMechine updateIAPMechine){
    	this.updateIAPMechine = updateIAPMechine;
    }
    
    /**
     * Assigned in the constructor before sender and geter are built, because both take it as their
     * target.
     */
    private DataHandler dataHandler;
    /**
     * Runs on the dataSender thread. A MSG_REQUEST whose obj is a byte[] becomes one write call; a
     * null message is ignored.
     */
    public class DataHandler extends Handler{

		public DataHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(msg==null)
				return;
			switch(msg.what){
			case MSG_REQUEST:
				// obj must be a byte[], otherwise the cast throws on the dataSender thread.
				write((byte[])msg.obj);
				break;
				default: break;
			}
		}
    	
    }
    
    public void setOnAbsConnectListener(OnAbsConnectListener absListener){
    	onAbsConnectListener = absListener;
    }
    
    
    /**
     * Sets the listener even when the adapter is off. It then looks up the bonded device with the
     * given address, so this only finds devices that are already paired.
     */
    public void setLastConnectedDevice(String address,OnAbsConnectListener absListener){
    	onAbsConnectListener = absListener;
    	if(mAdapter.isEnabled()){
			Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// If several bonded devices matched, the last one in the set would win; the
					// loop does not stop at the first match.
					if(device.getAddress().equals(address)) {
						lastConnectedDevice = device;
					}
				}
			}
		}
    }
    
    public Sender getSender(){
    	return sender;
    }
    public Geter getGeter(){
    	return geter;
    }
    
    /**
     * Set the current state of the chat connection
     * @param state  An integer defining the current connection state
     */
    private synchronized void setState(int state) {
    	// setState: runs under the object lock, logs the old and new state, stores the new one,
    	// and then posts a Message so the listener is told on mHandler's thread, not on the
    	// caller's.
    	L.e("蓝牙====>"+state);
        // convertState also sets ToolUtil.hasKill. Since the new state is converted last, hasKill
        // ends up true exactly when the new state is STATE_DISCONNECTED.
        L.e(convertState(mState)+" ---> "+convertState(state));
        // The state is stored before the Message is posted, so by the time a listener runs,
        // getState already returns the new value.
        mState = state;

        // Give the new state to the Handler
        if(mHandler!=null){
        	// A disconnect goes out as CONNECT_FAILED carrying a fixed text under TOAST. mHandler
        	// passes that text to onConnectFailed.
        	if(state == STATE_DISCONNECTED){
        		Message msg = mHandler.obtainMessage(CONNECT_FAILED);
        		Bundle bundle = new Bundle();
        		bundle.putString(TOAST, "连接断开");
        		msg.setData(bundle);
        		msg.sendToTarget();
        	} else {
        		// Other states go out with the state in arg1, so mHandler's MESSAGE_STATE_CHANGE
        		// switch can pick onConnectSuccess or onConnectting.
        		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        	}
        }
    }
    /**
     * convertState: maps a state to a display text and, as a side effect, sets ToolUtil.hasKill to
     * true only for STATE_DISCONNECTED. It is also called from mHandler, where it sets the flag
     * from the current mState.
     */
    private String convertState(int state){
    	if(state == STATE_DISCONNECTED){
    		ToolUtil.hasKill = true;
    	}else{
    		ToolUtil.hasKill = false;
    	}
    	String strState="";
    	if(state == STATE_DISCONNECTED){
    		strState = "未连接";
    	}else if(state == STATE_CONNECTED){
    		strState = "已连接";
    	}else if(state == STATE_CONNECTING){
    		strState = "正在连接...";
    	}else{
    		strState = "未知状态";
    	}
    	return strState;
    }
    /**
     * Return the current connection state. */
    public synchronized int getState() {
        return mState;
    }
    
    
    /**
     * 连接指定设备
     * @param device
     * @param absListener
     * @return
     */
    public synchronized boolean connect(BluetoothDevice device,OnAbsConnectListener absListener) {
    	// Returns false without changing the state when Bluetooth is off; otherwise it returns
    	// true at once, and the actual outcome arrives later through the listener.
    	L.e("connect");
    	onAbsConnectListener = absListener;
    	// The listener is replaced before this check, so even a refused connect installs it.
    	if(!mAdapter.isEnabled()) return false;
		// Start the thread to connect with the given device
        setState(STATE_CONNECTING);
        // Cancelling closes the old socket, which ends that thread's blocking read or connect
        // through its own exception path. A new thread is stored before start, so write can find
        // it as soon as the state becomes connected.
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        mConnectedThread = new ConnectedThread(device);
        mConnectedThread.start();
        return true;
    }

    /**
     * Only closes the socket and drops the reference; the disconnected state is set later by the
     * reader thread when its read fails.
     */
    public synchronized void stop() {
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
    }

    /**
     * dataHandler calls this on the dataSender thread for every MSG_REQUEST, so Sender, Geter and
     * the IAP handshake all pass through this check.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            // The state and thread are read under the lock, but the write itself happens outside
            // it so a slow socket does not block other synchronized calls. stop() leaves the state
            // connected until the read loop ends, so a missing thread drops the write too.
            if (mState != STATE_CONNECTED || mConnectedThread == null) return;
            r = mConnectedThread;
        }
        L.e("端口输出: ", AesUtil.parseByte2HexStr(out));
        r.write(out);
    }
    
    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
    	/**
    	 * Per-connection parser state. It belongs to this thread only and is reset at the end of
    	 * each frame or on a bad length.
    	 */
    	BluetoothSocket mmSocket = null;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        BluetoothDevice device;
        /**
         * Raw chunk from one read call, up to 128 bytes; a frame may span many chunks, or one
         * chunk may hold several frames.
         */
        byte[] readBuf = new byte[128];
        /**
         * Sized for the largest accepted length, 1024, plus 8 bytes of header and length field.
         */
        byte[] frameBuf = new byte[1024 + 8];
        /**
         * Next write position in frameBuf. In state 1 it also counts the bytes of the current
         * frame gathered so far.
         */
        int index = 0 ;
        /**
         * 0 while hunting for the A5 5A 37 C3 header, 1 while gathering the rest of a frame.
         */
        byte dataState = 0;
        /**
         * Holds 1024 until bytes 4 to 7 of a frame have been read, so the end-of-frame test cannot
         * fire early.
         */
        long dataLen = 1024;
        public ConnectedThread(BluetoothDevice device) {
            this.device = device;
        }
        /**
         * Everything happens on this thread: a blocking connect, the version query, then an
         * endless read loop. Any failure during setup closes the socket and reports a disconnect.
         */
        public void run() {
            try {
                // The UUID names the RFCOMM service record to connect to; connect blocks until the
                // link is up or throws.
                mmSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
				mmSocket.connect();
                mmInStream = mmSocket.getInputStream();
                mmOutStream = mmSocket.getOutputStream();
                
                // Stored before setState so the STATE_CONNECTED callback can hand this address to
                // onConnectSuccess.
                connectAddress = device.getAddress();
                
                // Must come before getHUDInfo: write drops every request unless mState is
                // STATE_CONNECTED, so querying earlier would send nothing.
                setState(STATE_CONNECTED);
                
                // The query is sent three times, 100 ms apart, but only if the first call returns
                // true. The device-name message is posted whether or not any reply has come back
                // yet.
                if(getGeter().getHUDInfo(null)){
                	Thread.sleep(100);
                	getGeter().getHUDInfo(null);
                	Thread.sleep(100);
                	 getGeter().getHUDInfo(null);
                	 // MESSAGE_DEVICE_NAME carries both name and address, and mHandler passes them
                	 // to onConnectSuccessWithDevice.
                	 Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
     				 Bundle bundle = new Bundle();
     				 bundle.putString(DEVICE_NAME, device.getName());
     				 bundle.putString(DEVICE_ADDRESS, device.getAddress());  //连接上多传递一个地址
                     msg.setData(bundle);
                     mHandler.sendMessage(msg);
                     Log.e("获取版本信息","=======1");
                }else{
                	// A false return from the first query is reported as DATA_ERROR, and the
                	// connection stays open.
                	Message message = mHandler.obtainMessage(DATA_ERROR);
    				message.obj = "获取版本时出现未知异常";
    				message.sendToTarget();
    				Log.e("获取版本信息","=======2");
                }
               
            } catch (Exception e) {
            	// Any exception here, including an interrupted sleep, ends the thread before the
            	// read loop: the socket is closed if it was created, and the state becomes
            	// disconnected.
            	try {
					if(mmSocket != null){
							mmSocket.close();
							L.e(Error+"socket成功断开");
					}
				} catch (IOException e1) {
					L.e(Error+"socket无法关闭");
				}
            	// The return makes the thread end without reading, so a new connect is needed
            	// afterwards.
            	setState(STATE_DISCONNECTED);
            	return;
            }
        	
        	
            byte ch ;
            int len ;
            // Runs until a read throws IOException; a RuntimeException from decoding a frame is
            // caught inside and does not end the loop.
            while (true) {
                try {
                	// len is the number of fresh bytes at the start of readBuf; bytes past len are
                	// left over from earlier reads.
                	len = mmInStream.read(readBuf);
                	// In IAP mode a chunk is copied to exactly len bytes so that String conversion
                	// and the length test in processReceiveIAPData see only the fresh bytes.
                	if(isIAPUpdata){
                		L.e("接收到新数据：" + AesUtil.parseByte2HexnStr(readBuf,len));
	        			byte[] receivedData = new byte[len];
	        			for(int i = 0 ; i < len ; i++){
	        				receivedData[i] = readBuf[i];
	        			}
            			String dataString = new String(receivedData);
            			L.e("接收到的字符串是：" + dataString);
                		String newDataString = dataString.replace("\r", "");
            			newDataString = newDataString.replace("\n", "");
                		// Matching is done on each read chunk as a whole, after CR and LF are
                		// removed, so the BOOTIAP text has to arrive in a single read.
                		if(newDataString.equals("BOOTIAP")){
                			isStartIAP = true;
                		}
                		// The chunk that set isStartIAP is handled at once too, which sends the
                		// first reply of the handshake.
                		if(isStartIAP){
                			processReceiveIAPData(receivedData,len);
                		}
                	}else{
                			//解析数据
                			for (int i = 0; i < len; i++) {
                    			ch = readBuf[i];
                    			// State 0: header bytes are matched one by one at positions 0 to
                    			// 2. At position 3 the four-byte test below runs; a match moves to
                    			// state 1 with index 4, and any mismatch resets index to 0.
                    			if(dataState == 0){
                    				frameBuf[index] = readBuf[i];
                    				// For example, A5 5A 37 C3 fills positions 0 to 3; at index 3
                    				// the test passes, dataState becomes 1 and the next byte is
                    				// stored at 4 as the first length byte.
                    				if (index>=3) {
                    					if ((frameBuf[index-3]&0xFF) == 0xa5 && (frameBuf[index-2]&0xFF) == 0x5a
                    							&& (frameBuf[index-1]&0xFF) == 0x37 && (frameBuf[index]&0xFF) == 0xc3) {
                    						dataState = 1;
                    						index = 4;
                    					}else{
                    						index = 0;
                    					}
                    				}else{
                    					// A mismatch at any step throws away the partial header,
                    					// and the current byte is not checked again as a possible
                    					// new A5.
                    					if(index==0 && (frameBuf[0]&0XFF)==0XA5){
                    						index++;
                    					}else if(index==1 && (frameBuf[1]&0XFF)==0X5A){
                    						index++;
                    					}else if(index==2 && (frameBuf[2]&0XFF)==0X37){
                    						index++;
                    					}else if(index==3 && (frameBuf[3]&0XFF)==0XC3){
                    						index++;
                    						dataState = 1;
                    					}else{
                    						index = 0;
                    					}
                    				}
                    			}else if(dataState == 1){
                    				// State 1: each byte is stored, and if the last four stored
                    				// bytes form a header again, the frame restarts from that
                    				// header.
                    				frameBuf[index] = ch;
                    				if (index>=3) {
                    					if ((frameBuf[index-3]&0xFF) == 0xa5 && (frameBuf[index-2]&0xFF) == 0x5a
                    							&& (frameBuf[index-1]&0xFF) == 0x37 && (frameBuf[index]&0xFF) == 0xc3) {
                    						dataState = 1;
                    						// index++ below makes it 4, where state 0 puts the
                    						// first length byte too.
                    						index = 3;
                    					} 
                    				}
                    				index++;
                    				// Once index reaches 8, bytes 4 to 7 are read as a big-endian
                    				// length. For example, 00 00 00 1E gives 30, so the frame ends
                    				// at 38 bytes.
                    				if(index == 8){
                    					// The shifts are done in int arithmetic, so a first length
                    					// byte of 0x80 or more gives a negative value, which the
                    					// range check rejects.
                    					dataLen = ((frameBuf[4]&0xFF)<<24)+((frameBuf[5]&0xFF)<<16)+((frameBuf[6]&0xFF)<<8)+(frameBuf[7]&0xFF);
	                					// Lengths from 13 to 1024 are accepted, so a frame is 21
	                					// to 1032 bytes and always fits frameBuf. Anything else
	                					// drops the partial frame and goes back to hunting for a
	                					// header.
	                					if(dataLen<13 || dataLen > 1024){//长度异常
	                						dataState = 0;
	                						index = 0;
	                						dataLen = 1024;
	                						L.e(Error+"BT data length Error!-----------------------------------------------");
	                						continue;
	                					}
                    				}
                    				// The frame is complete at its length plus the 8 header and
                    				// length bytes. With a length of 13 that is 21 bytes, the
                    				// smallest frame processReceiveData accepts.
                    				if (index == dataLen+8) {
                    					L.e("端口读取到的数据"+AesUtil.parseByte2HexnStr(frameBuf, index));
                    					// An index or number error from a short or malformed
                    					// payload is logged here, so one bad frame does not end
                    					// the read loop.
                    					try {
                    						processReceiveData(frameBuf,index);
                    					} catch (RuntimeException e) {
                    						L.e(e);
                    					}
                    					// After a frame the parser goes back to hunting, so bytes
                    					// that follow in the same chunk are checked for a new
                    					// header.
                    					index = 0;
                    					dataState = 0;
                    					dataLen = 1024;
                    				}
                    			}
                    		}
                	}
        			
                }
                catch (IOException e) {
                	// A read failure is the only way out of the loop. It also runs after cancel,
                	// because closing the socket makes the blocking read throw.
                	L.e(Error+"输入流断开");
                	// On stream loss the socket is closed, the parser buffer cleared and the
                	// length sentinel restored. index and dataState are left unchanged.
                	clearBuffer(frameBuf);
                	dataLen = 1024;
                	cancel();
                	setState(STATE_DISCONNECTED);
                	break;
                }
            }
        }
        /**
         * Zeroes every byte of the array; used only on the frame buffer when the input stream is
         * lost.
         */
        private void clearBuffer(byte[] buff) {
			for (int i = 0; i < buff.length; i++) {
				buff[i] = 0;
			}
		}
        
		/**
		 * Drives the IAP handshake: BOOTIAP is answered with ATFWUPDATE, the echoed ATFWUPDATE is
		 * answered with UPDATECONF, and after that each 4-byte chunk is either progress or the end
		 * marker.
		 */
		private void processReceiveIAPData(byte[] receiveIAPData,int len) {
        	String dataString = new String(receiveIAPData);
			dataString = dataString.replace("\r", "");
			dataString = dataString.replace("\n", "");
			L.e("IAP接收的字符串：" + dataString);
        	// Replies go through dataHandler, not straight to the socket, so they are written on
        	// the dataSender thread like every other request.
        	if(dataString.equals("BOOTIAP")){
        		byte[] sendData = "ATFWUPDATE\r\n".getBytes();
            	Message message = dataHandler.obtainMessage(MSG_REQUEST);
            	message.obj = sendData;
            	message.sendToTarget();
        	}else if(dataString.equals("ATFWUPDATE")){
        		byte[] sendData = "UPDATECONF\r\n".getBytes();
            	Message message = dataHandler.obtainMessage(MSG_REQUEST);
            	message.obj = sendData;
            	message.sendToTarget();
        	}else if(receiveIAPData.length == 4){
        		// First two bytes FF FF end the upgrade: both flags are cleared, and later reads
        		// go back to frame parsing.
        		if((receiveIAPData[0]&0xFF) == 0xff &&(receiveIAPData[1]&0xFF)== 0xff){
        			isStartIAP = false;
        			isIAPUpdata = false;
        		}else{
        			// Progress is little-endian from the first two bytes: 10 00 gives 16. The
        			// bytes are signed, so a first byte of 0x80 or more is added as a negative
        			// number.
        			int progress = (receiveIAPData[1]<<8)+receiveIAPData[0];
        			L.e("IAP升级进度："+progress);
        			Message message = mHandler.obtainMessage(REC_IAP_UPDATE);
					message.obj = progress;
					message.sendToTarget();

        		}
        		
        	}
        	
		}
		/**
		 * Frame layout used here: 4 header bytes, 4 length bytes, the command at index 12, and the
		 * payload from index 13 up to the last 8 bytes. Each command is decoded and posted to
		 * mHandler with its REC_* code.
		 */
		private void processReceiveData(byte[] receiveData,int len) {
			L.e("接收到数据------"+len);
    		// Shorter frames cannot hold the 13 leading bytes and the 8 trailing ones; the
    		// framer's length check already keeps frames at 21 bytes or more.
    		if(len<21){//异常帧
    			L.e("数据异常"+AesUtil.parseByte2HexnStr(receiveData, len));
    			return;
    		}
    		int cmd = receiveData[12]&0xff;
    		// Payload length is len minus 21. For example, a 28-byte frame gives a 7-byte payload
    		// taken from indexes 13 to 19; a 21-byte frame gives an empty payload.
    		byte[] data = new byte[len-21];
    		for(int i=13;i<len-8;i++){//去除头部和尾部数据
    			data[i-13]=receiveData[i];
    		}
    		L.e("版本信息返回","收到数据"+(cmd==0x0E));
    		// The version reply is text. The fields below start with defaults, and only the keys
    		// present in the reply override them.
    		if(cmd==0x0E){//解析版本信息
    			try {
    				isNewDevice = true;//新设备
					String deviceInfo = new String(data);
	    			// Spaces and NUL bytes are removed before splitting, so padded text such as
	    			// "FW: 1.2.0\0\0" still reads as FW:1.2.0.
	    			deviceInfo = deviceInfo.replaceAll(" ","");
	    			deviceInfo = deviceInfo.replaceAll("\0","");
	    			L.e("查询数据="+deviceInfo);
					String model = "H1";
					String hw = "1.6.4";
					String vision = "1.2.0";
					String protocol = "0.0.0";
					String obdVersion = "M1_1.0.2";
					String OBDModel = "";
					String OBDVision = "";
					// Items are split on commas and then on colons. An item without a colon is
					// skipped, and anything after a second colon is lost; for example, "FW:1:2"
					// keeps only "1".
					String[] arrInfo = deviceInfo.split(",");
					for(int i=0;i<arrInfo.length;i++){
						String[] itemArray = arrInfo[i].split(":");
						if(itemArray.length<2)
							continue;
						if(itemArray[0].equals("MODEL")){
							model = itemArray[1];
						}
						if(itemArray[0].equals("HW")){
							hw = itemArray[1];
						}
						if(itemArray[0].equals("FW")){
							vision = itemArray[1];
						}
						if(itemArray[0].equals("PROTOCOL")){
							protocol = itemArray[1];
						}
						// OBDV is split on underscores: "M1_1.0.2" gives the model M1 and the
						// version 1.0.2. If OBDV is missing, both stay empty even though
						// obdVersion has a default.
						if(itemArray[0].equals("OBDV")){
							obdVersion = itemArray[1];
							String[] obdArray = obdVersion.split("_");
							if(obdArray.length>0){
								OBDModel=obdArray[0];
								if(obdArray.length>1)
									OBDVision=obdArray[1];
							}
						}
					} 
					// The firmware info is built and the local fields are stored before the
					// builder swap, so a listener reading localModel sees the new values.
					FirmwareInfo firmwareInfo = new FirmwareInfo(model, hw, vision, protocol, "", OBDModel, OBDVision);
    			localModel = model;
    			localVision = vision;
    			localHw = hw;
    			localOBDModel = OBDModel;
    			localOBDVision = OBDVision;
    			prc= protocol.trim();
                Message message = mHandler.obtainMessage(REC_DEVICE_INFO);
				message.obj = firmwareInfo;
				message.sendToTarget();
				L.e("Version:====", prc);
				// The protocol decides the builder: 2.2.0 and 2.2.1 use V221Builder, 2.2.2 uses
				// V222Builder, 2.2.2S uses V22SBuilder, and any other value, including the default
				// 0.0.0, falls back to V000Builder.
				if(prc.equals("2.2.1")||prc.equals("2.2.0")){
					byteBuilder = new V221Builder(dataHandler);
				}else if(prc.equals("2.2.2")){
					byteBuilder = new V222Builder(dataHandler);
				}else if(prc.equals("2.2.2S")){
					byteBuilder = new V22SBuilder(dataHandler);
				}else{
					byteBuilder = new V000Builder(dataHandler);
					L.e("版本->最低版");
				}
				// Sender and Geter each keep their own reference, so both have to be given the new
				// builder or they would keep the old one.
				sender.setDataBuilder(byteBuilder);
				geter.setDataBuilder(byteBuilder);
				} catch (Exception e) {
					// Any failure while parsing reports REC_DEVICE_INFO_ERROR with the whole frame
					// as hex in place of the info.
					L.e("查询数据="+e);
					Message message = mHandler.obtainMessage(REC_DEVICE_INFO_ERROR);
					message.obj = AesUtil.parseByte2HexStr(receiveData);
					message.sendToTarget();
				}
				
    		}else if(cmd==0xF0){//ota升级
    			try {
    				// Index 15 is counted in the whole frame, so it is the third payload byte; 0
    				// means success. A frame this short cannot throw here, because the framer only
    				// passes frames of 21 bytes or more.
    				int state = receiveData[15];
    				boolean success = state == 0;
    				Message message = mHandler.obtainMessage(REC_OTA);
    				message.obj = new OTAInfo(success);
    				message.sendToTarget();
    			} catch (Exception e) {
    				L.e(e);
    				Message message = mHandler.obtainMessage(REC_OTA_ERROR);
					message.obj = AesUtil.parseByte2HexStr(receiveData);
					message.sendToTarget();
    			}
    		}else if(cmd==0xF2){//OBD 升级
    			try {
    				// The same third payload byte is passed on unchanged as an int, and mHandler
    				// turns it into a string for the OBD update callback.
    				int state = receiveData[15];
    				Message message = mHandler.obtainMessage(REC_OBD_UPDATE);
    				message.obj = state;
    				message.sendToTarget();
    			} catch (Exception e) {
    				L.e(e);
    				Message message = mHandler.obtainMessage(REC_OBD_UPDATE_ERROR);
					message.obj = AesUtil.parseByte2HexStr(receiveData);
					message.sendToTarget();
    			}
    			L.e("接收--->升级OBD包反馈"+AesUtil.parseByte2HexnStr(receiveData, len));
    		}else if(cmd==0x0D){//查询胎压信息包
    			L.e("接收2--->查询胎压信息"+AesUtil.parseByte2HexnStr(data, data.length));
    			L.e("接收2--->查询胎压信息长度"+AesUtil.parseByte2HexnStr(data, data.length).length());
    			List<TPMS> tpmss = null;
    			TPMS tpms = null;
    			try {
    				tpmss = new ArrayList<TPMS>();
					int length = data.length / 9;
					L.e("接收3--->查询胎压"+length);
					for (int i = 0; i < length; i++) {
						byte[] bytePOS = new byte[1];
						byte[] byteID = new byte[4];
						byte[] byteKPA = new byte[4];
						byte[] byteTEMP = new byte[1];
						byte[] byteVBAT = new byte[1];

						System.arraycopy(data, i * 9 + 0, bytePOS, 0, 1);
						System.arraycopy(data, i * 9 + 1, byteID, 0, 4);
						// The two pressure bytes are copied into the last two places of a zeroed
						// four-byte array, so byteArrayToInt sees them with two leading zero
						// bytes.
						System.arraycopy(data, i * 9 + 1 + 4, byteKPA, 2, 2);
						System.arraycopy(data, i * 9 + 1 + 4 + 2, byteTEMP, 0, 1);
						System.arraycopy(data, i * 9 + 1 + 4 + 2 + 1, byteVBAT, 0, 1);
						tpms = new TPMS();
						int pos = bytePOS[0];
						tpms.setPOS(pos);
						int id = ToolUtil.byteArrayToInt(byteID);
						tpms.setID(id);
						int kpa = ToolUtil.byteArrayToInt(byteKPA);
						tpms.setKPA(kpa);
						tpms.setTEMP(byteTEMP[0]);
						tpms.setVBAT(byteVBAT[0]);
						tpmss.add(tpms);
					}
					Message message = mHandler.obtainMessage(REC_TPMS);
					message.obj = tpmss;
					message.sendToTarget();
    			} catch (Exception e) {
    				L.e(e);
    				Message message = mHandler.obtainMessage(REC_TPMS_ERROR);
					message.obj = AesUtil.parseByte2HexStr(receiveData);
					message.sendToTarget();
    			}
    		}else if(cmd==0x40){//自定义包
    			L.e("自定义导航返回数据:"+AesUtil.parseByte2HexnStr(receiveData, len));
    		}else if(cmd==0x51){//查询hud灯亮度等级
    			L.e("接收--->查询HUD亮度等级"+AesUtil.parseByte2HexnStr(receiveData, len));
    			try {
    				isNewDevice = true;//新设备
    				// The level is the first payload byte as a signed value. With an empty payload
    				// this throws and REC_HUD_LIGHT_ERROR is posted with the frame as hex.
    				int level = data[0];
    				Message message = mHandler.obtainMessage(REC_HUD_LIGHT);
					message.obj = level;
					message.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message message = mHandler.obtainMessage(REC_HUD_LIGHT_ERROR);
					message.obj = AesUtil.parseByte2HexStr(receiveData);
					message.sendToTarget();
				}
    		}else if(cmd==0x50){//查询调速比例
    			L.e("接收--->查询速度调整比例"+AesUtil.parseByte2HexnStr(receiveData, len));
    			try {
    				// Same shape as the light reply: the first payload byte, signed, becomes the
    				// rate.
    				int level = data[0];
    				Message message = mHandler.obtainMessage(REC_SPEED_RATE);
					message.obj = level;
					message.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message message = mHandler.obtainMessage(REC_SPEED_RATE_ERROR);
					message.obj = AesUtil.parseByte2HexStr(receiveData);
					message.sendToTarget();
				}
    		}else if(cmd==0x0b){//OBD 信息返回
    			L.e("接收--->obd信息返回数据"+AesUtil.parseByte2HexnStr(receiveData, len)+"   长度:"+len);
    			// The whole frame goes out as hex under REC_OBD before the sub-type is decoded, so
    			// this message is sent even when decoding below fails.
    			Message message = mHandler.obtainMessage(REC_OBD);
				message.obj = AesUtil.parseByte2HexnStr(receiveData, len);
				message.sendToTarget();
    			// The sub-type and every field are character ranges of this hex text. The first
    			// two characters select 01 live data, 02 frozen data or 03 trip data.
    			String dataString = AesUtil.parseByte2HexnStr(data, data.length);
    			if(dataString.startsWith("01")) {
					/**
					 * 发动机实时参数
					 */
					OBDActualTimeInfo obdActualTimeInfo = new OBDActualTimeInfo();
					// Voltage comes from characters 2 to 6, scaled by 0.001; other fields use
					// 0.01, 0.1 or 0.0001 through the ToolUtil helpers.
					String batteryString = ToolUtil.hex2numberAndFix(dataString.substring(2, 6), 0.001f);
					obdActualTimeInfo.batteryVoltage = Float.parseFloat(batteryString);
					obdActualTimeInfo.engineSpeed = ToolUtil.hex2number(dataString.substring(6, 10));
					obdActualTimeInfo.runningSpeed = ToolUtil.hex2number(dataString.substring(10, 12));
					obdActualTimeInfo.throttleOpening = ToolUtil.hex2number(dataString.substring(12, 14));
					obdActualTimeInfo.engineLoad = ToolUtil.hex2number(dataString.substring(14, 16));
					obdActualTimeInfo.coolantTemperature = ToolUtil.hex2number(dataString.substring(16, 20));
					obdActualTimeInfo.residualOil = ToolUtil.hex2number(dataString.substring(20, 22));
					String fuelString = ToolUtil.hex2numberAndFixOil(dataString.substring(22, 26), 0.01f);
					obdActualTimeInfo.instantaneousFuelConsumption = Float.parseFloat(fuelString);
					obdActualTimeInfo.averageFuelConsumption = ToolUtil.hex2number(dataString.substring(26, 28));
					obdActualTimeInfo.theFuelConsumption = Float.parseFloat(ToolUtil.hex2numberAndFix(dataString.substring(28, 32), 0.1f));
					// Characters 32 to 40 are read as a long and cut to int.
					obdActualTimeInfo.accumulatedFuelConsumption = (int) ToolUtil.hex2numberLong(dataString.substring(32, 40));
					obdActualTimeInfo.thisDriveMileage = Float.parseFloat(ToolUtil.hex2numberAndFix(dataString.substring(40, 44), 0.0001f));
					obdActualTimeInfo.totalDriveMileage = (int) ToolUtil.hex2numberLong(dataString.substring(44, 52));
					obdActualTimeInfo.thisRunTime = ToolUtil.hex2number(dataString.substring(52, 56));
					obdActualTimeInfo.numberOfCurrentFaultCodes = ToolUtil.hex2number(dataString.substring(56, 58));
					String temperatureString = ToolUtil.parseHex2(dataString.substring(58, 60));
					obdActualTimeInfo.workingTemperatureOfEquipment = Integer.parseInt(temperatureString);
					obdActualTimeInfo.numberOfAccelerations = ToolUtil.hex2number(dataString.substring(60, 62));
					obdActualTimeInfo.numberOfAcceleratedDeceleration = ToolUtil.hex2number(dataString.substring(62, 64));
					Message OBDActualMessage = mHandler.obtainMessage(REC_OBD_ACTUAL_TIME_INFO);
					OBDActualMessage.obj = obdActualTimeInfo;
					OBDActualMessage.sendToTarget();
				} else if(dataString.startsWith("02")) {
					/**
					 * 故障时冻结参数
					 */
					OBDActualTimeInfo obdActualTimeInfo = new OBDActualTimeInfo();
					// Same layout as the 01 branch. It goes out under
					// REC_OBD_LAST_ACTUAL_TIME_INFO, but mHandler hands it to the same
					// onGetOBDActualTimeInfo callback.
					String batteryString = ToolUtil.hex2numberAndFix(dataString.substring(2, 6), 0.001f);
					obdActualTimeInfo.batteryVoltage = Float.parseFloat(batteryString);
					obdActualTimeInfo.engineSpeed = ToolUtil.hex2number(dataString.substring(6, 10));
					obdActualTimeInfo.runningSpeed = ToolUtil.hex2number(dataString.substring(10, 12));
					obdActualTimeInfo.throttleOpening = ToolUtil.hex2number(dataString.substring(12, 14));
					obdActualTimeInfo.engineLoad = ToolUtil.hex2number(dataString.substring(14, 16));
					obdActualTimeInfo.coolantTemperature = ToolUtil.hex2number(dataString.substring(16, 20));
					obdActualTimeInfo.residualOil = ToolUtil.hex2number(dataString.substring(20, 22));
					String fuelString = ToolUtil.hex2numberAndFixOil(dataString.substring(22, 26), 0.01f);
					obdActualTimeInfo.instantaneousFuelConsumption = Float.parseFloat(fuelString);
					obdActualTimeInfo.averageFuelConsumption = ToolUtil.hex2number(dataString.substring(26, 28));
					obdActualTimeInfo.theFuelConsumption = Float.parseFloat(ToolUtil.hex2numberAndFix(dataString.substring(28, 32), 0.1f));
					obdActualTimeInfo.accumulatedFuelConsumption = (int) ToolUtil.hex2numberLong(dataString.substring(32, 40));
					obdActualTimeInfo.thisDriveMileage = Float.parseFloat(ToolUtil.hex2numberAndFix(dataString.substring(40, 44), 0.0001f));
					obdActualTimeInfo.totalDriveMileage = (int) ToolUtil.hex2numberLong(dataString.substring(44, 52));
					obdActualTimeInfo.thisRunTime = ToolUtil.hex2number(dataString.substring(52, 56));
					obdActualTimeInfo.numberOfCurrentFaultCodes = ToolUtil.hex2number(dataString.substring(56, 58));
					String temperatureString = ToolUtil.parseHex2(dataString.substring(58, 60));
					obdActualTimeInfo.workingTemperatureOfEquipment = Integer.parseInt(temperatureString);
					obdActualTimeInfo.numberOfAccelerations = ToolUtil.hex2number(dataString.substring(60, 62));
					obdActualTimeInfo.numberOfAcceleratedDeceleration = ToolUtil.hex2number(dataString.substring(62, 64));
					Message OBDActualMessage = mHandler.obtainMessage(REC_OBD_LAST_ACTUAL_TIME_INFO);
					OBDActualMessage.obj = obdActualTimeInfo;
					OBDActualMessage.sendToTarget();
				} else if(dataString.startsWith("03")) {
					/**
					 * 行程结束参数
					 */
					OBDTripInfo tripInfo = new OBDTripInfo();
					// Trip data uses its own layout of character ranges, from 2 to 50.
					tripInfo.maximumEngineSpeed = ToolUtil.hex2number(dataString.substring(2, 6));
					tripInfo.minimumEngineSpeed = ToolUtil.hex2number(dataString.substring(6, 10));
					tripInfo.maximumRuningSpeed = ToolUtil.hex2number(dataString.substring(10, 12));
					tripInfo.averageRuningSpeed = ToolUtil.hex2number(dataString.substring(12, 14));
					tripInfo.maximumAcceleration = ToolUtil.hex2number(dataString.substring(14, 16));
					tripInfo.thisDriveMileage = ToolUtil.hex2number(dataString.substring(16, 20));
					tripInfo.theFuelConsumption = ToolUtil.hex2number(dataString.substring(20, 24));
					tripInfo.totalDriveMileage = (int) ToolUtil.hex2numberLong(dataString.substring(24, 32));
					tripInfo.accumulatedFuelConsumption = (int) ToolUtil.hex2numberLong(dataString.substring(32, 40));
					tripInfo.thisRunTime = ToolUtil.hex2number(dataString.substring(40, 44));
					tripInfo.numberOfStartups = ToolUtil.hex2number(dataString.substring(44, 46));
					tripInfo.numberOfAccelerations = ToolUtil.hex2number(dataString.substring(46, 48));
					tripInfo.numberOfAcceleratedDeceleration = ToolUtil.hex2number(dataString.substring(48, 50));
					Message tripMessage = mHandler.obtainMessage(REC_OBD_TRIP_INFO);
					tripMessage.obj = tripInfo;
					tripMessage.sendToTarget();
				}
    		}else if(cmd==0xee){//自定义数据返回
    			// The first payload byte decides the result text: 0 is success, anything else is
    			// failure. An empty payload throws, and the read loop catches it.
    			L.e("接收--->自定义数据返回数据"+AesUtil.parseByte2HexnStr(receiveData, len));
    			String result;
    			if(data[0]==0){
    				result = "发送自定义数据成功";
    			}else{
    				result = "发送自定义数据失败";
    			}
                Message message = mHandler.obtainMessage(REC_DIY_DATA);
				message.obj = result;
				message.sendToTarget();
    		}else if(cmd==0x5b||cmd==0x5a){//电子号牌包
    			// Only 0x5a frames longer than 58 bytes are decoded into the plate list, from the
    			// hex of the whole frame; everything else under 0x5a or 0x5b is only logged.
    			if(cmd==0x5a && len > 58){
    				L.e("接收--->电子号牌数据信息: "+AesUtil.parseByte2HexnStr(receiveData, len)+" "+cmd);
    				List<HudPhone> instance = HudPhone.getInstanceNew(AesUtil.parseByte2HexnStr(receiveData, len));
    				Message message = mHandler.obtainMessage(REC_PHONE_NUM);
    				message.obj = instance;
    				message.sendToTarget();
    			}else{
    				L.e("接收--->电子号牌数据信息: ",AesUtil.parseByte2HexnStr(receiveData, len)+" "+cmd);
    			}
    		}else if(cmd==0x53||cmd==0x13){//HUD 状态信息数据包
    			// Only 0x53 is decoded; 0x13 frames are only logged. Any exception in this branch
    			// is swallowed without a message.
    			L.e("接收--->HUD状态数据 "+AesUtil.parseByte2HexnStr(receiveData, len));
    			try {
    				if(cmd==0x53){//代表是HUD状态信息
    					// data[0] is the sub-type, and the value of every sub-type is read from
    					// data[2].
    					if(data[0]==0x15){//汽车品牌信息
	    					int type = data[2]; 
	                        Message message = mHandler.obtainMessage(REC_CAR_INFO);
	        				message.obj = type;
	        				message.sendToTarget();
	    				}else if(data[0] == 0x16){//发动机型号信息
	    					int type = data[2];
	    					Message message = mHandler.obtainMessage(REC_ENGINE_INFO);
	        				message.obj = type;
	        				message.sendToTarget();
	    				}else if(data[0] == 0x13){
	    					int type = data[2];
	    					Message message = mHandler.obtainMessage(REC_SPEED_UNIT);
	        				message.obj = type;
	        				message.sendToTarget();
	    				}else if(data[0] == 0x01){
	    					Boolean switchState = false ;
	    					// For sub-type 0x01, data[2] is a bit field: buzzer 0x01, speed 0x02,
	    					// tyre 0x04, rev display 0x10, fuel display 0x20, tyre display 0x40.
	    					// If SwitchType matches none of these, nothing is posted.
	    					if(SwitchType == HudState.HUD_BUZZER){
	    						switchState = (data[2]&0x01) != 0;
		    					Message message = mHandler.obtainMessage(REC_BUZZER_SWITCH);
		        				message.obj = switchState;
		        				message.sendToTarget();
	    					}else if(SwitchType == HudState.HUD_SPEED){
	    						switchState = (data[2]&0x02) != 0;
		    					Message message = mHandler.obtainMessage(REC_BUZZER_SPEED_SWITCH);
		        				message.obj = switchState;
		        				message.sendToTarget();
	    					}else if(SwitchType == HudState.HUD_TIRE){
	    						switchState = (data[2]&0x04) != 0;
		    					Message message = mHandler.obtainMessage(REC_BUZZER_TIRE_SWITCH);
		        				message.obj = switchState;
		        				message.sendToTarget();
	    					}else if(SwitchType == HudState.HUD_ROATE){
	    						switchState = (data[2]&0x10) != 0;
		    					Message message = mHandler.obtainMessage(REC_ROTATION_RATE_SHOW_SWITCH);
		        				message.obj = switchState;
		        				message.sendToTarget();
	    					}else if(SwitchType == HudState.HUD_OIL_Show){
	    						switchState = (data[2]&0x20) != 0;
		    					Message message = mHandler.obtainMessage(REC_OIL_SHOW_SWITCH);
		        				message.obj = switchState;
		        				message.sendToTarget();
	    					}else if(SwitchType == HudState.HUD_Tire_Show){
	    						switchState = (data[2]&0x40) != 0;
		    					Message message = mHandler.obtainMessage(REC_TIRE_SHOW_SWITCH);
		        				message.obj = switchState;
		        				message.sendToTarget();
	    					}
	    				}else if(data[0] == 0x24){    //休眠等级
	    					// Sleep level is the signed byte at data[2].
	    					int level = data[2];
	    					Message message = mHandler.obtainMessage(REC_DORMANCY_LEVEL);
		    				message.obj = level;
		    				message.sendToTarget();
	    				}
    				}
    			} catch (Exception e) {
    			}
    			
    		}else if(cmd==0x32){//获取告警阈值

				// data[0] selects the threshold, and data[1] and data[2] are copied into the last
				// two places of a zeroed four-byte array before byteArrayToInt. A data[0] not
				// listed below posts nothing.
				byte[] bytesValue = new byte[4];
				System.arraycopy(data, 1, bytesValue, 2, 2);
				int value = ToolUtil.byteArrayToInt(bytesValue);
     			if(data[0]==0){
					Message message = mHandler.obtainMessage(REC_VOLTAGE_VALUE);
					// Voltage alone is divided by 1000.00 and sent as a Double: 12500 becomes
					// 12.5. The other thresholds are sent as Integer.
					message.obj=value/1000.00;
					message.sendToTarget();
				}else if(data[0]==1){
					Message message = mHandler.obtainMessage(REC_WATER_TEMPERATURE_VALUE);
					message.obj=value;
					message.sendToTarget();
				}else if(data[0]==2){
					Message message = mHandler.obtainMessage(REC_ROTATION_RATE_VALUE);
					message.obj=value;
					message.sendToTarget();
				}else if(data[0]==3){
					Message message = mHandler.obtainMessage(REC_SPEED_VALUE);
					message.obj=value;
					message.sendToTarget();
				}else if(data[0]==0x10){
					Message message = mHandler.obtainMessage(REC_TIRE_PRESSURE_MAX);
					message.obj=value;
					message.sendToTarget();
				}else if(data[0]==0x11){
					Message message = mHandler.obtainMessage(REC_TIRE_PRESSURE_MIN);
					message.obj=value;
					message.sendToTarget();
				}else if(data[0]==0x12){
					Message message = mHandler.obtainMessage(REC_TIRE_TEMPERATURE);
					message.obj=value;
					message.sendToTarget();
				}
			}else{
    			// Unhandled commands post the payload alone as hex under UNKNOW_DATA, leaving out
    			// the header, length, command and the trailing 8 bytes.
    			L.e("接收--->其它数据" + AesUtil.parseByte2HexnStr(receiveData, len));
    			Message message = mHandler.obtainMessage(UNKNOW_DATA);
    			if(receiveData == null){
    				message.obj = "";
				}else {
					message.obj = AesUtil.parseByte2HexnStr(data, len - 21);
				}
				message.sendToTarget();
    		}
		}
		/**
         * Write to the connected OutStream.
         * @param buffer  The bytes to write
         */
        public void write(byte[] buffer) {
            // Write errors are only logged. A NullPointerException means the output stream is not
            // open yet, and the bytes are dropped.
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) { 
            	L.e(Error+"输出流断开"); 
            }catch (NullPointerException e) {
            	L.e(Error+"mmOutStream==null");
			}
        }
        
        /**
         * Only closes the socket; the state change comes from the read loop's IOException path, or
         * from the setup catch if connect was still blocking.
         */
        public void cancel() {
        	L.e("开始断开socket...");
            try {
            	if(mmSocket != null){
            		mmSocket.close();
            	}
            } catch (IOException e) {
            	L.e(Error+"ConnectedThread cancel() 关闭socket异常");
            }
        }
    }
    
    /**
     * Created when the service is built, so it runs on that thread's Looper. It only routes each
     * what code to the matching listener call and skips any listener that is null.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 holds the new state. setState sends disconnects as CONNECT_FAILED, so the
            // STATE_DISCONNECTED case below is reached only if MESSAGE_STATE_CHANGE is posted with
            // that value.
            case MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                case STATE_CONNECTED:
                	if(onAbsConnectListener!=null)
                		onAbsConnectListener.onConnectSuccess(connectAddress);
                    break;
                case STATE_CONNECTING:
                	if(onAbsConnectListener!=null)
                		onAbsConnectListener.onConnectting(connectAddress);
                    break;
                case STATE_DISCONNECTED:
                	if(onAbsConnectListener!=null)
                		onAbsConnectListener.onConnectFailed(convertState(mState));
                	break;
                default: break;
                }
                break;
            case MESSAGE_DEVICE_NAME:
            	if(onAbsConnectListener!=null){
            		String mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
            		String mConnectedDeviceAddress = msg.getData().getString(DEVICE_ADDRESS);
            		onAbsConnectListener.onConnectSuccessWithDevice(mConnectedDeviceName,mConnectedDeviceAddress);
            	}
            	break;
                
            // The text put under TOAST by setState is what onConnectFailed receives.
            case CONNECT_FAILED:
            	if(onAbsConnectListener!=null)
            		onAbsConnectListener.onConnectFailed(msg.getData().getString(TOAST));
            	break;
            case REC_DEVICE_INFO:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetFirmwareInfo((FirmwareInfo)msg.obj);
            	break;
            // OTA results go to both the data listener and updateMechine, each only if it is set.
            case REC_OTA:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetOTAInfo((OTAInfo)msg.obj);
            	if(updateMechine!=null)
            	updateMechine.getUpdate((OTAInfo)msg.obj);
            	break;
            case REC_TPMS:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetTPMS((List<TPMS>)msg.obj);
            	break;
            case REC_HUD_LIGHT:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetHudLight((Integer)msg.obj);
            	break;	
            case REC_SPEED_RATE:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetSpeedRate((Integer)msg.obj);
            	break;
            case DATA_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.dataError((String)msg.obj);
            	break;
            case UNKNOW_DATA:
            	if(recevieDataListener!=null)
            		recevieDataListener.unKnowData((String)msg.obj);
            	break;
            case REC_DIY_DATA:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetDiyData((String)msg.obj);
            	break;
            case REC_OBD:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetOBD((String)msg.obj);
            	break;
            case REC_DEVICE_INFO_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetFirmwareInfoFailed();
            	break;
            case REC_OTA_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetOTAInfoFailed();
            	break;
            case REC_TPMS_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetTPMSFailed();
            	break;
            case REC_HUD_LIGHT_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetHudLightFailed();
            	break;
            case REC_SPEED_RATE_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetSpeedRateFailed();
            	break;
            case REC_DIY_DATA_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetDiyDataFailed();
            	break;
            case REC_OBD_ERROR:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetOBDFailed();
            	break;
            case REC_PHONE_NUM:	
            	if(recevieDataListener!=null){
            		L.e("电子号牌已发送: ",msg.obj);
            		recevieDataListener.onGetPhoneNum((List<HudPhone>)msg.obj);
            	}
            	break;
            case REC_HUD_STATE:	
            	if(recevieDataListener!=null)
            		recevieDataListener.onHudState((HudState)msg.obj);
            	break;
            case REC_CAR_INFO:
            	if(recevieDataListener!=null)
            		recevieDataListener.onCarInfo((Integer)msg.obj);
            	break;
            // The OBD update state goes to the listener as an Integer and to updateOBDMechine as
            // its decimal string, for example "0".
            case REC_OBD_UPDATE:
            	if(recevieDataListener!=null)
            		recevieDataListener.onOBDUpdate((Integer)msg.obj);
            	if(updateOBDMechine!=null)
            		updateOBDMechine.getUpdate(msg.obj+"");
            	break;
            case REC_ENGINE_INFO:
            	if(recevieDataListener!=null)
            		recevieDataListener.onGetEngineTypeInfo((Integer)msg.obj);
            	break;
            // IAP progress only reaches updateIAPMechine; recevieDataListener is not called.
            case REC_IAP_UPDATE:
            	if(updateIAPMechine!=null)
            		updateIAPMechine.getIAPUpdate((Integer)msg.obj);
            	break;
			case REC_VOLTAGE_VALUE:
				if(recevieDataListener!=null)
					recevieDataListener.onGetVoltageWarningThresholdValue((Double)msg.obj);
				break;
			case REC_WATER_TEMPERATURE_VALUE:
				if(recevieDataListener!=null)
					recevieDataListener.onGetWaterTemperatureWarningThresholdValue((Integer)msg.obj);
				break;
			case REC_ROTATION_RATE_VALUE:
				if(recevieDataListener!=null)
					recevieDataListener.onGetRotationRateWarningThresholdValue((Integer)msg.obj);
				break;
			case REC_SPEED_VALUE:
				if(recevieDataListener!=null)
					recevieDataListener.onGetSpeedWarningThresholdValue((Integer)msg.obj);
				break;
			case REC_SPEED_UNIT:
				if(recevieDataListener!=null)
					recevieDataListener.onGetSpeedUnit((Integer)msg.obj);
				break;
			case REC_BUZZER_SWITCH:
				if(recevieDataListener!=null)
					recevieDataListener.onGetBuzzerSwitch((Boolean)msg.obj);
				break;
			case REC_OBD_ACTUAL_TIME_INFO:
				if(recevieDataListener!=null)
					recevieDataListener.onGetOBDActualTimeInfo((OBDActualTimeInfo)msg.obj);
				break;
			// Frozen data uses the live-data callback, so the listener cannot tell the two apart
			// from the call alone.
			case REC_OBD_LAST_ACTUAL_TIME_INFO:
				if(recevieDataListener!=null)
					recevieDataListener.onGetOBDActualTimeInfo((OBDActualTimeInfo)msg.obj);
				break;
			case REC_OBD_TRIP_INFO:
				if(recevieDataListener!=null)
					recevieDataListener.onGetOBDTripInfo((OBDTripInfo)msg.obj);
				break;
			case REC_TIRE_PRESSURE_MAX:
				if(recevieDataListener!=null)
					recevieDataListener.onGetTirePressureMaximumWarningThresholdValue((Integer)msg.obj);
				break;
			case REC_TIRE_PRESSURE_MIN:
				if(recevieDataListener!=null)
					recevieDataListener.onGetTirePressureMinimumWarningThresholdValue((Integer)msg.obj);
				break;
			case REC_TIRE_TEMPERATURE:
				if(recevieDataListener!=null)
					recevieDataListener.onGetTireTemperatureWarningThresholdValue((Integer)msg.obj);
				break;
			case REC_BUZZER_SPEED_SWITCH:
				if(recevieDataListener!=null)
					recevieDataListener.onGetBuzzerSpeedSwitch((Boolean)msg.obj);
				break;
			case REC_BUZZER_TIRE_SWITCH:
				if(recevieDataListener!=null)
					recevieDataListener.onGetBuzzerTirePressureSwitch((Boolean)msg.obj);
				break;
			case REC_ROTATION_RATE_SHOW_SWITCH:
				if(recevieDataListener!=null)
					recevieDataListener.onGetShowRotationRateSwitch((Boolean)msg.obj);
				break;
			case REC_OIL_SHOW_SWITCH:
				if(recevieDataListener!=null)
					recevieDataListener.onGetShowOilConsumptionSwitch((Boolean)msg.obj);
				break;
			case REC_TIRE_SHOW_SWITCH:
				if(recevieDataListener!=null)
					recevieDataListener.onGetShowTirePressureSwitch((Boolean)msg.obj);
				break;
			//休眠等级
			case REC_DORMANCY_LEVEL:
	    		if(recevieDataListener!=null){
	    			recevieDataListener.onGetDormantLevel((Integer)msg.obj);
	    		}
				break;
            }
        }
    };
    /**
     * Concatenates two arrays: 3 bytes and 2 bytes give 5, with bt2 starting at index 3. Either
     * argument being null throws.
     */
    public byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
   }
    
    /**
     * Calls createBond or removeBond on the wrapped device through reflection and returns what it
     * reports. Any reflection failure prints the stack trace and returns false.
     */
    public boolean bundBeforeConn(boolean needBund,BleDevice bleDevice){
        if(needBund){
        	try {  
                // Both methods are looked up by name on BluetoothDevice at run time, so a missing
                // method shows up as NoSuchMethodException, not as a compile error.
                Method createBondMethod = BluetoothDevice.class  
                        .getMethod("createBond");  
                Boolean returnValue = (Boolean) createBondMethod  
                        .invoke(bleDevice.getDevice());
                return returnValue.booleanValue();  
            } catch (NoSuchMethodException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (InvocationTargetException e) {  
                e.printStackTrace();  
            }  
        }else{ 
        	 try {  
                 Method removeBondMethod = BluetoothDevice.class  
                         .getMethod("removeBond");  
                 Boolean returnValue = (Boolean) removeBondMethod  
                         .invoke(bleDevice.getDevice()); 
            	 return returnValue.booleanValue();  
             } catch (NoSuchMethodException e) {  
                 e.printStackTrace();  
             } catch (IllegalAccessException e) {  
                 e.printStackTrace();  
             } catch (IllegalArgumentException e) {  
                 e.printStackTrace();  
             } catch (InvocationTargetException e) {  
                 e.printStackTrace();  
             }  
        }
        return false;
    }

    /**
     * Draws the route's traffic as one vertical bar in an 8 by 80 bitmap, with each segment's
     * height proportional to its share of the total length. An empty list gives a blank bitmap.
     */
    public Bitmap getTrafficBitmap(List<NaviTrafficStatus> trafficStatusList) {
		float total = 0f;
		for (int i = 0; i < trafficStatusList.size(); i++) {
			NaviTrafficStatus status = trafficStatusList.get(i);
			total += status.length;
		}

		// The bar runs from y 1 to y 78, leaving 1 pixel top and bottom; 78 is the 80 - 2 used
		// below.
		Bitmap bitmap = Bitmap.createBitmap(8, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float location = 1f;
		// The list is drawn from its last element to its first, so the last segment sits at the
		// top.
		for (int i = 0; i < trafficStatusList.size(); i++) {
			NaviTrafficStatus status = trafficStatusList.get(trafficStatusList.size() - 1 - i);
			// For example, lengths 300 and 100 give a total of 400. The 100 segment is drawn first
			// as 19.5 px (y 1 to 20.5), then the 300 segment as 58.5 px, ending at 79, which is
			// clamped to 78.
			float length = (status.length / total) * (80f - 2f);
			if (length < 1f)
				length = 1f;
			
			if (length >= 1) {
				Paint paint = new Paint();
				paint.setStyle(Style.STROKE);
				// Statuses 0 and 1 share a colour; any other status keeps Paint's default colour,
				// black.
				if (status.status == 0) {
					paint.setColor(Color.parseColor("#66C96E")); // 未知颜色
				} else if (status.status == 1) {
					paint.setColor(Color.parseColor("#66C96E")); // 畅通颜色
				} else if (status.status == 2) {
					paint.setColor(Color.parseColor("#F9D132")); // 缓慢颜色
				} else if (status.status == 3) {
					paint.setColor(Color.parseColor("#E93F3D")); // 拥堵颜色
				} else if (status.status == 4) {
					paint.setColor(Color.parseColor("#AA2A22")); // 非常拥堵颜色
				}

				paint.setStrokeWidth(6f);

				// Clamping keeps the last segment off the bottom margin; location still grows by
				// the full length.
				float endLocation = location + length;
				if(endLocation > 80f-2f)endLocation = 80f-2f;
				
				canvas.drawLine(4.0f, location, 4.0f, endLocation, paint);
				location += length;

			}
		}

		
		return bitmap;
	}
    
    
	/**
	 * Copies the traffic bar onto black, greys out the part already travelled, draws a black arc
	 * at each end, and places the icon by progress. Progress is a fraction: 0 puts the icon at the
	 * bottom, 1 at the top.
	 */
	public Bitmap combineBitmap(Bitmap trafficBitmap, Bitmap orientationImage,
			float progress) {
		int bgWidth = trafficBitmap.getWidth();
		int bgHeight = trafficBitmap.getHeight();

		int fgHeight = orientationImage.getHeight();

		Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newmap);

		// The black fill shows through wherever the traffic bitmap is transparent, such as the
		// 1-pixel margins.
		canvas.drawColor(Color.BLACK);

		canvas.drawBitmap(trafficBitmap, 0f, 0f, null);

		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(6f);
		paint.setColor(Color.parseColor("#AAAAAA"));
		// The grey line runs from bgHeight × (1 − progress) down to the bottom. For example,
		// height 80 and progress 0.25 grey out y 60 to 80.
		canvas.drawLine(4.0f, bgHeight * (1-progress), 4.0f, bgHeight, paint);
		
		Paint paint2 = new Paint();
		paint2.setStyle(Style.STROKE);
		paint2.setColor(Color.BLACK);
		paint2.setStrokeWidth(2.0f);
		// A square the width of the bitmap at the top. The arc from 0° sweeping −180° is its upper
		// half, which rounds the top of the bar.
		RectF oval1 = new RectF(0, 0, bgWidth, bgWidth);
		canvas.drawArc(oval1, 0, -180, false, paint2); 
		
		Paint paint3 = new Paint();
		paint3.setStyle(Style.STROKE);
		paint3.setColor(Color.BLACK);
		paint3.setStrokeWidth(2.0f);  
        paint.setAntiAlias(true); //设置画笔 为抗锯齿  
        // The same square at the bottom. Starting at 180° and sweeping −180° draws its lower half.
        RectF oval2 = new RectF(0, bgHeight-bgWidth, bgWidth, bgHeight);
		canvas.drawArc(oval2, 180, -180, false, paint3); 

		 // The icon's top is (bgHeight − fgHeight) × (1 − progress). With height 80, a 16-pixel
		 // icon and progress 0.25, that is 64 × 0.75 = 48.
		 canvas.drawBitmap(orientationImage, 0f, (bgHeight - fgHeight) * (1-progress), null);
		
		return newmap;
	}
}
