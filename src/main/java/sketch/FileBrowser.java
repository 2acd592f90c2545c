package sketch;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Opens file choosers to load dxf or 3dm files and to pick a file to save
 * as dxf, 3dm, jpeg or pdf.
 * 
 */

public class FileBrowser {
  /**
   * Volatile because the Swing event thread writes it and the sketch thread reads it.
   */
  public static volatile File sourceFile;

  public static volatile File savedFile;

  // set when a file to load has been chosen: MainSketch takes sourceFile on its next frame
  public static volatile boolean chosen;

  // The dialogs open after the current frame: a P3D frame holds the AWT lock
  // while it runs, and a dialog opened inside it gets no input on Linux.
  public static void choose(Frame f, String fileType) {
    // Chosen is false when the dialog is cancelled, because chooseNow then returns null.
    EventQueue.invokeLater(() -> chosen = chooseNow(f, fileType) != null);
  }

  // the writers in ImportExport wait for savedFile
  public static void save(Frame f, String fileType) {
    // Cleared before queuing the dialog, so a waiting writer never picks up the previous file.
    savedFile = null;
    EventQueue.invokeLater(() -> saveNow(f, fileType));
  }

  static File chooseNow(Frame f, String fileType) {
    String filename;
    // Reset so that a cancelled dialog returns null.
    sourceFile = null;

    JFileChooser chooser = new JFileChooser();
    if (fileType == "dxf") {
      FileNameExtensionFilter filter = new FileNameExtensionFilter("dxf", "dxf");
      chooser.setFileFilter(filter);
    }
    else if (fileType == "3dm") {
      FileNameExtensionFilter filter = new FileNameExtensionFilter("3dm", "3dm");
      chooser.setFileFilter(filter);
    }

    if (chooser.showOpenDialog(f) == JFileChooser.APPROVE_OPTION)
      sourceFile = chooser.getSelectedFile();

    // only if user chooses a real file
    if (sourceFile != null) {
      filename = sourceFile.getName();
      System.out.println("You have chosen: " + filename);
      System.out.println(sourceFile.getPath());
    }

    return sourceFile;
  }

  static void saveNow(Frame f, String fileType) {
    savedFile = null;
    JFileChooser chooser = new JFileChooser();
    if (fileType == "dxf") {
      FileNameExtensionFilter filter = new FileNameExtensionFilter("DXF file", "dxf");
      chooser.setFileFilter(filter);
    }
    else if (fileType == "3dm") {
      FileNameExtensionFilter filter = new FileNameExtensionFilter("3DM file", "3dm");
      chooser.setFileFilter(filter);
    }
    else if (fileType == "jpeg") {
      FileNameExtensionFilter filter = new FileNameExtensionFilter("JPEG file", "jpeg");
      chooser.setFileFilter(filter);
    }

    else if (fileType == "pdf") {
      FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF file", "pdf");
      chooser.setFileFilter(filter);
    }

    // check if a file has been chosen
    if (chooser.showSaveDialog(f) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
      String saveFile = chooser.getSelectedFile().getAbsolutePath();
      // The extension is appended only when it is missing. For example, "plan" becomes "plan.pdf",
      // while "plan.PDF" is kept as it is.
      if (!saveFile.toLowerCase().endsWith(fileType)) {
        saveFile = saveFile + "." + fileType;
      }
      savedFile = new File(saveFile);
    }

    // report the chosen file
    if (savedFile != null) {
      String filename = savedFile.getName();
      // Keeps the text before the first dot. For example, "plan.v2.pdf" prints "plan".
      filename = filename.split("\\.")[0];
      System.out.println("You have chosen: " + filename);
      System.out.println(savedFile.getPath());
    }
  }
}
