// Stand-in for a Java-enabled browser's applet host: the JDK's appletviewer is gone since JDK 11.
// It reads the page's <applet> tag and its <param> tags, and runs the applet in a window.
// Run in source-file mode: java -cp target/slidetext.jar stubs/AppletViewer.java slidetext.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub {
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private final Map<String, String> params = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path page = Path.of(args[0]);
        Matcher applet = Pattern.compile("(?is)<applet([^>]*)>(.*?)</applet>").matcher(Files.readString(page));
        if (!applet.find())
            throw new IllegalArgumentException("no <applet> tag in " + page);
        Map<String, String> tag = attributes(applet.group(1));
        AppletViewer viewer = new AppletViewer();
        Matcher param = Pattern.compile("(?i)<param([^>]*)>").matcher(applet.group(2));
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            viewer.params.put(p.get("name").toLowerCase(), p.get("value"));
        }
        int width = Integer.parseInt(tag.get("width"));
        int height = Integer.parseInt(tag.get("height"));
        Applet app = (Applet) Class.forName(tag.get("code").replaceFirst("\\.class$", ""))
            .getDeclaredConstructor().newInstance();
        app.setStub(viewer);
        Panel panel = new Panel(null);
        panel.setPreferredSize(new Dimension(width, height));
        app.setBounds(0, 0, width, height);
        panel.add(app);
        Frame frame = new Frame(page.getFileName().toString());
        frame.add(panel);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                app.stop();
                app.destroy();
                System.exit(0);
            }
        });
        app.init();
        frame.pack();
        frame.setVisible(true);
        app.start();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> found = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find())
            found.put(m.group(1).toLowerCase(), m.group(2));
        return found;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    /**
     * Always true in this stub, unlike the applet API, where an applet is active only from just
     * before start until just before stop.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Gives null in this stub, while a real applet host returns the page's URL here.
     */
    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
