package com.ralderen.ultools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class provides methods allowing you to easily query values in/from your
 * INI file. <br>
 * Usage template is:
 * 
 * <pre>
 * InitFile iniFile = new InitFile(&quot;c:\\file.ini&quot;);
 * iniFile.setPropertyString(&quot;Section&quot;, &quot;Property - Item&quot;, &quot;A string property&quot;);
 * iniFile.setPropertyInteger(&quot;Section&quot;, &quot;Property - Item&quot;, 42);
 * iniFile.setPropertyBool(&quot;Section&quot;, &quot;Property - Item&quot;, true);
 * iniFile.setPropertyDimension(&quot;Section&quot;, &quot;Property - Item&quot;, new Dimension(640, 480));
 * iniFile.setPropertyPoint(&quot;Section&quot;, &quot;Property - Item&quot;, new Point(640, 480));
 * iniFile.setPropertyDate(&quot;Section&quot;, &quot;Property - Item&quot;, new Date());
 * iniFile.save();
 * </pre>
 * 
 * <p>
 * Note: Section names are case insensitive.
 * </p>
 */
public class InitFile
{

  //
  // Tokens
  //
  static final String SECTION_START = "[";
  static final String SECTION_END = "]";
  /**
   * The trailing space is part of the token, so 'import-default ...' lines never match it.
   */
  static final String IMPORT_TOKEN = "import ";
  static final String IMPORTDEFAULT_TOKEN = "import-default ";

  //
  // Sections and entries
  //
  List<InitEntry> sectionList = Collections
      .synchronizedList(new ArrayList<InitEntry>());
  /**
   * Sections read from import-default files. Only their values are applied as defaults, so
   * getSections never lists them.
   */
  List<InitEntry> defaultSectionList = Collections
      .synchronizedList(new ArrayList<InitEntry>());

  // the file for this ini file
  private File initFile = null;

  //
  // misc
  //
  static final String LINE_SEPARATOR = System.getProperty("line.separator");
  private final static Object[][] colorReferences = {
      {"white", Color.white},
      {"green", Color.green},
      {"yellow", Color.yellow},
      {"blue", Color.blue},
      {"red", Color.red},
      {"gray", Color.gray},
      {"lightGray", Color.lightGray},
      {"darkGray", Color.darkGray},
      {"cyan", Color.cyan},
      {"magenta", Color.magenta},
      {"orange", Color.orange},
      {"pink", Color.pink},
      {"black", Color.black}
  };

  // ------------------------------------------------------------------
  // ::                             Loading stuff                    ::
  // ------------------------------------------------------------------

  /**
   * Creates a new InitFile. This constructor loads nothing, you must call load
   * to load from a file.
   */
  public InitFile()
  {
    // do nothing
  }

  /**
   * Creates a new InitFile and load its content. This constructor is
   * equivalent to:
   * 
   * <pre>
   * InitFile inifile = new InitFile();
   * inifile.load(&quot;c:\\myfile.ini&quot;);
   * </pre>
   * 
   * @param fileName pointing to the file to read
   */
  public InitFile(String fileName)
  {

    // initFile is set even when the file is absent, so a later save() creates it at this path. A
    // missing or unreadable file, or a failed load, is only traced; this constructor never throws.
    initFile = new File(fileName);
    if (!initFile.exists())
    {
      trace("File does not exist or cannot be read.");
    }
    else if (!initFile.canRead())
    {
      trace("File does not exist or cannot be read.");
    }
    else
    {
      try
      {
        load();
      }
      catch (IOException ioe)
      {
        trace(ioe.toString());
      }
    }
  }

  /**
   * Reload data from the initFile File.
   */
  public void load() throws IOException
  {
    load(new HashSet<String>());
  }

