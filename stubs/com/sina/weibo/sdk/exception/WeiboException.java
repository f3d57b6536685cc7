// Stand-in for the Weibo SDK (not served by any registry): its exception type.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
