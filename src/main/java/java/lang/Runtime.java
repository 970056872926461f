/*
 * Hands out the single Runtime instance, whose exec overloads all end in Process.exec with an
 * argument array, a possibly null environment and a possibly null working directory; the string
 * forms split the command on whitespace first.
 */
package java.lang;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The program's view of the VM it runs on: here, starting child processes.
 */
public class Runtime {
    private static final Runtime currentRuntime = new Runtime();

    private Runtime() {
    }

    public static Runtime getRuntime() {
        return currentRuntime;
    }

    public Process exec(String command) throws IOException {
        return exec(command, null, null);
    }

    public Process exec(String command, String[] envp) throws IOException {
        return exec(command, envp, null);
    }

    public Process exec(String command, String[] envp, File dir) throws IOException {
        // Splits on space, tab, newline, carriage return and form feed with no quoting, so "ls 'a
        // b'" gives three tokens: ls, 'a and b'.
        StringTokenizer st = new StringTokenizer(command);
        String[] cmdarray = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdarray[i] = st.nextToken();
        }
        return exec(cmdarray, envp, dir);
    }

    public Process exec(String[] cmdarray) throws IOException {
        return exec(cmdarray, null, null);
    }

    public Process exec(String[] cmdarray, String[] envp) throws IOException {
        return exec(cmdarray, envp, null);
    }

    public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
        return Process.exec(cmdarray, envp, dir);
    }
}
