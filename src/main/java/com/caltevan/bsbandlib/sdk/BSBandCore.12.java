package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSendCmdListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * 蓝牙手环SDK -- Core 实现主体
 */
public class BSBandCore {

	private BluetoothAdapter.LeScanCallback scanCallback;
	private boolean busy = false;

	static final int STATE_IDLE = 0;
	static final int FLAG_TWO = 2;
	static final int FLAG_THREE = 3;

	private class ScanRunnable implements Runnable {
		private int intervalMs = 3000;
		private final int stepMs = 10;
		private int elapsedMs = 0;

		ScanRunnable() {

		}

		ScanRunnable(int interval) {
			intervalMs = Math.max(10, interval);
		}

		private boolean running = true;

		@Override
		public void run() {
			restartLeScan(scanCallback);
			elapsedMs = 0;
			try {
				while (running && isBluetoothEnabled()) {
					if (elapsedMs >= intervalMs) {
						elapsedMs = 0;
						restartLeScan(scanCallback);
						setDevStatus(1);
					}
					elapsedMs += stepMs;
					Thread.sleep(stepMs);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手环模式：
	 * 1. 正常模式——收发各种命令
	 * 2. 遥控模式
	 */
	enum DeviceMode {
		/**
		 * 模式0：正常模式
		 */
		MODE_NORMAL_CMD,
		MODE_REMOTE;

		/**
		 * 模式常量定义
		 */
		static final byte CODE_0 = 0;
		static final byte CODE_1 = 1;
		static final byte CODE_2 = 2;
		private byte code = CODE_0;

		byte getCode() {
			return code;
		}
	}


	ExecutorService executor;
	Handler mainHandler;
	DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;
	BSBluetoothDevice device2 = null;
	BSDevFuncManager.BSDevFunc devFunc = null;


	/**
	 * 设置自定义消息内容
	 *
	 * @param word   自定义消息文字
	 * @param coding 文字编码
	 */
	synchronized void setCustomizedWord(final String word, final Charset coding, final BSSetCustomizedWordListener listener) {

		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				if (word == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
							}
						}
					});

					return;
				}

