/*
 * Builds a SchemeSISCContext from key=value arguments, starts it, feeds it each standard-input
 * line until end of input, then stops it.
 */
package samples.sisc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Main {

	public static void main(String[] args) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String arg : args) {
			// A limit of 2 splits only at the first '=', so "a=b=c" gives key a and value b=c; a
			// repeated key keeps its last value.
			String[] pair = arg.split("=", 2);
			params.put(pair[0], pair[1]);
		}
		SchemeSISCContext context = new SchemeSISCContext();
		context.configure(params);
		context.start(null, null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			context.write(line);
		}
		context.stop();
	}

}
