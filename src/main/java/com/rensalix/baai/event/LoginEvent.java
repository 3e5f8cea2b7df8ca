/*
 * Carries one integer sign-in state to EventBus subscribers and holds nothing else.
 */
package com.rensalix.baai.event;

/**
 * Posted on the default EventBus as sign-in moves on. The flags are the ones BaAiCfg names:
 * 1 signing in, 4 login complete, 5 logged out, 6 login failed.
 */
public class LoginEvent {

	private int flag;

	public LoginEvent(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
