/*
 * Stores an object graph in a private file in the app's internal storage using Java object
 * serialization, and restores it from there. A lazily built shared instance is offered, and the
 * methods keep no state. Both report failure by return value, never by exception.
 */
package com.alvolor.sharedlibs;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class KaObjectSerializer implements ObjectSerializer {

    private static KaObjectSerializer instance;

    public static KaObjectSerializer getSharedInstance() {

        if (instance == null) {

            instance = new KaObjectSerializer();
        }

        return instance;
    }

    @Override
    public Object deserialize(Context context, String fileName) {

        Object object = null;
        ObjectInputStream inputStream = null;
        FileInputStream fileInputStream = null;

        try {

            fileInputStream = context.openFileInput(fileName);

            inputStream = new ObjectInputStream(fileInputStream);

            object = inputStream.readObject();

            inputStream.close();

        } catch (Exception e) {

            return null;
        } finally {

            closeQuietly(fileInputStream);
        }

        return object;
    }

    @Override
    public boolean serialize(Context context, String fileName, Object object) {

        // Deleting first means that after a failed write the earlier contents are gone, not kept.
        context.deleteFile(fileName);
        FileOutputStream fileOutputStream = null;

        try {

            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            objectOutputStream.close();

            return true;

        } catch (Exception e) {

            return false;
        } finally {

            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Swallows close errors so that cleanup in a finally block cannot change the method's result.
     */
    private static void closeQuietly(Closeable stream) {

        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
    }
}
