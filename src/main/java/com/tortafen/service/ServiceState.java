package com.tortafen.service;

/**
 * State of the engine timer shared by EngineService and the engine API: the lock a map view holds
 * while it draws (the update pass waits meanwhile), the count of timer passes, and the active
 * count.
 */
public class ServiceState {

	public static int isActive = EngineHelper.DEAFULT_IS_ACTIVE_VALUE;

	public static final Timer timer = new Timer();

	public static class Timer {
		private boolean lock;
		private int count;

		public void setLock(boolean lock) {
			this.lock = lock;
		}

		public boolean isLocked() {
			return lock;
		}

		public int getCount() {
			return count;
		}

		void tick() {
			count++;
		}
	}
}
