package com.lormeria.cbod.flex.service.script;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads uploaded BeanShell (.bsh) scripts: their lines, and the names of the scripts they name.
 */
public class BshFileReader {

	/**
	 * The single shared instance; it holds no mutable state, so concurrent callers can share it.
	 */
	public static final BshFileReader instance = new BshFileReader();

	/**
	 * Matches runs of word characters, dots and hyphens that end in ".bsh", in any case.
	 * "lib/util.bsh" yields "util.bsh", and "A.BSH" also matches.
	 */
	private static final Pattern SCRIPT_NAME = Pattern.compile("[\\w.\\-]+\\.bsh", Pattern.CASE_INSENSITIVE);

	private BshFileReader() {
	}

	/** 脚本的非空行（去掉首尾空白） */
	public List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		// Reads the file as UTF-8; bytes that are not valid UTF-8 make readAllLines throw an
		// IOException.
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	/** 脚本中出现的 .bsh 脚本名，按出现顺序，不重复 */
	public List<String> listScriptNames(File file) throws IOException {
		// Drops repeated names while keeping the order they first appear in. Comparison is
		// case-sensitive, so "a.bsh" and "A.bsh" are both kept.
		Set<String> names = new LinkedHashSet<String>();
		for (String line : readLines(file)) {
			Matcher m = SCRIPT_NAME.matcher(line);
			while (m.find()) {
				names.add(m.group());
			}
		}
		return new ArrayList<String>(names);
	}
}
