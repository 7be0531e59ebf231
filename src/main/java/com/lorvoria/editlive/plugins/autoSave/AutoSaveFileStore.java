/*
 * Stores autosaves as small JSON files, one subfolder per site under an autosave directory. Each
 * save writes a fresh temp file holding the content, the retrieved flag and the current time, then
 * deletes the file this instance wrote before. listEntries reads every file back into sorted
 * entries, delete removes one, and restoreContent returns a file's stored content. lastFile is the
 * only state shared between save and delete.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** 
 * Implementation of a filesystem based store for auto save information. 
 *  
 */ 
public class AutoSaveFileStore { 
    
    private static final Log log = LogFactory.getLog(AutoSaveFileStore.class); 

    private File storeDir; 

    /**
     * Last file this instance wrote; save deletes it after the next write, and delete clears it
     * when that file is removed by hand so save does not try to delete it again.
     */
    private File lastFile; 

    public AutoSaveFileStore(File eljDir) { 
        storeDir = ensureDirectory(eljDir, "autosave"); 
    } 
    
    /**
     * Creates only the last level with mkdir and does not check the result; callers get the File
     * whether or not it now exists.
     */
    private static File ensureDirectory(final File parent, final String dirName) { 
        
        File dir = new File(parent, dirName); 

        if (!dir.exists()) { 
            dir.mkdir(); 
        } 

        return dir; 
    } 

    public final void save(final String saveFolderName, final String content, final boolean retreived) {
        // Build auto save entry map
        JSONObject pair = new JSONObject();

        pair.put("content", content);
        pair.put("sourceRetrieved", retreived);
        pair.put("timestamp", new Date().getTime());

        File folder = ensureDirectory(storeDir, saveFolderName);

        try {
            // createTempFile gives a unique name in the folder, so a new save never overwrites an
            // existing file.
            File file = File.createTempFile("lorvoria", ".autosave", folder);

            BufferedWriter writer = new BufferedWriter(new FileWriter(file));

            try {
                pair.writeJSONString(writer);

                // The previous file is removed only after the new JSON has been written without an
                // exception, so a failed write keeps the older save.
                if (lastFile != null) {
                    boolean deleted = lastFile.delete();
                    
                    if (!deleted) {
                        log.debug("Failed to delete previous autosave file: " + lastFile.getAbsolutePath());
                    }
                }

                lastFile = file;
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // Write failures are logged at debug level only; callers see no error and lastFile
            // keeps its old value.
            log.debug("Autosave encountered an error writing temp file in the folder: " + folder, e);
        }
    }

    /**
     * NOTE: May return null. Calling code must handle null properly. 
     */ 
    private static JSONObject readEntry(final File file) {
        // Parse and read errors are logged and give null; the reader is closed in either case.
        JSONObject pair = null;

        try {
            JSONParser parser = new JSONParser();

            BufferedReader reader = new BufferedReader(new FileReader(file));

            try {
                // Any file that does not parse as a JSONObject yields null and is skipped by
                // listEntries.
                pair = (JSONObject) parser.parse(reader);
            } finally {
                reader.close();
            }
        } catch (ParseException e) {
            log.debug("Autosave encountered an error when parsing the file: " + file.getAbsolutePath(), e);
        } catch (IOException e) {
            log.debug("Autosave encountered an error when reading the file: " + file.getAbsolutePath(), e);
        }

        return pair;
    }

    /**
     * @param timeFolderName the folder name to store 
     * @return List of AutoSaveEntry. Never null: if there is an empty result a new empty list is returned. 
     */ 
    public final List<AutoSaveEntry> listEntries(final String timeFolderName) {
        // Example: a folder with two valid saves and one unreadable file gives a two-element list,
        // oldest first; a missing folder is created, and listFiles returning null gives an empty
        // list.
        File folder = ensureDirectory(storeDir, timeFolderName);

        File[] listFiles = folder.listFiles();

        List entries = new ArrayList();
        if (listFiles != null) {
            for (int i = 0, listFilesLength = listFiles.length; i < listFilesLength; i++) {
                File file = listFiles[i];

                JSONObject pair = readEntry(file);
                AutoSaveEntry existingEntry = (pair == null ? null : new AutoSaveEntry(pair, file.getAbsolutePath()));
                if (existingEntry != null) {
                    entries.add(existingEntry);
                }
            }
        }

        Collections.sort(entries);

        return entries;
    }

    public final boolean delete(final String fileName) {
        boolean deleted ;

        File toDelete = new File(fileName);

        if (!toDelete.exists()) {
            log.debug("Autosave attempted to delete a file with a timestamp that " +
                          "does not exist in the filestore. FileName to try and delete was: " + fileName);
        } else {
            // Clearing lastFile when it is the target keeps the next save from deleting a file
            // that is already gone. The delete is still attempted when the file was reported
            // missing, and then returns false.
            if (toDelete.equals(lastFile)) {
                lastFile = null;
            }
        }

        deleted = toDelete.delete();

        return deleted;
    }

    /**
     * NOTE: May return null. Calling code must handle null properly. 
     */ 
    public static String restoreContent(final String fileName) {
        // Returns null for a missing or unreadable file; otherwise the stored content value, which
        // is null if the file has no content key.
        File file = new File(fileName);

        if (!file.exists()) {
            log.error("tried to restore autosave for file which did not exist: " + fileName);
            return null;
        }
        
        JSONObject pair = readEntry(file);

        if (pair == null) {
            return null;
        } else {
            return (String) pair.get("content");
        }
    }
}
