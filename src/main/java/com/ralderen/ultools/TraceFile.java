package com.ralderen.ultools;

import com.ralderen.ultools.concurrent.ConcurrentToolkit;
import com.ralderen.ultools.io.outputstream.ExceptionHandler;
import com.ralderen.ultools.io.outputstream.FileSink;
import com.ralderen.ultools.io.outputstream.FileSinkBackground;
import com.ralderen.ultools.logger.SimpleFormatter;
import com.ralderen.ultools.prefs.InitFilePreferences;
import com.ralderen.ultools.threads.ThreadDump;
import com.ralderen.ultools.time.TimeChangeNotifiable;
import com.ralderen.ultools.time.TimeProvider;
import com.ralderen.ultools.time.TimeProviderFactory;
import com.ralderen.ultools.time.impl.GapFixingNanoTimeProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

/**
 * Writes one trace line at a time into a reused char buffer that keeps the date and time text
 * between lines. Only the parts that changed are rewritten. The file is rotated by day, by elapsed
 * minutes or by size.
 */
public class TraceFile {

    // all this part for performance
    private static final byte[] LINE_SEPARATOR = System.getProperty("line.separator").getBytes();
    private static final int LINE_SEPARATOR_SIZE = LINE_SEPARATOR.length;
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Hard limit for one physical line, prefix included. Longer messages are split across several
     * lines that all carry the same prefix.
     */
    private static int INTERNAL_BUFFER_SIZE = 32000;

    /**
     * Fixed layout: chars 0-10 hold "yyyy-MM-dd ", 11-22 hold "HH:mm:ss.SSS", and everything after
     * position 23 is rewritten per line.
     */
    private char[] bufferChar = new char[INTERNAL_BUFFER_SIZE];
    private int append_pos = 0;

    /**
     * Day of month and open time in millis of the current file. checkRotation compares the latest
     * trace time against them.
     */
    private int oldDay = 0;
    private long oldMin;

    // log levels
    public static final int FATALERROR = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;

    private int logRotationDuration;
    private long logRotationSize;

    // Inits properties
    public static final String LEVEL_PROPERTY = "Level";
    public static final String KEEP_DAYS_PROPERTY = "KeepDays";
    public static final String LOG_ROTATION_DURATION = "LogRotationDuration";
    public static final String LOG_ROTATION_SIZE = "LogRotationSize";
    public static final String MICROSECONDS = "Microseconds";
    public static final String REMOVE_NEW_LINES = "RemoveNewLines";
    public static final String ON_SCREEN_PROPERTY = "OnScreen";
    public static final String DIRECTORY_PROPERTY = "Directory";

    public static final String[] levelString = { "FATALERROR", "ERROR", "WARNING", "INFO", "DEBUG" };
    private boolean onScreen;
    private int maxlevel;
    private FileSink logFile = null;
    private String directory = "../logs";

    private static final String extension = ".txt";
    private int nbDays = 365;

    private boolean isMicroseconds = false;
    private boolean removeNewLines = false;

    private boolean splitLogFileTime = false;
    private boolean splitLogFileSize = false;

    // size of the current log file, used for size based rotation
    private long writtenSize;

    // List of listners
    private List<TraceFileListener> tflList = new CopyOnWriteArrayList<TraceFileListener>();

    // To notify the systems on new file rotation. i.e trigger a file
    // compression at Log file rotation time
    protected ArrayList<TraceFileRotationListener> tfrlList = null;

    // Cache some strings to greatly speedup log writing
    private DecimalFormat df2 = new DecimalFormat("00");
    private DecimalFormat df3 = new DecimalFormat("000");

    /**
     * Zero-padded lookup strings. table2Dec covers hours, minutes, seconds, day and month (all
     * below 60); table3Dec covers milliseconds and microseconds, which must stay within 0..999.
     */
    private static final String table2Dec[] = new String[60];
    private static final String table3Dec[] = new String[1000];

    // Cache the value for header line + its level (only used if nonempty)
    private LogLine headerLine;

    // Cache for date computations
    private Calendar rightNow = Calendar.getInstance();
    private int currentDay;
    private int currentHour;
    private int currentMin;
    private int currentSec;
    private int currentMs;

    // performance with System.currentTimeMillis()
    private long currentAllMs;
    private long currentSystemMillis;

    /**
     * May be null; every read of it checks for null first.
     */
    private Map<?, ?> ulbridgeThreadLocalMap = (Map<?, ?>) NamingService.lookup("ulbridge.threadlocalmap");

    // cache thread id for performance
    private long previousThreadId;
    /**
     * Buffer position just after the last written thread id. It is reused when the next line comes
     * from the same thread.
     */
    private int previous_pos;

    private ExecutorService pool;
    private ExecutorService notifyPool;