  /**
   * Re-load file, loading nested files as appropriate. Ignore included files
   * already encountered.
   */
  public synchronized void load(HashSet<String> alreadyLoadedFiles)
      throws IOException
  {
    clear();

    // The reader is opened after clear() and outside the try, so a missing file throws
    // FileNotFoundException and leaves sectionList empty.
    BufferedReader in = new BufferedReader(new FileReader(initFile));
    try
    {
      // The canonical path is recorded before any import is followed, and the same set is passed
      // to every nested load, so a file that imports one of its ancestors is refused. The set is
      // never pruned during a load, so a file already loaded through an earlier sibling import is
      // also refused and reported as circular.
      alreadyLoadedFiles.add(getFile().getCanonicalPath());
      String line = in.readLine();
      int index;
      InitEntry currentSection = null;
      int lineCount = 1;
      HashSet<String> currentFileNestedFile = new HashSet<String>();

      while (line != null)
      {
        if (line.startsWith(SECTION_START))
        {
          // lastIndexOf makes the name run to the last ']', and text after it is dropped. For
          // example '[Main] x' gives 'Main' and '[a]b]' gives 'a]b'.
          index = line.lastIndexOf(SECTION_END);
          if (index == -1)
          {
            // format of line is not valid
            // check if end of section is detected
            trace("Line [" + lineCount + "] format is not valid. Declaration of section shoud end with '" + SECTION_END + "'.");
          }
          else
          {
            // new section detected
            if (currentSection != null)
            {
              // there is an existing section in the placeholder
              // put the existing section in the section list
              sectionList.add(currentSection);
            }
            String sectionName = line.substring(
                SECTION_START.length(), index).trim();
            // currentSection is not in sectionList yet, so this check only sees earlier sections
            // and imported ones. The duplicate is still built and added. getSection returns the
            // first match, so lookups keep using the earlier section.
            if (getSection(sectionName) != null)
            {
              trace("Line [" + lineCount + "]: Section [" + sectionName + "] already exists. Duplicated section will be ignored.");
            }
            // create the new section
            currentSection = new InitEntry(sectionName, this);

          } // end section exists or nor
        }
        else
        {

          // if no current section, create one with no name
          // it will represent the global section
          if (currentSection == null)
          {
            currentSection = new InitEntry(null, this);
          }

          // create a new entry in the current section with the already read
          // line
          if (!currentSection.addEntry(line))
          {
            // Every non-header line goes through addEntry before the import checks below, import
            // directives included.
            trace("Line [" + lineCount + "]: Duplicate entry in section [" + currentSection.getName() + "] will be ignored: " + line);
          }

          // look if the entry is an include for the config file
          if (line.startsWith(IMPORT_TOKEN) && line.indexOf('=') == -1 && currentSection.getName() == null)
          {
            // it seems it is a macro to include another config file
            String fileName = line.substring(IMPORT_TOKEN.length()).trim();
            // This branch is reached only for an 'import ' line without '=' while still in the
            // unnamed top section, that is, before the first header. A line such as 'import = x'
            // is an ordinary property.
            fileName = InitEntryInformation.replaceEnvironnementVariable(fileName); // interpolate environment variables
            File nestedFile = new File(fileName);
            if (!nestedFile.isAbsolute())
            {
              // if not an absolute path, consider the path relative to the path of this initfile
              nestedFile = new File(getFile().getParentFile(), fileName);
            }
            if (nestedFile.exists() && nestedFile.canRead())
            {
              // the include can be made
              if (currentFileNestedFile.contains(nestedFile.getCanonicalPath()))
              {
                // the file was already imported in current file
                trace("Line [" + lineCount + "]: Duplicated import file [" + fileName + "] detected. Ignoring second import directive.");
              }
              else if (alreadyLoadedFiles.contains(nestedFile.getCanonicalPath()))
              {
                // the file was already imported in another initinstance in the search stack
                trace("Line [" + lineCount + "]: Cannot import file [" + fileName + "]: a circular dependency has been detected. Ignoring import directive to avoid infinite loop.");
              }
              else
              {
                try
                {
                  // it is not a circular dependency and not a file already import
                  // in this ini file, let's do the nested load
                  InitFile nestedInitFile = new InitFile();
                  // The shared set is passed on so the nested load sees the whole import chain.
                  nestedInitFile.load(nestedFile.getAbsolutePath(), alreadyLoadedFiles);

                  // remember the nested file was already included in the current file
                  currentFileNestedFile.add(nestedFile.getCanonicalPath());

                  // add the sections in the global list
                  for (int i = 0; i < nestedInitFile.sectionList.size(); i++)
                  {
                    InitEntry entry = nestedInitFile.sectionList.get(i);

                    // Only named sections are merged, because the nested file's top section holds
                    // just its own import lines. Its own imports are already in its sectionList,
                    // so they are merged here too.
                    if (entry.getName() != null)
                    {
                      // ignore top section only defining import macro
                      if (getSection(entry.getName()) != null)
                      {
                        trace("Line [" + lineCount + "]: Section [" + entry.getName() + "] already exists. Duplicated section will be ignored.");
                        // the section should not be added to the list as it already exists
                      }
                      else
                      {
                        // Imports are processed before the first header, so imported sections are
                        // listed ahead of this file's own. A later section of this file with the
                        // same name is reported at the header check.
                        sectionList.add(entry);
                      }
                    }
                  }
                }
                catch (Exception e)
                {
                  // The nested file is fully loaded before its sections are merged, so if it fails
                  // none of them are merged. Parsing of this file continues.
                  trace("Line [" + lineCount + "]: Cannot import file [" + nestedFile.getCanonicalPath() + "] in current init file. The error is: " + e.getMessage());
                  // nothing more, the file could not be include
                }
              } // check if already imported or dependency tree
            }
            else
            {
              // the file cannot be read, so the macro cannot be resolved
              trace("Line [" + lineCount + "]: Cannot import file [" + fileName + "] as it does not exist or cannot be read. Ignoring import directive.");
            } // check if can be imported or not
          }
          else if (line.startsWith(IMPORTDEFAULT_TOKEN) && line.indexOf('=') == -1)
          {

            // Unlike 'import ', 'import-default ' is honoured in any section. The trailing space
            // in IMPORT_TOKEN keeps these lines out of the branch above.
            String fileName = line.substring(IMPORTDEFAULT_TOKEN.length()).trim();
            fileName = InitEntryInformation.replaceEnvironnementVariable(fileName); // interpolate environment variables
            File nestedFile = new File(fileName);
            if (!nestedFile.isAbsolute())
            {
              // if not an absolute path, consider the path relative to the path of this initfile
              nestedFile = new File(getFile().getParentFile(), fileName);
            }
            if (nestedFile.exists() && nestedFile.canRead())
            {
              // the include can be made
              if (currentFileNestedFile.contains(nestedFile.getCanonicalPath()))
              {
                // the file was already imported in current file
                trace("Line [" + lineCount + "]: Duplicated import file [" + fileName + "] detected. Ignoring second import directive.");
              }
              else if (alreadyLoadedFiles.contains(nestedFile.getCanonicalPath()))
              {
                // the file was already imported in another initinstance in the search stack
                trace("Line [" + lineCount + "]: Cannot import file [" + fileName + "]: a circular dependency has been detected. Ignoring import directive to avoid infinite loop.");
              }
              else
              {
                try
                {
                  // it is not a circular dependency and not a file already import
                  // in this ini file, let's do the nested load
                  InitFile nestedInitFile = new InitFile();
                  nestedInitFile.load(nestedFile.getAbsolutePath(), alreadyLoadedFiles);
                  // remember the nested file was already included in the current file
                  currentFileNestedFile.add(nestedFile.getCanonicalPath());

                  // add the sections in the default list
                  for (int i = 0; i < nestedInitFile.sectionList.size(); i++)
                  {
                    InitEntry defaultEntry = nestedInitFile.sectionList.get(i);
                    if (defaultEntry.getName() != null)
                    {
                      // Default sections skip the duplicate check. They go into defaultSectionList
                      // only and are applied after the whole file has been read.
                      defaultSectionList.add(defaultEntry);
                    }
                  }
                }
                catch (Exception e)
                {
                  trace("Line [" + lineCount + "]: Cannot import file [" + nestedFile.getCanonicalPath() + "] in current init file. The error is: " + e.getMessage());
                  // nothing more, the file could not be include
                }
              } // check if already imported or dependency tree
            }
            else
            {
              // the file cannot be read, so the macro cannot be resolved
              trace("Line [" + lineCount + "]: Cannot import file [" + fileName + "] as it does not exist or cannot be read. Ignoring import directive.");
            } // check if can be imported or not

          }
          else if (line.startsWith(IMPORT_TOKEN) && line.indexOf('=') == -1)
          {
            // An 'import ' line inside a named section is still stored as an entry, but no file is
            // loaded.
            trace("Line [" + lineCount + "]: Import directives should be placed on top of init files to avoid any syntax conflict with section declaration. Import directive ignored.");
          } // if the original entry is a macro declaration
        }

        // read the next line from input
        line = in.readLine();
        lineCount++;
      } // end while readline

      // if there is an existing section in the placeholder
      if (currentSection != null)
      {
        // put the existing section in the section list
        sectionList.add(currentSection);
      }
    }
    finally
    {
      in.close();
    }

    // assign default values
    for (InitEntry defaultEntry : defaultSectionList)
    {
      // This runs only after every line and import is read, so defaults reach sections from this
      // file and from its imports alike. A section missing here is created with this file as its
      // source, so save writes it into this file.
      InitEntry thisEntry = getEntry(defaultEntry.getName());
      for (String propertyName : defaultEntry.getKeys())
      {
        thisEntry.setDefaultValue(propertyName, defaultEntry.getValue(propertyName));
      }
    }

    // save the file if any section needs to be saved
    boolean dirty = false;
    for (int i = 0; i < sectionList.size(); i++)
    {
      InitEntry entry = sectionList.get(i);
      if (entry.isToSave())
      {
        dirty = true;
        break;
      }
    }
    if (dirty)
    {
      // Loading can write to disk. If any section reports isToSave, the root file and every
      // imported file are saved before load returns.
      save();
    }
  }

