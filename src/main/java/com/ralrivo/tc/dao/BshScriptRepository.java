/*
 * Implements script lookup by running functions defined in a BeanShell script file under the
 * application base path: the constructor sources tc.bsh, and reloadScript replaces the interpreter
 * with a fresh one that sources the named script. Each lookup stores currentScriptName as an
 * interpreter variable, evaluates a script function such as getScript or getData, and casts the
 * result. Any exception is printed and the method returns a fallback instead. The name, field and
 * argument generators build fixed lists of 20 entries and never touch the interpreter.
 */
package com.ralrivo.tc.dao;

import bsh.Interpreter;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.util.AppPaths;

import java.io.File;
import java.util.Map;
import java.util.Vector;

public class BshScriptRepository implements ScriptRepository {
	/**
	 * Replaced by a new instance on each reload, so variables set by earlier lookups do not carry
	 * over.
	 */
	private Interpreter interpreter;
	private String scriptName;

	public BshScriptRepository() {
		interpreter=new Interpreter();
		try {
			// A failure to source is only printed, so the script functions stay undefined and
			// later evals fall back to their defaults.
			interpreter.source(AppPaths.getBasePath() + File.separator
					+ "tc.bsh");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void reloadScript(String scriptName){
		// Null, empty or whitespace-only names fall back to the default script tc.bsh.
		if ((scriptName==null)||scriptName.trim().equals("")){
			this.scriptName = "tc.bsh";
		}else{
			this.scriptName = scriptName;
		}
		// A fresh interpreter is created before sourcing, so functions from the previous script
		// cannot linger.
		interpreter=new Interpreter();
		try {
			interpreter.source(AppPaths.getBasePath() + File.separator
					+ this.scriptName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void printRow(String cardName, Vector rowData) {
		// Prints only the third element of the String array at index 0, so rowData must hold a
		// String[] of length three or more there; cardName is not read.
		System.err.println(((String[]) rowData.elementAt(0))[2]);
	}
	public Vector generateNames(String name,String suffix) {
		Vector names = new Vector();
		// For name "a" and suffix "b" this yields a_b_0 through a_b_19.
		for (int i = 0; i < 20; i++) {
			names.add(name + "_"+suffix+"_" + i);
		}
		return names;
	}
	/**
	 * Walks a directory tree and adds a qualified name for each file ending in .class, matched
	 * case-insensitively, recursing into each subdirectory with its name appended to the package
	 * prefix. For example, Foo.class in subdirectory x under prefix "p" becomes "p.x.Foo".
	 */
	protected void collectClassNames(File aFile, String packageName, Vector names) {
		File list[] = aFile.listFiles();
		for (int i = 0; i < list.length; i++) {
			String name = list[i].getName();
			if (list[i].isFile()) {
				if (name.toUpperCase().endsWith(".CLASS")) {
					String className = "";
					if (packageName == null || packageName.trim().equals("")) {
						// lastIndexOf strips only the final extension, so "A.b.class" yields
						// "A.b".
						className = name.substring(0, name.lastIndexOf("."));
					} else {
						className = packageName.trim() + "."
								+ name.substring(0, name.lastIndexOf("."));
					}
					names.add(className);
				}
			} else {
				if (packageName == null || packageName.trim().equals("")) {
					collectClassNames(list[i], name, names);
				} else {
					collectClassNames(list[i], packageName.trim() + "." + name, names);

				}
			}
		}

	}
	public Vector listScriptNames() {
		Vector args=new Vector();
		try {
			// If evaluation fails or the result is not a Vector, the cast throws before
			// assignment, so the empty Vector is returned.
			Object obj = interpreter
					.eval("getAllScriptNames()");
			args = (Vector) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  args;
	}

	public Vector getDataNames() {
		Vector names = new Vector();
		for (int i = 0; i < 20; i++) {
			names.add("dataName" + i);
		}
		return names;
	}

	public String getScript2(String currentScriptName) {
		try {
			// The name is passed as an interpreter variable rather than spliced into the eval
			// text, so quotes in it cannot break the expression.
			interpreter.set("currentScriptName", currentScriptName);
			Object obj = interpreter.eval("getScript(currentScriptName)");
			return (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty string when evaluation or the cast fails.
		return "";
	}

	public Vector getData2(String currentScriptName) {
		Vector args = new Vector();
		try {
			interpreter.set("currentScriptName", currentScriptName);
			Object obj = interpreter.eval("getData(currentScriptName)");
			args = (Vector) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return args;
	}

	public void loadParams(String currentScriptName, Map globalProps) {
	}

	public Vector generateFieldNames(String name) {
		Vector names = new Vector();
		for (int i = 0; i < 20; i++) {
			names.add(name + "_F" + i);
		}
		return names;
	}

	public Vector createArguments(int usage, String name) {
		Vector arguments = new Vector();
		for (int i = 0; i < 20; i++) {
			// Each argument is built with the constant 4 and numbered strings; for i = 0 this
			// gives field name_F0, description name_D0 and value name_V0.
			Argument argument = new Argument(4, name + "_F" + i);
			argument.setDescription(name + "_D" + i);
			argument.setValue(name + "_V" + i);
			arguments.add(argument);
		}
		return arguments;
	}

	public String getScriptFullPath2(String currentScriptName) {
		// Falls back to the name itself if getScriptFullPath cannot be evaluated.
		String path=currentScriptName;
		try {
			interpreter.set("currentScriptName", currentScriptName);
			Object obj = interpreter.eval("getScriptFullPath(currentScriptName)");
			path=(String) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	public String getScriptPath2() {
		// Defaults to "/" when getScriptPath cannot be evaluated.
		String path="/";
		try {
			Object obj = interpreter.eval("getScriptPath()");
			path=(String) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	public String getScriptRelativePath2(String currentScriptName) {
		String path=currentScriptName;
		try {
			interpreter.set("currentScriptName", currentScriptName);
			Object obj = interpreter.eval("getScriptRelativePath(currentScriptName)");
			path=(String) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
}
