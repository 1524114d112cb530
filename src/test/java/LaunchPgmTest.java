import static org.junit.Assert.*;

import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Drives LaunchPgm as an applet host does; the launched run.sh writes its arguments to the file ran.
 */
public class LaunchPgmTest {
	@Rule public TemporaryFolder tmp=new TemporaryFolder();

	@Test public void autoLaunchRunsProgramWithArguments() throws Exception {
		start(null, "program", "run.sh a b");
		assertEquals("a b", ran());
	}

	@Test public void buttonRunsProgram() throws Exception {
		LaunchPgm a=start(null, "button", "Go", "program", "run.sh");
		assertEquals("Go", ((Button) a.getComponent(0)).getLabel());
		assertFalse(new File(tmp.getRoot(), "ran").exists());
		press(a);
		assertEquals("", ran());
	}

	@Test public void imageRollsOverAndClickRunsProgram() throws Exception {
		LaunchPgm a=start(null, "image1", "red", "image2", "blue", "program", "run.sh");
		assertEquals(Color.RED.getRGB(), shown(a));
		mouse(a, MouseEvent.MOUSE_ENTERED);
		assertEquals(Color.BLUE.getRGB(), shown(a));
		mouse(a, MouseEvent.MOUSE_EXITED);
		assertEquals(Color.RED.getRGB(), shown(a));
		mouse(a, MouseEvent.MOUSE_CLICKED);
		assertEquals("", ran());
	}

	@Test public void refusesTwoDotDotsAndNonFilePages() throws Exception {
		new File(tmp.getRoot(), "sub").mkdir();
		// No fullCmd in the debug output means the path was refused before any command was built.
		assertFalse(debugRun(null, "sub/../sub/../run.sh").contains("fullCmd"));
		assertFalse(debugRun("http://localhost"+tmp.getRoot()+"/page.html", "run.sh").contains("fullCmd"));
	}

	@Test public void buildsDriveLetterCommandAndRunsUnderNetscape() throws Exception {
		// %20 and %C3%A9 decode to a space and é, and C| becomes C:. The error line is expected
		// because prog.exe is not there.
		String out=debugRun("file:/C|/My%20D%C3%A9/page.html", "prog.exe");
		assertTrue(out, out.contains("fullCmd='C:\\My D\u00e9\\prog.exe'") && out.contains("error: "));
		// Cleared in finally so later tests never run as under Netscape.
		System.setProperty("browser.vendor", "Netscape");
		try {
			debugRun(null, "run.sh n");
		} finally { System.clearProperty("browser.vendor"); }
		assertEquals("n", ran());
	}

	/** new, setStub and init, as a host does; docBase null is a page in the temp folder. */
	private LaunchPgm start(String docBase, String... params) throws Exception {
		File dir=tmp.getRoot(), script=new File(dir, "run.sh");
		Files.write(script.toPath(), "#!/bin/sh\necho \"$@\" > \"${0%/*}/ran\"\n".getBytes());
		script.setExecutable(true);
		HashMap<String, Object> host=new HashMap<>();
		for (int i=0; i<params.length; i+=2) host.put(params[i], params[i+1]);
		host.put("getDocumentBase", new URL(docBase!=null ? docBase : dir.toURI()+"page.html"));
		host.put("getCodeBase", dir.toURI().toURL());
		host.put("red", filled(Color.RED));
		host.put("blue", filled(Color.BLUE));
		LaunchPgm a=new LaunchPgm();
		// The proxy is both stub and context. A call with arguments is answered by the name after
		// the last slash of its first argument, so getParameter("program") and an image URL ending
		// in red both find their entry.
		a.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, m, args) ->
				m.getName().equals("getAppletContext") ? proxy
				: host.get(args==null ? m.getName() : new File(args[0].toString()).getName())));
		a.init();
		return a;
	}

	/** Presses the button of a debug applet and returns what it printed. */
	private String debugRun(String docBase, String program) throws Exception {
		LaunchPgm a=start(docBase, "button", "Go", "debug", "1", "program", program);
		PrintStream out=System.out;
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			press(a);
		} finally { System.setOut(out); }
		return buf.toString();
	}

	private static void press(LaunchPgm a) {
		a.getComponent(0).dispatchEvent(new ActionEvent(a.getComponent(0), ActionEvent.ACTION_PERFORMED, ""));
	}

	private static void mouse(LaunchPgm a, int id) {
		a.dispatchEvent(new MouseEvent(a, id, 0, 0, 1, 1, 1, false));
	}

	private static int shown(LaunchPgm a) {
		BufferedImage bi=filled(Color.BLACK);
		a.paint(bi.getGraphics());
		return bi.getRGB(0, 0);
	}

	private static BufferedImage filled(Color c) {
		BufferedImage bi=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		bi.setRGB(0, 0, c.getRGB());
		return bi;
	}

	/** Waits for run.sh's record and returns the arguments it got. */
	private String ran() throws Exception {
		File f=new File(tmp.getRoot(), "ran");
		// Polls up to 100 × 50 ms = 5 s, since the program runs apart from the test. No arguments
		// still writes a one-byte newline, which trim turns into "".
		for (int i=0; i<100 && f.length()==0; i++) Thread.sleep(50);
		return new String(Files.readAllBytes(f.toPath())).trim();
	}
}