  /**
   * Load the given file
   * 
   * @param file the file to load
   * @exception IOException in case the given filename cannot be successfully
   *            loaded
   */
  public void load(String file) throws IOException
  {
    // initFile must be set first because load() reads from it.
    initFile = new File(file);
    load();
  }

  public void load(String file, HashSet<String> alreadyLoadedFiles) throws IOException
  {
    this.initFile = new File(file);
    load(alreadyLoadedFiles);
  }

  /**
   * Reload a specific section. Existing section data will be replaced by data
   * found in initFile File (if exist).
   * 
   * @param sectionName The section to load. If null, nothing is loaded.
   */
  public void loadSection(String sectionName) throws IOException,
      FileNotFoundException
  {
    if (sectionName == null)
    {
      return;
    }

    InitFile temp = new InitFile();
    // The whole file and its imports are reread into a scratch instance, and that load can itself
    // save files as load() does. The section found may come from an imported file.
    temp.load(initFile.getPath());

    // search section we want
    InitEntry newSection = temp.getSection(sectionName);

    if (newSection != null) // if new sctn found
    {
      InitEntry currentSection = getSection(sectionName);
      if (currentSection != null) // if the current file hold the section, replace it
      {
        // The section is replaced at the same index, so section order, and with it the saved
        // layout, is kept.
        int currentSectionIndex = sectionList.indexOf(currentSection);
        sectionList.remove(currentSectionIndex);
        sectionList.add(currentSectionIndex, newSection);
      }
      else
      // just add it as a new section
      {
        sectionList.add(newSection);
      }
    }
  }

