// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.bias.core;

/** Base type of the input events handed to grabbers. */
public class BogusEvent {
}
