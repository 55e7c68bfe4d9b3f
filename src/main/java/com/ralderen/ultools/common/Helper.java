/*
 * Reports a library's class name, version and dependency tree, on standard output and optionally
 * in a fixed-size Swing window. The printVersion overloads print the text report, then open the
 * window through displaySwingVersion when asked to or when standard output reports an error. Both
 * views walk the same graph: getDependencies gives nested libraries, while getExternalDependencies
 * gives classpath entries whose walk carries a set of visited entries so shared or cyclic entries
 * are expanded once. The window shows LibraryTreeNode rows drawn by LibraryTreeNodeRenderer, plus
 * a manual button when a ManualActionListener finds documentation.
 */
package com.ralderen.ultools.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class makes it easier to deal with ULLibraries
 */
public final class Helper {

  /**
   * Two spaces added in front of the child marker for each level below the first nested level.
   */
  private static final String LEVEL_PREFIX = "  ";
  /**
   * Marker written before every child entry; first-level children get it with no extra
   * indentation.
   */
  private static final String TREE_CHILD_PREFIX = " +--- ";

  /**
   * Fonts and colours for the Swing window; entries treated as external use the dark blue colour.
   */
  private static final class HelperSwingConstants {

    static final Font TITLE_FONT = new Font("Verdana", Font.PLAIN, 14);

    static final Font BUTTON_FONT = new Font("Verdana", Font.PLAIN, 10);

    static final Color DARK_BLUE_COLOR = new Color(1, 83, 128);

    /**
     * Used both for external tree rows and for the external half of the legend, so the two always
     * match.
     */
    static final Color NON_PACKAGED_COLOR = DARK_BLUE_COLOR;

  }

  private Helper() {

    /* Nothing here */

  }

  private static final class VersionComparator implements Comparator<String> {

    /**
     * Walks both strings in alternating runs of digits and non-digits, comparing each digit run as
     * a number and each separator run as text. For example "1.10" against "1.9": 1 equals 1, "."
     * equals ".", then 10 against 9 returns 1, so "1.10" sorts after "1.9", unlike a plain string
     * comparison.
     */
    @Override
    public int compare(String v1, String v2) {

      int i1 = 0;
      int i2 = 0;
      int e1;
      int e2;
      int j1;
      int j2;
      while (true) {
        e1 = i1;
        e2 = i2;
        while (e1 < v1.length() && Character.isDigit(v1.charAt(e1))) {
          e1++;
        }
        while (e2 < v2.length() && Character.isDigit(v2.charAt(e2))) {
          e2++;
        }
        // -1 marks a run with no digits, so text at that point sorts before any number: "beta"
        // against "1" gives -1 - 1 = -2.
        j1 = (e1 == i1 ? -1 : Integer.parseInt(v1.substring(i1, e1)));
        j2 = (e2 == i2 ? -1 : Integer.parseInt(v2.substring(i2, e2)));
        if (j2 != j1) {
          return j1 - j2;
        }
        i1 = e1;
        i2 = e2;
        while (i1 < v1.length() && !Character.isDigit(v1.charAt(i1))) {
          i1++;
        }
        while (i2 < v2.length() && !Character.isDigit(v2.charAt(i2))) {
          i2++;
        }
        // Separators are compared ignoring case; "1.0" against "1.0a" compares "" with "a" and
        // returns a negative value, placing the plain version first.
        int ret = String.CASE_INSENSITIVE_ORDER.compare(v1.substring(e1, i1), v2.substring(e2, i2));
        if (ret != 0) {
          return ret;
        }
        // Reached only when all runs so far are equal; the string that ran out first sorts
        // earlier, and running out together means equal.
        if (i1 == v1.length() && i2 == v2.length()) {
          return 0;
        }
        if (i1 == v1.length()) {
          return -1;
        }
        if (i2 == v2.length()) {
          return 1;
        }
      }
    }

    /**
     * Splits on dots and compares each part as an integer; any part that is not a plain number
     * throws NumberFormatException.
     */
    public int compare2(String v1, String v2) {

      String[] v1s = v1.split("\\.");
      String[] v2s = v2.split("\\.");
      for (int i = 0; i < v1s.length && i < v2s.length; i++) {
        int i1 = Integer.parseInt(v1s[i]);
        int i2 = Integer.parseInt(v2s[i]);
        if (i1 != i2) {
          return i1 - i2;
        }
      }
      // With all shared parts equal, the longer version sorts first: "1.2.1" against "1.2" gives 2
      // - 3 = -1.
      return v2s.length - v1s.length;
    }
  }

  /**
   * A single shared instance; the comparator keeps no state between calls.
   */
  public static final Comparator<String> VERSION_COMPARATOR = new VersionComparator();

  public static final String REVISION_PREFIX = "Revision:";

  public static final String REVISION_DATE_PREFIX = "Date:";


