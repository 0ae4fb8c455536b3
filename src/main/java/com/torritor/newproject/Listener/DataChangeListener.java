/*
 * Fires a callback every 500 ms. A Timer thread posts an empty Message to a Handler, and the
 * Handler calls the registered onDataChange with 0 on the thread whose Looper was current when
 * this object was built. run() starts the ticks, and the listener can be set before or after,
 * because each tick checks it for null.
 */
package com.torritor.newproject.Listener;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 监听变化
 */
public class DataChangeListener {

    Timer mTimer = new Timer();
    TimerTask task =  new TimerTask() {
    
        @Override
        public void run() {
            Message message = new Message();          
            handler.sendMessage(message);         
        }
    };
 
    public DataChangeListener()
    {

    }
    
    /**
     * 开启监听
     */
    public void run()
    {
        // The first tick comes after 500 ms and then every 500 ms. Timer will not schedule the
        // same task twice, so a second run() call throws IllegalStateException.
        mTimer.schedule(task, 500, 500);
    }
    
    onDataChange monDataChange = null;
    /**
     * 设置监听
     * @param loader
     */
    public void setOnDataChange(onDataChange loader)
    {
        monDataChange = loader;
        
    }
    
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(monDataChange != null)
            {
                monDataChange.dataChangeListening(0);
            }
            super.handleMessage(msg);
        }
        
    };
    public interface onDataChange
    {
        /**
         * 数据更新监听
         * @param result
         */
        public void dataChangeListening(int result);
    }
}