  /**
   * Remove a property (an item) from a specific section
   * 
   * @param sectionName The name of the section to search for. <br>
   *            If set to null, nothing is removed.
   * @param propertyName The property to remove. The item contained in this
   *            property will be removed. <br>
   *            If set to null, the entire section is removed.
   */
  public void removeProperty(String sectionName, String propertyName)
  {
    if (propertyName == null)
    {
      removeSection(sectionName);
    }
    else
    {
      // property is not null, just delete the item
      InitEntry section = getSection(sectionName);
      if (section != null)
      {
        section.removeProperty(propertyName);
      }
    }
  }

  /**
   * Remove the entire section.
   * 
   * @param sectionName The section to remove. All existing values in this
   *            section are removed.
   */
  public void removeSection(String sectionName)
  {
    InitEntry section = getSection(sectionName);
    if (section != null)
    {
      // remove section content and the section itself
      section.clear();
      sectionList.remove(section);
    }
  }

  // ------------------------------------------------------------------
  // ::                        InitFile save stuff                     ::
  // ------------------------------------------------------------------

  /**
   * Save this initfile in its full form. Any declaration imported in root file
   * are saved in imported files
   * 
   * @exception IOException
   */
  public void save() throws IOException
  {
    save(initFile.getPath());
  }

  /**
   * Save this initfile in its full form. Any declaration imported in root file
   * are saved in imported files
   * 
   * @param fileName Name of the file to save info to
   * @exception IOException
   */
  public synchronized void save(String fileName) throws IOException
  {
    // write in the root file, without taking care of section from imported files
    BufferedWriter out = new BufferedWriter(new FileWriter(new File(fileName)));
    try
    {
      // toString writes only this file's sections. When fileName differs from initFile, those
      // sections go to fileName while imported files are still saved to their own paths.
      out.write(toString());
      out.flush();
    }
    finally
    {
      out.close();
    }

    // create the list of imported files
    HashSet<InitFile> nestedInitFile = new HashSet<InitFile>();
    for (int i = 0; i < sectionList.size(); i++)
    {
      InitEntry currententry = sectionList.get(i);
      // Sections are grouped by source InitFile, and each one other than this file is saved
      // through its own save() to its own path. File.equals compares abstract paths, not canonical
      // ones.
      if (!currententry.getSourceFile().getFile().equals(getFile()))
      {
        nestedInitFile.add(currententry.getSourceFile());
      }
    }

    // save imported files
    for (Iterator<InitFile> i = nestedInitFile.iterator(); i.hasNext();)
    {
      InitFile currententry = i.next();
      currententry.save();
    }
  }

  /**
   * Save a specific section. If the current file does not hold the section,
   * the section is removed from the saved file. A section imported from
   * another file is saved in that file.
   * 
   * @param section The name of the section to save
   * @exception IOException
   */
  public void saveSection(String section) throws IOException,
      FileNotFoundException
  {

    // Create a copy version of data file
    InitFile copy = new InitFile();
    // The file is reread from disk into a fresh copy. Only the named section takes its in-memory
    // state; every other section is written back as it is on disk.
    copy.load(initFile.getPath());

    // Search the section as it exists in copy file
    InitEntry copySection = copy.getSection(section);

    // search also in the current file
    InitEntry currentSection = getSection(section);

    // the section is missing or belongs to this file
    if (currentSection == null || currentSection.getSourceFile().getFile().equals(getFile()))
    {
      // now replace the copy by new InitEntry (byref)
      int sectionIndex = copy.sectionList.indexOf(copySection);
      // If this file no longer holds the section, removing it from the copy drops it from the
      // saved file.
      if (sectionIndex != -1)
      {
        copy.sectionList.remove(sectionIndex);
      }
      if (currentSection != null)
      {
        if (sectionIndex != -1)
        {
          // copy the section in the same place
          copy.sectionList.add(sectionIndex, currentSection);
        }
        else
        {
          // the section was not in the original file
          copy.sectionList.add(currentSection);
        }
      }

      // dump in initFile
      copy.save();
    }
    else // section should be saved in a different file
    {
      // the section is in another file, delegate the save to the correct file
      currentSection.getSourceFile().saveSection(section);
    }
  }

  /**
   * Clear all data from the ini file
   */
  private void clear()
  {
    sectionList.clear();
    defaultSectionList.clear();
  }

  /**
   * Does a section exists (even if its empty) in this file?
   */
  public boolean existsEntry(String sectionName)
  {
    return getSection(sectionName) != null;
  }

  /**
   * Get the section object from its name
   * 
   * @param sectionName Name of the section to search. If set to null, null is
   *            returned. <br>
   *            The search is case insensitive.
   */
  private InitEntry getSection(String sectionName)
  {
    InitEntry retval = null;

    if (sectionName != null)
    {

      // search for the section in sectionlist
      for (int i = 0; i < sectionList.size(); i++)
      {
        InitEntry entry = sectionList.get(i);

        // equalsIgnoreCase(null) is false, so the unnamed top section is never found by name. The
        // first case-insensitive match wins.
        if (sectionName.equalsIgnoreCase(entry.getName()))
        {
          // if the section is found
          retval = entry;
          break;
        }
      }
    }

    // return the section or null
    return retval;
  }

