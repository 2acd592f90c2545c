package physics;

/**
 * A force acting on the particles of the system, which can be switched on
 * and off.
 */

public interface Force {

	/**
	 * Adds the force to the particles it acts on.
	 */
	public void apply();

	/**
	 * @return true if the force is on, false otherwise
	 */
	public boolean isOn();

	/**
	 * @return true if the force is off, false otherwise
	 */
	public boolean isOff();

	/**
	 * Turns the force on.
	 */
	public void turnOn();

	/**
	 * Turns the force off.
	 */
	public void turnOff();
}
