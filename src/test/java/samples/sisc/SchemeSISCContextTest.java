/*
 * Runs a SISC context end to end in a temporary directory. It links lib, writes a.scm as a
 * configured source, saves b.scm at runtime, evaluates one expression, stops the context, and
 * checks the output file.
 */
package samples.sisc;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.Test;

public class SchemeSISCContextTest {

	@Test(timeout = 60000)
	public void savedSourceUsesConfiguredOneAndOutputGoesToFile() throws Exception {
		Path dir = Files.createTempDirectory("sisc");
		Files.createSymbolicLink(dir.resolve("lib"), Path.of("/usr/share/sisc"));
		Files.writeString(dir.resolve("a.scm"), "(define (f x) (+ x 1))");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("classpath", "/usr/share/java/sisc.jar:/usr/share/java/sisc-lib.jar:/usr/share/java/sisc-opt.jar");
		params.put("baseDir", dir.toString());
		params.put("sources", "a.scm");
		params.put("output", "out.txt");
		SchemeSISCContext context = new SchemeSISCContext();
		context.configure(params);
		context.start(null, null);
		context.save("b.scm", "(define (g x) (* 2 (f x)))");
		context.write("(g 20)");
		context.stop();
		// Polling until isRunning is false keeps out.txt from being read early. The 60000 ms
		// timeout bounds the wait.
		while (context.isRunning()) {
			Thread.sleep(100);
		}
		String out = Files.readString(dir.resolve("out.txt"));
		// g(20) = 2 * f(20) = 2 * 21 = 42, so the match needs both the configured a.scm and the
		// saved b.scm. The file contents serve as the failure message.
		assertTrue(out, out.contains("#;> 42\n"));
	}

}
