/*
 * Reads a UI description from an XML asset into a UserInterfaceData. Parse sets up a
 * namespace-aware SAX reader whose entity resolver answers every external entity with empty
 * content. It attaches a UserInterfaceParseHandler that fills the same UserInterfaceData instance,
 * opens the asset through the SerializationModule and parses it. SAX, IO, parser configuration and
 * number format failures are logged and make the result null.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.SerializationModule;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The UserInterfaceParser class is responsible for parsing in a user interface xml file
 * in order to create a prepopulated user interface object. The file will contain the
 * descriptions for menus, groups, and elements.
 */
public class UserInterfaceParser {

    /**
     * Callers must check for null, which signals any of the caught failures; other runtime
     * exceptions propagate to the caller.
     */
    UserInterfaceData Parse(String pathname) {
        UserInterfaceData userInterfaceData = new UserInterfaceData();
        LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // External entities resolve to nothing
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning an empty source instead of null stops the reader from fetching
                    // whatever an external entity points at.
                    return new InputSource(new StringReader(""));
                }
            });

            // The handler writes into userInterfaceData as parse events arrive, so the object
            // returned on success is the one filled here.
            UserInterfaceParseHandler myExampleHandler = new UserInterfaceParseHandler(userInterfaceData);
            xr.setContentHandler(myExampleHandler);

            // Grab the input stream from the SerializationModule
            final SerializationModule sm = VoidEngineCore.GetVoidCore().GetSerializationModule();
            InputStream is = sm.DeserializeAsset(pathname);
            xr.parse(new InputSource(is));
        } catch (SAXException e) {
            logSystem.Log(LogSystem.Channel.Error, "UITemplateParser", "SAX Error:  " + e.getMessage());
            e.printStackTrace();
            userInterfaceData = null;
        } catch (IOException e) {
            logSystem.Log(LogSystem.Channel.Error, "UITemplateParser", "IO Error:  " + e.getMessage());
            e.printStackTrace();
            userInterfaceData = null;
        } catch (ParserConfigurationException e) {
            logSystem.Log(LogSystem.Channel.Error, "UITemplateParser", "ParserConfiguration Error:  " + e.getMessage());
            e.printStackTrace();
            userInterfaceData = null;
        } catch (NumberFormatException e) {
            // A number format error thrown during parsing counts as a failed parse, like the other
            // caught exceptions.
            logSystem.Log(LogSystem.Channel.Error, "UITemplateParser", "NumberFormatException Error. This is most likely becuase your XML document is not tabbed correctly.");
            e.printStackTrace();
            userInterfaceData = null;
        }
        return userInterfaceData;
    }
}