  /**
   * Returns the trimmed text between "Revision:" and the next '$', so "$Revision: 1.4 $" yields
   * "1.4"; null input or a missing marker gives null.
   */
  public static final String extractVersion(String revision) {
    if (revision != null) {
      int revisionIndex = revision.indexOf(REVISION_PREFIX);
      if (revisionIndex != -1) {
        int revisionEndIndex = revision.indexOf('$', (revisionIndex + REVISION_PREFIX.length()));
        if (revisionEndIndex != -1) {
          revision = revision.substring(revisionIndex + REVISION_PREFIX.length(), revisionEndIndex);
          return revision.trim();
        }
      }
    }
    return null;
  }

  /**
   * Same parsing as extractVersion but after "Date:"; returns null when the input is null, the
   * marker is absent or no '$' follows it.
   */
  public static final String extractDate(String revision) {
    if (revision != null) {
      int revisionIndex = revision.indexOf(REVISION_DATE_PREFIX);
      if (revisionIndex != -1) {
        int revisionEndIndex = revision.indexOf('$', (revisionIndex + REVISION_DATE_PREFIX.length()));
        if (revisionEndIndex != -1) {
          revision = revision.substring(revisionIndex + REVISION_DATE_PREFIX.length(), revisionEndIndex);
          return revision.trim();
        }
      }
    }
    return null;
  }

  /** The header printed before the library information and used as the window title */
  private static final String HEADER_RALDEREN_MESSAGE = "UL Library Information - (c) 2001-2009 Acme Software.";

  /**
   * Prints the version of a ULLibrary object.
   * 
   * @param library The library object
   * @param forceSwing Should display the swing version
   * @throws NullPointerException if library is null
   */
  public static void printVersion(ULLibrary library, boolean forceSwing) throws NullPointerException {
    // Delegates with classpath dependencies left out of the report.
    printVersion(library, forceSwing, false);
  }

