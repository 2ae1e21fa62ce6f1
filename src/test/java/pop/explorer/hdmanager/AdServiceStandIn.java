package pop.explorer.hdmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

/**
 * stubs/adservice/AdService.java in its own process: Robolectric's security provider breaks a
 * JDK HTTPS server in the test's JVM. Where one already listens, this one's bind fails and the
 * running one serves.
 */
class AdServiceStandIn {
    private final Process process;
    private final BufferedReader out;
    final String firstLine;

    AdServiceStandIn(String adsFile) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/adservice/AdService.java", adsFile).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        firstLine = out.readLine();
    }

    /** The next line it prints, or null when none comes within five seconds. */
    String readLine() throws IOException, InterruptedException {
        // 100 polls of 50 ms give the five-second limit.
        for (int wait = 0; wait < 100 && !out.ready(); wait++) {
            Thread.sleep(50);
        }
        return out.ready() ? out.readLine() : null;
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
