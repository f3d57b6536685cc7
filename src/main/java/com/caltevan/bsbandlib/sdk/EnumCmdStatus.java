package com.caltevan.bsbandlib.sdk;

/**
 * 命令执行状态
 */
public enum EnumCmdStatus {
    CMD_STATUS_CMD_EXECUTE_SUCCEED,     // 命令执行成功
    CMD_STATUS_CMD_TIMEOUT,             // 命令超时
    CMD_STATUS_DEVICE_NOT_CONNECTED,    // 设备未连接
    CMD_STATUS_FUNCTION_UNSUPPORTED,    // 设备不支持此功能
    CMD_STATUS_ILLEGAL_ARGUMENTS,       // 参数错误
    CMD_STATUS_IN_REMOTE_MODE,          // 设备处于遥控模式
    CMD_STATUS_OTHER_CMD_IS_EXECUTING,  // 其他命令正在执行
    CMD_STATUS_RECV_INFO_INCORRECT,     // 接收数据错误
    CMD_STATUS_SEND_INFO_INCORRECT,     // 发送数据错误
    CMD_STATUS_BLE_NOT_OPEN             // 蓝牙未打开
}
