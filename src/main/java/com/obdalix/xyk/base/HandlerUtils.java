/*
 * Forwards each message this Android Handler receives on its looper thread to the interface given
 * at construction, passing the message's what code and obj payload.
 */
package com.obdalix.xyk.base;

import android.os.Handler;
import android.os.Message;

import com.obdalix.xyk.interfaces.HandlerAndActivityInterface;

public class HandlerUtils extends Handler {
	
	private HandlerAndActivityInterface hai;
	
	public HandlerUtils(HandlerAndActivityInterface hai){
		this.hai = hai;
	}
	
	@Override
	public void handleMessage(Message msg) {
		System.out.println(msg.what+"------");
		hai.send(msg.what, msg.obj);
	};
	
}
