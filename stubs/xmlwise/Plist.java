// Stand-in for the xmlwise plist library, which no registry serves: objectFromXml hands the text on
// to the served dd-plist parser (com.googlecode.plist:dd-plist) and returns plain Java objects
// (a dictionary comes back as a HashMap<String, Object>).
package xmlwise;

import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.nio.charset.StandardCharsets;

public class Plist {
    public static Object objectFromXml(String xml) throws XmlParseException {
        try {
            NSObject root = XMLPropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8));
            return root.toJavaObject();
        } catch (Exception e) {
            throw new XmlParseException("Cannot parse property list: " + e.getMessage(), e);
        }
    }
}
