package lorvedex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

/**
 * Reads a process stream line by line and hands each line to a consumer.
 */
public class StreamGobbler implements Runnable {
    private InputStream inputStream;
    private Consumer<String> consumer;

    public StreamGobbler(InputStream inputStream, Consumer<String> consumer) {
        this.inputStream = inputStream;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // Blocks until the stream ends, so it runs on its own thread. Bytes are decoded with the
        // platform default charset.
        new BufferedReader(new InputStreamReader(inputStream)).lines().forEach(consumer);
    }
}
