// Stand-in for libdm37x-uart behind tw.com.valnevel.el817tmc1.Uart2C: this machine has no head-unit UART, so opening and sending fail and nothing is received.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "tw.com.valnevel.el817tmc1.Uart2C")
public class ShadowUart2C {
	@Implementation
	protected static int openUart(int baud) {
		return -1;
	}

	@Implementation
	protected static void closeUart(int baud) {
	}

	@Implementation
	protected static int setUart(int baud) {
		return -1;
	}

	@Implementation
	protected static int sendMsgUart(byte[] msg) {
		return -1;
	}

	@Implementation
	protected static byte[] receiveMsgUart() {
		return null;
	}
}
