package com.ralrivo.tc.lang;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

import com.allarel.struts.actions.ArLoginActionTest;

import testcenter.harness.AppServer;

/**
 * Both language bundles hold one key set, and it covers every key the code hands to
 * LanguageBundle.translate/translateDefault as a literal, plus MenuBuilder's "pageload.*" keys.
 */
public class LanguageBundleTest {

	static final String DIR = "src/main/webapp/WEB-INF/testcenterConfig/lang/";

	/**
	 * Properties.load(InputStream) reads ISO-8859-1; only keys are compared here.
	 */
	static Properties load(String name) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(DIR + name + ".properties")) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void menuOfTheFlexDesktopCarriesTranslatedGroupLabels() throws Exception {
		// Seeds the project whose id is posted to changeProject below.
		ArLoginActionTest.seed();
		AppServer.Client c = AppServer.admin(); // logged in with language zh_CN
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(ArLoginActionTest.PROJECT));
		String json = c.post("/flex/project.do", "oper", "doQueryMenu");
		assertTrue(json, json.contains("{\"text\":\"测试计划\",\"children\":[{\"href\""));
		// items carry bundle keys for the client; help and the plug-ins come translated
		assertTrue(json, json.contains("\"text\":\"pageload.menu.myTask\"") && json.contains("\"text\":\"帮助\""));
	}

	@Test
	public void bundlesHoldTheSameKeysAndEveryKeyTheCodeReads() throws Exception {
		Properties zh = load("zh_CN"), en = load("en_US");
		// Compared as sorted sets, so a failure message lists both key sets in order.
		assertEquals(new TreeSet<>(zh.stringPropertyNames()), new TreeSet<>(en.stringPropertyNames()));

		// Finds only a string literal as the first argument; keys built at run time are not
		// checked.
		Pattern call = Pattern.compile("LanguageBundle\\s*\\.\\s*translate(?:Default)?\\s*\\(\\s*\"([^\"]+)\"");
		Pattern menu = Pattern.compile("\"(pageload\\.[\\w.]+)\"");
		Set<String> missing = new TreeSet<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
				// MenuBuilder holds its keys as plain literals, so any "pageload.*" string there
				// counts as a key.
				Matcher m = (f.endsWith("MenuBuilder.java") ? menu : call).matcher(s);
				while (m.find())
					if (!zh.containsKey(m.group(1)) && !m.group(1).contains("(")) // a code fragment is no key
						missing.add(m.group(1));
			}
		}
		assertTrue("keys missing: " + missing, missing.isEmpty());
	}
}
