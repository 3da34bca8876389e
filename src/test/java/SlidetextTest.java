/*
 * These tests drive Slidetext applets in real AWT frames and judge them only by screen captures
 * taken with a Robot. show builds each applet with its parameters and a stub, then every check
 * polls captures through await until a predicate on the picture holds, or fails once the 30-second
 * deadline passes. columns and whole find the text's ink by exact RGB match, so each caller passes
 * the text color it expects. Applets and frames are recorded as they are shown, so that close can
 * stop them, interrupt and join each thread running Slidetext.run, and dispose the windows after
 * every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;

/**
 * The java.applet API is deprecated for removal, and this silences those warnings.
 */
@SuppressWarnings("removal")
public class SlidetextTest {
    private static final int WIDTH = 360;
    private static final int HEIGHT = 80;
    /**
     * Serves both as the polling deadline in await and as the join timeout in close.
     */
    private static final long DEADLINE_MS = 30000;
    private static final String TEXT = "Slide on";
    /**
     * NAVY and GOLD equal the hex params "000080" and "FFcc00" of the first test, so exact RGB
     * compares only pass if the screen shows those colors unchanged.
     */
    private static final Color NAVY = new Color(0x00, 0x00, 0x80);
    private static final Color GOLD = new Color(0xff, 0xcc, 0x00);

    private final List<Slidetext> applets = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();
    /**
     * Replaced on every show, and capture uses whichever Robot was made last.
     */
    private Robot robot;

    // Hosts the applet as a page does: its params, its bounds at 0,0 in a grey panel, init, show, start.
    // It starts once the window's first paint has drawn a letter in the text's color: a first paint
    // that came later, while the thread sleeps, would show the whole text before the slide laid it.
    private Slidetext show(Color text, String... namesAndValues) throws Exception {
        // Names and values alternate, so an odd count throws at namesAndValues[i + 1].
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        Slidetext applet = new Slidetext();
        // A name that was not passed gives null, which is how defaultsAndAWrongColorLength gets
        // the applet's defaults.
        applet.setStub(new AppletStub() {
            public String getParameter(String name) { return params.get(name); }
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // With no layout manager the panel leaves the applet at the bounds set below instead of
        // laying it out.
        Panel panel = new Panel(null);
        panel.setBackground(Color.GRAY);
        panel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        applet.setBounds(0, 0, WIDTH, HEIGHT);
        panel.add(applet);
        Frame frame = new Frame();
        frame.add(panel);
        applets.add(applet);
        frames.add(frame);
        applet.init();
        frame.pack();
        frame.setVisible(true);
        robot = new Robot();
        await(applet, "the first paint", shot -> columns(shot, text) != null);
        applet.start();
        return applet;
    }

    @After
    public void close() throws InterruptedException {
        applets.forEach(Slidetext::stop);
        // The test holds no handle on the slide threads, so it finds them by their stack frames.
        for (Thread slide : slideThreads()) {
            slide.interrupt();
            slide.join(DEADLINE_MS);
        }
        frames.forEach(Frame::dispose);
    }

    private BufferedImage capture(Slidetext applet) {
        // Flushes pending drawing, so that the capture shows what has already been painted.
        Toolkit.getDefaultToolkit().sync();
        // The capture covers the applet's own screen area, WIDTH by HEIGHT, which same and columns
        // rely on.
        return robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
    }

    /**
     * Captures as fast as it can with no pause of its own and returns the first shot that passes;
     * fail throws, so the null return is never reached.
     */
    private BufferedImage await(Slidetext applet, String what, Predicate<BufferedImage> seen) {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        while (System.currentTimeMillis() < end) {
            BufferedImage shot = capture(applet);
            if (seen.test(shot))
                return shot;
        }
        fail("not seen in time: " + what);
        return null;
    }

    /**
     * Still means two captures taken 300 ms apart are equal, and it returns the earlier one.
     */
    private BufferedImage awaitStill(Slidetext applet) {
        return await(applet, "the picture standing still", shot -> {
            robot.delay(300);
            return same(shot, capture(applet));
        });
    }

    /**
     * Measured with the applet's current font, so the expected width follows whatever font the
     * applet has set.
     */
    private static int width(Slidetext applet, String text) {
        return applet.getFontMetrics(applet.getFont()).stringWidth(text);
    }

    private BufferedImage awaitWhole(Slidetext applet, String text, Color color) {
        int width = width(applet, text);
        return await(applet, "the whole text from the left edge", shot -> whole(shot, color, width));
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        return Arrays.equals(a.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH),
                b.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH));
    }

