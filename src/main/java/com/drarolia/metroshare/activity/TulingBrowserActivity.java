package com.drarolia.metroshare.activity;

/**
 * 聊机文章详情页(同内部浏览器)
 * extras: title, url, fromandroid
 */
public class TulingBrowserActivity extends BrowserActivity {
}