  /**
   * Convert the entire file to String. <br>
   * Note: Imported files are not rendered in the String.
   * 
   * @return A string representing the conversion of this InitFile into String.
   */
  @Override
  public String toString()
  {
    // Sections whose source is another file are skipped here; that file's own save writes them.
    StringBuffer sb = new StringBuffer(1024);
    for (int i = 0; i < sectionList.size(); i++)
    {
      InitEntry entry = sectionList.get(i);
      // do not save sections saved in another file
      if (entry.getSourceFile().getFile().equals(getFile()))
      {
        sb.append(entry.toString());
        if (i < sectionList.size() - 1)
        {
          sb.append(LINE_SEPARATOR);
        }
      }
    }
    return sb.toString();
  }

  /**
   * Retrieve the file of this object
   */
  public File getFile()
  {
    return initFile;
  }

  /**
   * check if an entry have been flagged as encrypted
   * 
   * @param sectionName the name of the section the entry belongs
   * @param propName the name of the property to check
   */
  public boolean isEncrypted(String sectionName, String propName)
  {
    if (sectionName != null)
    {
      InitEntry section = getSection(sectionName);
      if (section != null)
      {
        return section.isEncrypted(propName);
      }
    }
    return false;
  }

  /**
   * Retrieve the list of properties names for a given file section
   * 
   * @param sectionName Name of the section
   * @return An array containing all existing property names. <br>
   *         If the section is null, the names of all sections are returned. <br>
   *         If the section is not found within the InitFile, an empty string
   *         array is returned.
   */
  public String[] getEntriesForSection(String sectionName)
  {
    if (sectionName != null)
    {
      // Try to get the section entries
      InitEntry section = getSection(sectionName);
      if (section != null)
      {
        return section.getKeys();
      }
      else // the section does not exist, send back empty string array
      {
        return new String[0];
      }
    }
    else
    // if the section name is null, send back the list of sections
    {
      // A null section name lists section names instead of property names. The unnamed top section
      // is left out.
      return getSections();
    }
  }

  /**
   * Get the list of existing sections in the InitFile
   */
  public String[] getSections()
  {
    ArrayList<String> list = new ArrayList<String>();

    for (int i = 0; i < sectionList.size(); i++)
    {
      InitEntry section = sectionList.get(i);

      // skip the global section as its name is null
      if (section.getName() != null)
      {
        list.add(section.getName());
      }
    }

    // Store result in a string array and return it
    return list.toArray(new String[list.size()]);
  }

  /**
   * Get the list of section starting with the given arg <br>
   * The search is case insensitive.
   */
  public String[] getSectionsStartsWith(String prefix)
  {
    // A null or empty prefix returns no sections, not all of them.
    if (prefix == null || prefix.length() == 0)
    {
      return new String[0];
    }

    ArrayList<String> list = new ArrayList<String>();
    // Both sides are compared in lower case, so 'Db' matches 'DB_MAIN' and 'db2'.
    String lowerCasePrefix = prefix.toLowerCase();

    for (int i = 0; i < sectionList.size(); i++)
    {
      InitEntry section = sectionList.get(i);

      if (section.getName() != null && section.getName().toLowerCase().startsWith(lowerCasePrefix))
      {
        list.add(section.getName());
      }
    }

    String[] sections = new String[list.size()];

    for (int i = 0; i < sections.length; i++)
    {
      sections[i] = list.get(i);
    }

    return sections;
  }

  /**
   * This is the internal section manipulation method which will get an entry
   * from its name (search is case insensitive).<br>
   * If the section if not found nor existing, create a new one and return it
   * 
   * @param sectionName name of the section to reack, find or create
   * @return the found/created Initentry
   */
  public InitEntry getEntry(String sectionName)
  {
    InitEntry section = getSection(sectionName);

    if (section == null)
    {
      // create a new section, if existing, ignore operation
      section = new InitEntry(sectionName, this);
      // A missing section is created and appended with this file as its source, so it is saved in
      // this file.
      sectionList.add(section);
    }

    return section;
  }

  /**
   * This is the internal section manipulation method which will get an entry
   * from its name (search is case insensitive).<br>
   * If the section if not found nor existing, create a new one and return it
   * 
   * @param sectionName name of the section to reack, find or create
   * @param _sourceFile The file to read information from (used when setting the
   *            section if not existing to determine in what file the section
   *            should be created)
   * @return the found/created Initentry
   */
  public InitEntry getEntry(String sectionName, InitFile _sourceFile)
  {
    // A section that is found keeps its own source. Only a newly created section takes
    // _sourceFile.
    InitEntry section = getSection(sectionName);

    if (section == null)
    {
      // create a new section, if existing, ignore operation
      section = new InitEntry(sectionName, _sourceFile);
      sectionList.add(section);
    }

    return section;
  }

  /**
   * This returns the live synchronized list, not a copy. Per Collections.synchronizedList, callers
   * must synchronize on it while iterating.
   */
  public List<InitEntry> getInitEntries()
  {
    return sectionList;
  }

