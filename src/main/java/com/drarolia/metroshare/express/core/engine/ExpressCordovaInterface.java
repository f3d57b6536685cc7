/*
 * Adapts Cordova's interface to an Express container so that activities requested by plugins start
 * from the right host. A fragment container starts them from the fragment, so results return
 * there; a dialog container refuses; every other case uses the activity. The activity passed in
 * must be an AppCompatActivity, because both constructors cast it.
 */
package com.drarolia.metroshare.express.core.engine;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;

import com.drarolia.metroshare.express.core.BaseFragment;
import com.drarolia.metroshare.express.core.Express;
import com.drarolia.metroshare.express.core.ExpressConstants;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * Cordova适配类
 * 
 */
public class ExpressCordovaInterface extends CordovaInterfaceImpl {
	
	/** 当前Cordova对应的Express */
	protected Express express = null;

	public ExpressCordovaInterface(Activity activity, Express express) {
		super((AppCompatActivity) activity);
		this.express = express;
	}
	
	public ExpressCordovaInterface(Activity activity, Express express,
			ExecutorService threadPool) {
		super((AppCompatActivity) activity, threadPool);
		this.express = express;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is registered as the result callback before launch so the result can reach
        // it. On any runtime failure, the callback is cleared and the exception is rethrown.
        this.setActivityResultCallback(command);
        try {
        	if(this.express != null && this.express.getControllerType() == ExpressConstants.ControllerType.FRAGMENT){
        		((BaseFragment)(this.express)).startActivityForResult(intent, requestCode);
        	} else if (this.express != null && this.express.getControllerType() == ExpressConstants.ControllerType.DIALOG) {
        		throw new RuntimeException("Dialog不支持startActivityForResult调用！");
        	} else {
        		this.activity.startActivityForResult(intent, requestCode);
        	}
        } catch (RuntimeException e) {
            activityResultCallback = null;
            throw e;
        }
    }
	
	/**
	 * 获取Express对象实例
	 * @return
	 */
	public Express getExpress() {
		return express;
	}
}
