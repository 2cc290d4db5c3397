package fr.nornetor.core.common.repositories;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.nornetor.core.common.webservices.adapters.GsonBuilders;
import fr.nornetor.core.utils.ExceptionsHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of items kept as one JSON file in the app's files (so it outlives the process), read once
 * and then served from memory. Every change rewrites the file (through a temporary file, so a
 * crash never leaves it half written).
 */
public abstract class JsonFileRepository<T> {

    // --- FIELDS ------------------------------------------------------------------------------------

    protected final Context context;
    private final File file;
    private final Type listType;
    private List<T> items;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    protected JsonFileRepository(Context context, String name, Class<T> itemClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.file = new File(new File(this.context.getFilesDir(), "repositories"), name + ".json");
        this.listType = TypeToken.getParameterized(List.class, itemClass).getType();
    }

    // --- METHODS -----------------------------------------------------------------------------------

    /** Every item, in stored order (a copy). */
    public synchronized List<T> all() {
        return new ArrayList<>(items());
    }

    /** Replaces every item. */
    public synchronized void save(List<T> newItems) {
        items = new ArrayList<>(newItems);
        write();
    }

    public synchronized void clear() {
        save(new ArrayList<T>());
    }

    public synchronized boolean isEmpty() {
        return items().isEmpty();
    }

    /** The stored list itself, loaded on first use; callers that change it call write(). */
    protected synchronized List<T> items() {
        if (items == null) {
            items = read();
        }
        return items;
    }

    private List<T> read() {
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                List<T> stored = GsonBuilders.getInstance().fromJson(reader, listType);
                if (stored != null) {
                    return new ArrayList<>(stored);
                }
            } catch (Exception e) {
                ExceptionsHandler.handle(e);
            }
        }
        return new ArrayList<>();
    }

    protected synchronized void write() {
        File directory = file.getParentFile();
        File temporary = new File(directory, file.getName() + ".tmp");
        try {
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), StandardCharsets.UTF_8)) {
                GsonBuilders.getInstance().toJson(items(), listType, writer);
            }
            if (!temporary.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } catch (IOException e) {
            ExceptionsHandler.handle(e);
        }
    }
}