				ArrayList<Byte> params = new ArrayList<Byte>();
				params.add((byte) 0x52);
				params.add((byte) 0x10);
				final byte[] bytes = word.getBytes(coding);
				params.add((byte) (bytes.length & 0xff));
				for (byte ele : bytes) {
					params.add(ele);
				}

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 3000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});

							return;
						default:
							break;
					}
				}

				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});
				
			}
		});

	}

	/**
	 * 设置自定义消息开关
	 *
	 * @param enable 是否开启
	 */
	synchronized void setCustomizedWordEnable(final boolean enable, final BSSetCustomizedWordEnableListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});

					return;
				}

				ArrayList<Byte> params = new ArrayList<Byte>();
				params.add((byte) 0x52);
				params.add((byte) 0x91);
				params.add((byte) (enable ? 0x01 : 0x00));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 3000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});

							return;
						default:
							break;
					}
				}
				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					LogUtil.d("BSBandCore", LogUtil.formatBytes(item.getRawData(), "test"));

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					
					return;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});
			}
		});

	}

	/**
	 * 获取自定义消息开关
	 */
	synchronized void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false);
							}
						}
					});

					return;
				}

				ArrayList<Byte> params = new ArrayList<Byte>();
				params.add((byte) 0x52);
				params.add((byte) 0x11);

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 3000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false);
									}
								}
							});

							return;
						default:
							break;
					}
				}

				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
							}
						}
					});

					return;
				}

				final boolean enable = 0 != (item.getRawData()[2] & 0xff);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, enable);
						}
					}
				});

			}
		});
	}

	/**
	 * 发送自定义命令
	 *
	 * @param params   发送数据
	 * @param listener 状态返回
	 */
	synchronized void sendCmd(final ArrayList<Byte> params, final BSSendCmdListener listener) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSendCmd(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
							}
						}
					});

					return;
				}

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, params, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSendCmd(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
									}
								}
							});

							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSendCmd(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
									}
								}
							});

							return;
						default:
							break;
					}
				}
				if (item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSendCmd(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
							}
						}
					});

					return;
				}
				if (!item.isOkFrame()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSendCmd(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
							}
						}
					});

					return;
				}

				final ArrayList<Byte> list = item.getPayloadList();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSendCmd(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, list);
						}
					}
				});
			}
		});
	}


	/**
	 * 定义callback
	 */
	private interface BSCmdCallback {
		void onCmdResponse(EnumCmdStatus status, CmdItem item);
	}

	interface BSApduInternalListener {
		void onAPDU_Async(EnumCmdStatus cmdStatus, ArrayList<Byte> list);
	}

	interface BSAtrInternalListener {
		void onATR_Async(EnumCmdStatus cmdStatus, ArrayList<Byte> list);
	}

	interface BSSeInternalListener {
		void onSwitchSE_Async(EnumCmdStatus cmdStatus, boolean open);
	}


	interface BSBandInternalCallback {
		void onBind();

		void onConnect();

		void onDisconnect();

		void onCheckDevType(BSDevFuncManager.BSDevFunc devFunc);

		void onFailToConnect();
	}

	interface BSGetFirmVersionInternalListener {
		void onGetFirmVersion(EnumCmdStatus cmdStatus, int device, int hwFirm, int swFirm);
	}


	interface BSGetTimeInternalListener {
		void onGetDeviceTime(EnumCmdStatus cmdStatus, long timestamp, TimeZone timeZone);
	}

	interface BSSetTimeInternalListener {
		void onSetDeviceTime(EnumCmdStatus cmdStatus);
	}

	interface BSGetUserInfoInternalListener {
		void onGetUserInfo(EnumCmdStatus cmdStatus, BSUserInfo info);
	}

	interface BSSetUserInfoInternalListener {
		void onSetUserInfo(EnumCmdStatus cmdStatus);
	}

	interface BSGetAlarmInternalListener {
		void onGetAlarm(EnumCmdStatus cmdStatus, BSBandInfo bandInfo);
	}

	interface BSSetAlarmInternalListener {
		void onSetAlarm(EnumCmdStatus cmdStatus);
	}

	interface BSClearActualSportDataInternalListener {
		void onClearActualSportData(EnumCmdStatus cmdStatus);
	}

	interface BSClearHealthDataInternalListener {
		void onClearHealthData(EnumCmdStatus cmdStatus);
	}

	interface BSGetActualSportDataInternalListener {
		void onGetActualSportData(EnumCmdStatus cmdStatus, int steps, int distance, int calories);
	}

	interface BSGetHealthDataInternalListener {
		void onGetHealthData(EnumCmdStatus cmdStatus, List<BSSportsData> sportsDataList, List<BSSleepDataOld> sleepDataList, BSSleepAlgoData sleepAlgoData);
	}

	/**
	 * 设置locbroadcast开关
	 */
	interface BSSetLocBroadcastSwitchInternalListener {
		void onSetLocBroadcastSwitch(EnumCmdStatus cmdStatus, boolean open, int displayTimeFrom, int displayTimeEnd, byte displayInterval);
	}

	/**
	 * 获取locbroadcast开关
	 */
	interface BSGetLocBroadcastSwitchInternalListener {
		void onGetLocBroadcastSwitch(EnumCmdStatus cmdStatus, boolean open, int displayTimeFrom, int displayTimeEnd, byte displayInterval, UUID uuid);
	}

	interface BSGetAncsSwitchInternalListener {
		void onGetAncsSwitch(EnumCmdStatus cmdStatus, boolean antiLostSwitch, boolean alertSwitch);
	}

	interface BSModifiyMissedCallInternalListener {
		void onModifiyMissedCall(EnumCmdStatus cmdStatus);
	}

	interface BSModifiyUnreadSmsInternalListener {
		void onModifiyUnreadSms(EnumCmdStatus cmdStatus);
	}

	interface BSNoticeCallInternalListener {
		void onNoticeCall(EnumCmdStatus cmdStatus);
	}

	interface BSNoticeSmsInternalListener {
		void onNoticeSms(EnumCmdStatus cmdStatus);
	}

	interface BSSetAncsSwitchInternalListener {
		void onSetAncsSwitch(EnumCmdStatus cmdStatus, boolean antiLostSwitch, boolean alertSwitch);
	}

	interface BSStopNoticeCallInternalListener {
		void onStopNoticeCall(EnumCmdStatus cmdStatus);
	}

	interface BSChangeDfuModeInternalListener {
		void onChangeDfuMode(EnumCmdStatus cmdStatus);
	}

	interface BSSetMultipleSleepAlarmInternalListener {
		void onSetMultipleSleepAlarm(EnumCmdStatus cmdStatus);
	}

	interface BSGetMultipleSleepAlarmInternalListener {
		void onGetMultipleSleepAlarm(EnumCmdStatus cmdStatus, int tags, BSSleepAlarm sleepAlarm);
	}

}
