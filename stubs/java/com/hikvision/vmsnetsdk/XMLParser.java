/*
 * Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk), a camera device SDK that can't be
 * had here: reads the camera list that the backend hands the app, in this form:
 *
 *   <CameraList>
 *     <Camera><ID>camera id</ID><Name>camera name</Name><IsOnline>1</IsOnline></Camera>
 *     ...
 *   </CameraList>
 *
 * IsOnline is 1 (or true) for a camera that is online, anything else for one that is not.
 */
package com.hikvision.vmsnetsdk;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {

	private XMLParser() {
	}

	/** Adds each camera of xml to cameras; false (nothing added) when xml is no such list. */
	public static boolean parseCameraListInfo(String xml, ArrayList<CameraInfo> cameras) {
		if (xml == null || cameras == null) {
			return false;
		}
		NodeList nodes;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (!"CameraList".equals(root.getTagName())) {
				return false;
			}
			nodes = root.getElementsByTagName("Camera");
		} catch (Exception e) {
			return false;
		}
		for (int i = 0; i < nodes.getLength(); i++) {
			Element camera = (Element) nodes.item(i);
			CameraInfo info = new CameraInfo();
			info.cameraID = text(camera, "ID");
			info.name = text(camera, "Name");
			String online = text(camera, "IsOnline");
			info.isOnline = "1".equals(online) || "true".equalsIgnoreCase(online);
			cameras.add(info);
		}
		return true;
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
