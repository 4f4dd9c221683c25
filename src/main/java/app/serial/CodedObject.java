/*
 * Abstract dispatchable base whose toString puts a fixed tag before Object's default string.
 */
package app.serial;

import app.message.Dispatchable;

public abstract class CodedObject implements Dispatchable{
 @Override
 public String toString(){
  return "CLASS{6}"+super.toString();
 }
}
