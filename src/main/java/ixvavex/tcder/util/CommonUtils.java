/*
 * Static helpers used across the application: loading icons and images from the classpath, reading
 * file extensions, checking whether files exist, copying files byte by byte, parsing numbers and
 * rounding them down, splitting strings on a literal delimiter, and deleting files recursively. It
 * also holds shared constants for file extensions, comparison operators and type labels. It
 * implements ResourcePaths so that iconFolder and the other path names can be used without
 * qualification. Failures go to a log4j logger, and the print helpers write straight to standard
 * output.
 */
package ixvavex.tcder.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class CommonUtils implements ResourcePaths{
	
	public static final String jpegExt = "jpeg";
	public static final String jpgExt ="jpg";
	public static final String gifExt = "gif";
	public static final String tiffExt = "tiff";
	public static final String tifExt = "tif";
	public static final String pngExt = "png";
	public static final String vsdExt = "vsd";
	public static final String vkdExt = "vkd"; 
	public static final String vkrExt = "vkr";
	public static final String bshExt = "bsh";
	public static final String javaExt = "java";
	public static final String csvExt = "csv";
	public static final String xmlExt = "xml";
	public static final String datExt = "dat";
	public static final String licExt = "lic";
	public static final String xlsExt = "xls";
	/**
	 * Evaluated at class load; without a display (a server) it is 96 dpi.
	 */
	public static int screenResolution = readScreenResolution();

	private static int readScreenResolution() {
		try {
			return Toolkit.getDefaultToolkit().getScreenResolution();
		} catch (java.awt.HeadlessException e) {
			return 96;
		}
	}
	
	public static final String[] comparisonOperatorsWithMatch = {"==","!=",">","<",">=","<=","Match"};
	public static final String[] comparisonOperators = {"==","!=",">","<",">=","<=","="};
	
	public static final String autoCreatedName = "tcd_auto_created";

	public static final String qcType  = "QC";
	public static final String tcType  = "TC";
	public static final String manualType  = "手动";
	
	/**
	 * In a regex, "|" means alternation, so split on it through splitByLiteral and not through
	 * String.split directly.
	 */
	public static final String delimiter = "|";
	
	private static Logger logger = Logger.getLogger(CommonUtils.class);
	
	public static ImageIcon getIcon(String iconName){
		return  new ImageIcon(CommonUtils.getIconUrl(iconName));
	}
	
	public static Image getImage2(String iconName){
		return Toolkit.getDefaultToolkit().getImage(getIconUrl(iconName));
	}
		
	/**
	 * The lookup goes through Object's class, and the leading slash in iconFolder makes the name
	 * absolute from the classpath root, so "save.png" resolves to /zicon/save.png. A missing
	 * resource gives null.
	 */
	public static URL getIconUrl(String iconName){
		Object object = new Object();
		Class cls = object.getClass();
		return cls.getResource(iconFolder+iconName);
	}
	
	 /**
	  * Returns the text after the last dot in lower case, so "Photo.JPG" gives "jpg" and matches
	  * the constants above. It returns null when there is no dot, when the dot comes first
	  * (".hidden"), or when it comes last ("name.").
	  */
	 public static String getFileExtension(File f) {
		  String ext = null;
		  String s = f.getName();
		  int i = s.lastIndexOf('.');

		  if (i > 0 &&  i < s.length() - 1) {
		   ext = s.substring(i+1).toLowerCase();
		  }
		  return ext;
	 }
	 
	 public static void printLine(String temp){
			System.out.println(temp);
	 }
	 
	 public static void printNewLine(){
		 System.out.println();
	 }
	 
	 public static void printValue(Integer temp){
		 System.out.println(temp);
	 }

	 /**
	  * Copies in 1024-byte chunks and returns true on success, or false after logging an IO
	  * failure. If the source is not a file, an empty file is created there first, so the copy
	  * gives an empty target instead of failing.
	  */
	 public static boolean copyFile(String sourcePath,String targetPath) {
		 FileInputStream fis = null;
		 FileOutputStream fos = null;
		 try {   
	    	File src=new File(sourcePath);   
	        if(!src.isFile())
	        	src.createNewFile();
	    	fis= new FileInputStream(sourcePath); 
	    	fos=new FileOutputStream(targetPath);   
	        byte[] b=new byte[1024];   
	        int temp=-1;
	        while ((temp=fis.read(b))>0) {
	        	fos.write(b,0,temp);   
	        }
	        fos.flush();
	        fis.close();
	        fos.close();
	    }   
	    catch(FileNotFoundException e) {
	    	logger.error("copyFiles:" + e.getMessage());
	    	e.printStackTrace();
	    	return false;
	    }   
	    catch(IOException ioe) {
	    	logger.error("copyFiles:" + ioe.getMessage());
	    	ioe.printStackTrace();
	    	return false;
	    }
	    return true;
	 }
	 
    /**
     * Whenever an editable component gains focus, all of its text is selected. invokeLater delays
     * the selection until the current focus event has been fully handled. Read-only components are
     * left as they are.
     */
    public static void selectAllOnFocus(final JTextComponent textComponent) {
        textComponent.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		if (textComponent.isEditable()) {
					SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            textComponent.selectAll();
                        }
                    } );
				}
				
			}
        });
	}
    
    /**
     * Only null and the zero-length string count as empty, so "  " is not empty.
     */
    public static boolean isEmpty(String info) {
    	if ( null == info || "".equals(info) ) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
   
    public static boolean isDouble(String info){
    	try {
			Double.parseDouble(info);
		} catch (NumberFormatException e) {
			printLine(info+" 不是double类型");
            return false;
		}
		return true;
    }
    public static boolean isFloat(String info){
    	// The pattern accepts only unsigned digits with an optional fraction. "3.14" passes, but
    	// "-3.14", ".5" and "1e3" return false before any parsing.
    	if( !info.matches("^\\d+(\\.\\d+)?$") )
    		return false;
    	try {
    		Float.parseFloat(info);
		} catch (Exception e) {
			logger.debug("不是FLoat类型");
            return false;
		}
		return true;
    }
    
    /**
     * An interrupt ends the sleep early. The exception is printed and not rethrown, and the
     * thread's interrupt flag stays cleared.
     */
    public static void sleep(final long time){
    	try {
    		Thread.sleep(time);
    	}
    	catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * ROUND_DOWN truncates toward zero. "100.456789" at 3 digits gives 100.456, and "-2.759" at 2
     * digits gives -2.75.
     */
    public static double roundStringToDouble(final String str, final int digit) {
		BigDecimal bd=new BigDecimal(str);
		return bd.setScale(digit, BigDecimal.ROUND_DOWN).doubleValue();
	}
    
    public static void main(String[] args){
    	System.out.println(roundStringToDouble("100.456789", 3));
    }
    
	public static float roundStringToFloat(final String str, final int digit) {
		BigDecimal bd=new BigDecimal(str);
		return bd.setScale(digit, BigDecimal.ROUND_DOWN).floatValue();
	}
	
    /**
     * Zero returns at once. new BigDecimal(float) uses the exact binary value: 2.3f is stored as
     * 2.29999995…, so at 1 digit it becomes 2.2.
     */
    public static float roundFloat(final float f, final int digit) {
    	if(f==0)
    		return 0;
		BigDecimal bd=new BigDecimal(f);
		return bd.setScale(digit, BigDecimal.ROUND_DOWN).floatValue();
	}
    
	/**
	 * Pattern.quote makes delim match literally. String.split then drops trailing empty parts, so
	 * "a|b||" split on "|" gives only "a" and "b".
	 */
	public static String[] splitByLiteral(final String value, final String delim){
		String p=Pattern.quote(delim);
		return value.split(p);
	}
	
    // Deletes the files below the given one, skipping ".svn"; directories themselves are kept
    public static void deleteRecursively(File file) {
    	// This check runs before the directory test, so a .svn directory at any depth keeps all of
    	// its contents. A root named .svn deletes nothing.
    	if (file.getName().equals(".svn"))
    		return;
    	if (file.isDirectory()) {
    		File[] files = file.listFiles();
    		for (File child : files) {
    			deleteRecursively(child);
    		}
    	} else {
    		logger.debug("Delete File : " + file.getAbsolutePath());
    		file.delete();
    	}
    }
    
    public static boolean fileExistsAt(String  filePath) {
    	File file = new File(filePath);
		return fileExists(file);
    }
    
    public static boolean fileExists (File file) {
    	if (file.exists()) return true;
    	else return false;
    }
}
