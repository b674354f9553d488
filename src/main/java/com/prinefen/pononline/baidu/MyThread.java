package com.prinefen.pononline.baidu;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程处理类
 */
public class MyThread extends Thread {
	volatile boolean running;
	int countdown;
	int timing;
	Handler handler;
	boolean isWait = false;
	ReentrantLock lock = new ReentrantLock();

	public MyThread(boolean running,Handler handler, int countdown, int timing) {
		this.running=running;
		this.handler=handler;
		this.countdown=countdown;
		this.timing=timing;
	}
	
	/**
	 * 设置是否运行
	 * */
    public void setRunning(boolean running,int countdown) {
        this.running=running;
        this.countdown=countdown;
    }
    
	@Override
	public void run() {
		super.run();
		// running is checked once per tick, so setRunning(false, ...) stops the loop only after the
		// current second.
		while (running){
			lock.lock();
			Message msg = handler.obtainMessage();
			msg.what=1;
			msg.arg1=countdown;
			handler.sendMessage(msg);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			countdown--;
			// With countdown=3 it sends arg1 3, 2, 1, then what=0, and restarts from timing.
			if (countdown==0){
				Message msg1= handler.obtainMessage();
				countdown=timing;
				msg1.what=0;
				handler.sendMessage(msg1);
			}
			
			lock.unlock();
			
		}
	}

}
