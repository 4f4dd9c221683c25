/*
 * Maps expression and UI node objects to and from a one-byte type tag, followed by the node's own
 * serialized fields. createNode turns a tag into a fresh, empty instance. readNode and
 * readTypedNode read the tag, build the node and let it read its body. writeNode and
 * writeTypedNode choose the tag by instanceof tests, write it, and then let the node write its
 * body. The ID tables in createNode and writeTypedNode must stay in step, because a tag written
 * for one class is read back as whatever class createNode builds for it. A zero tag stands for a
 * null node only on the readNode and writeNode path.
 */
package app.serial;

import app.action.Action;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.message.ObjectList;
import app.message.value.BoolValue;
import app.message.value.DoubleValue;
import app.message.value.InputEvent;
import app.message.value.IntValue;
import app.message.value.IntValue2;
import app.message.value.JsonData;
import app.message.value.LongValue;
import app.message.value.SimpleValue;
import app.ui.script.Command;
import app.ui.script.Dispatcher;
import app.ui.script.IfAction;
import app.ui.script.ObjectAction;
import app.ui.script.ActionList;
import app.ui.script.NullAction;
import app.ui.script.WhileAction;
import app.script.ops.AddOp;
import app.script.ops.MultiplyOp;
import app.script.ops.DivideOp;
import app.script.ops.RemainderOp;
import app.script.ops.AndOp;
import app.script.ops.OrOp;
import app.script.ops.XorOp;
import app.script.ops.EqualOp;
import app.script.ops.NotEqualOp;
import app.script.ops.LessOp;
import app.script.ops.LessEqualOp;
import app.script.ops.GreaterOp;
import app.script.ops.GreaterEqualOp;
import app.script.ops.ConditionalAndOp;
import app.script.ops.ConditionalOrOp;
import app.script.ops.NotOp;
import app.script.ops.NegateOp;
import app.script.ops.ComplementOp;
import app.script.ops.IntCastOp;
import app.script.ops.LongCastOp;
import app.script.ops.DoubleCastOp;
import app.script.ops.LeftShiftOp;
import app.script.ops.SignedShiftOp;
import app.ops.StackOp;
import app.ops.SubtractOp;
import app.ops.UnsignedShiftOp;
import app.serial2.Widget;
import app.chat.AnimatedSprite;
import app.chat.SwitchingSprite;
import app.chat.CheckBox;
import app.chat.ComboBox;
import app.chat.LabelWidget;
import app.chat.Panel;
import app.chat.SlideBar;
import app.ui.graph.FrameTimeGraph;
import app.ui.graph.MemoryGraph;
import app.ui.layout.Frame;
import app.ui.layout.FrameView;
import app.ui.layout.PageDocument;
import app.ui.layout.ScrollPane;
import app.ui.layout.TabbedPanel;
import app.ui.layout.TitledPanel;
import app.ui.layout.TriPanel;
import app.ui.layout.TripleLayout;
import app.ui.layout.WrapperPanel;
import app.text.style.StandardFormat;
import app.ui.menu.ListMenu;
import app.ui.menu.MenuBase;
import app.ui.menu.WindowPanel;
import app.ui.widget.BaseWidget;
import app.ui.widget.ProgressBar;
import app.ui.widget.SlidePane;
import app.ui.widget.TabPane;
import app.ui.panel.BarPanel;
import app.ui.panel.ClockPanel;
import app.ui.panel.FlagPanel;
import app.ui.panel.SpacerPanel;
import app.ui.panel.TextPanel;

import java.io.IOException;

import Platform.ui.GameView;

/**
 * Holds only static methods and keeps no state.
 */
public abstract class ExprCodec{
 
