package app.ui.script;

import app.action.Action;

/** One property of an ObjectAction: the event code it is sent under and the node giving its value. */
final class ObjectProperty {
  /**
   * The event code the value is sent under.
   */
  final int key;
  /**
   * The node that gives the property's value.
   */
  final Action value;

  ObjectProperty(int key, Action value) {
    this.key = key;
    this.value = value;
  }
}