  /**
   * Accepts "-s" to force the window and "-r" to include classpath dependencies, in any order;
   * unknown arguments are reported on standard error and otherwise ignored.
   */
  public static void printVersion(ULLibrary library, String[] args) throws NullPointerException {
    if (args == null || args.length == 0) {
      printVersion(library, false);
      return;
    }
    boolean forceSwing = false;
    boolean showDependencies = false;
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if ("-s".equals(arg)) {
        forceSwing = true;
      } else if ("-r".equals(arg)) {
        showDependencies = true;
      } else {
        System.err.println("Unrecognized argument: " + arg);
      }
    }
    printVersion(library, forceSwing, showDependencies);
  }

  /**
   * checkError reports true once the stream has hit an error, which is taken here as a sign that
   * no console is attached.
   */
  private static boolean isRunningJavaW() {
    return System.out.checkError();
  }

  /**
   * Prints the version of a ULLibrary object.
   * 
   * @param library The library object
   * @param forceSwing Should display the swing version
   * @throws NullPointerException if library is null
   */
  public static void printVersion(ULLibrary library, boolean forceSwing, boolean showClasspathDependencies) throws NullPointerException {
    System.out.println(HEADER_RALDEREN_MESSAGE);
    System.out.println("Class : " + library.getClass().getSimpleName());
    System.out.println("Version : " + library.getLibraryVersion());
    if (showClasspathDependencies) {
      // Must run before printDependencies, which reads getExternalDependencies for the root.
      library.computeExternalDependencies();
      printDependencies("", library, true);
    } else {
      printDependencies("", library, false);
    }
    // The text report is always printed first; the window is an addition, not a replacement.
    if (forceSwing || isRunningJavaW()) {
      /* Try to find if running javaw or not */
      displaySwingVersion(library, showClasspathDependencies);
    }
  }

  private static void printDependencies(String prefix, ULLibrary library, boolean printExternalDependencies) throws NullPointerException {
    // " (external)" is added only when the object's class is exactly ULLibrary, not a subclass.
    System.out.println(prefix + library + (library.getClass() == ULLibrary.class ? " (external)" : ""));
    // Children are printed with the external flag off, so only the root lists classpath
    // dependencies.
    for (ULLibrary dep : library.getDependencies()) {
      if (prefix == null || prefix.length() == 0) {
        printDependencies(TREE_CHILD_PREFIX, dep, false);
      } else {
        printDependencies(LEVEL_PREFIX + prefix, dep, false);
      }
    }
    if (printExternalDependencies) {
      System.out.println(" +--- Classpath dependencies");
      final String depPrefix = LEVEL_PREFIX + TREE_CHILD_PREFIX;
      for (Dependency dep : library.getExternalDependencies()) {
        // Each top-level classpath entry starts with a fresh visited set, so an entry shared
        // between two of them is expanded under both.
        printDependencies(LEVEL_PREFIX + TREE_CHILD_PREFIX, dep);
      }
    }
  }

  private static void printDependencies(String prefix, Dependency dependency) {
    printDependencies(prefix, dependency, new HashSet<Dependency>());
  }

  private static void printDependencies(String prefix, Dependency dependency, Set<Dependency> processedDependencies) {
    System.out.println(prefix + dependency);
    // A dependency met again is printed without its children, which also stops recursion on cycles.
    if (!processedDependencies.add(dependency)) {
      return;
    }
    // The prefix grows by two spaces per level: " +--- " for the first level, "   +--- " for the
    // next.
    for (Dependency dep : dependency.getDependencies()) {
      if (prefix == null || prefix.length() == 0) {
        printDependencies(TREE_CHILD_PREFIX, dep, processedDependencies);
      } else {
        printDependencies(LEVEL_PREFIX + prefix, dep, processedDependencies);
      }
    }
  }

  public static void displaySwingVersion(ULLibrary library) throws NullPointerException {
    displaySwingVersion(library, false);
  }

  /**
   * Builds a non-resizable frame with absolutely placed labels, a dependency tree sized to its row
   * count, a legend and an optional manual button, then centres and shows it.
   */
  public static void displaySwingVersion(ULLibrary library, boolean showExternalDependencies) throws NullPointerException {
    try {
      // Falls back silently to the default look and feel if the system one cannot be set.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable e) {
      // Nothing here
    }
    JFrame jf = new JFrame(HEADER_RALDEREN_MESSAGE);
    // Closing the window ends the whole JVM.
    jf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    JPanel jpanel = new JPanel();
    // No layout manager, so every component needs explicit bounds set below or it stays invisible.
    jpanel.setLayout(null);
    jf.getContentPane().add(jpanel);
    try {
      // Load application icon
      URL url = Helper.class.getResource("icon.png");
      if (url != null) {
        jf.setIconImage(Toolkit.getDefaultToolkit().getImage(url));
      }
    } catch (Throwable t) {
      // Just ignore.
    }

    // Calculate template sizes
    int height_tree;
    // Row count for the tree: the root, one per nested library, plus one per classpath entry when
    // shown.
    int token_size;
    if (showExternalDependencies) {
      token_size = library.getDependencies().size() + 1 + library.getExternalDependencies().size();
    } else {
      token_size = 1 + library.getDependencies().size();
    }
    switch (token_size) {
    case 1:
      height_tree = 38;
      break;
    default:
      // Roughly 18 pixels per row plus padding; 3 rows give 7 + 12 + 54 = 73 pixels.
      height_tree = 7 + 12 + (token_size * 18);
      break;
    }

    // Create tree
    JTree jtree = new JTree(createNode(library, showExternalDependencies));
    jtree.putClientProperty("JTree.lineStyle", "Angled");
    jtree.setShowsRootHandles(true);
    // With no selection model, clicking a row selects nothing.
    jtree.setSelectionModel(null);
    DefaultTreeCellRenderer renderer = new LibraryTreeNodeRenderer();
    // All icons are cleared so rows show text only.
    renderer.setLeafIcon(null);
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);
    renderer.setIcon(null);
    jtree.setCellRenderer(renderer);
    jtree.setEnabled(true);

    // Create information area
    JLabel label_classname = new JLabel("Class    : " + library.getClass().getSimpleName());
    label_classname.setFont(HelperSwingConstants.TITLE_FONT);
    JLabel label_versionname = new JLabel("Version : " + library.getLibraryVersion());
    label_versionname.setFont(HelperSwingConstants.TITLE_FONT);
    JScrollPane scrollPane = new JScrollPane(jtree);
    JLabel label_classvers = new JLabel("Legend: embedded-library(Version)");
    label_classvers.setFont(HelperSwingConstants.BUTTON_FONT);
    JLabel label_classvers2 = new JLabel("external-library(Version)");
    label_classvers2.setFont(HelperSwingConstants.BUTTON_FONT);
    label_classvers2.setForeground(HelperSwingConstants.NON_PACKAGED_COLOR);
    label_classvers2.setFont(label_classvers2.getFont().deriveFont(Font.ITALIC));

    // Create the help button
    ManualActionListener manualListener = new ManualActionListener(library.getLibraryName());

    // The button is only created and added when a manual file was found during listener
    // construction.
    boolean useManual = manualListener.hasManual();
    JButton button_showMan = null;
    if (useManual) {
      button_showMan = new JButton();
      URL url = Helper.class.getResource("about.png");
      button_showMan.setIcon(new ImageIcon(url));
      button_showMan.setToolTipText("Manual");
      button_showMan.addActionListener(manualListener);
    }
    jpanel.add(label_classname);
    jpanel.add(label_versionname);

    jpanel.add(label_classvers, BorderLayout.CENTER);
    jpanel.add(label_classvers2, BorderLayout.CENTER);

    jpanel.add(scrollPane, BorderLayout.CENTER);

    if (useManual) {
      jpanel.add(button_showMan);
    }
    // Build template
    label_classname.setBounds(15, 3, 330, 32);
    label_versionname.setBounds(15, 18, 330, 32);


    int width_classvers = 200;


    // Legend sits 40 pixels below the tree's top edge plus its height, just under the scroll pane
    // that starts at y 50.
    label_classvers.setBounds(15, height_tree + 40, width_classvers, 32);
    label_classvers2.setBounds(width_classvers + 25, height_tree + 40, 150, 32);

    scrollPane.setBounds(15, 50, 370, height_tree);

    if (useManual) {
      button_showMan.setBounds(343, 4, 42, 42);
    }
    // Display the frame
    jf.setSize(405, height_tree + 95);
    jf.setResizable(false);
    // Must follow setSize, because centring reads the current window size.
    centerWindow(jf);
    jf.setVisible(true);
  }

  /**
   * Places the window's top-left so its middle meets the screen's middle; a 405x168 frame on a
   * 1920x1080 screen lands at 757, 456.
   */
  private static void centerWindow(Window window) {
    Dimension frame = window.getSize();
    Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
    int pos_x = (int) ((screen_size.getWidth() / 2.0) - (frame.getWidth() / 2.0));
    int pos_y = (int) ((screen_size.getHeight() / 2.0) - (frame.getHeight() / 2.0));
    window.setBounds(pos_x, pos_y, (int) frame.getWidth(), (int) frame.getHeight());
  }

  /**
   * Builds the same tree as the text report: nested libraries recursively without their classpath
   * entries, and for the root a "Classpath dependencies" node only when that list is non-empty.
   */
  private static DefaultMutableTreeNode createNode(ULLibrary library, boolean includeDependencies) throws NullPointerException {
    DefaultMutableTreeNode newNode = new LibraryTreeNode(library);
    for (ULLibrary dep : library.getDependencies()) {
      newNode.add(createNode(dep, false));
    }
    if (includeDependencies) {
      List<Dependency> externalDependencies = library.getExternalDependencies();
      if (!externalDependencies.isEmpty()) {
        DefaultMutableTreeNode classpathNode = new DefaultMutableTreeNode("Classpath dependencies");
        // One visited set shared across all classpath entries, so an entry already expanded
        // anywhere in the window appears again only as a leaf.
        HashSet<Dependency> processedDependencies = new HashSet<Dependency>();
        for (Dependency dep : externalDependencies) {
          classpathNode.add(createNode(dep, processedDependencies));
        }
        newNode.add(classpathNode);
      }
    }
    return newNode;
  }

  private static DefaultMutableTreeNode createNode(Dependency dep, Set<Dependency> processedDependencies) throws NullPointerException {
    DefaultMutableTreeNode newNode = new LibraryTreeNode(dep);
    // add returns false for an entry already seen, which leaves this node childless and stops
    // cycles.
    if (processedDependencies.add(dep)) {
      for (Dependency subDependency : dep.getDependencies()) {
        newNode.add(createNode(subDependency, processedDependencies));
      }
    }
    return newNode;
  }

  /**
   * Tree node labelled with a display string, remembering whether it should be drawn as external.
   */
  private static class LibraryTreeNode extends DefaultMutableTreeNode {

    private final boolean missingLibrary;

    LibraryTreeNode(ULLibrary library) throws NullPointerException {
      // Label is "name (version)"; marked external when the class is exactly ULLibrary, matching
      // the text report.
      this(library.getLibraryName() + " (" + library.getLibraryVersion() + ")", library.getClass() == ULLibrary.class);
    }

    LibraryTreeNode(Dependency dependency) throws NullPointerException {
      // Classpath entries are always marked external.
      this(dependency.toString(), true);
    }

    private LibraryTreeNode(String name, boolean isMissing) {
      super(name);
      missingLibrary = isMissing;
    }

    public boolean isExternalLibrary() {
      return missingLibrary;
    }

  }

  /**
   * Draws external rows in italic dark blue and all others in the renderer's initial font.
   */
  private static class LibraryTreeNodeRenderer extends DefaultTreeCellRenderer {

    private Font font;

    public LibraryTreeNodeRenderer() {
      // The renderer reuses one component for every row, so the starting font is kept to undo
      // italics left by a previous row.
      font = getFont();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      // The superclass call resets the colour for each row, but not the font.
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      if (value instanceof LibraryTreeNode && ((LibraryTreeNode) value).isExternalLibrary()) {
        setForeground(HelperSwingConstants.NON_PACKAGED_COLOR);
        setFont(getFont().deriveFont(Font.ITALIC));
      } else {
        setFont(font);
      }
      return this;
    }
  }

}
