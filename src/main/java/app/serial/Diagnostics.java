/*
 * Static logging helpers that describe any object by its class and toString, then send that text
 * to CrashReport.logger. A message can be added, and the exception variants also print the stack
 * trace first.
 */
package app.serial;

import app.CrashReport;

public abstract class Diagnostics{
 public static String describe(Object obj){
  // A null object gives "[null]". Otherwise obj.toString() is called directly, so any exception it
  // throws reaches the caller.
  return obj == null ? "[null]" : "[cObj.getClass()=\""+obj.getClass()+"\",cObj.toString()=\""+obj.toString()+"\"]";
 }
 public static void logException(Object o,Exception e){
  e.printStackTrace();
  CrashReport.logger.logMessageWithException(""+describe(o),e);
 }
 public static void logExceptionWithMessage(Object o,Exception e,String m){
  e.printStackTrace();
  CrashReport.logger.logMessageWithException(describe(o)+" | "+m,e);
 }
 public static void logMessage(Object o,String m){
  CrashReport.logger.logMessage(describe(o)+" | "+m);
 }
}
