package com.valdador.pwfl.nativelib;

import com.valdador.pwfl.config.home.HomeDirectory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads the native libraries the system ships with: every library file ({@code .so}, {@code .dll},
 * {@code .dylib}) in the {@code nativelib} folder of the home directory. A missing folder loads none.
 */
@Slf4j
public class NativeLibServiceImpl {

    public static final String NATIVE_LIB_DIRECTORY = "nativelib";

    public static void importSystemNativeLibs() throws IOException {
        Path directory = Paths.get(System.getProperty(HomeDirectory.SYSTEM_PROPERTY), NATIVE_LIB_DIRECTORY);
        if (!Files.isDirectory(directory)) {
            log.info("No native libraries folder [{}]", directory);
            return;
        }
        List<Path> libraries;
        try (Stream<Path> files = Files.list(directory)) {
            libraries = files.filter(NativeLibServiceImpl::isLibrary).sorted().collect(Collectors.toList());
        }
        for (Path library : libraries) {
            log.info("Loading native library [{}]", library);
            System.load(library.toAbsolutePath().toString());
        }
    }

    private static boolean isLibrary(Path file) {
        String name = file.getFileName().toString();
        return Files.isRegularFile(file) && (name.endsWith(".so") || name.endsWith(".dll") || name.endsWith(".dylib"));
    }
}
