/*
 * Reads the XML state file into the static fields of TestCenterState. load records the path and
 * parses the file. It then checks that the root is TESTCENTER and passes each child to a loader
 * chosen by case-insensitive element name; unknown children are ignored. Each child is handled in
 * its own try, so a failing section is printed and the rest still load.
 */
package com.ralrivo.tc.config;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class StateLoader {

	public static void load(String fileName) {

		try {
			// Set first so that any save triggered while loading, such as by setStatus, writes
			// back to this same file.
			TestCenterState.filePath = fileName;
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are not expanded while parsing.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new FileInputStream(fileName));
			Element root = doc.getRootElement();

			// A wrong root leaves the state untouched apart from the path already recorded.
			if (root.getName().equalsIgnoreCase("TESTCENTER") == false) {
				return;
			}

			List list = root.getChildren();
			for (Iterator it = list.iterator(); it.hasNext();) {

				try {
					Element e = (Element) it.next();
					if (e.getName().equalsIgnoreCase("RUNNERS") == true) {
						loadRunners(e);
					}
					if (e.getName().equalsIgnoreCase("RUNNING") == true) {
						loadRunning(e);
					}

					if (e.getName().equalsIgnoreCase("TNAMESERV") == true) {
						loadNameServer(e);
					}

					if (e.getName().equalsIgnoreCase("AUTO") == true) {
						loadAuto(e);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void loadRunners(Element runners) {

		Element runner;
		Runner r = null;

		for (Iterator it = runners.getChildren("RUNNER").iterator(); it.hasNext();) {

			try {
				runner = (Element) it.next();
				// A missing or non-numeric ID makes parseInt throw, so that runner is printed and
				// skipped while the others still load.
				r = new Runner(Integer.parseInt(runner.getAttributeValue("ID")), runner.getAttributeValue("NAME"), runner.getAttributeValue("RESOURCE_SCRIPT"), runner.getAttributeValue("DESC"));
				TestCenterState.addRunner(r);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static void loadRunning(Element running) {
		try {
			// The attributes are parsed in order, and the first bad or missing one stops the rest.
			// Earlier settings stay applied and later ones keep their previous values.
			TestCenterState.setIdleTimeout(Long.parseLong(running.getAttributeValue("WLMaxIdle")));
			TestCenterState.setMaxComsInQueue(Integer.parseInt(running.getAttributeValue("RunMaxComsInQueue")));
			TestCenterState.setMaxUsesPerRole(Integer.parseInt(running.getAttributeValue("MaxUsesPerRole")));
			TestCenterState.setFinishedComProcessorCount(Integer.parseInt(running.getAttributeValue("FinishedComProcessorCount")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// The TNAMESERV element holds the name server status
	private static void loadNameServer(Element e) {
		try {
			TestCenterState.setStatus(e.getText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void loadAuto(Element e) {
		try {
			TestCenterState.setAutoStartValue(e.getText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
