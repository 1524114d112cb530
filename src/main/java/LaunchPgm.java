import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import netscape.security.PrivilegeManager;

/**
 * Applet that submits an arbitrary command to Java's Runtime object or shows an image and starts when clicked.
 * Command is specified with program=.. parameter.
 * Button with label given by button=..  parameter may be used to invoke command.
 * Image latched in while mouse over the applet given by image2=.. parameter.<BR>
 * Image is given by image1=.. parameter (may be .gif .jpg whatever is supported).
 * Command is run when the image is clicked.
 */

public class LaunchPgm extends Applet implements ActionListener, MouseListener, Runnable {
	private Image image1=null, image2=null;
	private Image currentImage=null;
	public void init() {
		boolean noImage=true;
		String buttonText=getParameter("button");
		if (buttonText!=null) {
			noImage=false;
			Button button=new Button(); button.addActionListener(this);
			button.setLabel(buttonText); setLayout(new BorderLayout() );
			add(button, "Center");
		}
		String im1fileName=getParameter("image1");
		if (im1fileName!=null) {
			noImage=false;
			addMouseListener(this); setBackground(Color.lightGray);
			image1=getImage(getCodeBase(), im1fileName);
			if (image1!=null) {
				currentImage=image1;
				prepareImage(image1, this);
			} else System.out.println(" no image1");
		}
		String im2fileName=getParameter("image2");
		if (im2fileName!=null) {
			image2=getImage(getCodeBase(), im2fileName);
			if (image2!=null) prepareImage(image2, this);
			else System.out.println(" no image2");
		}
		// With neither a button nor image1 there is nothing to click, so the program starts at
		// once.
		if (noImage) new Thread(this).start();	
	}
	
	/**
	 * Run the program.
	 */
	public void run() {
		URL url=getDocumentBase();
		String currentDir=url.getFile();
		String prefix="";
		String pgmName=getParameter("program");
		boolean OK=(pgmName!=null);
		boolean debugPrint=getParameter("debug")!=null;

		if(debugPrint) System.out.println("docBase="+currentDir);
				
		// check that the program path contains at most one ".."
		if(OK) {
			String pgmPath=pgmName;
			// Only the part before the first space is checked, so arguments may hold "..". A
			// leading space at index 0 is not treated as the split.
			if (pgmName.indexOf(' ')>0) 
				pgmPath=pgmName.substring(0,pgmName.indexOf(' ')); // substring of up to space char
			// True only when the program path has zero or one "..": indexOf and lastIndexOf both
			// return -1, or both hit the same spot.
			OK=(pgmPath.indexOf("..") == pgmPath.lastIndexOf("..") );
		}
				
		// Programs run only when the page itself was loaded from a file URL.
		if (!OK || !url.getProtocol().equals("file")) {
			return;
		}

		String currentDirConv;
		currentDirConv = decode(currentDir).replace('\\','/').replace('|',':');
		// A URL path such as "/C:/dir/page.html" loses its leading slash so that it starts with
		// the drive letter.
		if (currentDirConv.charAt(2)==':') currentDirConv=currentDirConv.substring(1);
		if (currentDirConv.lastIndexOf('/')>0) {
			// Keeps the trailing slash: "C:/dir/page.html" becomes "C:/dir/", which is then joined
			// to the program name.
			currentDirConv=currentDirConv.substring(0,currentDirConv.lastIndexOf('/')+1);
		}

		// paths with a drive letter use backslashes
		if (currentDirConv.charAt(1)==':') currentDirConv=currentDirConv.replace('/','\\');

		// request Netscape privileges	    
		try {
			String brw=System.getProperty("browser.vendor");
			if (brw!=null && brw.startsWith("Netscape")) {
				PrivilegeManager.enablePrivilege("UniversalExecAccess") ;
				if (System.getProperty("os.name").equalsIgnoreCase("OS/2")) prefix="CMD.EXE /C ";
			}
		} catch (SecurityException e) {
		}

		String fullCmd=prefix+currentDirConv+pgmName;

		if (debugPrint) System.out.println("fullCmd='"+fullCmd+"'");
	    try {
			Runtime.getRuntime().exec(fullCmd);
		} catch (IOException e) { System.out.println("error: e="+e);
		} catch (Exception e) {
		}
    }
    
	/** 
	 * Decode URL and return String; escaped bytes are UTF-8.
	 */
	private final String decode(String s) {
		StringBuffer sb=new StringBuffer();
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		for(int i=0; i<s.length(); i++) {
			char c=s.charAt(i);
			if(c=='%') {
				try {
					bytes.write(Integer.parseInt(s.substring(i+1, i+3), 16));
					i+=2;
					continue;
				} catch (NumberFormatException e) { }
			}
			// Pending escaped bytes are decoded together before each literal char, so "%C3%A9"
			// gives one character. A '%' without two hex digits is kept as it is.
			sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).append(c);
			bytes.reset();
		}
		return sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).toString();
	}
	 	 
	public void actionPerformed(ActionEvent evt) {
		run();     	
    }
   
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) {
 		currentImage=image2; repaint();
    }
    public void mouseExited(MouseEvent e) {
   		currentImage=image1; repaint();
    }

    public void mouseClicked(MouseEvent e) {
		run();
    } 
	 
    public boolean imageUpdate(Image img, int infoflags,int x, int y, int width, int height) {
 		// Repaints only when infoflags is exactly ALLBITS. Returning true keeps updates coming.
 		if (infoflags==ALLBITS) repaint();
		return true;
 	}
    
 	/**  
	 * Paint the image.
	 */
    public void paint(Graphics g) {
		if (image1!=null) {
			if (currentImage==null) {
				currentImage=image1;
				// currentImage is null after the mouse enters with no image2. image1 is then drawn
				// in XOR mode.
				g.setXORMode(new Color(128,128,128));
			}
			g.drawImage(currentImage, 0, 0, this);
		} else System.out.println("no image");
	}
}
