// Stand-in for the xmlwise plist library, which no registry serves: the checked exception that
// Plist.objectFromXml throws when the text is not a readable property list.
package xmlwise;

public class XmlParseException extends Exception {
    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
