package app.ui.script;

import app.action.Action;

/** A click action carried by a widget or a link style (a Dispatcher): execute runs it. */
public interface ItemData extends Action {
}
