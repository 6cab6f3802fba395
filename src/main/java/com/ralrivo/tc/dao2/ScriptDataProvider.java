/*
 * Answers script and data lookups by calling functions defined in a BeanShell script loaded from
 * the application home directory. The constructor sources "tc.bsh", and reloadScript replaces the
 * interpreter with one that sources the named file. Each lookup optionally sets the interpreter
 * variable currentScriptName and then evaluates a script function by name. Any failure is printed,
 * and the method returns a fallback value. The remaining helpers build fixed lists of twenty
 * generated names or scan a directory tree for class files.
 */
package com.ralrivo.tc.dao2;

import bsh.Interpreter;

import com.ralrivo.tc.dao.ScriptRepository;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.util.AppPaths;

import java.io.File;
import java.util.Map;
import java.util.Vector;

public class ScriptDataProvider implements ScriptRepository {
	private Interpreter interpreter;

	public ScriptDataProvider() {
		interpreter = new Interpreter();
		try {
			// If sourcing fails, the interpreter stays empty; later evals then throw and every
			// lookup returns its fallback.
			interpreter.source(AppPaths.getHomeDir() + java.io.File.separator + "tc.bsh");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String scriptName;

	@Override
	public void reloadScript(String scriptName) {
		// A null, empty or whitespace-only name falls back to "tc.bsh".
		if (scriptName == null || scriptName.trim().equals("")) {
			this.scriptName = "tc.bsh";
		} else {
			this.scriptName = scriptName;
		}
		// A new interpreter is created so that functions and variables from the previous script do
		// not stay defined.
		interpreter = new Interpreter();
		try {
			interpreter.source(AppPaths.getHomeDir() + java.io.File.separator + this.scriptName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void printRow(String input, Vector param) {
		// Expects the first element to be a String array of at least three entries and prints the
		// third one to standard error.
		String[] strs = (String[]) param.elementAt(0);
		System.err.println(strs[2]);

	}

	public Vector makeNames(String scriptName, String groupName) {
		Vector result = new Vector();
		// For instance, makeNames("s", "g") gives "s_g_0" through "s_g_19".
		for (int i = 0; i < 20; i++) {
			result.add(scriptName + "_" + groupName + "_" + i);
		}
		return result;
	}

	/**
	 * Walks the directory tree recursively and adds dotted names for every file whose name ends in
	 * ".class", ignoring case. For example, starting at a root with package "", the file Foo.class
	 * gives "Foo", and com/Bar.class gives "com.Bar".
	 */
	protected void collectClassNames(File parentPath, String tmpPackageName, Vector classList)
	{

		File[] files = parentPath.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			if (files[i].isFile())
			{
				if (!name.toUpperCase().endsWith(".CLASS"))
					continue;
				// The extension is cut at the last dot; a blank package prefix means the file sits
				// at the root, so no leading dot is added.
				if (tmpPackageName == null || tmpPackageName.trim().equals(""))
					classList.add(name.substring(0, name.lastIndexOf(".")));
				else
					classList.add(tmpPackageName.trim() + "." + name.substring(0, name.lastIndexOf(".")));
				continue;
			}

			// Each subdirectory name is appended to the package prefix before recursing, producing
			// names such as "com.a".
			if (tmpPackageName == null || tmpPackageName.trim().equals(""))
				collectClassNames(files[i],name, classList);
			else
				collectClassNames(files[i], tmpPackageName.trim() + "." + name, classList);
		}

	}

	@Override
	public Vector listScriptNames() {
		Vector result = new Vector();

		try {
			// If the script fails or returns something other than a Vector, the cast fails inside
			// the try and the empty Vector is returned.
			result = (Vector) interpreter.eval("getAllScriptNames()");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public Vector getDataNames() {
		Vector vector = new Vector();
		for (int i = 0; i < 20; i++) {
			vector.add("dataName" + i);
		}
		return vector;
	}

	@Override
	public String getScript2(String scriptName) {
		try {
			// The name is passed through the shared variable currentScriptName; getData2 and the
			// path lookups overwrite the same variable before their own eval.
			interpreter.set("currentScriptName", scriptName);
			return (String) interpreter.eval("getScript(currentScriptName)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public Vector getData2(String dataName) {
		Vector ret = new Vector();
		try {
			interpreter.set("currentScriptName", dataName);
			ret = (Vector) interpreter.eval("getData(currentScriptName)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setProperties(String dataName, Map properties) {

	}

	public Vector makeFieldNames(String dataName) {
		Vector result = new Vector();
		for (int i = 0; i < 20; i++) {
			result.add(dataName + "_F" + i);
		}
		return result;
	}

	public Vector makeArguments(int argType, String dataName) {
		Vector result = new Vector();
		for (int i = 0; i < 20; i++) {
			// Entry i gets name dataName+"_F"+i, description "_D"+i and value "_V"+i; for "d", the
			// first entry is d_F0, d_D0 and d_V0.
			Argument arg = new Argument(4, dataName + "_F" + i);
			arg.setDescription(dataName + "_D" + i);
			arg.setValue(dataName + "_V" + i);
			result.add(arg);
		}
		return result;
	}

	@Override
	public String getScriptFullPath2(String scriptName) {
		// On failure the caller gets back the name it passed in.
		String result = scriptName;
		try {
			interpreter.set("currentScriptName", scriptName);
			result = (String) interpreter.eval("getScriptFullPath(currentScriptName)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getScriptPath2() {
		// "/" is returned when the script cannot supply a path.
		String result = "/";
		try {
			result = (String) interpreter.eval("getScriptPath()");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getScriptRelativePath2(String scriptName) {
		String result = scriptName;
		try {
			interpreter.set("currentScriptName", scriptName);
			result = (String) interpreter.eval("getScriptRelativePath(currentScriptName)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
