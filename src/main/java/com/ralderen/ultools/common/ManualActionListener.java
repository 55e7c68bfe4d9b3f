/*
 * Locates a manual bundled as a classpath resource, copies it to temporary files and opens it when
 * the action fires. The constructor tries sources in a fixed order and stores the first extracted
 * path; a null path means no manual, which hasManual reports and actionPerformed treats as a
 * no-op. Opening tries a Windows file handler first, then a series of external commands, stopping
 * at the first that starts.
 */
package com.ralderen.ultools.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ManualActionListener implements ActionListener {
  
  private final int   BUFFER_LENGTH = (32*1024);
  /**
   * One copy buffer per instance, reused by both extraction methods.
   */
  private final byte  buffer[]      = new byte [BUFFER_LENGTH];
  private final String libraryName;
  private String filePath;
  
  /**
   * Extraction happens eagerly here, writing temporary files before any click.
   */
  public ManualActionListener(String libraryName) {
    this.libraryName = libraryName;
    
    // First try to load html version
    filePath = extractZipDocumentation(libraryName);
    if(filePath!=null) return;
    
    filePath = extractZipDocumentation("man");
    if(filePath!=null) return;
    
    // Then try to load pdf version
    filePath = extractDocumentation(libraryName, "pdf");
    if(filePath!=null) return;
    
    // Then try to load unzip version
    filePath = extractDocumentation(libraryName, "html");
    if(filePath!=null) return;
    
    // Then try default pdf
    filePath = extractDocumentation("man", "pdf");
    if(filePath!=null) return;
    
    // Then try default html
    filePath = extractDocumentation("man", "html");
    if(filePath!=null) return;
  }
  
  private String extractZipDocumentation(String source) {
    try {
      InputStream fis = getClass().getResourceAsStream("/resources/"+source+".zip");
      if (fis==null) return null;
      File tmpDir = new File(System.getProperty("java.io.tmpdir"));
      
      Random r = new Random();
      // Random starting number, so directory names like name12345.tmp rarely collide; the loop
      // counts up until mkdir succeeds on a name not yet taken.
      int counter = 0; counter = r.nextInt()&0xFFFF;
      File docDir;
      do {
        counter++;
        docDir = new File(tmpDir, libraryName+Integer.toString(counter)+".tmp");
      } while (!docDir.mkdir());
      // deleteOnExit removes in reverse order of registration, so files registered later go before
      // this directory.
      docDir.deleteOnExit();
      
      try (ZipInputStream zip = new ZipInputStream(fis)) {
        ZipEntry entry;
        while((entry = zip.getNextEntry())!=null) {
          if (entry.isDirectory()) {
            File f = new File(docDir, entry.getName());
            f.mkdirs();
            f.deleteOnExit();
            zip.closeEntry();
            continue;
          }
          File doc = new File(docDir, entry.getName());
          File dir = doc.getParentFile();
          // Parent folders missing from the archive's directory entries are created here.
          if (!dir.exists()) { dir.mkdirs(); dir.deleteOnExit(); }
          doc.deleteOnExit();
          try (OutputStream fos = new FileOutputStream(doc)) {
            int r1 = 0;
            while ((r1 = zip.read(this.buffer, 0, BUFFER_LENGTH)) != -1)
              fos.write(this.buffer, 0, r1);
          }
          zip.closeEntry();
        }
      }
      // The returned path points at index.html in the extraction root.
      return new File(docDir, "index.html").getAbsolutePath();
    }
    catch (Exception e) {
      // A failure yields null, letting the constructor try the next source.
      e.printStackTrace();
    }
    return null;
  }
  
  private String extractDocumentation(String source, String ext) {
    try {
      InputStream fis = getClass().getResourceAsStream("/resources/"+source+"."+ext);
      if (fis==null) return null;
      try (fis) {
        // Failures are swallowed and give null; a library name shorter than three characters also
        // fails, since createTempFile needs a longer prefix.
        File doc = File.createTempFile(libraryName, "."+ext, null);
        doc.deleteOnExit();
        try (OutputStream fos = new FileOutputStream(doc)) {
          int r = 0;
          while ((r = fis.read(this.buffer, 0, BUFFER_LENGTH)) != -1)
            fos.write(this.buffer, 0, r);
        }
        return doc.getAbsolutePath();
      }
    }
    catch (Exception e) {}
    return null;
  }
  
  private boolean execFile(String[] cmdArray) {
    try {
      Runtime.getRuntime().exec(cmdArray);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }
  
  private boolean openFile(String fileToOpen) {
    // Only on Windows, detected by "WIN" in the upper-cased OS name; elsewhere returns false so
    // the caller tries other commands.
    if (System.getProperty("os.name").toUpperCase().indexOf("WIN") != -1)
      return execFile(new String[] { "rundll32", "url.dll,FileProtocolHandler", fileToOpen });
    
    return false;
  }
  
  public boolean hasManual() {
    return filePath !=null;
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    if (filePath == null) return;
    
    // execFile returns true once a process starts, not when the file actually opens, so a later
    // fallback is never tried after a started but failing command.
    if (openFile(filePath)) return;
    if (execFile(new String[] { "explorer", filePath }))    return;  // Windows
    if (execFile(new String[] { "mozilla",  filePath }))    return;  // UNIX / Solaris
    if (execFile(new String[] { "netscape", filePath }))    return;  // UNIX / Solaris
  }
}