  /**
   * Get a string property from the InitFile. This is an alias for
   * getPropertyString.
   */
  public String getProperty(String section, String propertyName)
  {
    return getPropertyString(section, propertyName);
  }

  /**
   * Get a string property from the InitFile, and return the specified default
   * value if the requested property cannot be found. This is an alias for
   * getPropertyString.
   */
  public String getProperty(String section, String propertyName,
      String defaultValue)
  {
    return getPropertyString(section, propertyName, defaultValue);
  }

  /**
   * Get a boolean property from the InitFile
   */
  public boolean getPropertyBoolean(String section, String propName, boolean def)
  {
    String value = getPropertyString(section, propName);

    if (value != null)
    {
      Boolean result = parseBoolean(value);
      if (result != null)
      {
        // If parsing is ok, return value
        return result;
      }
      // else
      trace("Unable to parse value '" + value
          + "' as a boolean for property '" + propName + "' in section "
          + SECTION_START + section + SECTION_END + ".");
    }
    return def;
  }

  /**
   * Fetch a string in the ini file with C escape sequences replaced in
   * the string.
   */
  public String getPropertyCFormat(String section, String propName,
      String defaultValue)
  {
    String str = getPropertyString(section, propName, defaultValue);
    return EasyCrypt.replaceCFormatToString(str);
  }

  public Date getPropertyDate(String section, String propName)
  {
    String value = getPropertyString(section, propName);

    if (value != null)
    {
      Date result = parseDate(value);
      if (result != null)
      {
        // If parsing is ok, return value
        return result;
      }
      // else
      trace("Unable to parse value '" + value + "' as a date for property '"
          + propName + "' in section " + SECTION_START + section + SECTION_END
          + ".");
    }
    return null;
  }

  public Dimension getPropertyDimension(String section, String propName)
  {
    String value = getPropertyString(section, propName);

    if (value != null)
    {
      Dimension result = parseDimension(value);
      if (result != null)
      {
        // If parsing is ok, return value
        return result;
      }
      // else
      trace("Unable to parse value '" + value
          + "' as a dimension for property '" + propName + "' in section "
          + SECTION_START + section + SECTION_END + ".");
    }
    return null;
  }

  public Dimension getPropertyDimension(String section, String entryName,
      Dimension def)
  {
    Dimension dimension = getPropertyDimension(section, entryName);
    if (dimension != null)
    {
      return dimension;
    }
    return def;
  }

  /**
   * Get a integer property from the InitFile, and return the specified default
   * value if the requested property cannot be found or converted to integer
   */
  public int getPropertyInt(String section, String propName, int def)
  {
    String value = getPropertyString(section, propName);

    if (value != null)
    {
      Integer result = parseInteger(value);
      if (result != null)
      {
        // If parsing is ok, return value
        return result;
      }
      // else
      trace("Unable to parse value '" + value
          + "' as an integer for property '" + propName + "' in section "
          + SECTION_START + section + SECTION_END + ".");
    }
    return def;
  }

  public Point getPropertyPoint(String section, String propName)
  {
    String value = getPropertyString(section, propName);

    if (value != null)
    {
      Point result = parsePoint(value);
      if (result != null)
      {
        // If parsing is ok, return value
        return result;
      }
      // else
      trace("Unable to parse value '" + value + "' as a point for property '"
          + propName + "' in section " + SECTION_START + section + SECTION_END
          + ".");
    }
    return null;
  }

  public Point getPropertyPoint(String section, String propName, Point def)
  {
    Point point = getPropertyPoint(section, propName);
    if (point != null)
    {
      return point;
    }
    return def;
  }

  /**
   * Get the raw content of the specified property in the specified session.
   * (Note, if the INI file contains a property called Port = 4 this method will
   * return the string "4" and not the integer 4).
   * 
   * @param sectionName The section to read data from. The search is case
   *            insensitive.
   * @param propertyName The property to search within the section.
   * @return The string value for the requested property.<br>
   *         If the section is null or the value cannot be found, the function
   *         returns null.
   */
  public String getPropertyString(String sectionName, String propertyName)
  {
    if (sectionName != null)
    {
      InitEntry section = getSection(sectionName);

      if (section != null)
      {
        // fetch the value
        return section.getValue(propertyName);
      }
    }
    // else: section not found
    return null;
  }

  public String getPropertyString(String section, String propertyName,
      String defaultValue)
  {
    String property = getPropertyString(section, propertyName);
    if (property != null)
    {
      return property;
    }
    return defaultValue;
  }

  /**
   * Convert a formatted string to color
   * 
   * @param strColor The string holding the color information to convert
   * @return Color - The converted color if success. Null if an error occurred
   */
  public static Color String2Color(String strColor)
  {
    if (strColor == null)
    {
      return null;
    }
    else
    {
      if (strColor.length() > 0 && strColor.charAt(0) == '#')
      {
        // it is a hexadecimal notation
        String str = strColor + "000000";
        try
        {
          int r, v, b;
          // The input is padded with six zeros, so short forms read as zeros: '#FF' gives
          // (255,0,0) and '#1' gives (16,0,0). Characters past the seventh are ignored, and
          // non-hex digits give null.
          r = Integer.parseInt(str.substring(1, 3), 16);
          v = Integer.parseInt(str.substring(3, 5), 16);
          b = Integer.parseInt(str.substring(5, 7), 16);
          return new Color(r, v, b);
        }
        catch (Exception e)
        {
          return null;
        }
      }

      // else, it may be a java color reference
      for (int i = 0; i < colorReferences.length; i++)
      {
        // Names match case-insensitively, so 'LIGHTGRAY' maps to Color.lightGray.
        String colorName = (String) colorReferences[i][0];
        if (colorName.equalsIgnoreCase(strColor))
        {
          return (Color) colorReferences[i][1];
        }
      }

      // else: Color not found; return null
      return null;
    }
  }

