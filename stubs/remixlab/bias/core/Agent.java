// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.bias.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a pool of grabbers. The input grabber is the pool member found under the pointer at the last poll,
 * else the default grabber. The pool is a copy-on-write list: it may be changed while it is iterated.
 */
public class Agent {
	protected final CopyOnWriteArrayList<Grabber> pool = new CopyOnWriteArrayList<Grabber>();
	protected Grabber defaultGrabber, trackedGrabber;

	public Agent(Grabber defaultGrabber) {
		this.defaultGrabber = defaultGrabber;
	}

	/** The live pool. */
	public List<Grabber> pool() {
		return pool;
	}

	/** Adds g unless it is already there. */
	public boolean addInPool(Grabber g) {
		return g != null && pool.addIfAbsent(g);
	}

	/** Removes g if it is there; a removed tracked grabber stops grabbing. */
	public boolean removeFromPool(Grabber g) {
		if (g != null && g == trackedGrabber)
			trackedGrabber = null;
		return pool.remove(g);
	}

	/** Empties the pool; as in proscene, the tracked grabber keeps grabbing until the next poll. */
	public void clearPool() {
		pool.clear();
	}

	/** The pool member that grabs, else the default grabber; never null once a default grabber is set. */
	public Grabber inputGrabber() {
		return trackedGrabber != null ? trackedGrabber : defaultGrabber;
	}

	/** Sets the grabber used when no pool member grabs. null is ignored. */
	public void setDefaultGrabber(Grabber g) {
		if (g != null)
			defaultGrabber = g;
	}

	/** Asks the pool, in insertion order; the first member that grabs the event becomes the tracked grabber. */
	public Grabber updateTrackedGrabber(BogusEvent event) {
		trackedGrabber = null;
		for (Grabber g : pool) {
			if (g.checkIfGrabsInput(event)) {
				trackedGrabber = g;
				break;
			}
		}
		return trackedGrabber;
	}
}
