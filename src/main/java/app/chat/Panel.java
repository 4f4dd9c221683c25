/*
 * Shows a ListMenu inside a scroll pane: a click opens the list as a dialogue, while measuring,
 * painting and every other event are forwarded to it in this panel's coordinates. The panel takes
 * its height from the list, and the list's state is stored right after the pane's own in the
 * serialized stream.
 */
package app.chat;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.message.value.IntValue;
import app.text.style.AppContext;
import app.text.style.StandardFormat;
import app.ui.layout.ScrollPane;
import app.ui.menu.ListMenu;

import java.io.IOException;

public final class Panel extends ScrollPane {

  private final ListMenu innerView;

  public Panel() {
  this(StandardFormat.panel);
  }

  public Panel(AppContext style) {
  super(style);
  this.innerView = new ListMenu();
  this.innerView.fixedHeight = true;
  }

  @Override
  public final void handleEvent(Node2 node) {
  node.translate(this.posX, this.posY);
  try {
  if (node.code == EventType.CLICK) {
  int x = node.getWidth();
  int y = node.getHeight();
  GameController.addDialogue(this.innerView, x, y);
  }
  else if (node.code == EventType.MEASURE) {
  int num;
  // The payload carries the width offered by the caller; it is saved here and restored after the
  // list has measured, so the caller sees its value unchanged.
  num = ((IntValue) node.payload).value;
  ((IntValue) node.payload).value = this.width = ((IntValue) node.payload).value;
  this.width = computeWidth(node);
  this.innerView.handleBackground(node);
  this.height = this.innerView.height;
  ((IntValue) node.payload).value = num;
  }
  else if (node.code == EventType.PAINT) {
  int savedLeft;
  // The node is already translated by this panel's position, so the list is drawn at 0,0 and its
  // own position is put back afterwards.
  savedLeft = this.innerView.posX;
  int savedTop;
  savedTop = this.innerView.posY;
  this.innerView.posX = 0x00;
  this.innerView.posY = 0x00;
  this.innerView.handleBackground(node);
  this.innerView.posX = savedLeft;
  this.innerView.posY = savedTop;
  }
  else {
  this.innerView.handleBackground(node);
  }
  }
  finally {
  node.translate(-this.posX, -this.posY);
  }
  }

  @Override
  public final void read(DataReader reader) throws IOException {
  // The list's state follows the pane's, in the same order write uses.
  super.read(reader);
  this.innerView.read(reader);
  }

  @Override
  public final void write(DataWriter writer) throws IOException {
  super.write(writer);
  this.innerView.write(writer);
  }

  @Override
  public final String toString() {
  return "CLASS{26}";
  }

}