    private Preferences prefs;

    // lock for synchronized block
    private final Object lock = new Object();

    private static int BLOCK_DEFAULT_SIZE = 50_000;

    public static final String SINGLE_EXECUTOR = "executor-single";

    private TimeProvider time = TimeProviderFactory.SYSTEM_TIME;

    /*
     * Freeze detecting mechanism. Requires: com.ralderen.ultools.FreezeDetector =true toggle. WARNING: Can cause
     * FS/CPU/Heap usage, use with caution! Makes sense per application basis (i.e. not in the Factory) com.ralderen.
     * ultools.FreezeDetector.threshold: delay in ms to consider a freeze. Defaults 500ms com.ralderen. ultools.
     * FreezeDetector.pattern : regexp on Receiving() messages to filter Received message. When used, overrids a
     * default 35=0 heartbeat non processing. Use with caution, FS may be greatly impacted if traces are used intensely.
     */
    private static final boolean freezeDetector = Boolean.getBoolean("com.ralderen.ultools.FreezeDetector");
    /**
     * A threshold of 0 is passed to the file sink whenever the detector is off.
     */
    private static final long freezeDetectorThreshold = freezeDetector ? Long.getLong("com.ralderen.ultools.FreezeDetector.threshold", 500L) : 0L;
    private static final String freezeDetectorPatternStr = System.getProperty("com.ralderen.ultools.FreezeDetector.pattern", null);
    private static final Pattern freezeDetectorPattern = (freezeDetector && freezeDetectorPatternStr != null) ? Pattern.compile(freezeDetectorPatternStr) : null;
    /**
     * The heartbeat filter is built only when no custom pattern is given, so exactly one of the
     * two patterns is non-null while the detector is on.
     */
    private static final Pattern freezeDetectorHeartbeatPattern = (freezeDetector && freezeDetectorPattern == null) ? Pattern.compile("\\|35=0\\|") : null;
    /**
     * Maps a treatid to the time of its last "Receiving" line that has not yet been followed by a
     * "Sending" line.
     */
    private final Map<String, Long> treatedTimestamp = freezeDetector ? new ConcurrentHashMap<String, Long>() : null;
    private final Runnable cleanupTask = freezeDetector ? new FreezeDetector() : null;

    /* END OF FREEZE DETECTOR */

    /*
     * Trace Core Class for NON UlBridge usages. This may add thread safeness to shared loggers, effectively forcing
     * synchronized. if TraceFile is used explicitly to log to a file (i.e. not in TraceOutput) prefer lowering the trace
     * level. getLogNameFor() remains public to help external programs and tools (like archivers) to access TraceFile
     * generated files.
     */

    protected TraceFile() {
        maxlevel = ERROR;
        onScreen = false;
        writtenSize = 0;

        // init les tables int-> String
        for (int i = 0; i < 60; i++) {
            table2Dec[i] = df2.format(i);
        }
        for (int i = 0; i < 1000; i++) {
            table3Dec[i] = df3.format(i);
        }
    }

    private void initPool(InitFile config) {
        if (config != null) {
            prefs = InitFilePreferences.createPrefWithSlash(config).node("trace").node("executor");
        }
        pool = ConcurrentToolkit.createExecutor(prefs, "single", BLOCK_DEFAULT_SIZE);
        notifyPool = ConcurrentToolkit.createExecutor(null, "single", 0);
    }

    /**
     * Be careful, in case of classic trace usage, use the TraceOutput.getTrace() method, this way the InitFile is used
     * because the TraceOutput class has the InitFile.
     *
     * @param ml
     *            Maximum level to be traced. All levels above this level will be thrown see levels.
     */
    @Deprecated
    public TraceFile(int ml, boolean os) {
        this();
        initPool(null);
        maxlevel = ml;
        onScreen = os;
        setLogFile(openTodayLogFile());
    }

    /**
     * Adds a listener.
     *
     * @param tfl
     *            The TraceFileListener to add.
     */
    public void addTraceFileListener(TraceFileListener tfl) {
        tflList.add(tfl);
    }

    /**
     * Removes a listener.
     *
     * @param tfl
     *            The TraceFileListener to remove.
     */
    public void removeTraceFileListener(TraceFileListener tfl) {
        tflList.remove(tfl);
    }

    /**
     * Adds a File rotation listener, It is Notified when file is rotated. i.e the existing file is closed and newly
     * created file is passed as argument
     *
     * @param pRotationListner
     *            The TraceFileRotationListener to add.
     */
    public void addTraceFileRotationListener(TraceFileRotationListener pRotationListner) {
        // Created lazily, so the field stays null until the first listener is added.
        if (tfrlList == null) {
            tfrlList = new ArrayList<>();
        }
        synchronized (tfrlList) {
            tfrlList.add(pRotationListner);
        }
    }

