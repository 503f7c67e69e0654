/*
 * Lists the file-writing appenders of the live Log4j configuration and finds the file a given
 * appender wrote on a given day. Both public methods read the appenders afresh from the current
 * logger context on each call, so a reconfiguration is seen at once. Both reduce an appender to
 * its file path through fileOf. The lookup first tries the current file by its modification date,
 * then scans that file's directory for a rolled file. Both returns in getLogFile pass false, so a
 * download found here is never marked for deletion.
 */
package com.valdador.pwfl.administration.logs.service;

import com.valdador.pwfl.administration.logs.dto.LogFileDownload;
import com.valdador.pwfl.administration.logs.dto.LogTypeDto;
import com.valdador.pwfl.administration.logs.exception.LogFileNotFoundException;
import com.valdador.pwfl.administration.logs.exception.LogTypeNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.springframework.stereotype.Service;

/**
 * The log files the running Log4j configuration writes: a type is a file appender, by name. The
 * file of a day is the appender's current file when it was last written that day, else the rolled
 * file beside it whose name holds the day's date (yyyy-MM-dd).
 */
@Service
public class LogFileService {

    public List<LogTypeDto> getLogTypes() {
        List<LogTypeDto> types = new ArrayList<>();
        for (Appender appender : appenders()) {
            // Appenders that write no file, such as console appenders, are skipped; the order
            // follows the configuration's appender map.
            fileOf(appender).ifPresent(file -> types.add(new LogTypeDto(appender.getName(), file.getFileName().toString())));
        }
        return types;
    }

    public LogFileDownload getLogFile(String logType, LocalDate date) {
        // Only the first appender with this name counts; an appender of that name that writes no
        // file is treated as unknown and also gives LogTypeNotFoundException.
        Path current = appenders().stream()
                .filter(appender -> appender.getName().equals(logType))
                .map(LogFileService::fileOf)
                .flatMap(Optional::stream)
                .findFirst()
                .orElseThrow(() -> new LogTypeNotFoundException(logType));
        // The current file is wanted when it was last modified on the requested day; if its time
        // cannot be read, lastModifiedDate gives LocalDate.MIN and the search moves on to rolled
        // files.
        if (Files.isRegularFile(current) && lastModifiedDate(current).equals(date)) {
            return new LogFileDownload(current.toFile(), current.getFileName().toString(), false);
        }
        String day = date.format(DateTimeFormatter.ISO_LOCAL_DATE);
        // A path with no parent after toAbsolutePath leaves directory null; the empty stream then
        // ends in LogFileNotFoundException.
        Path directory = current.toAbsolutePath().getParent();
        // For a current file app.log the prefix is app, so a rolled file named
        // app-<yyyy-MM-dd>.log.gz matches when it holds the day; if several match, the first in
        // listing order wins.
        String baseName = baseName(current.getFileName().toString());
        try (Stream<Path> files = directory == null ? Stream.empty() : Files.list(directory)) {
            File rolled = files.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().startsWith(baseName))
                    .filter(path -> path.getFileName().toString().contains(day))
                    .map(Path::toFile)
                    .findFirst()
                    .orElseThrow(() -> new LogFileNotFoundException(logType, date));
            return new LogFileDownload(rolled, rolled.getName(), false);
        } catch (IOException e) {
            // A failed directory listing is reported as a missing file rather than as an I/O
            // error.
            throw new LogFileNotFoundException(logType, date);
        }
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole, so .log stays .log; a name
        // with no dot is its own base.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static LocalDate lastModifiedDate(Path file) {
        try {
            return LocalDate.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneId.systemDefault());
        } catch (IOException e) {
            return LocalDate.MIN;
        }
    }

    private static List<Appender> appenders() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // The cast expects the Log4j core implementation behind LogManager; copying the values
        // gives callers a list apart from the configuration's map.
        return new ArrayList<>(context.getConfiguration().getAppenders().values());
    }

    private static Optional<Path> fileOf(Appender appender) {
        // Each appender kind is tested on its own; both report the configured path of the file
        // they currently write.
        if (appender instanceof FileAppender fileAppender) {
            return Optional.of(Paths.get(fileAppender.getFileName()));
        }
        if (appender instanceof RollingFileAppender rollingFileAppender) {
            return Optional.of(Paths.get(rollingFileAppender.getFileName()));
        }
        return Optional.empty();
    }
}