 // type byte: low three bits select the group, the remaining bits the class ID
 public static Action createNode(int cID) throws FormatException{
  // A tag passed in as a byte arrives sign-extended, so every ID of 16 or more gives a negative
  // int, and the mask restores 0 to 255. Example: UnsignedShiftOp is written as 202 and read as
  // byte -54. Then -54 & 255 gives 202, the group is 202 & 7 = 2 and the ID is 202 >>> 3 = 25.
  // Without the mask, -54 >>> 3 would give a huge ID.
  if(cID < 0) cID &= 255;
  Action cObj;
  // Only groups 1, 2, 3 and 7 are defined. Any other low-bit value, including a zero tag, reaches
  // the default branch and throws.
  switch(cID & 7){
   // Group 1 holds the simple value types, IDs 1 to 7, in the same order writeTypedNode assigns
   // them.
   case 1:
    switch(cID >>> 3){
     case 1: cObj = new IntValue(); break;
     case 2: cObj = new InputEvent(); break;
     case 3: cObj = new IntValue2(); break;
     case 4: cObj = new LongValue(); break;
     case 5: cObj = new DoubleValue(); break;
     case 6: cObj = new BoolValue(); break;
     case 7: cObj = new JsonData(); break;
     default: throw new FormatException("SimpleData ID="+(cID >>> 3));
    }
   break;
   // Group 2 holds the operators, IDs 1 to 25. Each case must build the class that writeTypedNode
   // maps to the same ID.
   case 2:
    switch(cID >>> 3){
     case 1: cObj = new AddOp(); break;
     case 2: cObj = new SubtractOp(); break;
     case 3: cObj = new MultiplyOp(); break;
     case 4: cObj = new DivideOp(); break;
     case 5: cObj = new RemainderOp(); break;
     case 6: cObj = new AndOp(); break;
     case 7: cObj = new OrOp(); break;
     case 8: cObj = new XorOp(); break;
     case 9: cObj = new EqualOp(); break;
     case 10: cObj = new NotEqualOp(); break;
     case 11: cObj = new LessOp(); break;
     case 12: cObj = new LessEqualOp(); break;
     case 13: cObj = new GreaterOp(); break;
     case 14: cObj = new GreaterEqualOp(); break;
     case 15: cObj = new ConditionalAndOp(); break;
     case 16: cObj = new ConditionalOrOp(); break;
     case 17: cObj = new NotOp(); break;
     case 18: cObj = new NegateOp(); break;
     case 19: cObj = new ComplementOp(); break;
     case 20: cObj = new IntCastOp(); break;
     case 21: cObj = new LongCastOp(); break;
     case 22: cObj = new DoubleCastOp(); break;
     case 23: cObj = new LeftShiftOp(); break;
     case 24: cObj = new SignedShiftOp(); break;
     case 25: cObj = new UnsignedShiftOp(); break;
     default: throw new FormatException("Operator ID="+(cID >>> 3));
    }
   break;
   // Group 3 holds the widgets and panels. IDs 15 and 17 have no case and throw. 31 is the largest
   // ID a five-bit field can hold, because 31 << 3 | 3 = 251 still fits in one byte.
   case 3:
    switch(cID >>> 3){
     case 1: cObj = new TextPanel(); break;
     case 2: cObj = new BarPanel(); break;
     case 3: cObj = new SpacerPanel(); break;
     case 4: cObj = new SwitchingSprite(); break;
     case 5: cObj = new FrameView(); break;
     case 6: cObj = new CheckBox(); break;
     case 7: cObj = new AnimatedSprite(); break;
     case 8: cObj = new ComboBox(); break;
     case 9: cObj = new LabelWidget(); break;
     case 10: cObj = new GameView(); break;
     case 11: cObj = new Frame(); break;
     case 12: cObj = new ScrollPane(); break;
     // Unlike the other cases, this widget takes a constructor argument, StandardFormat.standard1,
     // before its fields are read.
     case 13: cObj = new WrapperPanel(StandardFormat.standard1); break;
     case 14: cObj = new FrameTimeGraph(); break;
     case 16: cObj = new MemoryGraph(); break;
     case 18: cObj = new TriPanel(); break;
     case 19: cObj = new Panel(); break;
     case 20: cObj = new FlagPanel(); break;
     case 21: cObj = new TitledPanel(); break;
     case 22: cObj = new SlideBar(); break;
     case 23: cObj = new ClockPanel(); break;
     case 24: cObj = new TabbedPanel(); break;
     case 25: cObj = new PageDocument(); break;
     case 26: cObj = new WindowPanel(); break;
     case 27: cObj = new ListMenu(); break;
     case 28: cObj = new ProgressBar(); break;
     case 29: cObj = new TabPane(); break;
     case 30: cObj = new TripleLayout(); break;
     case 31: cObj = new SlidePane(); break;
     default: throw new FormatException("Operator ID="+(cID >>> 3));
    }
   break;
   // Group 7 holds the script actions and the object list, IDs 1 to 8. writeTypedNode uses this
   // group for any node outside its three typed branches.
   case 7:
    switch(cID >>> 3){
     case 1: cObj = new Command(); break;
     case 2: cObj = new ObjectList(); break;
     case 3: cObj = new Dispatcher(); break;
     case 4: cObj = new ObjectAction(); break;
     case 5: cObj = new ActionList(); break;
     case 6: cObj = new WhileAction(); break;
     case 7: cObj = new NullAction(); break;
     case 8: cObj = new IfAction(); break;
     default: throw new FormatException("Operator ID="+(cID >>> 3));
    }
   break;
   default: 
    throw new FormatException("NewOperatorID="+(cID >>> 3)+" gr="+(cID & 7));
  }
  return cObj;
 }
 /**
  * Reads one optional node. A zero tag yields null without consuming more bytes. Any other tag
  * builds an empty node through createNode, which then reads its own fields from the same stream,
  * leaving the stream just past the node's body.
  */
 public static Action readNode(DataReader s) throws IOException{
  byte b = s.readByte();
  Action cn;
  if(b == 0) cn = null;
  else{
   cn = createNode(b);
   cn.read(s);
  }
  return cn;
 }
 /**
  * Counterpart of readNode, where null is written as the single byte 0. writeTypedNode never emits
  * 0, because every tag it builds has a nonzero group in the low bits, so the two cases cannot be
  * confused.
  */
 public static void writeNode(DataWriter s,Action cn) throws IOException{
  if(cn == null) s.writeByte(0);
  else writeTypedNode(s,cn);
 }
 /**
  * Reads a node that must be present. There is no null marker here, so a zero tag goes to
  * createNode and fails with a FormatException. Pair it with writeTypedNode, not with a writeNode
  * call that may write null.
  */
 public static Action readTypedNode(DataReader s)throws IOException{
  byte b = s.readByte();
  Action cn = createNode(b);
  cn.read(s);
  return cn;
 }
 /**
  * Chooses the tag through a chain of instanceof tests, and the first test that matches wins. A
  * subclass test must therefore stay above any test for its supertype, or the subclass is written
  * under the supertype's ID and read back as the supertype. An unmatched class throws a
  * FormatException carrying the Diagnostics description before anything is written.
  */
 public static void writeTypedNode(DataWriter s,Action cn) throws IOException{
  byte b;
  if(cn instanceof SimpleValue){
   SimpleValue sval = (SimpleValue)cn;
   byte sid;
   if(sval instanceof IntValue){ sid = 1; }
   else if(sval instanceof InputEvent){ sid = 2; }
   else if(sval instanceof IntValue2){ sid = 3; }
   else if(sval instanceof LongValue){ sid = 4; }
   else if(sval instanceof DoubleValue){ sid = 5; }
   else if(sval instanceof BoolValue){ sid = 6; }
   else if(sval instanceof JsonData){ sid = 7; }
   else{ throw new FormatException("SimpleData Type="+Diagnostics.describe(sval)); }
   // Example: a DoubleValue has sid 5, which gives 5 << 3 | 1 = 41 as its tag.
   b = (byte)((byte)(sid << 3) | 1);
  }
  else if(cn instanceof StackOp){
   StackOp flow = (StackOp) cn;
   byte bid;
   if(flow instanceof AddOp){ bid = 1; }
   else if(flow instanceof SubtractOp){ bid = 2; }
   else if(flow instanceof MultiplyOp){ bid = 3; }
   else if(flow instanceof DivideOp){ bid = 4; }
   else if(flow instanceof RemainderOp){ bid = 5; }
   else if(flow instanceof AndOp){ bid = 6; }
   else if(flow instanceof OrOp){ bid = 7; }
   else if(flow instanceof XorOp){ bid = 8; }
   else if(flow instanceof EqualOp){ bid = 9; }
   else if(flow instanceof NotEqualOp){ bid = 10; }
   else if(flow instanceof LessOp){ bid = 11; }
   else if(flow instanceof LessEqualOp){ bid = 12; }
   else if(flow instanceof GreaterOp){ bid = 13; }
   else if(flow instanceof GreaterEqualOp){ bid = 14; }
   else if(flow instanceof ConditionalAndOp){ bid = 15; }
   else if(flow instanceof ConditionalOrOp){ bid = 16; }
   else if(flow instanceof NotOp){ bid = 17; }
   else if(flow instanceof NegateOp){ bid = 18; }
   else if(flow instanceof ComplementOp){ bid = 19; }
   else if(flow instanceof IntCastOp){ bid = 20; }
   else if(flow instanceof LongCastOp){ bid = 21; }
   else if(flow instanceof DoubleCastOp){ bid = 22; }
   else if(flow instanceof LeftShiftOp){ bid = 23; }
   else if(flow instanceof SignedShiftOp){ bid = 24; }
   else if(flow instanceof UnsignedShiftOp){ bid = 25; }
   else{ throw new FormatException("Operator Type="+Diagnostics.describe(flow)); }
   // Operator IDs reach 25, so the tag can exceed 127. UnsignedShiftOp gives 25 << 3 | 2 = 202,
   // stored as byte -54, which createNode masks back to 202.
   b = (byte)((byte)(bid << 3) | 2);
  }
  else if(cn instanceof Widget){
   Widget re = (Widget)cn;
   byte reID;
   // WindowPanel, ListMenu, ProgressBar, TabPane and SlidePane get these IDs only when the extra
   // MenuBase test holds, and for the last three BaseWidget as well. Otherwise the object is
   // checked against the later single-class tests instead.
   if(re instanceof MenuBase && re instanceof WindowPanel){ reID = 26; }
   else if(re instanceof MenuBase && re instanceof ListMenu){ reID = 27; }
   else if(re instanceof MenuBase && re instanceof BaseWidget && re instanceof ProgressBar){ reID = 28; }
   else if(re instanceof MenuBase && re instanceof BaseWidget && re instanceof TabPane){ reID = 29; }
   else if(re instanceof MenuBase && re instanceof BaseWidget && re instanceof SlidePane){ reID = 31; }
   else if(re instanceof TextPanel){ reID = 1; }
   else if(re instanceof BarPanel){ reID = 2; }
   else if(re instanceof SpacerPanel){ reID = 3; }
   else if(re instanceof FlagPanel){ reID = 20; }
   else if(re instanceof ClockPanel){ reID = 23; }
   else if(re instanceof CheckBox){ reID = 6; }
   else if(re instanceof SwitchingSprite){ reID = 4; }
   else if(re instanceof AnimatedSprite){ reID = 7; }
   else if(re instanceof ComboBox){ reID = 8; }
   else if(re instanceof LabelWidget){ reID = 9; }
   else if(re instanceof GameView){ reID = 10; }
   else if(re instanceof SlideBar){ reID = 22; }
   else if(re instanceof TabbedPanel){ reID = 24; }
   else if(re instanceof TitledPanel){ reID = 21; }
   else if(re instanceof PageDocument){ reID = 25; }
   else if(re instanceof WrapperPanel){ reID = 13; }
   else if(re instanceof Frame){ reID = 11; }
   else if(re instanceof Panel){ reID = 19; }
   else if(re instanceof ScrollPane){ reID = 12; }
   else if(re instanceof FrameView){ reID = 5; }
   else if(re instanceof TripleLayout){ reID = 30; }
   else if(re instanceof TriPanel){ reID = 18; }
   else if(re instanceof FrameTimeGraph){ reID = 14; }
   else if(re instanceof MemoryGraph){ reID = 16; }
   else{ throw new FormatException("Operator Type="+Diagnostics.describe(re)); }
   // Example: a SlidePane has ID 31, which gives 31 << 3 | 3 = 251, the largest widget tag.
   b = (byte)((byte)(reID << 3) | 3);
  }
  else{
   // Any node that is not a SimpleValue, StackOp or Widget lands here in group 7. An object of
   // those three kinds is never checked against these IDs.
   byte aID;
   if(cn instanceof Command){ aID = 1; }
   else if(cn instanceof ObjectList){ aID = 2; }
   else if(cn instanceof Dispatcher){ aID = 3; }
   else if(cn instanceof ObjectAction){ aID = 4; }
   else if(cn instanceof ActionList){ aID = 5; }
   else if(cn instanceof WhileAction){ aID = 6; }
   else if(cn instanceof NullAction){ aID = 7; }
   else if(cn instanceof IfAction){ aID = 8; }
   else{ throw new FormatException("Else Type="+Diagnostics.describe(cn)); }
   b = (byte)((byte)(aID << 3) | 7);
  }
  // The tag precedes the node's own fields to match the read side, which must see the tag before
  // it can create the object that reads the rest.
  s.writeByte(b);
  cn.write(s);
 }
}
