/*
 * Runs an executable named by a path: it splits the path into a directory and a file name, starts
 * the file through the platform shell inside that directory, prints its output and returns its
 * exit code.
 */
package lorvedex;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public class SystemCommandRunner {
    
    public boolean isWindowsOS() {
        boolean isWindows = System.getProperty("os.name")
                      .toLowerCase().startsWith("windows");
        return isWindows;        
    }

    public int exec(String commandLine) throws Exception {
        String dir = "";
        String file = "";
        String line = commandLine;
        // e.g. "C:\tools\run.bat" gives dir "C:/tools" and file "run.bat"; "/opt/x/run.sh" keeps
        // its leading slash as dir "/opt/x".
        line = line.replace('\\', '/');
        String[] tokens = line.split("/");
        // split yields no tokens only when the line consists of separators alone, e.g. "/".
        if(tokens.length >= 1) {
            file = tokens[tokens.length - 1];
            for(int k = 0; k < tokens.length - 1; k++) {                
                if(k != 0)
                    dir += "/";
                dir += tokens[k];
            }
        }
        else {
            throw new Exception("Wrong command line.");
        }
        ProcessBuilder builder = new ProcessBuilder();
        if (isWindowsOS()) {
            builder.command("cmd.exe", "/c", file);
        } else {
            // The "./" prefix makes sh run the file from the working directory rather than
            // searching PATH.
            String cmd = "./" + file;
            builder.command("sh", "-c", cmd);
        }
        // Without a separator the process inherits the current working directory.
        if(!dir.isEmpty()) {
            builder.directory(new File(dir));
        }
        Process process = null;
        try {
            process = builder.start();
        } catch(IOException e) {
            throw new Exception(e.getMessage());
        }

        // Output is handed to the gobbler on a separate thread while this thread blocks in
        // waitFor.
        StreamGobbler streamGobbler = new StreamGobbler(process.getInputStream(), System.out::println);
        Executors.newSingleThreadExecutor().submit(streamGobbler);
        int exitCode = 0;
        try {
            process.waitFor();
            exitCode = process.exitValue();
        } catch (InterruptedException e) {
            throw new Exception(e.getMessage());
        }
        // The assertion runs only with -ea; otherwise any exit code is returned.
        assert exitCode == 0;
        return exitCode;

    }
    
}
