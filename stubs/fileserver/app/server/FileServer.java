/*
 * Stand-in for app.server.FileServer, the file server that remote automation agents talk to
 * (an outside host, not in the project). A small working replacement with the members the project
 * calls: getInstance, run, stop, registerAutoRun.
 *
 * Protocol (one line per request over TCP, UTF-8):
 *   "JOBS <agentIp>"  -> the registered auto-run jobs of that agent, one "path|data|script" line each, then "END"
 *   "FILE <path>"     -> "OK <length>" and the file's bytes, or "ERR not found"
 * Port: system property fileserver.port (default 0 = any free port, see getPort()).
 */
package app.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileServer implements Runnable {

	private static FileServer instance;

	private final Map<String, List<String>> jobs = new HashMap<String, List<String>>();
	private volatile ServerSocket server;
	private volatile boolean running;

	public static synchronized FileServer getInstance() {
		if (instance == null) {
			instance = new FileServer();
		}
		return instance;
	}

	/** 登记一个远程代理的自动运行任务，返回任务说明 */
	public synchronized String registerAutoRun(String path, String data, String script, String ip) {
		List<String> list = jobs.get(ip);
		if (list == null) {
			list = new ArrayList<String>();
			jobs.put(ip, list);
		}
		list.add(path + "|" + data + "|" + script);
		return "registered:" + ip + ":" + list.size();
	}

	public int getPort() {
		return server == null ? -1 : server.getLocalPort();
	}

	public void run() {
		try {
			server = new ServerSocket(Integer.getInteger("fileserver.port", 0));
			running = true;
			while (running) {
				Socket s = server.accept();
				try {
					serve(s);
				} catch (Exception e) {
					System.out.println("FileServer: " + e.getMessage());
				} finally {
					s.close();
				}
			}
		} catch (Exception e) {
			if (running) {
				System.out.println("FileServer stopped: " + e.getMessage());
			}
		}
	}

	private void serve(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		OutputStream out = s.getOutputStream();
		String line = in.readLine();
		if (line == null) {
			return;
		}
		String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
		if (line.startsWith("JOBS ")) {
			StringBuilder sb = new StringBuilder();
			synchronized (this) {
				List<String> list = jobs.remove(arg);
				if (list != null) {
					for (String j : list) {
						sb.append(j).append('\n');
					}
				}
			}
			out.write(sb.append("END\n").toString().getBytes("UTF-8"));
		} else if (line.startsWith("FILE ") && new File(arg).isFile()) {
			byte[] b = Files.readAllBytes(new File(arg).toPath());
			out.write(("OK " + b.length + "\n").getBytes("UTF-8"));
			out.write(b);
		} else {
			out.write("ERR not found\n".getBytes("UTF-8"));
		}
		out.flush();
	}

	public void stop() {
		running = false;
		try {
			if (server != null) {
				server.close();
			}
		} catch (Exception e) {
		}
	}
}
