package com.caltevan.bsbandlib.sdk;
import android.os.Handler;

import com.caltevan.bsbandlib.exception.BandException;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.utils.AttrUtil;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class BSBandCore {

	static final int FLAG_THREE=3;

	static final int STATE_IDLE = 0;

    enum DeviceMode{
        MODE_NORMAL_CMD,MODE_REMOTE;
        static final byte CODE_0=0;
        static final byte CODE_1=1;
        static final byte CODE_2=2;

        private byte code=0;
        byte getCode(){
            return code;
        }
    }
    private boolean busy=false;

    DeviceMode deviceMode =DeviceMode.MODE_NORMAL_CMD;



	interface BSSetMultipleSleepAlarmInternalListener{
		void onSetMultipleSleepAlarm(EnumCmdStatus cmdStatus);
	}
	interface BSGetMultipleSleepAlarmInternalListener{
		void onGetMultipleSleepAlarm(EnumCmdStatus cmdStatus, int index, BSSleepAlarm sleepAlarm);
	}

    Handler mainHandler;
    BSDevFuncManager.BSDevFunc devFunc = null;
    ExecutorService executor;

	/**
	 * 设置指定序号的睡眠闹钟
	 * 
	 * @param index
	 *            闹钟序号
	 * @param sleepAlarm
	 *            闹钟信息
	 * @param listener
	 *            回执监听 void
	 */
	synchronized void setMultipleSleepAlarm(final int index, final BSSleepAlarm sleepAlarm, final BSSetMultipleSleepAlarmInternalListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x0C);
				list.add((byte) (index & 0xFF));
				list.add(AttrUtil.Int2BCD(sleepAlarm.getmSleepAlarmHour()));
				list.add(AttrUtil.Int2BCD(sleepAlarm.getmSleepAlarmMinute()));
				// 最高位为开关标志，其余位为每周重复
				list.add((byte) ((sleepAlarm.isSleepAlarmOpen() ? 0x80 : 0x00) | AttrUtil.getRepeatBool2Byte(sleepAlarm.getmSleepAlarmRepeat_week())));
				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
					return;
				}
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x0C) {
                        mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
						return;
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});

			}
		});

	}
	
	/**
	 * 获取指定序号的睡眠闹钟
	 * 
	 * @param index
	 *            闹钟序号
	 * @param listener
	 *            回执监听 void
	 */
	synchronized void  getMultipleSleepAlarm(final int index, final BSGetMultipleSleepAlarmInternalListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, -1, null);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x8C);
				list.add((byte) (index & 0xFF));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, -1, null);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, -1, null);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, -1, null);
							}
						}
					});
					return;
				}
				final BSSleepAlarm bsSleepAlarm;
				final int index;
				try {
					if (!item.isOkFrame() || (item.getPayloadList().get(0) & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1) & 0xFF) != 0x8C) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, null);
								}
							}
						});
						return;
					}

					index = (item.getPayloadList().get(2) & 0xFF);
					int hour = AttrUtil.BCD2Int((byte) (item.getPayloadList().get(3) & 0xFF));
					int minute = AttrUtil.BCD2Int((byte) (item.getPayloadList().get(4) & 0xFF));
					byte open_weekDay = (byte) (item.getPayloadList().get(5) & 0xFF);
					boolean weekBolls[] = AttrUtil.getRepeatByte2Bool(open_weekDay);
					boolean isOpen = ((open_weekDay & 0x80) == 0x80 ? true : false);
					bsSleepAlarm = new BSSleepAlarm(isOpen, hour, minute, weekBolls);
				} catch (IndexOutOfBoundsException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, null);
							}
						}
					});
					return;
				}

				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetMultipleSleepAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, index, bsSleepAlarm);
						}
					}
				});

			}
		});
	}

	
	/**
	 * 设置抬手亮屏
	 * 
	 * @param raiseAwake
	 * @param listener
	 * void
	 */
	synchronized void setRaiseAwake(
			final BSRaiseAwake raiseAwake, 
			final BSSetRaiseAwakeListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				if(raiseAwake == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x0B);
				list.add((byte) (raiseAwake.isOpen()?0x01:0x00));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmStartHour()));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmStartMin()));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmEndHour()));
				list.add(AttrUtil.Int2BCD(raiseAwake.getmEndMin()));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
					return;
				}
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x0B) {
						mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
						return;
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});

			}
		});


	}
	
	/**
	 * 获取手环当前抬手亮屏配置
	 * 
	 * @param listener
	 * void
	 */
	synchronized void getRaiseAwake(final BSGetRaiseAwakeListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
							}
						}
					});
					return;
				}

				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x8B);

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
							}
						}
					});
					return;
				}
				boolean isOpen;
				int startHour, startMin, endHour, endMon;
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x8B){
						mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
								}
							}
						});
						return;
					}

					isOpen = (item.getPayloadList().get(2).byteValue() & 0xFF) == 0x01? true:false;
					startHour = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(3).byteValue() & 0xFF));
					startMin = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(4).byteValue() & 0xFF));
					endHour = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(5).byteValue() & 0xFF));
					endMon = AttrUtil.BCD2Int((byte)(item.getPayloadList().get(6).byteValue() & 0xFF));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
							}
						}
					});
					return;
				}
				final BSRaiseAwake bsRaiseAwake = new BSRaiseAwake(startHour, startMin, endHour, endMon, isOpen);
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, bsRaiseAwake);
						}
					}
				});

			}


		});

	}
	/**
	 * 设置多屏显示整体信息
	 * 
	 * @param display
	 *            设置屏幕显示实体
	 * @param listener
	 *            回执监听 void
	 */

	synchronized void setDisplaySelection(
			final BSDeviceDisplay display,
			final BSSetDisplaySelectionListener listener) {

		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}

				if (display == null || display.getmDisplays() == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
							}
						}
					});
					return;
				}
				BSDeviceDisplay.ScreenDisplay[] screenDisplays=display.getmDisplays();
				ArrayList<Byte> list = new ArrayList<Byte>();
				list.add((byte) 0x3F);
				list.add((byte) 0x0D);
				long enable= BSDeviceDisplay.getEnableMask(screenDisplays);
				long disable=BSDeviceDisplay.getDisableMask(screenDisplays);
				byte screenType = (byte) (display.getmScreenType()&0xFF);
				list.add(screenType);
				list.add((byte) ((enable >> 56) & 0xFF));
				list.add((byte) ((enable >> 48) & 0xFF));
				list.add((byte) ((enable >> 40) & 0xFF));
				list.add((byte) ((enable >> 32) & 0xFF));
				list.add((byte) ((enable >> 24) & 0xFF));
				list.add((byte) ((enable >> 16) & 0xFF));
				list.add((byte) ((enable >> 8) & 0xFF));
				list.add((byte) (enable & 0xFF));
				list.add((byte) ((disable >> 56) & 0xFF));
				list.add((byte) ((disable >> 48) & 0xFF));
				list.add((byte) ((disable >> 40) & 0xFF));
				list.add((byte) ((disable >> 32) & 0xFF));
				list.add((byte) ((disable >> 24) & 0xFF));
				list.add((byte) ((disable >> 16) & 0xFF));
				list.add((byte) ((disable >> 8) & 0xFF));
				list.add((byte) (disable & 0xFF));

				CmdItem item = null;
				try {
					item = sendCmdList((byte) 1, (byte) 0, (byte) 4, list, 5000);
				} catch (BandException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							return;
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							return;
						default:
							return;
					}
				}
				if(item == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
					return;
				}
				try {
					if(!item.isOkFrame() || (item.getPayloadList().get(0).byteValue() & 0xFF) != 0x3F
							|| (item.getPayloadList().get(1).byteValue() & 0xFF) != 0x0D) {
						mainHandler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
						return;
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					}
				});


			}
		});

	}

}
