package sketch;

/**
 * Periodic timer in wall-clock time. It runs from its creation until
 * stopWaitTime().
 */

public class Timer {
	public boolean	hasStarted;
	/**
	 * Creation time, in System.currentTimeMillis().
	 */
	public long		startTime;
	private long	nextTime;
	private long	period;

	public Timer(long periodMs) {
		period = periodMs;
		startTime = System.currentTimeMillis();
		nextTime = startTime + period;
		hasStarted = true;
	}

	/**
	 * @return true once per elapsed period, which then starts again
	 */
	public boolean hasFinishedAndStartAgain() {
		long now = System.currentTimeMillis();
		if (!hasStarted || now < nextTime) {
			return false;
		}
		nextTime = now + period;
		return true;
	}

	/**
	 * Stops the timer for good.
	 */
	public void stopWaitTime() {
		hasStarted = false;
	}
}