    // The first and last column that hold a pixel of the color, or null.
    private static int[] columns(BufferedImage shot, Color color) {
        int[] found = null;
        for (int x = 0; x < WIDTH; x++)
            for (int y = 0; y < HEIGHT; y++)
                if (shot.getRGB(x, y) == color.getRGB()) {
                    found = found == null ? new int[] {x, x} : new int[] {found[0], x};
                    break;
                }
        return found;
    }

    private static boolean whole(BufferedImage shot, Color color, int width) {
        int[] ink = columns(shot, color);
        // The ink must start within 3 pixels of the left edge and end inside the text's width, no
        // more than 4 columns short; for a width of 100 the last ink column must be 96 to 99.
        return ink != null && ink[0] <= 3 && ink[1] < width && ink[1] >= width - 4;
    }

    private static List<Thread> slideThreads() {
        List<Thread> slides = new ArrayList<>();
        // A thread counts if any frame of its current stack is Slidetext.run.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("Slidetext") && f.getMethodName().equals("run")))
                slides.add(thread);
        });
        return slides;
    }

    // The hold outlasts the deadline: the whole text seen must be the one the slide laid,
    // not the one a repaint shows when the slide starts over.
    @Test
    public void slideLaysTheTextInFromTheRight() throws Exception {
        Slidetext applet = show(GOLD, "text", TEXT, "size", "24", "speed", "5", "sleep", "60000",
                "bgcolor", "000080", "txtcolor", "FFcc00");
        int width = width(applet, TEXT);
        // An array, so that the lambda can set it; because of |= it stays true, which means a
        // letter past the text's width must be seen before the whole text counts.
        boolean[] letterToTheRight = {false};
        BufferedImage shot = await(applet, "a letter right of the text, then the whole text", s -> {
            int[] ink = columns(s, GOLD);
            letterToTheRight[0] |= ink != null && ink[1] > width;
            return letterToTheRight[0] && whole(s, GOLD, width);
        });
        // The bottom-right corner lies past the text and must show the navy background.
        assertEquals(NAVY.getRGB(), shot.getRGB(WIDTH - 1, HEIGHT - 1));

        // Repaints that come while the slide draws throw nothing
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Collects exceptions that escape any thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        Slidetext fast = show(Color.BLACK, "text", TEXT, "speed", "0", "sleep", "0");
        // Repaints as fast as it can for 3 seconds, stopping early at the first exception.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && thrown.isEmpty(); )
            fast.repaint();
        // Reset, so that later tests no longer collect into this list.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // List.equals compares elements, so an empty CopyOnWriteArrayList equals List.of().
        assertEquals(List.of(), thrown);
    }

    // Clicks land at any moment of the slide, while it draws too.
    @Test
    public void clickPausesAndRepaintShowsTheWholeTextThenClickResumes() throws Exception {
        Slidetext applet = show(Color.BLACK, "text", TEXT, "size", "24", "speed", "0", "sleep", "0");
        for (int i = 0; i < 20; i++) {
            // Calls the old AWT mouseDown handler directly, with a null event at 0,0; the test
            // expects the first click to pause the slide.
            applet.mouseDown(null, 0, 0);
            awaitStill(applet);
            applet.repaint();
            BufferedImage whole = awaitWhole(applet, TEXT, Color.BLACK);
            applet.mouseDown(null, 0, 0);
            // Any change from the whole text counts as the slide resuming.
            await(applet, "the slide going on", shot -> !same(shot, whole));
        }
    }

    @Test
    public void defaultsAndAWrongColorLength() throws Exception {
        Slidetext applet = show(Color.BLACK);
        applet.mouseDown(null, 0, 0);
        awaitStill(applet);
        applet.repaint();
        BufferedImage shot = awaitWhole(applet, "No String Passed", Color.BLACK);
        assertEquals(Color.WHITE.getRGB(), shot.getRGB(WIDTH - 1, HEIGHT - 1));
        applet.mouseDown(null, 0, 0);

        // A color of five digits; the test expects the background to stay white.
        Slidetext shortColor = show(Color.BLACK, "bgcolor", "00008");
        await(shortColor, "a white background", s -> s.getRGB(WIDTH - 1, HEIGHT - 1) == Color.WHITE.getRGB());
    }

    @Test
    public void hexToIntReadsDigitsAndBothCases() {
        // HexToInt is called without a stub or init.
        Slidetext applet = new Slidetext();
        assertEquals(255, applet.HexToInt("ff"));
        assertEquals(10, applet.HexToInt("0A"));
        assertEquals(128, applet.HexToInt("80"));
    }

    @Test
    public void stopEndsTheSlideAndStartSetsItGoing() throws Exception {
        Slidetext applet = show(Color.BLACK, "text", TEXT, "speed", "5");
        applet.stop();
        BufferedImage still = awaitStill(applet);
        applet.start();
        await(applet, "the slide going again", shot -> !same(shot, still));
    }
}
