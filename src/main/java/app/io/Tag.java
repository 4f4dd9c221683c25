/*
 * Holds one tag name and its attributes in two parallel vectors. It also remembers the value found
 * by the latest successful selectAttribute.
 */
package app.io;

import java.util.Vector;

public class Tag {
    private String tagName="sf";
    private Vector attrNames= new Vector();
    private Vector attrValues=new Vector() ;
    private String lastValue=null;
    public final String getLastValue() {
        return lastValue;
    }
    /**
     * Renaming starts a new tag, so the attributes and the last selected value are cleared; call
     * it before addAttribute.
     */
    public final void setTagName(String name) {
        tagName=name;
        attrNames.removeAllElements();
        attrValues.removeAllElements();
        lastValue = null;
    }
    public final void addAttribute(String name,String value) {
        attrNames.addElement(name);
        attrValues.addElement(value);        
    }
    public final boolean isTagName(String name) {
        return tagName.equalsIgnoreCase(name);
    }
    
    public final boolean selectAttribute(String name) {
        // The search runs from the end, so when a name appears twice the value added last wins. On
        // a miss, lastValue keeps its previous value.
        for(int i=attrNames.size() - 1;i >= 0;i--) {
            if(((String)attrNames.elementAt(i)).equalsIgnoreCase(name)) {
                lastValue = (String)attrValues.elementAt(i);
                return true;
            }
        }
        return false;
    }
    

    @Override
    public String toString() {
        String s = "CLASS{50}<"+tagName+" ";
        for(int i=0;i<attrNames.size();i++) {
            s=s+attrNames.elementAt(i).toString()+"=\""+attrValues.elementAt(i).toString()+"\"";
        }
        return s+">";
    }
}
