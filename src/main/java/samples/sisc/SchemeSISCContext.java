/*
 * Runs a SISC Scheme REPL as a child Java process, writing Scheme forms to its stdin and relaying
 * its stdout and stderr as messages. start launches the process through run, which also loads the
 * last configured source. configure reloads every source while running, and save writes a file,
 * then loads it. A watcher thread clears the running flag and the process once the child exits and
 * both reader threads finish.
 */
package samples.sisc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import util.TrivialContext;

public class SchemeSISCContext extends TrivialContext {

	@Override
	public void configure(HashMap<String, String> params) throws Exception {
		super.configure(params);

		if (isRunning()) {
			loadSources();
		}
	}

	@Override
	public boolean start(String account, String passwd) throws IOException {
		super.start(account, passwd);

		// execute in "daemon" mode, so it will take commands from stdin/read-loop/stdout
		run(new String[0]);

		return true;
	}

	public boolean stop() throws IOException {
		// The watcher thread started in run clears the running state once the REPL process ends.
		write("(exit)");
		// TODO: detect failure
		return true;
	}

	public int run(String[] args) throws IOException {
		String java = findJavaExecutable();
		String prog = "sisc.REPL";
		String shb = String.format("-Dsisc.home=\"%s\"", baseDir.getPath());
		// With an empty args array, the command starts the interactive read loop in baseDir with
		// an empty environment.
		String[] prefix = { java, "-classpath", classpath, prog, shb, "-h", "lib/sisc.shp" };

		String[] envp = new String[0];
		String[] cmd = new String[prefix.length + args.length];
		int x = 0;
		for (String arg : prefix) {
			cmd[x++] = arg;
		}
		for (String arg : args) {
			cmd[x++] = arg;
		}
		process = Runtime.getRuntime().exec(cmd, envp, baseDir);

		setRunning(true);

		final Thread t1;
		if (output == null) {
			t1 = connectStream("STDOUT", process.getInputStream());
		} else {
			t1 = connectStream("STDOUT", process.getInputStream(), new FileOutputStream(new File(baseDir, output)));
		}
		final Thread t2 = connectStream("ERROR", process.getErrorStream());

		out = process.getOutputStream();

		new Thread() {
			@Override
			public void run() {
				// Retrying after an interruption means the flag is cleared only once the process
				// and both stream threads are done.
				while (true) {
					try {
						process.waitFor();
						t1.join();
						t2.join();
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				addMessage("ECHO", "\nExit.\n<hr/>\n");
				setRunning(false);
				process = null;
			}
		}.start();

		// load file, before prompt
		if (sources.length > 0) {
			loadFile(sources[sources.length - 1]);
		}

		return 0;
	}

	private boolean loadFile(String path) throws IOException {
		// The form is flushed so the REPL reads it at once.
		String str = String.format("(load \"%s\")\r\n", path);
		addMessage("ECHO", str);
		out.write(str.getBytes("UTF-8"));
		out.flush();
		return true;
	}

	public String save(String path, String contents) throws IOException {
		saveContents(path, contents);

		loadFile(path);

		return null;
	}

	private void loadSources() throws IOException {
		for (String path : sources) {
			loadFile(path);
		}
	}

}