  /**
   * Convert a color to formatted string
   * 
   * @param c The color to convert
   * @return String - A formatted string representing the converted color. Null
   *         if the color is null
   */
  public static String Color2String(Color c)
  {
    if (c == null)
    {
      return null;
    }
    else
    {
      // Format: #RRVVBB
      StringBuffer sb = new StringBuffer(7);
      sb.append("#");
      // Each channel is written as two upper-case hex digits and alpha is dropped.
      // Color(255,128,0) gives '#FF8000', which String2Color reads back.
      sb.append(String.format("%02X", c.getRed()));
      sb.append(String.format("%02X", c.getGreen()));
      sb.append(String.format("%02X", c.getBlue()));
      return sb.toString();
    }
  }

  /**
   * Convert a font to formatted string (name;style;size)
   * 
   */
  public static String Font2String(Font f)
  {
    if (f == null)
    {
      return null;
    }
    // Style is the Font int constant, so a bold 12-point Dialog font gives 'Dialog;1;12'.
    String str = "";
    str += f.getName().toString();
    str += ";";
    str += String.valueOf(f.getStyle());
    str += ";";
    str += String.valueOf(f.getSize());
    return str;
  }

  /**
   * Convert a formatted string (name;style;size) to Font
   * 
   * @return Font - The converted font. Null if the string is null
   */
  public static Font String2Font(String strFont)
  {
    if (strFont == null)
    {
      return null;
    }
    else
    {
      // The name runs to the first ';', style lies between the first and last ';', and size
      // follows the last. With fewer than two ';' or non-numeric parts, substring or
      // Integer.valueOf throws.
      String name = strFont.substring(0, strFont.indexOf(';'));
      int style = Integer.valueOf(strFont.substring(strFont.indexOf(';') + 1,
          strFont.lastIndexOf(';')));
      int size = Integer.valueOf(strFont.substring(strFont.lastIndexOf(';') + 1,
          strFont.length()));
      Font font = new Font(name, style, size);
      return font;
    }
  }

  // ------------------------------------------------------------------
  // ::                             Parsing methods                  ::
  // ------------------------------------------------------------------

  /**
   * Parse a string representation for a boolean.
   * 
   * @param value the string to parse
   * @return a boolean parsed from the given string, or null if parsing failed.
   */
  private static Boolean parseBoolean(String value)
  {
    if (value == null || value.length() < 1)
    {
      return null;
    }

    // uppercase the string
    value = value.toUpperCase();

    // Just look at the first character:
    // this should account for most representation (true, vrai, 1, yes, y,
    // t, v, f, false, faux, no, non, n, 0, ...).
    switch (value.charAt(0))
    {
      // Only the first character counts after upper-casing. 'yes', 'Vrai' and '1' give true; 'no',
      // 'False' and '0' give false; '2' or 'oui' give null, so the caller falls back to its
      // default.
      case 'T':
      case 'V':
      case '1':
      case 'Y':
        return Boolean.TRUE;
      case 'F':
      case 'N':
      case '0':
        return Boolean.FALSE;
      default:
    }

    // else parsing failed
    return null;
  }

