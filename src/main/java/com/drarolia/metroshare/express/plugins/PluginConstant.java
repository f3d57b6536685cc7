/*
 * Shared string constants, grouped into nested holder classes by purpose: action names, the form a
 * generated QR code is returned in, storage scopes, storage operations, and a storage key. Every
 * field is a public static final String set from a literal, so each is a compile-time constant
 * that Java copies into any class that reads it. After a value changes, the code that uses it must
 * be recompiled to see the new string. The class holds no state and needs no call order.
 */
package com.drarolia.metroshare.express.plugins;

/**
 * Plugin 常量类
 *
 */
public final class PluginConstant {

    /**
     * Action names are compared as exact, case-sensitive strings, so the camelCase values above
     * and the all-lowercase values below must be used exactly as spelled here.
     */
    public static final class Action {

        /** Action: 前往目标页面 */
        public static final String ACTION_CHANGE_PAGE = "changePage";

        /** Action: 关闭当前页面 */
        public static final String ACTION_BACK = "back";

        /** Action: 创建二维码，返回二维码图片路径 */
        public static final String ACTION_GENERATE_QR_CODE = "generateQRCode";

        /** Action: 获取入口参数 */
        public static final String ACTION_MAIN_ARGUMENTS = "mainArguments";

        /** Action: 打开图片选择器 */
        public static final String ACTION_IMAGE_PICKER = "imagePicker";

        /** Action: 打开扫描二维码 */
        public static final String ACTION_SCAN = "scan";

        /** Action: 上传文件 */
        public static final String ACTION_UPLOAD = "upload";

        /** Action: 下载文件 */
        public static final String ACTION_DOWNLOAD = "download";

        /** Action: 数据缓存 */
        public static final String ACTION_STORAGE = "storage";

        /** Action: 删除插件生成的临时文件 */
        public static final String ACTION_DELETE_TEMPORARY_FILE = "deleteTemporaryFile";

        /** Action: 执行分享 */
        public static final String ACTION_SHARE = "share";

        /** Action: 执行网络请求 */
        public static final String ACTION_HTTP_REQUEST = "httpRequest";

        /**
         * In this group, each value is the constant's name after the ACTION_ prefix, in lower case
         * with underscores removed. For example, ACTION_SETSTART gives "setstart" and
         * ACTION_ADDTOSHOPCART gives "addtoshopcart".
         */
        public static final String ACTION_GETBUSLIST ="getbuslist";
        public static final String ACTION_SETSTART ="setstart";
        public static final String ACTION_SETEND ="setend";
        public static final String ACTION_TOUCHMAP ="touchmap";
        public static final String ACTION_ORDERING="ordering";
        public static final String ACTION_LOGIN="login";
        public static final String ACTION_SETNOTICE="setnotice";
        public static final String ACTION_REMOVENOTICE="removenotice";
        public static final String ACTION_CANCELEND="cancelend";
        public static final String ACTION_CANCELSTART="cancelstart";
        public static final String ACTION_GOMAIN="gomain";
        public static final String ACTION_ADDTOSHOPCART="addtoshopcart";

        /**
         * This entry follows the same lowercase pattern, so ACTION_REFRESH gives "refresh".
         */
        public static final String ACTION_REFRESH="refresh";
    }

    /**
     * 生成二维码回调的数据类型
     */
    public static final class QRCodeBackType {

        /** 回调数据是Base64数据 */
        public static final String BACK_TYPE_BASE64 = "base64";

        /** 回调数据是文件路径 */
        public static final String BACK_TYPE_FILE = "file";
    }

    /**
     * 数据缓存的类型
     *
     */
    public static final class StorageType {

        /** 持久化数据 */
        public static final String STORAGE_TYPE_LOCAL = "local";

        /** 临时的数据 */
        public static final String STORAGE_TYPE_SESSION = "session";
    }

    /**
     * 数据缓存的动作类型
     *
     */
    public static final class StorageAction {

        /** Key-Value数据保存 */
        public static final String STORAGE_ACTION_SET = "set";

        /** Key-Value数据获取 */
        public static final String STORAGE_ACTION_GET = "get";

        /** Key-Value数据删除 */
        public static final String STORAGE_ACTION_REMOVE = "remove";

        /** Key-Value 清空 */
        public static final String STORAGE_ACTION_CLEAR = "clear";

        /** 获取所有的Key-Value数据 */
        public static final String STORAGE_ACTION_ALL = "all";
    }

    /**
     * 数据存储的Key
     *
     */
    public static final class StorageKey {

        /** Token缓存的Key */
        public static final String STORAGE_KEY_TOKEN = "access_token";
    }

}
