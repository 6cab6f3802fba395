package org.rennotra.engine;

/**
 * 流程中找不到给定id的对象（如 activity）时抛出
 */
public class NoSuchIDException extends Exception {
	private static final long serialVersionUID = -2370529862018811187L;

	/**
	 * Names the kind of object: "activity" gives "no such activity id in the workflow."
	 */
	private String type = "";

	public NoSuchIDException(String type) {
		this.type = type;
	}

	/**
	 * The message is built only from type; nothing is passed to the superclass.
	 */
	@Override
	public String getMessage() {
		return "no such " + this.type + " id in the workflow.";
	}
}
