/*
 * Sorts frames arriving from the lock by their first byte into two static queues shared by every
 * caller. The listed command replies go to the response queue, codes 54 and 63 go to the notice
 * queue, and other codes and null input are dropped. Callers block in waitForResponse or
 * waitForNotify, which poll these queues.
 */
package com.ralnodor.lockinterface.b;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ResponseQueue {

	private static ResponseQueue instance=null;

	private static Queue<byte[]> responseQueue=new ConcurrentLinkedQueue<byte[]>();

	private static Queue<byte[]> notifyQueue=new ConcurrentLinkedQueue<byte[]>();

	private ResponseQueue(){}

	public static synchronized ResponseQueue getInstance(){
		if(instance==null){
			instance = new ResponseQueue();
		}
		return instance;
	}

	public final void onReceive(byte[] data){
		if(data!=null){
			int cmd = data[0]&0xff;
			switch(cmd){
				case 1:
				case 2:
				case 3:
				case 4:
				case 51:
				case 52:
				case 53:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 62:
				case 64:
				case 65:
				case 70:
				case 75:
				case 76:
				case 78:
				case 81:
				case 82:
				case 83:
				case 84:
					// Pending notices are discarded whenever any reply arrives, so a notice waiter
					// only sees notices that came after the last reply.
					notifyQueue.clear();
					responseQueue.add(data);
					break;
				case 54:
				case 63:
					notifyQueue.add(data);
					break;
			}
		}
	}

	/**
	 * Block waiting for a reply, up to 1.5 seconds
	 * @param cmd Command code
	 * @return the reply, or null on timeout
	 */
	public static byte[] waitForResponse(int cmd, long timeout){
		long begin = System.currentTimeMillis();
		while(true){
			byte[] b=null;
			 if(responseQueue.size()>0){
				 b = responseQueue.poll();
				 // A polled reply for another command is discarded, not put back.
				 if(b!=null&&(b[0]&0xff)==cmd){
					 return b;
				 }
			 }
			 // Gives up after 1500 ms, sleeping 2 ms between polls.
			 if(System.currentTimeMillis()-begin>1500){
				 return null;
			 }
			 try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Block waiting for notice, up to 1.5 seconds
	 * @return the notice, or null on timeout
	 */
	public static byte[] waitForNotify(long timeout){
		long begin = System.currentTimeMillis();
		while(true){
			 if(notifyQueue.size()>0){
				 byte[] b = notifyQueue.poll();
				 if(b!=null){
					 return b;
				 }
			 }
			 // Returns the oldest notice of either code, or null after 1500 ms.
			 if(System.currentTimeMillis()-begin>1500){
				 return null;
			 }
		}
	}

}
