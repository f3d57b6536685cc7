package com.caltevan.bsbandlib.sdk;

import android.os.Handler;

import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * 与手环通信的核心类</p>
 */
public class BSBandCore {
	static final int STATE_IDLE				= 0;
	static final int FLAG_TWO				= 2;
	static final int FLAG_THREE				= 3;
	static final int FLAG_FOUR				= 4;

	static enum DeviceMode {
		MODE_NORMAL_CMD,
		MODE_REMOTE;

		static final byte CODE_0	= 0;
		static final byte CODE_1	= 1;
		static final byte CODE_2	= 2;
		private byte code = CODE_0;

		byte getCode(){
			return code;
		}
	}
	/**	工作模式 */
	DeviceMode deviceMode			= DeviceMode.MODE_NORMAL_CMD;
	/** 异步任务工具 */
	ExecutorService executor;
	/** handler接口 */
	Handler mainHandler;
	/** 空闲标志位 */
	private boolean busy			= false;

    BSDevFuncManager.BSDevFunc devFunc = null;
    
	/** 设置定位广播开关监听器 */
	interface BSSetLocBroadcastSwitchInternalListener{
		void onSetLocBroadcastSwitch(EnumCmdStatus result, boolean onOff, int cycle, int last, byte broadcast);
	}
	/** 获取定位广播开关监听器 */
	interface BSGetLocBroadcastSwitchInternalListener{
		void onGetLocBroadcastSwitch(EnumCmdStatus result, boolean onOff, int cycle, int last, byte broadcast, UUID uuid);
	}

	/** 退出远程模式 */
	synchronized void exitRemoteMode(final BSExitRemoteModeListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
						}
					});

					return;
				}

				if(DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					});

					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x02);
				payloadList.add((byte) 0x00);
				payloadList.add(getDeviceMode().getCode());

				setDeviceMode(DeviceMode.MODE_NORMAL_CMD, DeviceMode.CODE_0);

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
						}
					});
					return;
				}

				if(cmdItem.isOkFrame()){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
					}
				});
			}
		});
	}

	/** 设置蓝牙断开提醒 */
	synchronized void setDisconnectAlarmSwitch(final boolean onOff, final BSDisconnectAlarmMode mode, final BSSetDisconnectAlarmSwitchListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
						}

					});
					return;
				}

				if(mode == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, false, null);
						}

					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x04);
				payloadList.add(onOff == true ? (byte) 0x01 : (byte) 0x00);
				payloadList.add((byte) mode.getTime());

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
							}

						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
							}

						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
						}
					});
					return;
				}

				try{
					if(cmdItem.isOkFrame() 
							&& (int)(cmdItem.getPayloadList().get(0) & 0xff) == 0x43
							&& (int)(cmdItem.getPayloadList().get(1) & 0xff) == 0x04){

						final boolean isOn		= ((int)(cmdItem.getPayloadList().get(2) & 0xff)) == 0x01 ? true : false;
						// the reported time is read but the default mode is always reported
						final int time		 	= (int)(cmdItem.getPayloadList().get(3) & 0xff);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								BSDisconnectAlarmMode alarmMode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
								listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
										isOn, alarmMode);
							}
						});
						return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
					}
				});
			}
		});
	}

	/** 获取蓝牙断开提醒 */
	synchronized void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
						}
					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x84);

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
						}
					});

					return;
				}

				try{
					if(cmdItem.isOkFrame()
							&& (int)(cmdItem.getPayloadList().get(0) & 0xff) == 0x43
							&& (int)(cmdItem.getPayloadList().get(1) & 0xff) == 0x84){
						final boolean isOn					= (int)(cmdItem.getPayloadList().get(2) & 0xff) == 0x01 ? true : false;
						// the reported time is read but the default mode is always reported
						final int time						= (int)(cmdItem.getPayloadList().get(3) & 0xff);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								BSDisconnectAlarmMode alarmMode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
								listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOn, alarmMode);
							}
						});
						return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
					}
				});
			}
		});
	}
	
	/** 设置定位广播开关 */
	synchronized void setLocBroadcastSwitch(final boolean onOff, final int cycle, final int last, final byte broadcast, final BSSetLocBroadcastSwitchInternalListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, 0, 0, (byte)0);
						}
					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x01);
				payloadList.add(onOff == true ? (byte) 0x01 : (byte) 0x00);
				int cycleTmp = Math.min(100, Math.max(cycle, 1));
				int lastTmp = Math.min(100, Math.max(last, 1));
				byte broadcastTmp = (byte) (Math.min(9, Math.max(broadcast, 1)) & 0xff);
				payloadList.add((byte)((cycleTmp >> 8) & 0xff));
				payloadList.add((byte)(cycleTmp & 0xff));
				payloadList.add((byte)((lastTmp >> 8) & 0xff));
				payloadList.add((byte)(lastTmp & 0xff));
				payloadList.add(broadcastTmp);

				CmdItem cmdItem = null;

				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte)0);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte)0);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte)0);
						}
					});
					return;
				}

				try{
					if(cmdItem.isOkFrame()){
							final boolean on					= (int)(cmdItem.getPayloadList().get(2) & 0xff) == 0x01 ? true : false;
							final int cyc						= (int)((cmdItem.getPayloadList().get(3))<<8 | cmdItem.getPayloadList().get(4));
							final int las						= (int)((cmdItem.getPayloadList().get(5))<<8 | cmdItem.getPayloadList().get(6));
							final byte bro						= (byte) (cmdItem.getPayloadList().get(7) & 0xff);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null)
										listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, cyc, las, bro);
								}
							});
							return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0);
					}
				});
			}
		});
	}

	/** 获取定位广播开关 */
	synchronized void getLocBroadcastSwitch(final BSGetLocBroadcastSwitchInternalListener listener){
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, -1, -1, (byte)-1, null);
						}
					});
					return;
				}

				ArrayList<Byte> payloadList = new ArrayList<Byte>();
				payloadList.add((byte) 0x43);
				payloadList.add((byte) 0x81);

				CmdItem cmdItem = null;
				try {
					cmdItem = sendCmdList((byte)1, (byte)0, (byte)4, payloadList, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte)0, null);
							}
						});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte)0, null);
							}
						});
						return;

					default:
						return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte)0, null);
						}
					});
					return;
				}
				try{
					if(cmdItem.isOkFrame()){
					final boolean on				= (int)((cmdItem.getPayloadList().get(2)) & 0xff) == 1 ? true : false;
					final int cyc					= (int)((cmdItem.getPayloadList().get(3))<<8 | cmdItem.getPayloadList().get(4));
					final int las					= (int)((cmdItem.getPayloadList().get(5))<<8 | cmdItem.getPayloadList().get(6));
					final byte bro					= (byte) (cmdItem.getPayloadList().get(7) & 0xff);
					StringBuffer uuidStr = new StringBuffer();
					byte[] uuidByteArray = new byte[9];
					for(int i = 8;i < 8 + 9;i++){
						uuidStr.append(String.format("%02x", cmdItem.getPayloadList().get(i) & 0xff));
						uuidByteArray[i-8] = (byte) (cmdItem.getPayloadList().get(i) & 0xff);
					}
					final UUID uuid					= UUID.nameUUIDFromBytes(uuidByteArray);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, cyc, las, bro, uuid);
						}
					});
					return;
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0, null);
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0, null);
					}
				});
			}
		});
	}
	
}
