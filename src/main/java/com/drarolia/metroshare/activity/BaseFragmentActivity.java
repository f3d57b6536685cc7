package com.drarolia.metroshare.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 原生页面基类(可承载 Fragment 及其 Cordova 页面)
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
