/*
 * Contract for switchable elements: on/off control, state queries and an apply step.
 */
package elements;

public interface Element {
  public void turnOn();

  public void turnOff();

  public boolean isOn();

  public boolean isOff();

  public void apply();
}
