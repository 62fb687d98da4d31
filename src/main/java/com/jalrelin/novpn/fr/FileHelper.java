/*
 * Wraps one file path with small read, write, create and delete helpers. These report failures by
 * printing a stack trace or by returning null, or they ignore them, and never throw. A separate
 * static helper measures a bundled resource by copying it out to disk.
 */
package com.jalrelin.novpn.fr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    private final File file;

    public FileHelper(String path) {
        file = new File(path);
    }

    public void makeDirs() {
        this.file.mkdirs();
    }

    /**
     * Returns only the first line; null comes back when the file is empty, missing or unreadable.
     */
    public String readLine() {
        String line = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(this.file))) {
            line = reader.readLine();
        } catch (Exception e) {
            return line;
        }
        return line;
    }

    public void writeText(String text) {
        // FileWriter opens without append, so each call replaces the whole file.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file.getAbsolutePath()))) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public void createFile() {
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteFile() {
        file.delete();
    }

    // Size of a bundled resource, measured by copying it to a temporary file in the working directory
    public static double measureResource(Class clazz, String path) {
        try (InputStream is = clazz.getResourceAsStream(path)) {
            if (is == null)
                return 0;
            // The copy is named after the last path segment, so "/lang/en.yml" is written to
            // "./en.yml". Any file of that name in the working directory is overwritten and then
            // removed.
            String[] spl = path.split("\\/");
            String fileName = spl[spl.length - 1];
            File newFile = new File("./" + fileName);
            try (OutputStream os = new FileOutputStream(newFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1)
                    os.write(buffer, 0, length);
            } catch (IOException e) {
                newFile.delete();
                throw e;
            }
            // The length is read in bytes after the output stream has closed, so it counts every
            // buffered write. A missing resource or any IO error returns 0.
            double fileSize = newFile.length();
            newFile.delete();
            return fileSize;
        } catch (IOException e) {
            return 0;
        }
    }
}
