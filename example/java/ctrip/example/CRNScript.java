/*
 * Maps each script command word to a lambda that cuts its arguments from the words and the raw
 * rest of the line and calls the matching CRNHost method; play runs a script's lines through that
 * table in order. For each line it trims it, puts the server URL in place of $server once a server
 * exists, skips blanks and # lines, echoes the line, runs the command, then runs the main thread
 * and prints new answers. A failing command prints an error and the script goes on. After the last
 * line, any local server that was started is shut down.
 */
package ctrip.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.facebook.react.bridge.JSRuntime;

/**
 * Plays a script of what the host app, the user and the page's JS do, one command a line, and
 * prints every result. The script is the file named by the system property crn.script.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CRNScript {
    /** One script command: its words after the name, and the rest of the line. */
    public interface Command {
        void run(CRNHost host, String[] words, String rest) throws Exception;
    }

    /**
     * A put with a name already present replaces the earlier entry, so the order of the static
     * block decides which registration wins for a name.
     */
    public static final Map<String, Command> COMMANDS = new LinkedHashMap<>();

    static {
        COMMANDS.put("open", (host, words, rest) -> {
            String url = words[0];
            // The params are whatever follows the URL in rest; "open /page {"a":1}" gives url
            // "/page" and params {"a":1}, while a line holding only the URL gives null.
            String params = rest.length() > url.length() ? rest.substring(url.length()).trim() : null;
            host.open(url, params);
        });
        COMMANDS.put("screen", (host, words, rest) -> host.printScreen());
        COMMANDS.put("js", (host, words, rest) -> {
            JSRuntime js = host.js();
            // Prints the runtime's whole call log with nothing filtered out, including calls
            // printAnswers has already shown.
            for (JSRuntime.JSCall call : js == null ? List.<JSRuntime.JSCall>of() : js.getCalls()) {
                host.out.println("js " + call);
            }
        });
        COMMANDS.put("screenshot", (host, words, rest) -> host.screenshot(new File(words[0])));
        COMMANDS.put("wait", (host, words, rest) -> host.idleFor(Long.parseLong(words[0])));
        COMMANDS.put("close", (host, words, rest) -> host.close());
        // The JSON arguments are the text after the method name, and the search starts past the
        // module name, so a method name that also occurs inside the module name is not matched
        // there; "call Foo bar [1,2]" finds "bar" at 4 and passes "[1,2]".
        COMMANDS.put("call", (host, words, rest) -> host.call(words[0], words[1],
                rest.substring(rest.indexOf(words[1], words[0].length()) + words[1].length()).trim()));
        COMMANDS.put("view", (host, words, rest) -> {
            // view <JSName> <json props> [in <parentTag>]
            int in = rest.lastIndexOf(" in ");
            // Only a last " in " followed by nothing but digits names a parent; "RCTView {"a":1}
            // in 5" gives parent 5 and props {"a":1}, while any other tail leaves the whole rest
            // after the name as props.
            Integer parent = in >= 0 && rest.substring(in + 4).trim().matches("\\d+") ? Integer.valueOf(rest.substring(in + 4).trim()) : null;
            String props = rest.substring(words[0].length(), parent == null ? rest.length() : in).trim();
            host.view(words[0], props, parent);
        });
        COMMANDS.put("props", (host, words, rest) -> host.props(Integer.parseInt(words[0]), rest.substring(words[0].length()).trim()));
        COMMANDS.put("command", (host, words, rest) -> host.command(Integer.parseInt(words[0]), words[1],
                rest.substring(rest.indexOf(words[1]) + words[1].length()).trim()));
        COMMANDS.put("click", (host, words, rest) -> host.click(Integer.parseInt(words[0]),
                words.length > 1 ? rest.substring(words[0].length()).trim() : null));
        COMMANDS.put("swipe", (host, words, rest) -> host.swipe(Integer.parseInt(words[0]),
                words.length > 2 ? words[1] : null, Integer.parseInt(words[words.length - 1])));
        PluginCommands.register(COMMANDS);
        COMMANDS.put("server", (host, words, rest) -> host.out.println("server " + host.server().url()));
        // "hang" is passed as 0 in place of a number; the body is the text after the second word.
        COMMANDS.put("answer", (host, words, rest) -> host.server().answer(words[0], "hang".equals(words[1]) ? 0 : Integer.parseInt(words[1]),
                rest.substring(rest.indexOf(words[1], words[0].length()) + words[1].length()).trim()));
        COMMANDS.put("await", (host, words, rest) -> host.await(words.length > 0 ? Long.parseLong(words[0]) : 5000));
        COMMANDS.put("drag", (host, words, rest) -> host.drag(Integer.parseInt(words[0]), null,
                Integer.parseInt(words[1]), Integer.parseInt(words[2])));
        COMMANDS.put("touch", (host, words, rest) -> host.touch(Integer.parseInt(words[0]),
                Float.parseFloat(words[1]), Float.parseFloat(words[2])));
        COMMANDS.put("media", (host, words, rest) -> {
            // The size is "WIDTHxHEIGHT", e.g. "media file.mp4 3000 640x360"; without a third word
            // it is 0 by 0.
            String[] size = words.length > 2 ? words[2].split("x") : new String[]{"0", "0"};
            host.media(words[0], Integer.parseInt(words[1]), Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        });
        COMMANDS.put("constants", (host, words, rest) -> host.out.println("constants " + words[0] + " " + host.constants(words[0])));
        LocalStateCommands.addTo(COMMANDS);
        PageCommands.addTo(COMMANDS);
        DevToolsCommands.addTo(COMMANDS);
    }

    /** Plays the lines of a script on a host. */
    public static void play(CRNHost host, List<String> lines) throws Exception {
        for (String raw : lines) {
            String line = raw.trim();
            if (host.server != null) {
                // Before a server is started, $server stays in the line as it is.
                line = line.replace("$server", host.server.url());
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String name = line.split("\\s+")[0];
            String rest = line.substring(name.length()).trim();
            // Words are split on runs of whitespace, while rest keeps the line's own spacing so
            // JSON arguments can be cut from it whole.
            String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
            host.out.println("> " + line);
            Command command = COMMANDS.get(name);
            if (command == null) {
                host.out.println("unknown command " + name);
                continue;
            }
            try {
                command.run(host, words, rest);
                // Running the main thread and printing after each command keeps each line's
                // effects printed under that line.
                host.idle();
                host.printAnswers();
            } catch (Exception e) {
                host.out.println("error " + e);
            }
        }
        if (host.server != null) {
            host.server.shutdown();
        }
    }

    @Test
    public void playScript() throws Exception {
        String script = System.getProperty("crn.script");
        // Autoflush keeps the output in step with what the platform itself prints.
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        play(new CRNHost(out), Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8));
    }
}
