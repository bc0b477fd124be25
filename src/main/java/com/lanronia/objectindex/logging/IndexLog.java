/*
 * Appends timestamped entries of the form "[dd/MM/yyyy HH:mm:ss.SSS] text" to one file, flushing
 * after each so every entry reaches the file at once. Instances come only from getLog, which opens
 * the file in append mode and, when it already holds at least 5 MB, closes, deletes and reopens it
 * empty. If a step of that fails, initialized ends false and the logging methods return without
 * writing. If the file cannot be opened at all, output goes to System.err instead. The public
 * methods are synchronized, so entries from different threads do not interleave.
 */
package com.lanronia.objectindex.logging;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.SelectionUtil;
import com.lanronia.objectindex.selections.Selection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class IndexLog {

    private static final String LOG_ENTRY = "[{0}] {1}\n";
    private static final String LOG_SELECTION = "SELECTION - {0}:{1}:{2}:{3}:{4}";
    private static final String LOG_POP_OID = "POP_OID   - {0}:{1}:{2}({3}):{4}:{5}";
    private static final String LOG_POP_TYPE = "POP_TYPE  - {0}:{1}:{2}:{3}:{4}";
    private static final String NULL = "null";
    /**
     * An instance field used only inside synchronized log, since SimpleDateFormat must not be
     * shared between threads without a lock.
     */
    private final DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes, checked only when the log is opened.
     */
    private static final long MAX_SIZE = 1024L * 1024L * 5L; // 5M
    private static final char COMMA = ',';

    private File log;
    private Writer writer;
    private PrintWriter exceptionWriter;
    /**
     * Gate for every method that writes; false until initialize succeeds.
     */
    private boolean initialized = false;



    private IndexLog(File logFile) {
        this.log = logFile;
    }

    public static IndexLog getLog(File logFile) {
        IndexLog il = new IndexLog(logFile);
        il.initialize();
        return il;
    }

    public synchronized void logThrowable(Throwable th) {

        if (!initialized) {
            return;
        }

        try {
            if (exceptionWriter == null) {
                exceptionWriter = new PrintWriter(writer);
            }

            // A null message is written as the text "null"; the stack trace follows on the next
            // lines without a timestamp of its own, and the flush pushes both out of the buffered
            // writer.
            log(th.getMessage());
            th.printStackTrace(new PrintWriter(writer));
            writer.flush();
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void logSelection(Selection selection, boolean indexDependant,
            long count) {

        if (!initialized) {
            return;
        }

        Collection typeCollection = SelectionUtil.getObjectTypes(selection);
        Collection oidCollection = SelectionUtil.getObjectIdentifiers(selection);
        StringBuilder sb = new StringBuilder();

        // Object names win over type names: types are listed only when the selection names no
        // objects, e.g. types T1 and T2 give "T1,T2".
        if (oidCollection == null || oidCollection.isEmpty()) {
            // A selection may name neither objects nor types; the entry then lists nothing.
            Iterator typeIter = typeCollection == null ? Collections.emptyIterator() : typeCollection.iterator();

            while (typeIter.hasNext()) {
                EnumObjectType type = (EnumObjectType)typeIter.next();
                sb.append(type.getName());
                sb.append(COMMA);
            }

            // Drops the trailing comma; the length check keeps an empty list from failing.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == COMMA) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        else {
            Iterator oidIter = oidCollection.iterator();

            while (oidIter.hasNext()) {
                ObjectIdentifier oid = (ObjectIdentifier)oidIter.next();
                sb.append(oid.getName());
                sb.append(COMMA);
            }

            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == COMMA) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        ServerIdentifier svrId = SelectionUtil.getServerIdentifier(selection);

        // Without a server identifier the selection is not logged at all.
        if (svrId != null) {
            String catalogSchema = SelectionUtil.getCatalogSchema(selection, svrId.getServerType());
            log(MessageFormat.format(LOG_SELECTION, new Object[] {
                    svrId.getAlias(),
                    catalogSchema == null ? NULL : catalogSchema,
                    sb,
                    String.valueOf(indexDependant),
                    new Long(count)
                }));
        }
    }


    /**
     * svrId and oid are dereferenced, so neither may be null; a null catalogSchema is printed as
     * "null". Writes through log, which checks initialized.
     */
    public synchronized void logPopulation(ServerIdentifier svrId, String catalogSchema,
                    ObjectIdentifier oid, boolean indexDependant, long size) {

        log(MessageFormat.format(LOG_POP_OID, new Object[] {
                svrId.getAlias(),
                catalogSchema == null ? NULL : catalogSchema,
                oid.getName(),
                oid.getType_().getName(),
                String.valueOf(indexDependant),
                new Long(size)
            }));
    }


    /**
     * Same format as the object form but keyed by type, which may be null.
     */
    public synchronized void logPopulation(ServerIdentifier svrId, String catalogSchema,
                    EnumObjectType objectType, boolean indexDependant, long size) {

        log(MessageFormat.format(LOG_POP_TYPE, new Object[] {
                svrId.getAlias(),
                catalogSchema == null ? NULL : catalogSchema,
                objectType == null ? NULL : objectType.getName(),
                String.valueOf(indexDependant),
                new Long(size)
            }));
    }

    public synchronized void log(String text) {

        if (!initialized) {
            return;
        }

        try {
            // DateFormat.format accepts a Number as milliseconds since the epoch; LOG_ENTRY
            // supplies the newline.
            writer.write(MessageFormat.format(LOG_ENTRY, new Object[] {
                    DF.format(new Long(System.currentTimeMillis())), text
                }));
            writer.flush();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true also when no writer was open; clearing the field lets openWriter create a fresh
     * one.
     */
    public synchronized boolean close() {

        try {
            if (writer != null) {
                writer.flush();
                writer.close();
                writer = null;
            }

            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void initialize() {

        // log.length() is 0 for a missing file, so a new log is never rotated; a 6 MB file, by
        // contrast, is closed, deleted and started again empty.
        initialized = openWriter();

        // ensure that the log file doesn't grow endlessly
        if (initialized && log.length() >= MAX_SIZE) {
            initialized = close();

            // if the close was success then rewrite
            if (initialized) {
                try {
                    // Logging stays on only if the file was deleted and a new writer could be
                    // opened.
                    boolean res = log.delete();

                    // if delete succeeded, then reopen the writer else disable logging
                    initialized = res && openWriter();
                }
                catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private synchronized boolean openWriter() {

        // Does nothing while a writer is open; the stream appends rather than truncates.
        if (writer == null && log != null) {
            OutputStream os = null;

            try {
                os = new FileOutputStream(log, true);
            }
            catch (FileNotFoundException ex) {
                // log to the console
                os = System.err;
            }

            try {
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset.
                writer = new BufferedWriter(new OutputStreamWriter(os));
            }
        }

        return writer != null;
    }

    protected void finalize() throws Throwable {

        // Flushes pending text but does not close the writer.
        if (writer != null) {
            try {
                writer.flush();
            }
            catch (IOException ex) {
                // don't care
            }
        }

        super.finalize();
    }
}
