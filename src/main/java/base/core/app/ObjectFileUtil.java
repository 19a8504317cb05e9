package base.core.app;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores a Serializable object in a file with Java serialization and reads it back. Failures are
 * logged, not thrown.
 */
public class ObjectFileUtil {

    /**
     * Replaces the file's content with the serialized object.
     */
    public static void writeObject(Object object, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object stored in the file, or null when the file is missing or unreadable.
     */
    public static Object readObject(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new BufferedInputStream(new FileInputStream(path)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
