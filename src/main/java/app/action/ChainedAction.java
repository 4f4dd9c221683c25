package app.action;

/** An expression whose execution leaves a value in the event's wrapper, evaluated before it is used. */
public interface ChainedAction extends Action {
}
