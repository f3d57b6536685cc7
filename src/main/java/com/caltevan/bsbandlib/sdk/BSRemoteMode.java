/*
 * Constants for remote mode: a click event and a photo mode whose getMode returns the byte 0x01
 * given to its constructor.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 底层提供的远程相关的常量。
 */
public class BSRemoteMode {
    /** 远程模式事件*/
    public enum RemoteEvent {
        REMOTE_EVENT_CLICK,
    }

    /** 远程模式*/
    public enum RemoteMode {
        REMOTE_MODE_PHOTO((byte)0x01);

        private byte mode = 0x00;

        private RemoteMode(byte mode) {
            this.mode = mode;
        }

        public byte getMode() {
            return mode;
        }
    }
}
