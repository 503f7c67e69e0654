/*
 * Collects one status per client, in the order the clients finish, and counts the successes. The
 * run reads as successful when every recorded client succeeded.
 */
package com.valdador.pwfl.tenancy.synchronization;

import com.google.common.collect.Maps;

import java.util.Map;

public class SynchronizationResult {

    private int successCount = 0;
    private final Map<String, Status> status = Maps.newLinkedHashMap();

    public boolean isSuccess() {
        // Compares counts instead of scanning the statuses. With no clients both values are zero,
        // so an empty run reads as successful.
        return successCount == status.size();
    }

    public Map<String, Status> getStatus() {
        return status;
    }

    public void success(String client) {
        status.put(client, Status.success());
        successCount++;
    }

    public void error(String client, Exception e) {
        // Keeps only the exception's message, which may be null; the exception itself is not
        // stored.
        status.put(client, Status.error(e.getMessage()));
    }

    public static class Status {

        private final boolean success;
        private final String message;

        public Status(boolean success) {
            this(success, null);
        }
        
        public Status(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public static Status success() {
            return new Status(true);
        }
        
        public static Status error(String message) {
            return new Status(false, message);
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

    }

}
