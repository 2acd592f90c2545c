// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.bias.core;

/** Something an agent can hand input to. */
public interface Grabber {
	/** True if this grabber is "under" the event (for a DOF2Event: its absolute screen position). */
	boolean checkIfGrabsInput(BogusEvent event);

	/** Reacts to the event (a drag or a wheel turn) sent by the agent. */
	void performInteraction(BogusEvent event);

	/** True while this grabber is the agent's input grabber. */
	boolean grabsInput(Agent agent);
}
