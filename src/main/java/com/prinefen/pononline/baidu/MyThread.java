package com.prinefen.pononline.baidu;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程处理类
 */
public class MyThread extends Thread {
	volatile boolean boo;
	int i;
	int timing;
	Handler handler;
	boolean isWait = false;
	ReentrantLock lock = new ReentrantLock();

	public MyThread(boolean boo,Handler handler, int i, int timing) {
		this.boo=boo;
		this.handler=handler;
		this.i=i;
		this.timing=timing;
	}
	
	/**
	 * 设置是否运行
	 * */
    public void setBoo(boolean boo,int i) {
        this.boo=boo;
        this.i=i;
    }
    
	@Override
	public void run() {
		super.run();
		// boo is checked once per tick, so setBoo(false, ...) stops the loop only after the
		// current second.
		while (boo){
			lock.lock();
			Message msg = handler.obtainMessage();
			msg.what=1;
			msg.arg1=i;
			handler.sendMessage(msg);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i--;
			// With i=3 it sends arg1 3, 2, 1, then what=0, and restarts from timing.
			if (i==0){
				Message msg1= handler.obtainMessage();
				i=timing;
				msg1.what=0;
				handler.sendMessage(msg1);
			}
			
			lock.unlock();
			
		}
	}

}