  private static Date parseDate(String value)
  {
    if (value == null)
    {
      return null;
    }

    // 'now' in any case yields the time of the read, not of the write.
    if (value.equalsIgnoreCase("now"))
    {
      return new Date();
    }

    // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It is
    // lenient by default, and parse ignores text after a match.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try
    {
      return df.parse(value);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Parse a string representing a dimension. The string is made of to integers
   * separated by a coma.
   * 
   * @param dimString A string representing a dimension
   * @return The converted dimension or null if format is invalid.
   */
  private static Dimension parseDimension(String dimString)
  {
    if (dimString != null)
    {
      StringTokenizer tokens = new StringTokenizer(dimString, ",");

      // '640,480' gives 640x480 and '1,2,3' gives 1x2. Spaces are not trimmed, so '640, 480' fails
      // and yields null.
      if (tokens.countTokens() >= 2)
      {
        String xStr = tokens.nextToken();
        String yStr = tokens.nextToken();

        try
        {
          int x = Integer.parseInt(xStr);
          int y = Integer.parseInt(yStr);
          return new Dimension(x, y);
        }
        catch (NumberFormatException e)
        {
          return null; // Invalid format -- cannot convert string
        }
      }
    }

    // Either dimension was null or the number of tokens was less than 2
    return null;
  }

  /**
   * Parse string representation to an integer value
   * 
   * @param value A string representing an integer (similar to a call to
   *            Integer.parseInt with an hexa support ("0x")
   * @return The integer value or null if parsing failed.
   */
  private static Integer parseInteger(String value)
  {
    if (value != null)
    {
      int radix = 10;
      String valueToParse = value;

      // check if the value is expressed in hexadecimal notation
      if (value.startsWith("0x")) // pattern similar to C/C++ format
      {
        // '0x1F' parses as 31 and '0x-10' as -16. Only a lower-case '0x' is detected, so '0X1F'
        // yields null, as do values outside the int range.
        radix = 16;
        valueToParse = value.substring(2);
      }

      try
      {
        return Integer.valueOf(valueToParse, radix);
      }
      catch (NumberFormatException e)
      {
        // parsing failed, null is returned below
      }
    }

    // else: parsing failed
    return null;
  }

  private static Point parsePoint(String value)
  {
    Dimension dim = parseDimension(value);
    if (dim != null)
    {
      return new Point(dim.width, dim.height);
    }
    return null;
  }

  // ------------------------------------------------------------------
  // ::                             Set functions                    ::
  // ------------------------------------------------------------------

  public void setPropertyDate(String section, String entryName, Date date)
  {
    // A null date leaves the stored value untouched.
    if (date != null)
    {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      setPropertyString(section, entryName, df.format(date));
    }
  }

  /**
   * Set in the specified section<br>
   * The search for the section is case insensitive<br>
   * If the section is not found in the init file, it is created
   * 
   * @param section the name of the section where was the entry to replace
   * @param item the name of the item to replace
   * @param dim the dimension representing the new value of the item
   */
  public void setPropertyDimension(String section, String item, Dimension dim)
  {
    // Written as 'width,height', the form parseDimension reads back. dim must not be null.
    setPropertyString(section, item, String.valueOf(dim.width) + ","
        + String.valueOf(dim.height));
  }

  /**
   * Set the property specified to [section] [item] to the point parameters
   * specified
   */
  public void setPropertyPoint(String section, String item, Point pt)
  {
    // Written as 'x,y', the form parsePoint reads back. pt must not be null.
    setPropertyString(section, item, String.valueOf(pt.x) + ","
        + String.valueOf(pt.y));
  }

  /**
   * Set in the specified section<br>
   * The search for the section is case insensitive<br>
   * If the section is not found in the init file, it is created
   * 
   * @param section the name of the section where was the entry to replace
   * @param item the name of the item to replace
   * @param value the new value of the item
   */
  public void setPropertyInteger(String section, String item, int value)
  {
    setPropertyString(section, item, String.valueOf(value));
  }

  /**
   * Set the property specified to [section] [item] to the boolean parameter
   * value
   * 
   * @param section the name of the section where was the entry to replace
   * @param item the name of the item to replace
   * @param b the boolean value to write
   */
  public void setPropertyBool(String section, String item, boolean b)
  {
    // Written as 'True' or 'False', which parseBoolean reads back by first letter.
    setPropertyString(section, item, (b) ? "True" : "False");
  }

  /**
   * Set the property specified to [section] [item] to the boolean parameter
   * value. If b is null, a null value is set.
   * 
   * @param section the name of the section where was the entry to replace
   * @param item the name of the item to replace
   * @param b the boolean value to write (may be null).
   */
  public void setPropertyBoolean(String section, String item, Boolean b)
  {
    if (b == null)
    {
      // A null Boolean is passed on as a null value rather than skipped.
      setPropertyString(section, item, null);
    }
    else
    {
      setPropertyBool(section, item, b.booleanValue());
    }
  }

  /**
   * Set in the specified section<br>
   * The search for the section is case insensitive<br>
   * If the section is not found in the init file, it is created
   * 
   * @param sectionName the name of the section where was the entry to replace
   * @param propertyName the name of the item to replace
   * @param value the new value of the item
   */
  public void setPropertyString(String sectionName, String propertyName,
      String value)
  {
    // store the value unencrypted
    setPropertyString(sectionName, propertyName, value, false);
  }

  /**
   * Set in the specified section<br>
   * The search for the section is case insensitive<br>
   * If the section is not found in the init file, it is created
   * 
   * @param sectionName the name of the section where was the entry to replace
   * @param propertyName the name of the item to replace
   * @param value the new value of the item
   * @param encrypt whether the value should be stored encrypted
   */
  public void setPropertyString(String sectionName, String propertyName,
      String value, boolean encrypt)
  {
    InitEntry section = getSection(sectionName);

    if (section == null)
    {
      // create a new section, if existing, ignore operation
      section = new InitEntry(sectionName, this);
      // New sections are owned by this file and appended at the end, so save writes them last in
      // this file.
      sectionList.add(section);
    }

    section.setValue(propertyName, value, encrypt);
  }

  /**
   * Send a message to the standard error stream, possibly with the name of the
   * file
   * 
   * @param message the string message to send to the error outputstream
   */
  private void trace(String message)
  {
    // Messages go to standard error, prefixed with the absolute path when a file is set.
    if (initFile != null)
    {
      System.err.println("[" + initFile.getAbsolutePath() + "] " + message);
    }
    else
    {
      System.err.println("[no file] " + message);

    }
  }
}
