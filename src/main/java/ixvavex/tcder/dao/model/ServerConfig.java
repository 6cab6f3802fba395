package ixvavex.tcder.dao.model;

/**
 * 检查项: 名称、赋值、列、取值
 */
public class ServerConfig {
	/**
	 * Each field is stored as given; url is not built from host, port and database, nor they from
	 * it.
	 */
	private String host;
	private String user;
	private String password;
	private String database;
	private String url;
	/**
	 * Reads 0 until set.
	 */
	private int port;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
