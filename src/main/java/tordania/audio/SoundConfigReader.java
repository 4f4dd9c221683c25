/*
 * Reads the assets file music/sounds.xml and builds a map from each sound's name to its asset
 * path. Every sound element contributes the text of its first name and first path descendants, and
 * a repeated name keeps the last path.
 */
package tordania.audio;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Provides methods for reading sound paths from xml configuration on assets
 */
public final class SoundConfigReader {

    private final String soundTag = "sound";

    private final String nameTag = "name";

    private final String pathTag = "path";

    private final String configPath = "music" + File.separator + "sounds.xml";


    public Map loadSoundPaths(Context activeContext)
    {   	
        try
        {
        	Map soundPaths = new HashMap();
            DocumentBuilder docBldr = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            AssetManager assetManager = activeContext.getAssets();
            
            InputSource is = new InputSource(assetManager.open(configPath));
            // Forces the asset bytes to be decoded as UTF-8.
            is.setEncoding("UTF-8");
            System.out.println("ENCODING "+is.getEncoding());
            Document configFile = docBldr.parse(is);
            // Merges adjacent text nodes so getTextContent returns each value whole.
            configFile.getDocumentElement().normalize();

            NodeList soundNodes = configFile.getElementsByTagName(soundTag);
            for (int s = 0; s < soundNodes.getLength(); s++)
            {
                 Node soundNode = soundNodes.item(s);
                 if (soundNode.getNodeType() == Node.ELEMENT_NODE)
                 {
                      Element soundNodeElement = (Element)soundNode;
                      // A sound without a name or path element makes item(0) null; the resulting
                      // exception aborts the whole read and the method returns null.
                      String name = soundNodeElement.getElementsByTagName(nameTag).item(0).getTextContent();
                      String path = soundNodeElement.getElementsByTagName(pathTag).item(0).getTextContent();
                      
                      soundPaths.put(name, path);
                 }
            }
            
            return soundPaths;
       }
       catch (Exception e)
       {
            e.printStackTrace();
       }

       // Callers receive null, not an empty map, when the file is missing or malformed.
       return null;
   }
}
