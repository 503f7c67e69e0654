/*
 * Stores each entry as a file named by its UUID key in a temporary folder that belongs to this
 * instance. An optional file name is kept per key in an in-memory map. Strings are written as
 * UTF-8 bytes, objects as JSON through a shared Jackson mapper, and streams are copied byte for
 * byte. The getters test only whether the file exists and return empty when it does not, so a
 * stored name without a file reads as absent. Put methods that take no key make a random UUID and
 * return it.
 */
package com.valdador.pwfl.cache;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.cache.exception.PlusWorkflowCacheException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Temp file cache: each entry is a file in a folder of the temporary directory, by its UUID, with
 * the file name it was given.
 */
class TempFileCache implements PlusWorkflowTempFileCache {

    /**
     * findAndRegisterModules adds the Jackson modules found on the classpath, such as java.time
     * support, to the one mapper all instances share.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules();

    private final Path folder;
    /**
     * Names live only in this map, so they are lost with the instance. A key may have a file but
     * no name.
     */
    private final Map<UUID, String> fileNames = new ConcurrentHashMap<>();

    TempFileCache(String name) {
        try {
            // createTempDirectory adds a random suffix to the prefix, so caches with the same name
            // still get separate folders. deleteOnExit asks the JVM to remove the folder when it
            // exits.
            this.folder = Files.createTempDirectory("pwfl-" + name);
            this.folder.toFile().deleteOnExit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(UUID id) {
        return folder.resolve(id.toString());
    }

    @Override
    public Optional<TempFileStream> getStream(UUID id, boolean unpackContent) {
        // Existence is checked once here. Each getOpenedInputStream call then opens a new
        // FileInputStream that the caller must close. getLength reads the file size at call time,
        // so a later put under the same key shows through.
        File file = file(id).toFile();
        if (!file.exists()) {
            return Optional.empty();
        }
        // The name is taken now; renaming the entry later does not change this stream's name.
        String fileName = fileNames.get(id);
        return Optional.of(new TempFileStream() {
            public InputStream getOpenedInputStream() {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            public String getFileName() { return fileName; }
            public long getLength() { return file.length(); }
        });
    }

    @Override
    public Optional<TempFileValue> getRaw(UUID id) {
        Path path = file(id);
        if (!Files.exists(path)) {
            return Optional.empty();
        }
        try {
            // Reads the whole file into memory and decodes it as UTF-8, the charset putRaw writes
            // with.
            String value = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            String fileName = fileNames.get(id);
            return Optional.of(new TempFileValue() {
                public String getValue() { return value; }
                public String getFileName() { return fileName; }
                public long length() { return value.length(); }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public <T> Optional<T> getDto(UUID id, Class<T> type) {
        // read() turns a JSON parse failure into PlusWorkflowCacheException with the raw text in
        // its message; a missing file still gives an empty Optional.
        return getRaw(id).map(raw -> read(raw.getValue(), () -> MAPPER.readValue(raw.getValue(), type)));
    }

    @Override
    public <T> Optional<List<T>> getDtoList(UUID id, Class<T> type) {
        return getRaw(id).map(raw -> read(raw.getValue(), () -> MAPPER.readValue(raw.getValue(),
                MAPPER.getTypeFactory().constructCollectionType(List.class, type))));
    }

    @Override
    public <T> Optional<T> getDto(UUID id, TypeReference<T> typeReference) {
        return getRaw(id).map(raw -> read(raw.getValue(), () -> MAPPER.readValue(raw.getValue(), typeReference)));
    }

    private interface JsonRead<T> {
        T read() throws IOException;
    }

    private static <T> T read(String value, JsonRead<T> reader) {
        try {
            return reader.read();
        } catch (IOException e) {
            // The message carries the whole cached text, which helps find which entry did not
            // match the expected type.
            throw new PlusWorkflowCacheException("Cached value is not the expected JSON: " + value, e);
        }
    }

    @Override
    public UUID put(InputStream content) {
        // The cast picks the (String, InputStream) overload; without it a null argument would be
        // ambiguous between the overloads.
        return put((String) null, content);
    }

    @Override
    public UUID put(String fileName, InputStream content) {
        UUID key = UUID.randomUUID();
        put(key, fileName, content);
        return key;
    }

    @Override
    public void put(UUID key, InputStream content) {
        put(key, (String) null, content);
    }

    @Override
    public void put(UUID key, String fileName, InputStream content) {
        try {
            // REPLACE_EXISTING lets a put overwrite an existing key; without it Files.copy throws
            // FileAlreadyExistsException.
            Files.copy(content, file(key), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The name is recorded only after the write succeeds, so a failed write leaves the name
        // map unchanged.
        rememberName(key, fileName);
    }

    @Override
    public UUID putRaw(String value) {
        return putRaw(value, null);
    }

    @Override
    public UUID putRaw(String value, String fileName) {
        UUID key = UUID.randomUUID();
        putRaw(key, value, fileName);
        return key;
    }

    @Override
    public void putRaw(UUID key, String value) {
        putRaw(key, value, null);
    }

    @Override
    public void putRaw(UUID key, String value, String fileName) {
        try {
            // Files.write creates the file or truncates an existing one, so the new value fully
            // replaces the old.
            Files.write(file(key), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rememberName(key, fileName);
    }

    @Override
    public UUID putDto(Object value) {
        UUID key = UUID.randomUUID();
        putDto(key, value);
        return key;
    }

    @Override
    public void putDto(UUID key, Object value) {
        try {
            // Goes through putRaw without a name, so any name the key had before is removed.
            putRaw(key, MAPPER.writeValueAsString(value));
        } catch (IOException e) {
            throw new PlusWorkflowCacheException("Value cannot be written as JSON", e);
        }
    }

    private void rememberName(UUID key, String fileName) {
        // A null name removes the key's old name. Example: putRaw(k, "a", "x.txt") followed by
        // putRaw(k, "b") leaves k without a name, not with "x.txt".
        if (fileName != null) {
            fileNames.put(key, fileName);
        } else {
            fileNames.remove(key);
        }
    }

    @Override
    public void invalidate(UUID key) {
        fileNames.remove(key);
        // File.delete returns false for a missing file, so invalidating a key that is not stored
        // changes nothing.
        file(key).toFile().delete();
    }

    @Override
    public void invalidateAll() {
        // listFiles returns null if the folder can no longer be read, hence the check.
        File[] files = folder.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        fileNames.clear();
    }

    @Override
    public void invalidateAll(Iterable<UUID> keys) {
        keys.forEach(this::invalidate);
    }
}