    public void removeTraceFileRotationListener(TraceFileRotationListener pRotationListner) {
        if (tfrlList == null) {
            return;
        }
        synchronized (tfrlList) {
            tfrlList.remove(pRotationListner);
        }
    }

    /**
     * clear all logs files up until the specified date
     */
    public void clearLogsUntil(Date d) {
        String filename = getDirectory() + ".";
        File fic[] = new File(filename).listFiles();
        if (fic == null) {
            TraceOutput.oldStderr.println("Can not load file list of log file.");
            return;
        }

        // All three name formats start with yyyyMMdd, so only that day prefix is compared.
        String ficDate = getLogNameFor(d).substring(0, 8);

        for (File file : fic) {
            String fileName = file.getName();
            if (!fileName.endsWith(extension)) {
                continue;
            }
            // A name that begins with the cutoff prefix compares greater than the bare prefix, so
            // files of the cutoff day itself are kept. Only files with at least 8 chars before
            // ".txt" are deleted.
            if (ficDate.compareTo(fileName) > 0 && fileName.length() - extension.length() >= 8) {
                file.delete();
            }
        }
    }

    /**
     * delete all log files older than nbDays days
     */
    public void clearLogs() {
        if (nbDays > 0) {
            Date d = new Date();
            // 86400000 ms is one day. nbDays of 0 or less disables deletion.
            clearLogsUntil(new Date(d.getTime() - 86400000L * nbDays));
        }
    }

    /**
     * returns true if maximum level traced is greater or equals level. To be independent and improve the performance
     * when logging in the code.
     */
    public boolean isLevelEnabled(int level) {
        // A "trace.level" value in the thread-local map replaces the instance level for that
        // thread; it can raise or lower it.
        int effectiveMaxLevel = maxlevel;
        if (ulbridgeThreadLocalMap != null) {
            Integer maxLevelInThread = (Integer) ulbridgeThreadLocalMap.get("trace.level");
            if (maxLevelInThread != null) {
                effectiveMaxLevel = maxLevelInThread.intValue();
            }
        }
        return level <= effectiveMaxLevel;
    }

    /**
     * Instanciates a new TraceFile object using information from an InitFile.
     *
     * This can be used with the TraceOutput class or separately. Useful if the InitFile class is not within UlBridge.
     *
     * @param section
     *            The name of the InitFile section containing the default <b>Trace</b> parameters (Level, OnScreen).
     */
    // If you need your trace to be installed in UlBridge
    // use TraceOutput.getTrace() instead.
    // This constructor can be usefull for a raw trace
    public TraceFile(InitFile config, String section) {
        this(config, section, (LogLine) null);
    }

    public TraceFile(InitFile config, String section, String paramdirectory) {
        this(config, section, paramdirectory, (LogLine) null);
    }

    private TraceFile(InitFile config) {
        this();

        initPool(config);
    }

    public TraceFile(InitFile config, String section, String paramdirectory, LogLine hd) {
        this(config, section, paramdirectory, hd, 1, false);
    }

