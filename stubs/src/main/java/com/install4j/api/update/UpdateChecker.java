// Stand-in for install4j's UpdateChecker (install4j is not served): reads the update descriptor at the given
// address (an XML file: <updateDescriptor><entry newVersion="..." fileName="..."/>...</updateDescriptor>) and
// compares its versions with the installed version (system property install4j.appVersion).
package com.install4j.api.update;

import com.install4j.api.beans.ErrorHandlingMode;
import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateChecker {

    /** Decides how a failed check goes on. */
    public interface ErrorHandler {
        ErrorHandlingMode handle(Exception error);
    }

    public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode, ErrorHandler handler)
            throws UserCanceledException, IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // keine DTD, keine externen Entitäten
            NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagName("entry");
            List<UpdateDescriptorEntry> entries = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element entry = (Element) nodes.item(i);
                entries.add(new UpdateDescriptorEntry(entry.getAttribute("newVersion"), entry.getAttribute("fileName"),
                        entry.getElementsByTagName("comment").getLength() == 0 ? "" : entry.getElementsByTagName("comment").item(0).getTextContent()));
            }
            return new UpdateDescriptor(entries, System.getProperty("install4j.appVersion", "0"));
        } catch (IOException e) {
            if (handler.handle(e) == ErrorHandlingMode.CANCEL) {
                throw e;
            }
            throw new UserCanceledException(e.getMessage());
        } catch (Exception e) {
            throw new IOException("Update-Beschreibung nicht lesbar: " + url, e);
        }
    }
}
