// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.bias.core;

/** A grabber that is not a frame; subclasses define checkIfGrabsInput and performInteraction. */
public abstract class GrabberObject implements Grabber {
	public boolean grabsInput(Agent agent) {
		return agent != null && agent.inputGrabber() == this;
	}
}
