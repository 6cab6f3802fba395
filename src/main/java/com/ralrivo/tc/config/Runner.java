/*
 * Holds one runner's numeric id, name, optional resource script and description, and orders
 * runners by ascending id.
 */
package com.ralrivo.tc.config;

public class Runner implements Comparable {

	private int id;

	private String name;

	private String resourceScript;

	private String description;

	public Runner(int id, String name) {

		this(id, name, null);
	}

	public Runner(int id, String name, String resourceScript) {

		this(id, name, resourceScript, "");
	}

	public Runner(int id, String name, String resourceScript, String description) {

		this.id = id;
		this.name = name;

		// A blank or whitespace-only script is stored as null, so readers only need to test for
		// null. The setter does not apply this rule.
		if (resourceScript != null && resourceScript.trim().equals("")) {
			resourceScript = null;
		}

		this.resourceScript = resourceScript;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResourceScript() {
		return resourceScript;
	}

	public void setResourceScript(String resourceScript) {
		this.resourceScript = resourceScript;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int compareTo(Object o) {

		// Any object that is not a Runner compares as greater, by the fixed value 10000.
		if ((o instanceof Runner) == false) {
			return 10000;
		}

		Runner runner = (Runner) o;
		// The sign of the id difference gives the order: ids 3 and 7 give -4, so 3 sorts first.
		return this.getId() - runner.getId();
	}

	@Override
	public String toString() {
		return this.name;
	}
}
