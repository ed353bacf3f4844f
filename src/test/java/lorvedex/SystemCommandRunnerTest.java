/*
 * Writes a /bin/sh script into a temporary folder and checks that SystemCommandRunner.exec returns
 * its exit code 0, first for a quick script and then for one that sleeps a second.
 */
package lorvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SystemCommandRunnerTest {

    @Test
    public void execRunsScriptInItsFolderAndReturnsExitCode() throws Exception {
        File dir = Files.createTempDirectory("runner").toFile();
        File script = new File(dir, "job.sh");
        Files.writeString(script.toPath(), "#!/bin/sh\necho done > out.txt\necho hello\n");
        script.setExecutable(true);

        assertEquals(0, new SystemCommandRunner().exec(script.getAbsolutePath()));
        // out.txt is a relative path, so it appears in dir only when the script runs there.
        assertTrue(new File(dir, "out.txt").exists());

        // a command that runs longer than half a second
        Files.writeString(script.toPath(), "#!/bin/sh\nsleep 1\n");
        assertEquals(0, new SystemCommandRunner().exec(script.getAbsolutePath()));
    }
}