    public TraceFile(InitFile config, String section, String paramdirectory, LogLine hd, int defaultLogLevel, boolean defaultMicrosecond) {
        this(config);
        String paramSize;
        if (section == null) {
            section = "Trace";
        }
        // Minutes between file rotations. 0 or less keeps time rotation off.
        logRotationDuration = config.getPropertyInt(section, LOG_ROTATION_DURATION, 0);
        if (logRotationDuration > 0) {
            splitLogFileTime = true;
        }

        paramSize = config.getPropertyString(section, LOG_ROTATION_SIZE, "");

        try {
            // Accepts a number of megabytes with an M or m suffix. For example "10M" gives 10 *
            // 1048576 = 10485760. A bad value prints a message and leaves size rotation off
            // without failing construction.
            if (!paramSize.equals("")) {
                if (paramSize.toUpperCase().endsWith("M")) {
                    logRotationSize = Integer.valueOf(paramSize.substring(0, paramSize.length() - 1));
                    if (logRotationSize > 0) {
                        logRotationSize *= (1024 * 1024);
                        splitLogFileSize = true;
                    } else {
                        throw new Exception("LogRotationSize option does not allow a negative value");
                    }
                } else {
                    throw new Exception("LogRotationSize option is not ended with a ?M? or a 'm' ");
                }
            }
        } catch (Exception e) {
            TraceOutput.oldStderr.println(e.getMessage());
        }

        removeNewLines = config.getPropertyBoolean(section, REMOVE_NEW_LINES, false);
        isMicroseconds = config.getPropertyBoolean(section, MICROSECONDS, defaultMicrosecond);
        TimeChangeNotifiable.TraceFileTimeChangeNotifiable notifiable = new TimeChangeNotifiable.TraceFileTimeChangeNotifiable("Time", this);
        TimeProvider defaultProvider = isMicroseconds ? new GapFixingNanoTimeProvider(1, 500, notifiable) : TimeProviderFactory.SYSTEM_TIME;
        time = TimeProviderFactory.newTimeProvider(InitFilePreferences.createPrefWithSlash(config).node("trace").node("time"), notifiable,
                defaultProvider);
        maxlevel = config.getPropertyInt(section, LEVEL_PROPERTY, defaultLogLevel);
        onScreen = config.getPropertyBoolean(section, ON_SCREEN_PROPERTY, onScreen);
        if (paramdirectory != null) {
            directory = paramdirectory;
        } else {
            directory = config.getPropertyString(section, DIRECTORY_PROPERTY, directory);
        }
        nbDays = config.getPropertyInt(section, KEEP_DAYS_PROPERTY, nbDays);

        if (hd != null) {
            headerLine = new LogLine(hd);
        }
        // A negative KeepDays is treated as 0, which keeps every file.
        if (nbDays < 0) {
            nbDays = 0;
        }

        // Opening the file also writes the date part of the buffer and notifies the rotation
        // listeners.
        setLogFile(openTodayLogFile());

        // Fills the time part of the buffer. currentSystemMillis is still 0 here, so the first
        // real line sees a forward jump of more than a second and recomputes everything.
        updateFullTimeLogLines();

        if (hd != null) {
            add(headerLine.getHeader(), headerLine.getLevel(), headerLine.getMessage());
        }

        if (freezeDetector) {
            add("FreezeDetector", WARNING, "Freeze detector is enabled, with " + freezeDetectorThreshold + "ms threshold, "
                + (freezeDetectorPatternStr == null ? "ignoring FIX heartbeat" : " and " + freezeDetectorPatternStr + " 'Receiving' pattern"));
        }
    }

    public TraceFile(InitFile config, String section, LogLine hd) {
        this(config, section, null, hd);
    }

    public TraceFile(InitFile config, String section, LogLine hd, int defaultLogLevel, boolean defaultMicrosecond) {
        this(config, section, null, hd, defaultLogLevel, defaultMicrosecond);
    }

    public TraceFile(String directory) {
        this();
        initPool(null);
        maxlevel = DEBUG;
        onScreen = false;

        this.directory = directory;

        setLogFile(openTodayLogFile());
    }

    /**
     * Reveals the exact file name for a given log date. Useful for archivers to get the proper file path. Works with
     * both rotation systems (time and size).
     */
    public String getLogNameFor(Date d) {
        SimpleDateFormat sdf;
        // Size rotation needs millisecond names so that each rotation gets a new file. Time
        // rotation uses minutes, and the default uses one file per day.
        if (splitLogFileSize) {
            sdf = new SimpleDateFormat("yyyyMMdd-HH_mm_ss.SSS");
        } else if (splitLogFileTime) {
            sdf = new SimpleDateFormat("yyyyMMddHHmm");
        } else {
            // default

            sdf = new SimpleDateFormat("yyyyMMdd");
        }
        String name = sdf.format(d) + extension;
        return name;
    }

    /** Returns the extension used for trace files in the log directory. */
    public String getExtension() {
        return extension;
    }

