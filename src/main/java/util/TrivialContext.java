/*
 * Base context that holds configuration and stream plumbing. configure reads classpath, baseDir,
 * output and a comma-separated sources list, and start simply reports success. write sends UTF-8
 * lines to out, which this class never assigns. connectStream starts a thread that either copies a
 * stream into a target or decodes it as UTF-8 and forwards the chunks to addMessage, which prints
 * them to stderr or stdout.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;

public class TrivialContext {

	protected String classpath;
	protected File baseDir;
	protected String output;
	protected String[] sources;
	protected Process process;
	protected OutputStream out;
	/**
	 * Volatile so that a loop polling isRunning on another thread sees changes made through
	 * setRunning.
	 */
	private volatile boolean running;

	public void configure(HashMap<String, String> params) throws Exception {
		classpath = params.get("classpath");
		baseDir = new File(params.get("baseDir"));
		output = params.get("output");
		String list = params.get("sources");
		// A missing or empty value gives an empty array rather than one empty name; "a.scm,b.scm"
		// gives two entries.
		sources = (list == null || list.isEmpty()) ? new String[0] : list.split(",");
	}

	public boolean start(String account, String passwd) throws IOException {
		return true;
	}

	public boolean isRunning() {
		return running;
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}

	public void write(String line) throws IOException {
		// The newline is added before encoding so each call delivers one line, and the flush
		// passes it on at once.
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}

	protected String findJavaExecutable() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	protected void addMessage(String type, String text) {
		PrintStream ps = type.equals("ERROR") ? System.err : System.out;
		ps.print(text);
		ps.flush();
	}

	protected Thread connectStream(String type, InputStream in) {
		return connectStream(type, in, null);
	}

	protected Thread connectStream(final String type, final InputStream in, final OutputStream to) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					if (to != null) {
						in.transferTo(to);
						// Closing the target after the copy marks end of data for whoever reads
						// it.
						to.close();
						return;
					}
					InputStreamReader reader = new InputStreamReader(in, "UTF-8");
					char[] buf = new char[4096];
					// Reads at most 4096 chars per chunk, so a chunk may split a line. A read
					// returning -1 at end of stream ends the loop.
					for (int n; (n = reader.read(buf)) > 0;) {
						addMessage(type, new String(buf, 0, n));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	protected void saveContents(String path, String contents) throws IOException {
		// The path resolves against baseDir, and an existing file is overwritten.
		Files.write(new File(baseDir, path).toPath(), contents.getBytes("UTF-8"));
	}

}