    /**
     * @param pDate
     *            date pattern of the file to be accessed
     * @param pDirectory
     *            A directory accessible to read trace files
     * @return the File array contained in the the Log directory starting with pDate and ending with extension(.txt)
     */
    public File[] getFilesForDate(final String pDate, String pDirectory) {
        File directory = new File(pDirectory);
        return directory.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                String fileName = pathname.getName();
                if (pathname.isFile() && fileName.endsWith(extension) && fileName.startsWith(pDate)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param pDate
     *            date pattern of the file to be accessed
     * @return the File array contained in the the Log directory starting with pDate and ending with extension(.txt)
     */
    public File[] getFilesForDate(final String pDate) {
        return getFilesForDate(pDate, getDirectory());
    }

    // Changes the output stream to the output/application log file.
    private FileSink openTodayLogFile() {

        // Check all files and remove the unnecessary files
        clearLogs();

        // The file is opened in append mode, so reopening a name that already exists continues
        // that file.
        String filename = getDirectory() + getLogNameFor(new Date());
        rightNow = Calendar.getInstance();
        oldDay = rightNow.get(Calendar.DATE);
        oldMin = rightNow.getTimeInMillis();

        // Counting starts from the length already on disk, so a restart or an appended file keeps
        // counting toward the size limit.
        writtenSize = new File(filename).length(); // needed instead of storing it in a variable as some archiver may
                                                   // mess with it
        setHeader(rightNow);
        try {
            // The freeze threshold and task are handed to the sink, which runs the task when a
            // write is stalled beyond the threshold.
            FileSink outfilewriter = new FileSinkBackground(new FileOutputStream(filename, true), 32768, freezeDetectorThreshold, cleanupTask);
            outfilewriter.setExceptionHandler(new ExceptionHandler() {

                @Override
                public void onIOException(IOException e) {
                    e.printStackTrace(TraceOutput.oldStderr);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace(TraceOutput.oldStderr);
                }
            });
            outfilewriter.start();
            // Fires for the first open as well as for every rotation.
            triggerFileRotationListener(filename);
            return outfilewriter;
        } catch (IOException e) {
            TraceOutput.oldStderr.println("*** FATAL ERROR CAN NOT OPEN LOG FILE (" + filename + "):" + e);
            // The process exits when the log file cannot be opened.
            System.exit(1);
            return null;
        }
    }

    private void triggerFileRotationListener(final String pFileName) {
        // Each rotation starts a new low-priority thread so listeners never delay trace writing. A
        // listener that throws stops the ones after it.
        if (tfrlList != null && tfrlList.size() > 0) {
            String name = "TraceFileRotation_" + oldMin;
            Thread thEventDispatcher = new Thread(name) {

                @Override
                public void run() {
                    try {
                        List<TraceFileRotationListener> listeners;
                        synchronized (tfrlList) {
                            listeners = new ArrayList<>(tfrlList);
                        }
                        for (TraceFileRotationListener listner : listeners) {
                            listner.onFileRotate(pFileName);
                        }
                    } catch (Throwable e) {
                        String msg = e.getMessage();
                        if (msg == null) {
                            msg = e.toString();
                        }
                        TraceOutput.oldStdout.println("Exception occured while triggering TraceFileRotationListener." + msg);
                    }
                }

            };
            thEventDispatcher.setPriority(Thread.MIN_PRIORITY);
            thEventDispatcher.start();
        }
    }

    /** Returns the log directory ( with at the end a FILE_SEPARATOR). */
    public String getDirectory() {
        // An empty directory means the current directory. The result always ends with the
        // separator.
        String dir = directory.length() > 0 ? directory : ".";
        if (!dir.endsWith(FILE_SEPARATOR)) {
            dir += FILE_SEPARATOR;
        }
        return dir;
    }

    /** Returns the name of the level. Exemple : FATALERROR (for 0), ERROR (for 1), ... */
    public static String getLevelString(int level) {
        try {
            return levelString[level];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Level not in List
            return null;
        }
    }

    /** Returns the compact string of the level. Exemple : # (for 0), * (for 1), ... */
    public static char getShortLevelString(int level) {
        char c = '?';
        switch (level) {
            case FATALERROR:
                c = '#';
                break;
            case ERROR:
                c = '*';
                break;
            case WARNING:
                c = '!';
                break;
            case INFO:
                c = '~';
                break;
            case DEBUG:
                c = '-';
                break;
            default:
                c = '?';
        }
        return c;
    }

    /** Faster than a StringBuffer */
    private void append(String text) {
        // There is no bounds check. Callers must keep append_pos plus the text within
        // INTERNAL_BUFFER_SIZE.
        text.getChars(0, text.length(), bufferChar, append_pos);
        append_pos += text.length();
    }

    private void append(int text) {
        append(Integer.toString(text));
    }

    private void append(long l) {
        append(Long.toString(l));
    }

    private void append(char text) {
        bufferChar[append_pos] = text;
        append_pos++;
    }

    private void append(byte[] text) {
        for (int i = 0; i < text.length; i++) {
            // Each byte is widened directly to a char, which only suits single-byte text such as
            // the line separator.
            bufferChar[append_pos++] = (char) text[i];
        }
    }

    private void appendTreatId(String treatid) {
        if (treatid != null) {
            append('-');
            append(treatid);
        }
    }

    private void appendThreadId(long currentThreadId) {
        // Everything before the thread id has a fixed width per line, so the id written last time
        // is still in place. Jumping to previous_pos reuses it without rewriting.
        if (currentThreadId != previousThreadId) {
            append(currentThreadId);

            previous_pos = append_pos;
            previousThreadId = currentThreadId;
        } else {
            // the thread id has not been changed
            // just return back the thread id offset value

            // no write in buffer
            append_pos = previous_pos;
        }
    }

    /**
     * One queued trace call. run() changes the shared buffer, time cache and rotation state
     * without locking, so it relies on the pool running lines one at a time.
     */
    protected class TraceLine implements Runnable {

        private final String from;
        private final int level;
        private final Object[] text;
        private final long currentMillis;
        private final long currentThreadId;
        private final String treatid;
        private final int currentMicros;

        TraceLine(String from, int level, Object[] text, long currentMillis, int currentMicros, long currentThreadHashCode, String treadId) {
            this.from = from;
            this.level = level;
            this.text = text;
            this.currentMillis = currentMillis;
            this.currentMicros = currentMicros;
            this.currentThreadId = currentThreadHashCode;
            this.treatid = treadId;
        }

        @Override
        public void run() {

            // The time must be set before checkRotation, which reads currentDay and
            // currentSystemMillis from it.
            appendTime(currentMillis);

            // Header to the beginning of the output line if the log file
            // was rotated
            if (checkRotation()) {
                if (headerLine != null) {
                    new TraceLine(headerLine.getHeader(), headerLine.getLevel(), new Object[] { headerLine.getMessage() }, currentMillis, currentMicros, currentThreadId,
                        treatid).run();
                }
                // setHeader, and the nested run of a header, moved append_pos, so this rewinds to
                // just after the timestamp before building the real line.
                append_pos = 23;
            }

            // Adds 4 chars, "_" and three digits. The prefix width must stay constant for the
            // thread id cache to work.
            if (isMicroseconds && time.supportsMicrosecond()) {
                append('_');
                append(table3Dec[currentMicros]);
            }

            append(" [");
            appendThreadId(currentThreadId);
            appendTreatId(treatid);
            append("] [");
            append(from);
            append("] (");
            append(getLevelString(level));
            append(") ");

            // add converts every element to String before queuing, so the casts hold.
            if (freezeDetector && treatid != null && text.length > 0) {
                // store in cache
                if (((String) text[0]).startsWith("Receiving")) {
                    // default is 35=0 FIX heartbeat (may varies depending on version or shared in another field)
                    // freezeDetectorPattern overrids if set, but then FIX HB are NOT ignored
                    if (freezeDetectorPattern == null ? !freezeDetectorHeartbeatPattern.matcher((String) text[0]).find()
                            : freezeDetectorPattern.matcher((String) text[0]).find()) {
                        treatedTimestamp.put(treatid, currentMillis);
                    }
                } else
                // clear cache
                if (((String) text[0]).startsWith("Sending")) {
                    treatedTimestamp.remove(treatid);
                }
            }

            // Start of the message text. Newline removal and continuation lines begin here and
            // leave the prefix untouched.
            int text_pos = append_pos;

            int i = 0;
            while (i < text.length) {
                // for each chunk of string insert in buffer
                for (; i < text.length; i++) {
                    String s = (String) text[i];
                    // Example with a 1-char separator and append_pos 60: a 40000-char string gives
                    // endIndex 31999 - 60 - 1 = 31938. The line ends at 31999, one char short of
                    // the buffer end.
                    if (append_pos + s.length() >= (INTERNAL_BUFFER_SIZE - LINE_SEPARATOR_SIZE)) {
                        int endIndex = (INTERNAL_BUFFER_SIZE - LINE_SEPARATOR_SIZE) - append_pos - 1;
                        append(s.substring(0, endIndex));
                        // The rest of the string is stored back into the caller's array and
                        // written on the next pass.
                        text[i] = s.substring(endIndex);
                        break;
                    }
                    append(s);
                }
                if (removeNewLines) {
                    for (int j = text_pos; j < append_pos; j++) {
                        if (bufferChar[j] == '\r' || bufferChar[j] == '\n') {
                            bufferChar[j] = ' ';
                        }
                    }
                }

                append(LINE_SEPARATOR);

                // Write the string in the file
                try {

                    logFile.writePosFlushed(bufferChar, 0, append_pos);
                    // Counts chars written, and this count is what the size limit is checked
                    // against.
                    writtenSize += append_pos;
                } catch (IOException e) {

                    TraceOutput.oldStderr.println("[Trace Engine] Can not insert trace into log file error: " + new String(bufferChar, 0, append_pos - LINE_SEPARATOR_SIZE));
                    e.printStackTrace(TraceOutput.oldStderr);
                }

                if (onScreen) {
                    char[] chars = new char[append_pos];
                    System.arraycopy(bufferChar, 0, chars, 0, append_pos);
                    TraceOutput.oldStdout.print(chars);
                }

                // Generate listner events only for WARNING and Above
                if (level <= WARNING && !tflList.isEmpty()) {
                    String logLine = new String(bufferChar, 0, append_pos - LINE_SEPARATOR_SIZE);
                    notifyPool.execute(new NotifyListeners(logLine));
                }

                if (i == text.length) {
                    break;
                }
                // A continuation line reuses the same time, thread, from and level prefix.
                append_pos = text_pos;
            }
        }
    }

    /**
     * Runs on notifyPool so slow listeners do not hold up file writing.
     */
    protected class NotifyListeners implements Runnable {

        private String logLine;

        NotifyListeners(String logLineP) {
            this.logLine = logLineP;
        }

        @Override
        public void run() {
            for (TraceFileListener tfl : tflList) {
                tfl.notifyTrace(logLine);
            }
        }

    }

    public void add(String from, int level, String text) {
        add(from, level, new Object[] { text });
    }

    /**
     * Creates a trace
     *
     * @param from
     *            the prefix name
     * @param level
     *            the level of the given trace
     * @param objects
     *            array containing the actual special classes to trace
     */
    public void add(String from, int level, Object... objects) {
        // Check the level
        if (isLevelEnabled(level)) {
            // Trace format:
            // yyyy-MM-dd HH:mm:ss.SSS [threadId-treatid] [from] (LEVEL) message
            long currentThreadId = (Thread.currentThread()).getId();

            String treatid = null;
            if (ulbridgeThreadLocalMap != null) {
                treatid = (String) ulbridgeThreadLocalMap.get("treatid");
            }

            // Entries of the caller's array are replaced in place with their string form. A
            // toString() failure is logged as text instead of being thrown.
            for (int i = 0; i < objects.length; i++) {
                Object o = objects[i];
                if (o == null) {
                    objects[i] = "<null>";
                } else if (!(o instanceof String)) {
                    try {
                        objects[i] = o.toString();
                    } catch (Exception e) {
                        objects[i] = "<toString() exception: " + e.getMessage() + '>';
                    }
                }
            }
            // Reading the time inside the lock keeps queue order and timestamp order the same for
            // concurrent callers.
            synchronized (lock) {
                pool.execute(new TraceLine(from, level, objects, time.currentTimeMillis(), time.getMicroseconds(), currentThreadId, treatid));
            }
        }
    }

    // Close the current file and open a new file
    private void openNewLogFile() {
        closeLogFile();
        setLogFile(openTodayLogFile());
    }

    /**
     * Same millis reuses the whole cached time. A forward move updates it incrementally, and a
     * backward move, such as a clock change, recomputes it fully.
     */
    private void appendTime(long currentMillis) {
        currentSystemMillis = currentMillis;
        if (currentAllMs == currentSystemMillis) {
            // same
            append_pos = 23;
        } else if (currentMillis > currentAllMs) {
            // we should not use milisecond to get the current difference
            // because the computer can change its date for all sort of
            // reason like daylight saving time, manual date/time change, ...
            updateTimeLogLines();
        } else {
            updateFullTimeLogLines();
        }
    }

    private void updateTimeLogLines() {
        long delta = (currentSystemMillis - currentAllMs);

        long deltaBeforeNextSecond = 1000 - currentMs;

        // Example: currentMs 995 and delta 3 gives 5 > 3, so only the digits at position 20 become
        // 998. With delta 5 a second boundary is crossed and everything is recomputed, which also
        // catches a day change.
        if (deltaBeforeNextSecond > delta) {
            // only millisecond good for performance
            currentAllMs = currentSystemMillis;
            currentMs = (int) (currentMs + delta);
            append_pos = 20;
            append(table3Dec[currentMs]);
        } else {
            // another second
            // we try to reset the table
            updateFullTimeLogLines();
        }

    }

    /** compute all date and time. */
    private void updateFullTimeLogLines() {

        rightNow.setTimeInMillis(currentSystemMillis);
        currentDay = rightNow.get(Calendar.DATE);
        currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        currentMin = rightNow.get(Calendar.MINUTE);
        currentSec = rightNow.get(Calendar.SECOND);
        currentMs = rightNow.get(Calendar.MILLISECOND);
        currentAllMs = currentSystemMillis;

        // Rewrites chars 11-22 only. The date part is rewritten solely by setHeader when a file is
        // opened.
        append_pos = 11;
        append(table2Dec[currentHour]);
        append(':');
        append(table2Dec[currentMin]);
        append(':');
        append(table2Dec[currentSec]);
        append('.');
        append(table3Dec[currentMs]);

    }

    private void setLogFile(FileSink logFile) {
        this.logFile = logFile;
    }

    /** Shutdown the trace File, but the pool Executor is still running. */

    public void closeLogFile() {
        try {

            logFile.close();
        } catch (Exception e) {
            TraceOutput.oldStderr.println("[Trace Engine] can not close log file error :" + e);
        }
    }

    /**
     * Shutdown the trace File and the pool executor.
     */

    public void closeTraceFile() {
        try {
            pool.shutdown();
            notifyPool.shutdown();

            boolean poolDone = pool.awaitTermination(1000, TimeUnit.MILLISECONDS);
            boolean notifyDone = notifyPool.awaitTermination(1000, TimeUnit.MILLISECONDS);
            if (!poolDone || !notifyDone) {
                TraceOutput.oldStderr.print("[Trace Engine] Timeout waiting shutdown");
            }
            logFile.close();
        } catch (Exception e) {
            TraceOutput.oldStderr.println("[Trace Engine] can not close log file error :" + e);
        }
    }

    /** Set the date on the logs (11 first chars on the line). */
    private void setHeader(Calendar rightNow) {
        // Also resets append_pos, leaving it at 11, just after "yyyy-MM-dd ".
        append_pos = 0;
        append(rightNow.get(Calendar.YEAR));
        append('-');
        append(table2Dec[rightNow.get(Calendar.MONTH) + 1]); // month begins at 0
                                                             // !
        append('-');
        append(table2Dec[rightNow.get(Calendar.DAY_OF_MONTH)]);
        append(' ');
    }

    public void flush() {
        try {
            logFile.flush();
        } catch (Exception e) {
            TraceOutput.oldStderr.println("[Trace Engine] Could not flush the output stream :" + e);
        }

    }

    /**
     * Changes the maximum level of traces (see levels of traces). What has a level superior to this parameter is not
     * output.
     *
     * @param maxLevel
     *            The maximum level of traces that must be output.
     */
    public void setMaxlevel(int maxLevel) {
        this.maxlevel = maxLevel;
    }

    public int getMaxlevel() {
        return maxlevel;
    }

    /**
     * Changes whether traces are also printed on the screen.
     *
     * @param onScreen
     *            true to also print traces on the standard output.
     */
    public void setOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
    }

    public boolean isOnScreen() {
        return onScreen;
    }

    public int getNbDays() {
        return nbDays;
    }

    /**
     * Changes the number of days to keep the log files.
     *
     * @param keepDays
     *            The number of days to keep.
     */
    public void setNbDays(int keepDays) {
        this.nbDays = keepDays;
    }

    public boolean isMicrosecondActivated() {
        return isMicroseconds;
    }

    /**
     * Traces an exception (and its stack). First, this method puts the cause of the exception in the string, then it
     * traces the stack.
     *
     * @param from
     *            The person tracing.
     * @param level
     *            The level of the trace.
     * @param text
     *            the header before the exception is printed
     * @param thrown
     *            the exception to trace.
     */
    public void addException(String from, int level, String text, Throwable thrown) {
        StringBuilder builder = new StringBuilder();
        if (text != null && text.length() > 0) {
            builder.append(text);
            if (text.charAt(text.length() - 1) != ' ') {
                builder.append(' ');
            }
        }
        SimpleFormatter.appendException(builder, thrown);
        add(from, level, builder.toString());
    }

    /**
     * Traces an exception (and its stack). First, this method puts the cause of the exception in the string, then it
     * traces the stack.
     *
     * @param from
     *            The person tracing.
     * @param level
     *            The level of the trace.
     * @param thrown
     *            the exception to trace.
     */
    public void addException(String from, int level, Throwable thrown) {
        addException(from, level, "", thrown);
    }

    // Check if we have to rotate a log file
    // Returns true if a log file rotation occurred
    private boolean checkRotation() {
        // Day change or size overflow rotates at once. Time rotation is checked only when neither
        // applies.
        if (currentDay != oldDay || (splitLogFileSize && writtenSize > logRotationSize)) {

            openNewLogFile();
            return true;
        } else {
            if (splitLogFileTime) {
                // Whole minutes since the current file was opened. For example, with a duration of
                // 60 the file rotates on the first line written 60 full minutes later.
                long between = (currentSystemMillis - oldMin) / 60000;
                if (between >= logRotationDuration) {
                    openNewLogFile();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called by the file sink on a stall. Any treatid still waiting for a "Sending" line counts as
     * unanswered, and all thread stacks are dumped to a temp file.
     */
    private class FreezeDetector implements Runnable {

        @Override
        public void run() {

            int size = treatedTimestamp.size();
            if (size > 0) {
                // freeze present, dump
                try {
                    File tmpFile = File.createTempFile("freeze_dump_", null);
                    add("FreezeDetector", TraceFile.WARNING, String.valueOf(size), " unreceived message(s), dumping thread stacks in ", tmpFile.getCanonicalPath());
                    // Cleared before dumping so the same pending entries are not reported again on
                    // the next stall.
                    treatedTimestamp.clear();
                    BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
                    try {
                        ThreadDump.dump2Writer(writer);
                    } finally {
                        writer.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace(TraceOutput.oldStdout);
                }

            }
        }

    }

    public static interface TraceFileRotationListener {

        void onFileRotate(String fileName);
    }

}
